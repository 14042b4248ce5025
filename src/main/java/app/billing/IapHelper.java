/*
 * Billing operations the app calls: purchasing, restoring, checking ownership, reading product
 * details and passing activity results back.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.SkuDetails;

public interface IapHelper {
    void setOnIapListener(IapListener listener);
    void restorePurchases();
    void purchase(Activity activity, String key);
    boolean isPurchased(String productId);
    SkuDetails getSkuDetails(String productId);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
