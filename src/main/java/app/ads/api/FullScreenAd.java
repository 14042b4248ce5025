package app.ads.api;

/**
 * 插屏广告和奖励视频的api
 */
public interface FullScreenAd {
    /**
     * 展示广告
     * 广告未加载完成时返回false
     * 加载完成后展示并返回true
     * @return true is show
     */
    boolean show();
}
