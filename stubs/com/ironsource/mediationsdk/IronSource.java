// Stand-in for the IronSource mediation SDK's entry point (com.ironsource.mediationsdk.IronSource),
// which no registry here serves. It serves no real ads and reaches no server: after init, loads
// succeed, and a show of a ready interstitial or rewarded video starts a plain ad screen of its own
// (AdScreenActivity) from the last resumed activity. The listener hears opened and shown (for a
// rewarded video opened and started) when that screen opens and, when the user closes it, ended and
// rewarded for a rewarded video, then closed, posted on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;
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
    private static Activity current;

    /**
     * appKey is ignored here, and init has no failure path; the SDK uses the key to identify the
     * app with its servers.
     */
    public static void init(Activity activity, String appKey) {
        initialized = true;
        current = activity;
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void onResume(Activity activity) {
        current = activity;
    }

    /**
     * Empty in this stub; the SDK is told here that the activity has paused.
     */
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
        showScreen(false);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Availability here only reflects whether init was called, so it stays true after init and
     * after every show; the SDK reports whether a video has actually loaded.
     */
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
        showScreen(true);
    }

    private static void showScreen(boolean rewarded) {
        current.startActivity(new Intent(current, AdScreenActivity.class).putExtra(AdScreenActivity.EXTRA_REWARDED, rewarded));
    }

    /** The ad screen has opened. */
    static void adOpened(boolean rewarded) {
        final InterstitialListener interstitial = interstitialListener;
        final RewardedVideoListener video = rewardedVideoListener;
        handler.post(() -> {
            if (rewarded && video != null) {
                video.onRewardedVideoAdOpened();
                video.onRewardedVideoAdStarted();
            } else if (!rewarded && interstitial != null) {
                interstitial.onInterstitialAdOpened();
                interstitial.onInterstitialAdShowSucceeded();
            }
        });
    }

    /** The user has closed the ad screen. */
    static void adClosed(boolean rewarded) {
        final InterstitialListener interstitial = interstitialListener;
        final RewardedVideoListener video = rewardedVideoListener;
        handler.post(() -> {
            if (rewarded && video != null) {
                video.onRewardedVideoAdEnded();
                video.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1));
                video.onRewardedVideoAdClosed();
            } else if (!rewarded && interstitial != null) {
                interstitial.onInterstitialAdClosed();
            }
        });
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() was not called");
    }
}
