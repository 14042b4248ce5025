/*
 * Ad event listener base whose four hooks do nothing until a subclass overrides them.
 */
package app.ads.api;

/**
 * 广告事件回调，子类按需覆盖
 */
public abstract class AdCallback {

    public void onAdClosed() {
    }

    public void onAdRewarded() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }
}
