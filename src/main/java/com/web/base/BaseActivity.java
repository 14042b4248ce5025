package com.web.base;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the web screens (WebActivity, PayActivity). */
public class BaseActivity extends AppCompatActivity {
}
