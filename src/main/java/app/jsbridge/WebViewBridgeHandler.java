package app.jsbridge;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * A base for the bridge's response callbacks: subclasses implement onResult.
 */
public abstract class WebViewBridgeHandler implements WVJBWebView.WVJBResponseCallback {
}
