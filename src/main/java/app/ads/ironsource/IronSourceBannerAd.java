package app.ads.ironsource;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import app.ads.AdTracker;
import app.ads.api.BannerAd;
import app.ui.Logger;
import e.o.d.c0;
import e.o.d.w;

public class IronSourceBannerAd implements BannerAd {
    public IronSourceBannerLayout banner;

    @Override
    public void attach(Activity activity, FrameLayout container) {
        // On this early return banner stays unset, so a later release() does nothing.
        if (container == null || activity.isFinishing()) {
            Logger.log("加载Banner失败。");
            return;
        }

        banner = c0.a(activity, w.d);
        // Index 0 puts the banner beneath any views already in the container, at full width and
        // wrapped height.
        container.addView(banner, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Logger.logDebug("IronBannerImp","banner="+banner.toString());
        //set the banner listener
        banner.setBannerListener(new e.o.d.g1.b() {
            @Override
            public void a() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdClicked");
                AdTracker.trackClick("banner", "placement_banner");
            }
            @Override
            public void e() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdLoaded");
                AdTracker.trackEvent("banner",  "placement_banner");
                // The banner is made visible only from the load-success callback.
                banner.setVisibility(View.VISIBLE);
            }
            @Override
            public void a(e.o.d.d1.c ironSourceError) {
                Logger.logDebug("IronBannerImp","banner=onBannerAdLoadFailed");
                // Views may only be changed on the UI thread, so removal is posted there. It
                // clears every child of the container, not just the banner.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.removeAllViews();
                    }
                });
            }
            @Override
            public void d() {
                Logger.logDebug("IronBannerImp","banner= onBannerAdScreenPresented");
            }
            @Override
            public void b() {
                Logger.logDebug("IronBannerImp","banner=onBannerAdScreenDismissed");
            }
            @Override
            public void c() {
                Logger.logDebug("IronBannerImp","banner=onBannerAdLeftApplication");
            }
        });

        //load ad into the created banner
        try {
            c0.b(banner);
        } catch (Exception e) {
            Logger.logDebug("IronSource  loadBanner error!");
        }
    }

    @Override
    public void release() {
        // Skips release() when attach() never created a banner. The field is not cleared
        // afterwards, so a second call repeats the release.
        if (banner != null) {
            c0.a(banner);
        }
    }
}
