/*
 * Small static helpers for debouncing repeated actions, checking connectivity and opening a
 * support email.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.pritador.instasaverx.R;

public class NetUtil {


    /**
     * Separate from AppState.lastClickTime, so this 500 ms window is independent of the click
     * debounce.
     */
    public static long lastActionTime;

    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        boolean isRapidRepeat = currentTime - lastActionTime <= 500;
        lastActionTime = currentTime;
        return isRapidRepeat;
    }

    public static boolean isNetworkAvailable(Context c) {


        // Returns false when the context is null, the connectivity service is missing or there is
        // no active network.
        if (c != null) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

    public static void sendSupportEmail(Context context) {
        Uri mailUri = Uri.parse("mailto:" + context.getString(R.string.mail_address));
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the address comes from
        // a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
        context.startActivity(Intent.createChooser(emailIntent, "please chose mail"));

    }
}
