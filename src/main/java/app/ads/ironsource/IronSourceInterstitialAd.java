package app.ads.ironsource;

import android.app.Activity;

import app.ads.AdTracker;
import app.ads.api.AdCallback;
import app.ads.api.FullScreenAd;
import app.ui.Logger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * IronSource interstitial ad
 */
public class IronSourceInterstitialAd implements FullScreenAd {

    public String tag = "IronInterstitialImp";

    /**
     * The listener is registered and a load is requested on construction. placement is used only
     * as the tracking label for opens and clicks.
     */
    public IronSourceInterstitialAd(Activity activity, String placement, AdCallback adCallback) {

        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                // Invoked when the ad is ready.
                Logger.log(tag, "onInterstitialAdReady");
            }
            // A load failure only logs; the next load request comes from show().
            @Override
            public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                // Invoked when the ad failed to load.
                Logger.log(tag, "onInterstitialAdLoadFailed");
            }
            @Override
            public void onInterstitialAdOpened() {
                // Invoked when the ad is opened.
                Logger.log(tag, "onInterstitialAdOpened");
                // An impression is counted when the ad opens, under the caller's placement.
                AdTracker.trackEvent("interstitial", placement);
            }
            @Override
            public void onInterstitialAdClosed() {
                // Invoked when the ad is closed.
                Logger.log(tag, "onInterstitialAdClosed");
                // onAdClosed is posted to the UI thread so the callback can touch views. It is the
                // only event passed to the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adCallback.onAdClosed();
                    }
                });
            }
            @Override
            public void onInterstitialAdShowSucceeded() {
                // Invoked when an ad was successfully displayed.
                Logger.log(tag, "onInterstitialAdShowSucceeded");
            }
            @Override
            public void onInterstitialAdClicked() {
                // Invoked when an ad was clicked by the user.
                Logger.log(tag, "onInterstitialAdClicked");
                AdTracker.trackClick("interstitial", placement);
            }
            @Override
            public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                // Invoked when an ad has failed to display.
                Logger.log(tag, "onInterstitialAdShowFailed");
            }
        });
        loadAd();
    }

    public void loadAd() {
        // Load the interstitial ad.
        IronSource.loadInterstitial();
    }

    @Override
    public boolean show() {
        // When nothing is loaded, a new load is requested and false is returned. A later call can
        // then succeed, but no callback reports when the load finishes.
        if (isLoaded()) {
            IronSource.showInterstitial();
            return true;
        } else {
            loadAd();
            Logger.log("IronInterstitialImp", "Interstitial is not loaded");
            return false;
        }
    }

    public boolean isLoaded() {
        return IronSource.isInterstitialReady();
    }
}
