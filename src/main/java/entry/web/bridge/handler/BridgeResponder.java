package entry.web.bridge.handler;

import com.web.base.ui.WebActivity;

import org.json.JSONObject;

import app.bridge.BridgeResponse;
import app.entry.TokenCodec;
import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The web screen's bridge handler: the page's purchase request ({product id, callback id}; both keys
 * are hidden strings) goes to WebActivity.handleNativeCall, and respond answers it with the result.
 */
public class BridgeResponder implements WVJBWebView.WVJBHandler {
    public static final String productIdKey = TokenCodec.decrypt("");
    public static final String callbackIdKey = TokenCodec.decrypt("");
    public final WebActivity activity;

    public BridgeResponder(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
        JSONObject params = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        activity.handleNativeCall(params.optString(productIdKey), params.optString(callbackIdKey), callback);
    }

    /** Answers the page's request: a positive code is a success. */
    public void respond(int code, String callbackId, WVJBWebView.WVJBResponseCallback callback) {
        if (callback != null) {
            callback.onResult(BridgeResponse.build(code > 0, callbackId).code(code).toString());
        }
    }
}
