package app.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer a native bridge handler sends back to the web page (its toString is the JSON sent). */
public class BridgeResponse {
    public final boolean success;
    public final String callbackId;
    public Integer code;

    public BridgeResponse(boolean success, String callbackId) {
        this.success = success;
        this.callbackId = callbackId;
    }

    public static BridgeResponse build(boolean success, String callbackId) {
        return new BridgeResponse(success, callbackId);
    }

    public BridgeResponse code(int code) {
        this.code = code;
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            json.put("callbackId", callbackId);
            if (code != null) {
                json.put("code", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
