package app.ui;

import android.util.Log;

/**
 * Debug logging to logcat.
 */
public class Logger {

    private static final String TAG = "InstaSaver";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
