/*
 * Hosts one bridged WebView that loads an address taken from the remote config in AppSession,
 * answers the page's native calls, and runs purchases and an ads client for it. onCreate sets
 * things up in order: a local broadcast receiver, the billing helper, the views, the WebView
 * clients, the first load, and then the bridge handler the page talks to. A purchase starts in
 * handleNativeCall, which stores the page's callback id and callback. Its result comes back
 * through onActivityResult, onVerified or onFailed and ends in a bridge response plus a dialog.
 * The ads client is built only when the local broadcast arrives, so every method that drives it
 * checks for null first.
 */
package com.web.base.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.R;
import com.airbnb.lottie.LottieAnimationView;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;
import com.web.base.BaseActivity;
import com.web.bean.AppRemoteConfig;

import app.entry.AppSession;
import app.entry.TokenCodec;
import entry.ads.sdk.client.SdkClient;
import entry.ads.sdk.client.SdkLauncher;
import entry.ads.sdk.client.UserIdListener;
import entry.platform.lifecycle.AppLifecycleTracker;
import app.integration.AppKeyResolver;
import app.integration.BillingHelper;
import app.integration.KochavaTracker;
import entry.web.bridge.handler.BridgeResponder;
import entry.web.bridge.handler.PaymentHelper;
import entry.web.setup.BridgeInstaller;
import app.util.ActivityUtils;
import entry.web.util.JsBridge;
import app.ui.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebActivity extends BaseActivity implements BillingHelper.BillingListener {
    public static final String logTag = TokenCodec.decrypt("");

    public WVJBWebView webView;
    public View retryView;
    public View loadingView;
    public String url;
    /**
     * Guards openSdkPage so that it runs on the first finished page only, not on every reload or
     * retry.
     */
    public boolean pageLoaded = false;

    /**
     * callbackId, responseCallback and pendingUrl are written together by handleNativeCall and
     * read when a purchase result arrives, so only the latest request is answered.
     */
    public String callbackId = "";
    public WVJBWebView.WVJBResponseCallback responseCallback;
    public BridgeResponder bridgeHandler;
    public PaymentHelper paymentHelper;
    public String pendingUrl;
    public BillingHelper authManager;
    /**
     * Set on each loadRemoteUrl and read later to resolve the SDK keys; when it is null, the
     * fallback address is loaded.
     */
    public AppRemoteConfig remoteConfig;
    public SdkClient sdkClient;
    public LocalReceiver receiver;
    /**
     * Time of the last back press in milliseconds; zero means there was no earlier press.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_main);

        // Registered first so that a broadcast can start the ads client at any time; onDestroy
        // unregisters it.
        receiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(TokenCodec.decrypt("")));

        authManager = new BillingHelper(this, true, this);

        // initWebView sets clients on the webView found by initViews, and loadRemoteUrl needs
        // both, so these three calls must keep this order.
        initViews();
        initWebView();
        loadRemoteUrl();

        bridgeHandler = new BridgeResponder(this);
        webView.registerHandler(TokenCodec.decrypt(""), bridgeHandler);
        JsBridge.callJs(getWebView(), TokenCodec.decrypt(""), "");

        paymentHelper = new PaymentHelper(this);

        LottieAnimationView lottieView = findViewById(R.id.lottie_loading);
        lottieView.setAnimation(R.raw.ae_like);
        // A repeat count of Integer.MAX_VALUE keeps the animation looping.
        lottieView.setRepeatCount(Integer.MAX_VALUE);
        lottieView.playAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        JsBridge.callJs(getWebView(), TokenCodec.decrypt(""), "");

        if (authManager != null) {
            authManager.release();
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * pauseSdk, resumeSdk, stopSdk and pauseSdkSession forward to the ads client and do nothing
     * until a broadcast has created it.
     */
    public void pauseSdk() {
        if (sdkClient != null) {
            sdkClient.pause();
        }
    }

    public void resumeSdk() {
        if (sdkClient != null) {
            sdkClient.resume();
        }
    }

    public SdkClient getSdkClient() {
        return sdkClient;
    }

    public WVJBWebView getWebView() {
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the one startPayActivity uses; result code 100 from that screen
        // carries the outcome as a serializable extra, which handleLoginResult reads only when it
        // is a Map.
        if (requestCode == 4 && resultCode == 100) {
            handleLoginResult(data.getSerializableExtra(TokenCodec.decrypt("")));
            return;
        }

        // Other results reach the billing helper only when they are RESULT_OK and the helper's
        // processor exists.
        if (resultCode == RESULT_OK) {
            if (authManager == null || authManager.getBillingProcessor() == null) return;
            authManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The page is stopped on every press, whether or not the activity then closes.
        JsBridge.stopWebView(getWebView());

        // A second press within three seconds closes the activity
        long now = System.currentTimeMillis();
        // Example: presses at 1000 ms and 3500 ms are 2500 apart, so the second one finishes;
        // presses at 1000 and 5000 are 4000 apart, so the time resets to 5000 and the press is
        // handled as a failure again.
        if (lastBackPressTime > 0 && now - lastBackPressTime < 3000) {
            finish();
        } else {
            lastBackPressTime = now;
            // A String is never a Map, so this reports code 0 and failure: the page gets that
            // response and the info dialog shows.
            handleLoginResult(TokenCodec.decrypt(""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycleTracker.pauseTracking(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLifecycleTracker.resumeTracking(this);

        WebView wv = getWebView();
        if (wv != null) {
            // The call waits three seconds, and the check inside skips it if the activity began
            // finishing in the meantime.
            wv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!WebActivity.this.isFinishing()) {
                        JsBridge.callJs(getWebView(), TokenCodec.decrypt(""), "");
                    }
                }
            }, 3000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    public void onStop() {
        // Tapjoy hears of the stop before super.onStop, the reverse of onStart, where it is told
        // after super.onStart.
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    /**
     * Runs on each local broadcast. Every call builds a new client and replaces the field, and
     * nothing happens once the activity is finishing.
     */
    public final void startSdk() {
        if (isFinishing()) return;

        Log.d(TokenCodec.decrypt(""), TokenCodec.decrypt(""));
        String appId = AppKeyResolver.getFairBidAppId(this, remoteConfig);
        // The listener passes the SDK's user id to setTapjoyUserId. Once Tapjoy accepts it,
        // AppSession is marked ready, which is what isUserReady below reports, and the client is
        // resumed.
        sdkClient = new SdkClient(this, appId, new UserIdListener() {
            @Override
            public void onUserId(String id) {
                WebActivity.this.setTapjoyUserId(id);
            }
        }) {
            // These overrides give the client its view of the app: messages go to the page as
            // JSON, the user id and last main address come from AppSession, and payment requests
            // start paymentHelper.
            @Override
            public void sendToWeb(String json) {
                JsBridge.dispatchJson(WebActivity.this.getWebView(), json);
            }

            @Override
            public String getMainUrl() {
                return AppSession.getInstance().getLastMainUrl();
            }

            @Override
            public String getUserId() {
                return AppSession.getInstance().loadUserId();
            }

            @Override
            public boolean isUserReady() {
                return AppSession.getInstance().isReady();
            }

            @Override
            public void onPaymentRequested() {
                getPaymentHelper(WebActivity.this).start();
            }

            @Override
            public String getDeviceId() {
                return ActivityUtils.getDeviceId(WebActivity.this);
            }
        };
        sdkClient.start();
    }

    public final void initViews() {
        webView = findViewById(R.id.webView);
        retryView = findViewById(R.id.retry);
        loadingView = findViewById(R.id.loadingView);
        // The retry view starts hidden; a click hides it again and reruns the whole remote-config
        // load, not just a reload of the WebView.
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(View.GONE);
                loadRemoteUrl();
            }
        });
    }

    public final void initWebView() {
        WebView.setWebContentsDebuggingEnabled(false);

        Logger.logMessage(TokenCodec.decrypt("") + url);
        // The installer prepares webView before the two clients below are attached.
        new BridgeInstaller().install(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Example: the first finished page opens the SDK page and hides the loading view;
                // a later finish after a retry only hides the loading view.
                if (!pageLoaded) {
                    pageLoaded = true;
                    openSdkPage();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only errors of the loaded page itself show the retry view
                if ((failingUrl != null && !failingUrl.equals(view.getUrl()) && !failingUrl.equals(view.getOriginalUrl()))
                        || (failingUrl == null && errorCode != WebViewClient.ERROR_BAD_URL)
                        || errorCode == WebViewClient.ERROR_UNKNOWN) {
                    // Example: a failing sub-resource whose address differs from both the current
                    // and the original page address returns here. So does ERROR_UNKNOWN for any
                    // address, and a null address with any code other than ERROR_BAD_URL.
                    return;
                }

                // A null address with ERROR_BAD_URL passes the filter above but still shows no
                // retry view, because the address is empty.
                if (!TextUtils.isEmpty(failingUrl)) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    public final void loadUrl() {
        // An empty address is not loaded; it is reported as a failed result with code 0, because
        // the argument is a String.
        if (url.length() > 0) {
            webView.loadUrl(url);
        } else {
            handleLoginResult(TokenCodec.decrypt("") + url);
        }
    }

    public void loadRemoteUrl() {
        // The config is read again on each call, so a retry picks up a config that arrived after
        // the first attempt.
        remoteConfig = AppSession.getInstance().getRemoteConfig();

        String fallback = TokenCodec.decrypt("");
        if (remoteConfig == null) {
            url = fallback;
            loadUrl();
        } else {
            // The config's name field holds the address to load.
            url = remoteConfig.name;
            loadUrl();
        }

        Logger.log(logTag, TokenCodec.decrypt("") + url);
    }

    public final void openSdkPage() {
        // Called only from the first onPageFinished; the key is resolved from the current
        // remoteConfig.
        SdkLauncher.launch(this, AppKeyResolver.getTapjoyKey(this, remoteConfig));
    }

    public void stopSdk() {
        if (sdkClient != null) {
            sdkClient.stop();
        }
    }

    public void showNoticeDialog() {
        // The positive button has no listener; AlertDialog closes the dialog on a button click
        // anyway.
        new AlertDialog.Builder(this)
                .setTitle(TokenCodec.decrypt(""))
                .setMessage(TokenCodec.decrypt(""))
                .setPositiveButton(TokenCodec.decrypt(""), null)
                .show();
    }

    public void pauseSdkSession() {
        if (sdkClient != null) {
            sdkClient.pauseSession();
        }
    }

    public final void showInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(TokenCodec.decrypt(""))
                .setMessage(TokenCodec.decrypt(""))
                .setPositiveButton(TokenCodec.decrypt(""), null)
                .show();
    }

    /**
     * Same layout as showInfoDialog, but the button dismisses the dialog explicitly;
     * finishWithResult and onVerified show this one on success.
     */
    public final void showDismissableDialog() {
        new AlertDialog.Builder(this)
                .setTitle(TokenCodec.decrypt(""))
                .setMessage(TokenCodec.decrypt(""))
                .setPositiveButton(TokenCodec.decrypt(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void startPayActivity(String productName) {
        String baseUrl = AppSession.getInstance().getBaseUrl();
        Intent intent = new Intent(this, PayActivity.class);

        // The address is baseUrl plus a decoded path, followed by decoded separators with the
        // package name, the stored user id, the product name and the version name, in that order.
        String endpoint = baseUrl + TokenCodec.decrypt("");
        String pkg = getPackageName();
        String version = ActivityUtils.getVersionName(this);

        StringBuilder sb = new StringBuilder(endpoint);
        sb.append(TokenCodec.decrypt("")).append(TokenCodec.decrypt("")).append(pkg);
        sb.append(TokenCodec.decrypt("")).append(AppSession.getInstance().loadUserId());
        sb.append(TokenCodec.decrypt("")).append(productName);
        sb.append(TokenCodec.decrypt("")).append(version);

        String payUrl = String.valueOf(sb);
        String type = TokenCodec.decrypt("");

        intent.putExtra(TokenCodec.decrypt(""), payUrl);
        intent.putExtra(TokenCodec.decrypt(""), type);

        // Request code 4 routes the answer to the first branch of onActivityResult.
        startActivityForResult(intent, 4);
    }

    public void startLogin(String productId) {
        // authManager was built with this activity as its listener, which receives onVerified and
        // onFailed.
        authManager.purchase(this, productId);
    }

    public void setTapjoyUserId(final String deviceId) {
        // On failure the error is only logged: AppSession stays unready and the client is not
        // resumed.
        Tapjoy.setUserID(deviceId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                Log.d(TokenCodec.decrypt(""), TokenCodec.decrypt(""));
                AppSession.getInstance().markReady();
                WebActivity.this.resumeSdk();
            }

            @Override
            public void onSetUserIDFailure(String error) {
                Log.d(TokenCodec.decrypt(""), TokenCodec.decrypt("") + error);
            }
        });
    }

    /**
     * Reads a Map result: success when any entry in one list matches either of two decoded words,
     * ignoring case, and the code is the first entry of another list. Example: a code list holding
     * "7" gives code 7. Anything else, including the Strings passed by the other callers, gives
     * code 0 and failure.
     */
    public final void handleLoginResult(Object result) {
        boolean success = false;
        int code = 0;

        if (result != null && result instanceof Map<?, ?>) {
            Map<?, ?> data = (Map<?, ?>) result;
            List<?> responses = (List<?>) data.get(TokenCodec.decrypt(""));

            if (responses != null) {
                for (Object obj : responses) {
                    // Each entry is cast to String, so an entry of any other type throws
                    // ClassCastException.
                    if (TokenCodec.decrypt("").equalsIgnoreCase((String) obj) ||
                            TokenCodec.decrypt("").equalsIgnoreCase((String) obj)) {
                        success = true;
                        break;
                    }
                }
            }

            List<?> codes = (List<?>) data.get(TokenCodec.decrypt(""));
            if (codes != null) {
                for (Object obj : codes) {
                    // Only the first code counts; a non-numeric one throws NumberFormatException.
                    code = Integer.valueOf((String) obj);
                    break;
                }
            }
        }

        finishWithResult(code, success);
    }

    public final void finishWithResult(int code, boolean success) {
        // An address that can't be loaded while the screen is created is answered before the
        // bridge handler exists; no page is there to hear it yet.
        if (bridgeHandler != null) {
            bridgeHandler.respond(code, callbackId, responseCallback);
        }

        // Success records the purchase when pendingUrl is non-empty and shows the dismissable
        // dialog; failure shows the info dialog.
        if (success) {
            if (!TextUtils.isEmpty(pendingUrl)) {
                KochavaTracker.trackPurchase(pendingUrl);
            }
            showDismissableDialog();
        } else {
            showInfoDialog();
        }
    }

    public void sendJsonToWeb(JSONObject json, WVJBWebView.WVJBResponseCallback callback) {
        // Does nothing when the view or the JSON is missing, and the callback then never runs.
        if (webView != null && json != null) {
            webView.callHandler(TokenCodec.decrypt(""), json.toString(), callback);
        }
    }

    public void handleNativeCall(String productId, String cbId, WVJBWebView.WVJBResponseCallback callback) {
        // Stored before any branch, so whichever path answers uses this request's callback.
        callbackId = cbId;
        responseCallback = callback;
        pendingUrl = productId;

        Logger.log(logTag, TokenCodec.decrypt("") + productId);

        // With allowDownload set, the purchase runs in PayActivity instead of the billing helper.
        if (AppSession.getInstance().getRemoteConfig().allowDownload) {
            startPayActivity(productId);
            return;
        }

        if (authManager == null || !authManager.isAvailable()) return;

        // app.billing.BillingHelper is a different class from the imported BillingHelper type of
        // authManager. Its static check gates the billing path, and a helper that is not ready yet
        // is answered as a failure.
        if (app.billing.BillingHelper.hasPermission(TokenCodec.decrypt(""), this)) {
            if (authManager.isReady()) {
                startLogin(productId);
            } else {
                handleLoginResult(TokenCodec.decrypt(""));
            }
        }
    }

    @Override
    public void onVerified(final int status) {
        // runOnUiThread moves the response and the dialogs onto the UI thread when the listener is
        // called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBridgeHandler(WebActivity.this).respond(status, getCallbackId(WebActivity.this), getResponseCallback(WebActivity.this));

                // The status itself is the code sent to the page. Example: 1 answers 1, records
                // the price event and shows the dismissable dialog; 0 answers 0 and shows the info
                // dialog.
                if (status > 0) {
                    if (!TextUtils.isEmpty(getPendingUrl(WebActivity.this))) {
                        KochavaTracker.trackPriceEvent(getPendingUrl(WebActivity.this));
                    }
                    callShowDismissableDialog(WebActivity.this);
                } else {
                    callShowInfoDialog(WebActivity.this);
                }
            }
        });
    }

    @Override
    public void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The String argument makes this a code 0 failure, just as in handleLoginResult.
                callHandleLoginResult(WebActivity.this, TokenCodec.decrypt(""));
            }
        });
    }

    /**
     * Each broadcast matching the action registered in onCreate starts a fresh ads client.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TokenCodec.decrypt(""), TokenCodec.decrypt(""));
            startSdk();
        }
    }

    /**
     * These static pass-throughs take the activity as an argument; the anonymous classes above use
     * them to reach its dialogs, fields and result handling.
     */
    public static void callShowDismissableDialog(WebActivity a) {
        a.showDismissableDialog();
    }

    public static void callShowInfoDialog(WebActivity a) {
        a.showInfoDialog();
    }

    public static BridgeResponder getBridgeHandler(WebActivity a) {
        return a.bridgeHandler;
    }

    public static String getPendingUrl(WebActivity a) {
        return a.pendingUrl;
    }

    public static PaymentHelper getPaymentHelper(WebActivity a) {
        return a.paymentHelper;
    }

    public static String getCallbackId(WebActivity a) {
        return a.callbackId;
    }

    public static WVJBWebView.WVJBResponseCallback getResponseCallback(WebActivity a) {
        return a.responseCallback;
    }

    public static void callHandleLoginResult(WebActivity a, String val) {
        a.handleLoginResult(val);
    }
}
