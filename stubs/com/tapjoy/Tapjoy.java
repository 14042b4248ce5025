// Stand-in for the Tapjoy offerwall SDK (com.tapjoy.Tapjoy), which no registry here serves. It shows
// no offers and reaches no server: connect marks the SDK connected, and setUserID answers success once
// connected (failure before, as the SDK does).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static boolean connected;

    public static void connect(Context context, String sdkKey) {
        connected = true;
        Log.i(TAG, "connect");
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String userId, TJSetUserIDListener listener) {
        if (listener == null) return;
        if (connected) {
            listener.onSetUserIDSuccess();
        } else {
            listener.onSetUserIDFailure("Tapjoy is not connected");
        }
    }
}
