package entry.ads.sdk.client;

import android.app.Activity;

import com.tapjoy.Tapjoy;

import android.util.Log;

/** Opens the offerwall page: connects the Tapjoy SDK with the app's key. */
public class SdkLauncher {

    public static void launch(Activity activity, String key) {
        Log.d("SdkLauncher", "launch");
        Tapjoy.connect(activity.getApplicationContext(), key);
    }
}
