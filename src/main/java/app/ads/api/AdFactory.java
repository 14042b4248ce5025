/*
 * Contract for building interstitial and rewarded-video full-screen ads from an activity, a
 * placement and an event callback.
 */
package app.ads.api;

import android.app.Activity;

public interface AdFactory {
    FullScreenAd createInterstitial(Activity activity, String placement, AdCallback adCallback);
    FullScreenAd createRewardedVideo(Activity activity, String placement, AdCallback adCallback);
}
