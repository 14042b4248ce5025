// Stand-in for the IronSource mediation SDK's entry point (com.ironsource.mediationsdk.IronSource),
// which no registry here serves. It serves no real ads: after init, loads succeed with nothing to
// show, and each show fires the listener's callbacks in the order the SDK does (opened, shown,
// closed; for a rewarded video also started, ended and rewarded), posted on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static boolean interstitialReady;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    public static void init(Activity activity, String appKey) {
        initialized = true;
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        handler.post(() -> {
            BannerListener listener = banner.getBannerListener();
            if (listener == null || banner.isDestroyed()) return;
            if (initialized) listener.onBannerAdLoaded();
            else listener.onBannerAdLoadFailed(notInitialized());
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        handler.post(() -> {
            interstitialReady = initialized;
            if (interstitialListener == null) return;
            if (initialized) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(notInitialized());
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (!interstitialReady) {
            handler.post(() -> listener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
            return;
        }
        interstitialReady = false;
        handler.post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo() {
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) return;
        if (!initialized) {
            handler.post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show")));
            return;
        }
        final Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);
        handler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
        });
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() was not called");
    }
}
