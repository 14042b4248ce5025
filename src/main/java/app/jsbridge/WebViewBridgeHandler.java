package app.jsbridge;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * This empty body compiles only while l_2 has no abstract methods.
 */
public class WebViewBridgeHandler implements WVJBWebView.l_2 {
}
