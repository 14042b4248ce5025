/*
 * Shows an IronSource banner inside a caller-supplied FrameLayout. attach creates the banner view,
 * inserts it as the container's first child, registers a listener and then requests a load. The
 * listener sends clicks and loads to AdTracker and makes the banner visible once loaded. On a load
 * failure it clears every child of the container on the UI thread. release destroys whatever
 * banner the last successful attach stored in the public field.
 */
package app.ads.ironsource;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import app.ads.AdTracker;
import app.ads.api.BannerAd;
import app.ui.Logger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.ISBannerSize;

public class IronSourceBannerAd implements BannerAd {
    public IronSourceBannerLayout banner;

    @Override
    public void attach(Activity activity, FrameLayout container) {
        // Returns before creating anything when there is no container or the activity is
        // finishing, so banner keeps its previous value.
        if (container == null || activity.isFinishing()) {
            Logger.log("加载Banner失败。");
            return;
        }

        banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        // Index 0 puts the banner beneath any views already in the container, at full width and
        // with its height sized to the banner.
        container.addView(banner, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Logger.logDebug("IronBannerImp","banner="+banner.toString());
        //set the banner listener
        banner.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
            @Override
            public void onBannerAdClicked() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdClicked");
                AdTracker.trackClick("banner", "placement_banner");
            }
            @Override
            public void onBannerAdLoaded() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdLoaded");
                AdTracker.trackEvent("banner",  "placement_banner");
                banner.setVisibility(View.VISIBLE);
            }
            @Override
            public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                Logger.logDebug("IronBannerImp","banner=onBannerAdLoadFailed");
                // Clears the whole container, not only the banner, and posts the work to the UI
                // thread because Android views may only be changed there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.removeAllViews();
                    }
                });
            }
            @Override
            public void onBannerAdScreenPresented() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdScreenPresented");
            }
            @Override
            public void onBannerAdScreenDismissed() {
                Logger.logDebug("IronBannerImp","banner=onBannerAdScreenDismissed");
            }
            @Override
            public void onBannerAdLeftApplication() {
                Logger.logDebug("IronBannerImp","banner=onBannerAdLeftApplication");
            }
        });

        //load ad into the created banner
        try {
            // A load exception is only logged, and the banner stays attached but empty.
            IronSource.loadBanner(banner);
        } catch (Exception e) {
            Logger.logDebug("IronSource  loadBanner error!");
        }
    }

    @Override
    public void release() {
        // Null when no attach has created a banner yet.
        if (banner != null) {
            IronSource.destroyBanner(banner);
        }
    }
}
