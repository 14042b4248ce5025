/*
 * Wraps an in-app billing processor behind the IapHelper interface and passes its callbacks on to
 * one IapListener. The constructor checks whether the billing service is available. Only when it
 * is does the constructor build and initialize billingClient with a key read from string
 * resources, so otherwise billingClient stays null. Purchase, ownership and restore calls all go
 * through isBillingReady, which also requires an initialized client and the billing permission in
 * the app's manifest. Processor callbacks arrive on this object and are logged, and purchase and
 * error events are forwarded to the listener when one is set.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pritador.instasaverx.R;

import app.ui.Logger;
import app.ui.ToastUtil;

public class BillingHelper implements IapHelper, BillingProcessor.IBillingHandler {

    public Context context;
    public IapListener listener;

    /**
     * Set once in the constructor. When false, billingClient is never created and every readiness
     * check fails.
     */
    public boolean billingSupported;
    public BillingProcessor billingClient;

    public BillingHelper(Context context, IapListener listener) {
        this.context = context;
        this.listener = listener;

        billingSupported = BillingProcessor.isIabServiceAvailable(context);

        if (!billingSupported) {
            logError("IAP not available");

        } else {
            String googleKey = getGoogleKey(context);
            // init google billing
            billingClient = new BillingProcessor(context,googleKey, this);
            // isClientReady reports the processor's isInitialized() state, so purchase and
            // ownership calls made before it becomes true are refused.
            billingClient.initialize();
        }
    }

    public String getGoogleKey(Context context) {
        return context.getString(R.string.google_key);
    }

    /**
     * Scans the permissions this app declares in its own manifest, not ones granted at runtime.
     * Any lookup failure is printed and treated as not present.
     */
    public static boolean hasPermission(String permission, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, so the loop needs this
            // guard.
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public final void logError(String message) {
        Logger.log("AbsIAPHelper", "onBilling:  onBillingError= " + message);
    }

    @Override
    public void onBillingInitialized() {
        Log.d("AbsIAPHelper", "onBillingInitialized");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        logError("onProductPurchased :" + productId);
        if (listener != null) {
            listener.onProductPurchased(productId, details);
        }
    }

    /**
     * The listener receives the raw code before anything is logged. Codes outside 1 to 8 get only
     * the combined message line below.
     */
    @Override
    public void onBillingError(int errorCode, Throwable throwable) {

        if (listener != null) {
            listener.onError(errorCode);
        }
        // The leading empty string makes this string concatenation. With a null throwable a single
        // space follows the code, so code 2 logs "2 ".
        logError("" + errorCode + (throwable == null ? " " : throwable.getMessage()));
        switch (errorCode) {
            case 1:
                logError("User pressed back or canceled a dialog");
                break;
            case 2:
                logError("Network connection is down");
                break;
            case 3:
                logError("Billing API version is not supported for the type requested");
                break;
            case 4:
                logError("Requested product is not available for purchase");
                break;
            case 5:
                logError("does not have the necessary permissions in its manifest");
                break;
            case 6:
                logError("Fatal error during the API action");
                break;
            case 7:
                logError("Failure to purchase since item is already owned");
                break;
            case 8:
                logError("Failure to consume since item is not owned");
                break;
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        logError("onPurchaseHistoryRestored");
    }

    /**
     * The same service error toast covers both billing not ready and one-time purchases
     * unsupported. An already owned key gets the already-purchased toast instead of a new purchase
     * flow.
     */
    @Override
    public void purchase(Activity activity, String key) {
        if (isBillingReady()) {
            if (billingClient.isOneTimePurchaseSupported()) {
                if (billingClient.isPurchased(key)) {
                    ToastUtil.show(context, context.getString(R.string.already_purchase));
                } else {
                    billingClient.purchase(activity, key);
                }
            } else {

                ToastUtil.show(context, context.getString(R.string.toast_google_service_error));
            }
        } else {

            ToastUtil.show(context, context.getString(R.string.toast_google_service_error));
        }
    }

    /**
     * Called on every purchase, ownership and restore, so the manifest scan in hasPermission runs
     * each time.
     */
    public boolean isBillingReady() {
        return billingSupported && isClientReady() && hasPermission("com.android.vending.BILLING", context);
    }

    public boolean isClientReady() {
        return billingClient != null && billingClient.isInitialized();
    }

    @Override
    public void setOnIapListener(IapListener listener) {
        this.listener = listener;
    }

    @Override
    public void restorePurchases() {


        // Reloads owned purchases on a new background thread. The boolean result is dropped, and a
        // failure shows only in the debug log inside verifySubscription.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSubscriptionCheck(BillingHelper.this);
            }
        }).start();

    }


    public static boolean runSubscriptionCheck(BillingHelper helper) {
        return helper.verifySubscription();
    }


    /**
     * Returns true only when billing is ready and loadOwnedPurchasesFromGoogle reports success.
     */
    public final boolean verifySubscription() {
        if (isBillingReady()) {
            if (billingClient != null && billingClient.loadOwnedPurchasesFromGoogle()) {
                return true;
            }
            Log.d("AbsIAPHelper", "sub Update failed");
        }
        return false;
    }

    /**
     * Returns false both when billing is not ready and when the product is not owned, so callers
     * cannot tell the two apart.
     */
    @Override
    public boolean isPurchased(String productId) {
        if (isBillingReady()) {
            return billingClient.isPurchased(productId);
        }
        return false;
    }

    /**
     * Only a null billingClient is checked here, not full readiness. When it is null the method
     * logs and returns null.
     */
    @Override
    public SkuDetails getSkuDetails(String productId) {

        if (billingClient == null)
            Logger.log("getPurchaseDetailnull");

            else
        return billingClient.getPurchaseListingDetails(productId);
        return null;
    }

    /**
     * Returns false when no client exists or when the processor does not handle this result.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        return billingClient != null && billingClient.handleActivityResult(requestCode, resultCode, data);
    }
}
