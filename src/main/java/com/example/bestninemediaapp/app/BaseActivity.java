/*
 * Base class for the app's screens. onCreate applies the window style, inflates the subclass
 * layout, stores the activity as hostContext, then calls initViews followed by loadContent, so
 * subclasses look up their views before filling them. onResume refreshes the pro status in
 * AppState each time a screen comes back, and both pause and resume are forwarded to IronSource.
 */
package com.example.bestninemediaapp.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.funny.storydownloader.R;

import app.ui.AppState;
import com.ironsource.mediationsdk.IronSource;

public abstract class BaseActivity extends AppCompatActivity {
    public Context hostContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(getLayoutId());
        // Assigned before initViews and loadContent, so dialogs and ad callbacks created in either
        // hook can use hostContext.
        hostContext = this;
        initViews();
        loadContent();
    }
    
    public void setupWindow() {
        // Lets content draw behind the status bar. From Lollipop on the bar is made transparent;
        // older versions use the translucent-status flag instead.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    
    /**
     * Requires views with the ids title and back in the subclass layout. It replaces any back
     * listener set earlier with finish.
     */
    public void setupToolbar(String titleText) {
        TextView title = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        title.setText(titleText);
    }
    
    @Override
    public void onPause() {
        IronSource.onPause(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        IronSource.onResume(this);
        super.onResume();
        // Runs after super.onResume, so subclasses that call super first see the updated pro
        // status.
        AppState.getInstance().updateHashTagPro();
    }
    
    public abstract int getLayoutId();
    
    public abstract void loadContent();
    
    public abstract void initViews();
}
