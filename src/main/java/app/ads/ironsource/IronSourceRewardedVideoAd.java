/*
 * Wraps IronSource's rewarded video. The constructor registers a listener with the SDK, and show
 * plays a video only when the SDK reports that one is available. Most listener events are only
 * logged. A click is tracked. A reward is tracked and then forwarded to the caller's
 * AdCallback.onAdRewarded on the activity's UI thread. This class never requests a load. The
 * tracked placement name is the fixed string "unlock_frame", and the SDK's Placement argument is
 * not used.
 */
package app.ads.ironsource;

import android.app.Activity;

import app.ads.AdTracker;
import app.ads.api.AdCallback;
import app.ads.api.FullScreenAd;
import app.ui.Logger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * IronSource rewarded video ad
 */
public class IronSourceRewardedVideoAd implements FullScreenAd {

    public String tag = "IronRewardVideoImp";

    public IronSourceRewardedVideoAd(Activity activity, AdCallback adCallback) {
        // setRewardedVideoListener installs a single SDK-wide listener, so constructing another
        // instance replaces this one's callbacks.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdStarted() {
                Logger.log(tag, "onRewardedVideoAdStarted");
            }
            @Override
            public void onRewardedVideoAdEnded() {
                Logger.log(tag, "onRewardedVideoAdEnded");
            }
            @Override
            public void onRewardedVideoAdOpened() {
                Logger.log(tag, "onRewardedVideoAdOpened");
            }
            @Override
            public void onRewardedVideoAdClosed() {
                Logger.log(tag, "onRewardedVideoAdClosed");
            }
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Logger.log(tag, "onRewardedVideoAvailabilityChanged");
            }
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Logger.log(tag, "onRewardedVideoAdRewarded");
                AdTracker.trackEvent( "rewarded_video", "unlock_frame");
                // Posted to the UI thread so the callback can update views. The reward is tracked
                // before the callback runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adCallback.onAdRewarded();
                    }
                });
            }
            @Override
            public void onRewardedVideoAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                Logger.log(tag, "onRewardedVideoAdShowFailed");
            }
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Logger.log(tag, "onRewardedVideoAdClicked");
                AdTracker.trackClick( "rewarded_video", "unlock_frame");
            }
        });
    }

    /* Show only if a rewarded video is available. */
    @Override
    public boolean show() {
        // When no video is available it returns false without triggering any load.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            return true;
        } else {
            Logger.log("AdRewardVideoImp", "rewardVideo is not loaded");
            return false;
        }
    }
}
