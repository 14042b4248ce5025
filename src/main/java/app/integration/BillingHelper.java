/*
 * Wraps the anjlab BillingProcessor for in-app purchases and reports outcomes to a
 * BillingListener. The constructor checks that the billing service is available and, if so,
 * creates and initializes the processor with the key from resources. purchase() starts the flow,
 * and the library calls onProductPurchased when it completes. With server verification on, the
 * purchase data and SKU listing go to PurchaseVerifier, and the reply is decrypted with Crypto,
 * parsed as JSON and mapped to onVerified(code) or onFailed(). Otherwise onVerified(-1) is called
 * at once. Billing errors and network failures end in onFailed().
 */
package app.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.R;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.anjlab.android.iab.v3.BillingProcessor;
import app.entry.TokenCodec;

import app.network.PurchaseVerifier;

import app.http.HttpCallback;

import app.ui.NetUtil;
import app.util.Crypto;

import lib.util.JsonUtil;

import java.io.IOException;

import okhttp3.Headers;

import org.json.JSONObject;

public class BillingHelper implements BillingProcessor.IBillingHandler {
    public static final String logTag = TokenCodec.decrypt("");
    /**
     * Stays null when the billing service is unavailable, so callers should check isAvailable
     * before isReady or handleActivityResult.
     */
    public BillingProcessor billingProcessor;
    public Context context;
    public boolean available;
    /**
     * Taken from the constructor's billingInited argument. It decides whether onProductPurchased
     * goes through server verification or reports onVerified(-1) directly.
     */
    public boolean verifyOnServer;
    public BillingListener listener;

    public BillingHelper(Context context, boolean billingInited, BillingListener billingListener) {
        this.context = context;
        this.verifyOnServer = billingInited;
        this.listener = billingListener;
        // Availability is checked only once. When it is false, no processor exists and both
        // purchase() and release() do nothing.
        available = BillingProcessor.isIabServiceAvailable(context);
        if (available) {
            String key = context.getString(R.string.google_pay_key);
            billingProcessor = new BillingProcessor(context, key, this);
            // Readiness is reported later through onBillingInitialized, and isReady() reflects the
            // processor's initialized state.
            billingProcessor.initialize();
        } else {
            log(TokenCodec.decrypt(""));
        }
    }

    public final void log(String s) {
        Log.d(logTag, s);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isReady() {
        return billingProcessor.isInitialized();
    }

    public void release() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    /**
     * The hosting Activity must forward its activity results here so the library can finish a
     * purchase flow. The return value is the library's answer to whether it handled the result.
     */
    public boolean handleActivityResult(int i, int i2, Intent intent) {
        return billingProcessor.handleActivityResult(i, i2, intent);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        log(TokenCodec.decrypt(""));
    }

    /**
     * Does nothing when activity or the processor is null. With no network it only shows a short
     * toast. The isPurchased result is only logged, so an owned product is still passed to
     * billingProcessor.purchase.
     */
    public void purchase(Activity activity, String str) {
        if (activity != null && billingProcessor != null) {
            if (NetUtil.isNetworkAvailable(activity)) {
                boolean z = billingProcessor.isPurchased(str);
                log(TokenCodec.decrypt("") + z);
                billingProcessor.purchase(activity, str);

                return;
            }
            Toast.makeText(activity, TokenCodec.decrypt(""), 0).show();
        }
    }

    @Override
    public void onProductPurchased(String str, TransactionDetails transactionDetails) {
        // transactionDetails may be null, so a single space is logged in its place.
        log(new StringBuilder().append(TokenCodec.decrypt("")).append(str).append(TokenCodec.decrypt("")).append(transactionDetails == null ? " " : transactionDetails.toString()).toString());

        if (verifyOnServer) {
            if (transactionDetails == null) {
                log(TokenCodec.decrypt(""));
            } else {
                // The product id comes from the transaction's purchase data, not from str. It is
                // used to fetch the SKU listing whose price text the verifier sends.
                String str2 = transactionDetails.purchaseInfo.purchaseData.productId;
                boolean z = billingProcessor.isPurchased(str2);
                log(TokenCodec.decrypt("") + z);
                SkuDetails skuDetails = billingProcessor.getPurchaseListingDetails(str2);
                PurchaseVerifier.getInstance().verifyPurchase(transactionDetails.purchaseInfo.purchaseData, skuDetails, new HttpCallback() {
                    @Override
                    public void onSuccess(int i, Headers headers, String str) {
                        // The reply body is encrypted. Decryption or JSON errors fall to the
                        // catch, which reports onFailed.
                        String decrypted = Crypto.decrypt(str);
                        try {
                            log(TokenCodec.decrypt("") + decrypted);
                            JSONObject json = new JSONObject(decrypted);
                            // verified chooses the listener call, and code is passed on only when
                            // verified is true.
                            boolean verified = JsonUtil.getBoolean(json, TokenCodec.decrypt(""));
                            int code = JsonUtil.getInt(json, TokenCodec.decrypt(""));
                            log(new StringBuilder().append(TokenCodec.decrypt("")).append(TokenCodec.decrypt(verified ? "" : "")).toString());
                            if (listener != null) {
                                if (verified) {
                                    listener.onVerified(code);
                                } else {
                                    listener.onFailed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException iOException) {
                        // The toast needs a context, so context is checked first. The listener is
                        // told of the failure separately and may be null.
                        if (context != null) {
                            Toast.makeText(context, TokenCodec.decrypt(""), 0).show();
                        }
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });

            }
        } else if (listener != null) {
            // Without server verification the purchase is accepted as reported, and -1 is passed
            // as the code.
            listener.onVerified(-1);
        }
    }

    @Override
    public void onBillingInitialized() {
        log(TokenCodec.decrypt(""));
    }

    @Override
    public void onBillingError(int i, Throwable th) {
        // The listener is told before logging. i is the library's error code.
        if (listener != null) {
            listener.onFailed();
        }
        log(new StringBuilder().append(TokenCodec.decrypt("")).append(i).append(th == null ? " " : th.getMessage()).toString());

    }

    /**
     * Gets the result of a purchase: onVerified with the server's code (or -1 when verification is
     * off), or onFailed for rejected verification, unreadable replies, network failures and
     * billing errors.
     */
    public interface BillingListener {
        void onVerified(int i);

        void onFailed();
    }
}
