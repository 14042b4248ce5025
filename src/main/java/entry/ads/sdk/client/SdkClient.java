package entry.ads.sdk.client;

import android.app.Activity;

import com.fyber.FairBid;

import android.util.Log;

/**
 * The offerwall SDK (FairBid) inside the web screen. The screen supplies what the SDK asks of the app
 * (the main URL, the user, the device id, what to send to the page, a payment request); start tells
 * the listener the user id, which is the device id.
 */
public abstract class SdkClient {
    private static final String TAG = "SdkClient";
    public final Activity activity;
    public final String appId;
    public final UserIdListener listener;
    public boolean started;
    public boolean paused;

    public SdkClient(Activity activity, String appId, UserIdListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.listener = listener;
    }

    public abstract void sendToWeb(String json);

    public abstract String getMainUrl();

    public abstract String getUserId();

    public abstract boolean isUserReady();

    public abstract void onPaymentRequested();

    public abstract String getDeviceId();

    public void start() {
        Log.d(TAG, "start " + appId);
        FairBid.configureForAppId(appId).start(activity);
        started = true;
        if (listener != null) {
            listener.onUserId(getDeviceId());
        }
    }

    public void pause() {
        paused = true;
    }

    /** Resumes once the user is ready (the user id set and a main URL known). */
    public void resume() {
        if (started && isUserReady()) {
            paused = false;
        }
    }

    /** Ends the session of the current page; start begins a new one. */
    public void pauseSession() {
        paused = true;
        started = false;
    }

    public void stop() {
        started = false;
        paused = false;
    }
}
