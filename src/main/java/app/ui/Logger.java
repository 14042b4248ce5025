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

    // The names the callers use for the same debug log.
    public static void logDebug(String msg) {
        log(msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }
}
