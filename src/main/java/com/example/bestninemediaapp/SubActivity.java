/*
 * Purchase screen for one in-app product. loadContent takes the shared billing helper from
 * AppState, registers the listener, and fetches the product details on a worker thread to fill in
 * the price text. Tapping the product starts a purchase, and the result passes through
 * onActivityResult to the helper, which reports success to the listener. The listener marks pro
 * status, sends an analytics event and shows a toast. onDestroy unregisters the listener and asks
 * the helper to restore purchases.
 */
package com.example.bestninemediaapp;

import android.content.Intent;
import android.graphics.Paint;
import android.transition.Explode;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.bestninemediaapp.app.BaseActivity;
import com.funny.storydownloader.R;

import app.util.AppUtils;
import app.ui.Logger;
import app.ui.ToastUtil;
import app.ui.AnalyticsUtil;
import app.billing.IapHelper;
import app.billing.IapListener;
import app.ui.AppState;

import java.util.Locale;

public class SubActivity extends BaseActivity {

    public IapHelper billingProcessor;
    public TextView hashTagProPriceView;

    /**
     * On success the product's details are looked up again. Only the tagspro id sets the
     * hashtag-pro flag and the "HashTagsPro" label; any other id sends the event with an empty
     * label. When the details are null, nothing is recorded, not even for the pro id; only a log
     * line is written.
     */
    public IapListener iapListener = new IapListener() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            SkuDetails skuDetails = billingProcessor.getSkuDetails(productId);
            if (skuDetails != null) {
                String currency = skuDetails.currency;
                double price = skuDetails.priceValue;
                String skuId = "";
                if (productId.equalsIgnoreCase("com.best9.igpost.viewer.tagspro")) {
                    skuId = "HashTagsPro";
                    AppState.getInstance().setHashTagPro(true);
                }
                AnalyticsUtil.sendPurchaseEvent(currency, price, skuId);
                Logger.log("Sub success contentId: " + skuId + " currency: " + currency + " price: " + price);
                ToastUtil.show(SubActivity.this, getString(R.string.purchase_success));
            } else {
                Logger.log("SkuDetails is null!");
            }
        }

        @Override
        public void onError(int i) {

        }
    };

    /**
     * Returns the field as it is, which is null until loadContent has run.
     */
    public static IapHelper getBillingProcessor(SubActivity activity) {
        return activity.billingProcessor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sub_layout;
    }

    @Override
    public void loadContent() {
        billingProcessor = AppState.getInstance().getBilling();
        billingProcessor.setOnIapListener(iapListener);
        // getSkuDetails runs off the main thread, and the text is set back on the main thread.
        new Thread(() -> {
            SkuDetails skuDetailsFree = billingProcessor.getSkuDetails("com.best9.igpost.viewer.tagspro");
            runOnUiThread(() -> {
                hashTagProPriceView.setText(formatPrice(skuDetailsFree));
            });
        }).start();
    }

    @Override
    public void initViews() {
        // 500 ms explode transitions for entering and leaving, used with the scene transition
        // started from the home screen.
        getWindow().setEnterTransition(new Explode().setDuration(500));
        getWindow().setExitTransition(new Explode().setDuration(500));
        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());
        // Relies on loadContent having set billingProcessor before the tap.
        findViewById(R.id.hash_tag_pro).setOnClickListener(v -> billingProcessor.purchase(this, "com.best9.igpost.viewer.tagspro"));
        findViewById(R.id.privacy_policy).setOnClickListener(v -> AppUtils.openUrl(this, getString(R.string.privacy_policy_url)));
        findViewById(R.id.terms_of_use).setOnClickListener(v -> AppUtils.openUrl(this, getString(R.string.term_of_use_url)));

        ((TextView) findViewById(R.id.privacy_policy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.terms_of_use)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView removeAdsPriceView = findViewById(R.id.removeAds_price);
        hashTagProPriceView = findViewById(R.id.hash_tag_pro_price);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result only when the billing helper did not handle it.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingProcessor != null) {
            // Unregisters first so the shared helper no longer calls back into this destroyed
            // screen.
            billingProcessor.setOnIapListener(null);
            billingProcessor.restorePurchases();
        }
    }

    public final String formatPrice(SkuDetails skuDetails) {
        // With no details the fixed text "$ 0.99" is shown; otherwise the store's own price text
        // is used. The "%s" format passes either through unchanged.
        String price = skuDetails == null ? "$ 0.99" : skuDetails.priceText;
        return String.format(Locale.getDefault(), "%s", price);
    }
}
