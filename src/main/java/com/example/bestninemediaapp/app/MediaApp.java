/*
 * Runs once per process before any screen opens, setting up AppInitializer, the AppState
 * singleton, the HTTP client, the analytics tracker and EasyFloat, all of which the activities
 * rely on.
 */
package com.example.bestninemediaapp.app;

import android.app.Application;

import com.lzf.easyfloat.EasyFloat;

import app.entry.AppInitializer;
import app.util.ApiClient;
import app.ui.AnalyticsUtil;
import app.ui.AppState;

public class MediaApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(getApplicationContext());
        AppState.getInstance().init(getApplicationContext());
        ApiClient.initHttp(this);
        AnalyticsUtil.initTracker(this);
        EasyFloat.init(this, true);
    }
}
