package app.module.base.ads;

import android.app.Activity;

import com.funny.storydownloader.R;
import com.ironsource.mediationsdk.IronSource;

/**
 * Starts the ad SDK once, from the launcher screen, before any ad is created.
 */
public class AdSdk {

    public static void init(Activity activity) {
        IronSource.init(activity, activity.getString(R.string.ironsource_app_key));
    }
}
