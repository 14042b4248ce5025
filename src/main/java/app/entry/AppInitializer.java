package app.entry;

import android.content.Context;

import app.integration.KochavaTracker;
import app.network.HttpSessionManager;
import app.network.PurchaseVerifier;
import common.util.UtilInit;

public class AppInitializer {

    public static void init(Context context) {
        // util init;
        UtilInit.init();
        // appsession
        AppSession.getInstance().setAppContext(context);
        // http session
        HttpSessionManager.getInstance().init(context);
        // baseUrl
        PurchaseVerifier.getInstance().loadBaseUrl();
        // init tracker
        KochavaTracker.initTracker(context);
    }
}
