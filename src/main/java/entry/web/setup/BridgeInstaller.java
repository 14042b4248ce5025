package entry.web.setup;

import org.json.JSONObject;

import app.entry.TokenCodec;
import app.integration.KochavaTracker;
import app.network.HttpSessionManager;
import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Sets up the web screen's WebView and the native handlers the page calls: tracking events
 * (KochavaTracker.trackEvent) and the cookies of a URL (HttpSessionManager.getCookies). The handler
 * names are hidden strings.
 */
public class BridgeInstaller {
    public static final String eventHandler = TokenCodec.decrypt("");
    public static final String cookieHandler = TokenCodec.decrypt("");

    public void install(WVJBWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.registerHandler(eventHandler, new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                KochavaTracker.trackEvent(toJson(data), callback);
            }
        });
        webView.registerHandler(cookieHandler, new WVJBWebView.WVJBHandler() {
            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                callback.onResult(HttpSessionManager.getInstance().getCookies(toJson(data)).toString());
            }
        });
    }

    private static JSONObject toJson(Object data) {
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }
}
