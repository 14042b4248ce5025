package app.shared.core.ads;

import android.app.Activity;

import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.BannerAd;
import app.ads.api.FullScreenAd;
import app.ads.ironsource.IronSourceBannerAd;
import app.ads.ironsource.IronSourceInterstitialAd;
import app.ads.ironsource.IronSourceRewardedVideoAd;

/**
 * The IronSource ads behind AdFactory. A caller may pass no callback; the ads then report to an
 * empty one.
 */
public class AdFactoryImpl implements AdFactory {

    @Override
    public FullScreenAd createInterstitial(Activity activity, String placement, AdCallback adCallback) {
        return new IronSourceInterstitialAd(activity, placement, adCallback == null ? new AdCallback() {
        } : adCallback);
    }

    /**
     * The rewarded video takes no placement; its reward is tracked as "unlock_frame".
     */
    @Override
    public FullScreenAd createRewardedVideo(Activity activity, String placement, AdCallback adCallback) {
        return new IronSourceRewardedVideoAd(activity, adCallback == null ? new AdCallback() {
        } : adCallback);
    }

    public BannerAd createBannerAd() {
        return new IronSourceBannerAd();
    }
}
