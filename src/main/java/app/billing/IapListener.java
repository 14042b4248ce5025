/*
 * Callback for completed purchases and for billing errors given as integer codes.
 */
package app.billing;

import com.anjlab.android.iab.v3.TransactionDetails;

public interface IapListener{
    void onError(int errorCode);
    void onProductPurchased(String prodId, TransactionDetails details);
}
