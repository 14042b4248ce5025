/*
 * Sends analytics events to the Kochava SDK. initTracker must run first: it reads the stored
 * consent flag, if there is one, and configures the SDK with the app GUID from resources.
 * trackPurchase and trackPriceEvent take an integer price from the end of a product string.
 * trackEvent builds an event from JSON sent over the WebView JavaScript bridge, then answers the
 * bridge callback.
 */
package app.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.R;
import com.kochava.base.Tracker;

import app.bridge.BridgeResponse;
import app.entry.TokenCodec;
import app.ui.PrefsUtil;

import app.ui.Logger;

import lib.util.JsonUtil;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public final class KochavaTracker {

    static {
        // result unused
        TokenCodec.decrypt("");
    }

    public static final String eventTypeKey = TokenCodec.decrypt("");
    public static final String contentTypeKey = TokenCodec.decrypt("");
    public static final String descriptionKey = TokenCodec.decrypt("");
    public static final String contentIdKey = TokenCodec.decrypt("");
    public static final String eventNameKey = TokenCodec.decrypt("");
    public static final String defaultEventName = TokenCodec.decrypt("");
    public static final String adTypeKey = TokenCodec.decrypt("");
    public static final String adPlacementKey = TokenCodec.decrypt("");
    public static final String nameKey = TokenCodec.decrypt("");
    public static final String consentPrefKey = TokenCodec.decrypt("");
    /**
     * Has three states: null when no consent preference is saved, otherwise the stored Boolean.
     * Only initTracker assigns it.
     */
    public static Boolean consent = null;

    public static void initTracker(Context context) {
        String key = context.getString(R.string.kochava_key);
        Logger.log(TokenCodec.decrypt("") + key);
        // contains is checked first so that a missing key stays null rather than becoming the
        // false default.
        consent = PrefsUtil.contains(context, consentPrefKey) ? (Boolean) PrefsUtil.getPreference(context, consentPrefKey, Boolean.valueOf(false)) : null;
        Log.d(TokenCodec.decrypt(""), TokenCodec.decrypt("") + consent);


        Tracker.Configuration configuration = new Tracker.Configuration(context).setAppGuid(context.getString(R.string.kochava_key)).setLogLevel(3);

        Tracker.configure(configuration);
    }

    /**
     * The price is the text after the last occurrence of a separator, parsed as an int. If the
     * separator is absent, lastIndexOf gives -1, so the whole string is parsed. A tail such as
     * "1.99", a non-numeric tail or a null str throws, which leaves price 0, and the event is
     * still sent.
     */
    public static void trackPurchase(String str) {
        int price = 0;

        try {
            price = Integer.valueOf(str.substring(str.lastIndexOf(TokenCodec.decrypt("")) + 1, str.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker.sendEvent(new Tracker.Event(6).setName(str).setPrice(price));

    }

    @SuppressLint("CheckResult")
    public static void trackEvent(JSONObject params, WVJBWebView.WVJBResponseCallback callback) {
        // The callback id is echoed in the bridge response so the page can match the reply. The
        // event fields sit under a nested object.
        String callbackId = JsonUtil.getString(params, TokenCodec.decrypt(""));
        JSONObject data = JsonUtil.getObject(params, TokenCodec.decrypt(""));
        int eventType = JsonUtil.getInt(data, eventTypeKey);
        String eventName = JsonUtil.getString(data, eventNameKey);
        String contentType = JsonUtil.getString(data, contentTypeKey);
        String description = JsonUtil.getString(data, descriptionKey);
        String contentId = JsonUtil.getString(data, contentIdKey);
        String adType = JsonUtil.getString(data, adTypeKey);
        String adPlacement = JsonUtil.getString(data, adPlacementKey);
        String name = JsonUtil.getString(data, nameKey);
        Tracker.Event event;
        // A positive eventType selects a numbered event type. Zero or a negative value falls back
        // to a custom event named eventName.
        if (eventType > 0) {
            event = new Tracker.Event(eventType);
        } else {
            event = new Tracker.Event(eventName);
        }
        // Each optional field is set only when non-empty, so absent keys leave the SDK's own
        // defaults.
        if (!TextUtils.isEmpty(contentType)) {
            event.setContentType(contentType);
        }
        if (!TextUtils.isEmpty(description)) {
            event.setDescription(description);
        }
        if (!TextUtils.isEmpty(contentId)) {
            event.setContentId(contentId);
        }
        if (!TextUtils.isEmpty(adType)) {
            event.setAdType(adType);
        }
        if (!TextUtils.isEmpty(adPlacement)) {
            event.setAdPlacement(adPlacement);
        }

        if (!TextUtils.isEmpty(name)) {
            event.setName(name);
        }

        Tracker.sendEvent(event);
        // The bridge always gets a success reply once the event has been handed to the SDK.
        callback.onResult(BridgeResponse.build(true, callbackId).toString());
    }

    /**
     * Parses the price the same way as trackPurchase, but sends a custom event named
     * defaultEventName instead of a numbered type.
     */
    public static void trackPriceEvent(String price) {
        int amount = 0;
        try {
            amount = Integer.valueOf(price.substring(price.lastIndexOf(TokenCodec.decrypt("")) + 1, price.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Tracker.sendEvent(new Tracker.Event(defaultEventName).setName(price).setPrice(amount));

    }

}
