package entry.web.util;

import app.entry.TokenCodec;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** Calls into the web page through the bridge. */
public class JsBridge {
    /** The page's handler for the offerwall SDK's messages (its name is a hidden string). */
    public static final String dispatchHandler = TokenCodec.decrypt("");

    /** Calls the page's handler with data, expecting no answer. */
    public static void callJs(WVJBWebView webView, String handler, String data) {
        if (webView != null) {
            webView.callHandler(handler, data, null);
        }
    }

    /** Hands a message of the offerwall SDK to the page. */
    public static void dispatchJson(WVJBWebView webView, String json) {
        callJs(webView, dispatchHandler, json);
    }

    public static void stopWebView(WVJBWebView webView) {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
