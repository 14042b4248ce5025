package app.ads.ironsource;

import android.app.Activity;

import app.ads.AdTracker;
import app.ads.api.AdCallback;
import app.ads.api.FullScreenAd;
import app.ui.Logger;
import e.o.d.c0;
import e.o.d.f1.l_2;
import e.o.d.g1.z;

/**
 * IronSource rewarded video ad
 */
public class IronSourceRewardedVideoAd implements FullScreenAd {

    public String tag = "IronRewardVideoImp";

    /**
     * Unlike the interstitial, no placement is taken and no load is requested here. Only the
     * reward event reaches the callback; closing the ad does not call onAdClosed.
     */
    public IronSourceRewardedVideoAd(Activity activity, AdCallback adCallback) {
        c0.a(new z() {
            @Override
            public void f() {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdStarted");
            }
            @Override
            public void b() {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdEnded");
            }
            @Override
            public void onRewardedVideoAdOpened() {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdOpened");
            }
            @Override
            public void onRewardedVideoAdClosed() {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdClosed");
            }
            @Override
            public void a(boolean b) {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAvailabilityChanged");
            }
            @Override
            public void a(l_2 placement) {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdRewarded");
                // The tracking labels are fixed, whatever placement the reward arrives with.
                AdTracker.trackEvent( "rewarded_video", "unlock_frame");
                // onAdRewarded is posted to the UI thread so the callback can update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adCallback.onAdRewarded();
                    }
                });
            }
            @Override
            public void b(e.o.d.d1.c ironSourceError) {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdShowFailed");
            }
            @Override
            public void b(l_2 placement) {
                Logger.log(getTag(IronSourceRewardedVideoAd.this), "onRewardedVideoAdClicked");
                AdTracker.trackClick( "rewarded_video", "unlock_frame");
            }
        });
    }

    public static String getTag(IronSourceRewardedVideoAd instance) {
        return instance.tag;
    }

    /* Show only if a rewarded video is available. */
    @Override
    public boolean show() {
        // Returns false without requesting a load, unlike IronSourceInterstitialAd.show().
        if (c0.b()) {
            c0.e();
            return true;
        } else {
            // The tag logged here differs from this class's tag field.
            Logger.log("AdRewardVideoImp", "rewardVideo is not loaded");
            return false;
        }
    }
}
