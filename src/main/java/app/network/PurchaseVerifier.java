/*
 * Sends purchase-related requests to the app's backend through the shared HttpSessionManager
 * client. loadBaseUrl must run before either request, because both build their URL from baseUrl
 * plus a fixed path. postCheck posts an empty body with package, version and device headers.
 * verifyPurchase posts Crypto-encrypted JSON with user, device, token and purchase fields. OkHttp
 * delivers results to the caller's HttpCallback on its own worker thread.
 */
package app.network;

import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;

import app.body.MediaTypes;
import app.core.model.DeviceInfo;
import app.entry.AppSession;
import app.entry.TokenCodec;

import app.http.HttpCallback;

import app.util.ActivityUtils;
import app.util.Crypto;
import app.ui.Logger;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {
    static {
        // result unused
        TokenCodec.decrypt("");
    }

    public static final String userIdKey = TokenCodec.decrypt("");
    public static final String verifyPath = TokenCodec.decrypt("");

    static {
        // result unused
        TokenCodec.decrypt("");
    }

    public static final String checkPath = TokenCodec.decrypt("");

    public static PurchaseVerifier getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Null until loadBaseUrl copies it from AppSession. It is not refreshed if the session's URL
     * changes later.
     */
    public String baseUrl;

    /**
     * Fetched on every call, so HttpSessionManager.init must have run or the client is null.
     */
    public OkHttpClient getHttpClient() {
        return HttpSessionManager.getInstance().getClient();
    }

    public void loadBaseUrl() {
        baseUrl = AppSession.getInstance().getBaseUrl();
    }

    public PurchaseVerifier() {
        // result unused
        TokenCodec.decrypt("");
    }

    /**
     * The instance is created when this holder class is first initialized, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static class InstanceHolder {

        public static PurchaseVerifier instance = new PurchaseVerifier();

        public static PurchaseVerifier getInstance() {
            return instance;
        }
    }

    /**
     * A request OkHttp refuses to build (here the hidden header names and path are empty) reaches the
     * callback as a failure, as a failed call would, so the home screen and AppEnter go on.
     */
    public void postCheck(HttpCallback callback) {
        try {
            postCheckRequest(callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(new IOException(e));
        }
    }

    /**
     * Requires AppSession to hold a non-null app context and device info. Only
     * IllegalArgumentException is turned into onFailure by postCheck.
     */
    private void postCheckRequest(HttpCallback callback) {
        Logger.log(TokenCodec.decrypt("") + baseUrl + checkPath);
        OkHttpClient client = getHttpClient();
        Logger.log(TokenCodec.decrypt("") + AppSession.getInstance());
        Context context = AppSession.getInstance().getAppContext();
        Logger.log(TokenCodec.decrypt("") + AppSession.getInstance().getAppContext());

        String packageName = context.getPackageName();
        DeviceInfo deviceInfo = AppSession.getInstance().getDeviceInfo();
        Logger.log(TokenCodec.decrypt("") + packageName);
        // The headers carry the package name, the version name and the device header value. The
        // body is empty.
        Request.Builder requestBuilder = new Request.Builder().url(baseUrl + checkPath).header(TokenCodec.decrypt(""), packageName).header(TokenCodec.decrypt(""), ActivityUtils.getVersionName(context))
                .header(TokenCodec.decrypt(""), deviceInfo.headerValue);

        requestBuilder.post(RequestBody.create(MediaTypes.DEFAULT, ""));
        // enqueue returns at once, and the response or failure arrives later on the callback.
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    public void verifyPurchase(PurchaseData data, SkuDetails details, HttpCallback callback) {
        OkHttpClient client = getHttpClient();
        DeviceInfo deviceInfo = AppSession.getInstance().getDeviceInfo();
        String deviceId = deviceInfo.deviceId;
        String deviceInfoString = deviceInfo.details;
        // Stays "" if building the JSON throws, and the empty body is still posted.
        String body = "";
        try {
            JSONObject json = new JSONObject();
            json.put(userIdKey, AppSession.getInstance().loadUserId());
            json.put(TokenCodec.decrypt(""), deviceId);
            json.put(TokenCodec.decrypt(""), deviceInfoString);
            json.put(TokenCodec.decrypt(""), AppSession.getInstance().getToken());
            // Purchase fields are added only when data is non-null. The state is sent as 0 for
            // PurchasedSuccessfully and -1 for any other state.
            if (data != null) {
                json.put(TokenCodec.decrypt(""), data.productId);
                json.put(TokenCodec.decrypt(""), data.packageName);
                json.put(TokenCodec.decrypt(""), data.orderId);
                json.put(TokenCodec.decrypt(""), data.purchaseToken);
                // Purchase time is sent as epoch milliseconds.
                json.put(TokenCodec.decrypt(""), data.purchaseTime.getTime());
                json.put(TokenCodec.decrypt(""), data.purchaseState == PurchaseState.PurchasedSuccessfully ? 0 : -1);
                json.put(TokenCodec.decrypt(""), data.developerPayload);
            }
            // From the SKU listing, only the displayed price text is sent.
            if (details != null) {
                json.put(TokenCodec.decrypt(""), details.priceText);
            }
            body = Crypto.encrypt(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Context context = AppSession.getInstance().getAppContext();
        // The second header's value joins app id, device id, version name and timestamp with no
        // separator.
        Headers headers = (new Headers.Builder()).add(TokenCodec.decrypt(""), TokenCodec.decrypt(""))
                .add(TokenCodec.decrypt(""), ActivityUtils.getAppId(context) + deviceId + ActivityUtils.getVersionName(context) + ActivityUtils.getTimestamp()).build();

        // The reply comes back encrypted, and BillingHelper's callback decrypts it with Crypto
        // before reading the verified flag and code.
        client.newCall(
                new Request.Builder().url(baseUrl + verifyPath).headers(headers)
                        .post(RequestBody.create(MediaTypes.DEFAULT, body)).build()).enqueue(callback);

    }


}
