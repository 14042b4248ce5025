/*
 * Purchase screen for one remove-ads product. It takes the shared billing helper from the app
 * state, registers its own listener on it and shows the product's price, which is looked up off
 * the main thread. Tapping the remove-ads frame starts the purchase. The helper then reports back
 * through the listener, which turns on ad removal, sends an analytics purchase event and shows a
 * success toast, or shows a failure toast on error.
 */
package com.pritador.instasaver

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.billing.IapHelper
import app.billing.IapListener
import app.ui.AnalyticsUtil
import app.ui.AppState as AppHolder
import app.ui.Logger
import app.ui.ToastUtil
import com.anjlab.android.iab.v3.TransactionDetails
import com.pritador.instasaverx.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class SubActivity : Activity() {

    /**
     * Assigned in onCreate. The listener dereferences it with !!, so callbacks are expected only
     * after onCreate has run.
     */
    private var billingProcessor: IapHelper? = null
    private val purchaseListener = object : IapListener {
        override fun onProductPurchased(productId: String, details: TransactionDetails?) {
            val skuDetails = billingProcessor!!.getSkuDetails(productId)
            if (skuDetails != null) {
                val currency = skuDetails.currency
                val price = skuDetails.priceValue
                var contentId = ""
                // A case-insensitive substring match. Any other product leaves contentId empty but
                // is still sent to analytics and shown as a success.
                if (productId.contains("com.storysaver.instastory.downloader.noads", true)) {
                    AppHolder.getInstance().setRemoveAds(true)
                    contentId = "RemoveAds"
                }
                AnalyticsUtil.sendPurchaseEvent(currency, price!!, contentId)
                Logger.log("Sub success contentId: $contentId currency: $currency price: $price")
                ToastUtil.show(this@SubActivity, getString(R.string.purchase_success))
            } else {
                Logger.log("SkuDetails is null!")
            }
        }

        override fun onError(errorCode: Int) {
            ToastUtil.show(this@SubActivity, getString(R.string.purchase_fail))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sub_layout)
        findViewById<ImageView>(R.id.close).setOnClickListener {
            onBackPressed()
        }
        // The click handler reads billingProcessor when tapped, so it sees the value assigned
        // below. If that value is null, no purchase starts.
        findViewById<FrameLayout>(R.id.removeAds).setOnClickListener {
            billingProcessor?.purchase(this, "com.storysaver.instastory.downloader.noads")
        }
        billingProcessor = AppHolder.getInstance().billing
        // Assigned before the coroutine below is launched, so the price lookup uses this helper.
        // The !! throws if the app state holds no billing helper.
        billingProcessor!!.setOnIapListener(purchaseListener)

        GlobalScope.launch {
            val removeAdsDetail = billingProcessor?.getSkuDetails("com.storysaver.instastory.downloader.noads")
            withContext(Dispatchers.Main) {
                // A null result, from missing details or a missing helper, shows the fixed
                // fallback text instead of a store price.
                val removeAdsPrice = if (removeAdsDetail != null) removeAdsDetail.priceText else "$ 0.99"
                // The "%s" format inserts the price text unchanged.
                findViewById<TextView>(R.id.removeAds_price).text =
                    String.format(Locale.getDefault(), "%s", removeAdsPrice)
            }
        }
    }
}
