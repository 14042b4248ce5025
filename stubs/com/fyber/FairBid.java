// Stand-in for the FairBid ads SDK (com.fyber.FairBid), which no registry here serves. It shows no
// ads and reaches no server: start only records that the SDK was started with the app id.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public final class FairBid {
    private static final String TAG = "FairBid";
    private final String appId;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public void start(Activity activity) {
        Log.i(TAG, "start appId=" + appId);
    }
}
