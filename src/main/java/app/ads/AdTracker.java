package app.ads;

import com.kochava.base.Tracker;

/**
 * Ad impressions, ad clicks and other named events, sent to Kochava.
 */
public class AdTracker {

    public static void trackEvent(String adType, String placement) {
        Tracker.sendEvent(new Tracker.Event("ad_view").setAdType(adType).setAdPlacement(placement));
    }

    public static void trackClick(String adType, String placement) {
        Tracker.sendEvent(new Tracker.Event("ad_click").setAdType(adType).setAdPlacement(placement));
    }

    public static void logEvent(String name) {
        Tracker.sendEvent(new Tracker.Event(name));
    }
}
