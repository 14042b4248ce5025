package com.example.bestninemediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.funny.storydownloader.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.billing.IapHelper;
import app.billing.IapListener;
import app.ui.AnalyticsUtil;
import app.ui.AppState;

/** The hashtag-pro paywall over the real billing helper (no Play billing here) and over a test's own grant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionTest {
    private static final String TAGS_PRO = "com.best9.igpost.viewer.tagspro";

    private SubActivity openPaywall() {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).setup().get();
        TextView price = activity.findViewById(R.id.hash_tag_pro_price);
        for (int i = 0; i < 100 && price.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return activity;
    }

    @Test
    public void withoutPlayBillingTheBuyAnswersUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.getInstance().init(app);
        SubActivity activity = openPaywall();
        assertEquals("$ 0.99", ((TextView) activity.findViewById(R.id.hash_tag_pro_price)).getText().toString());

        activity.findViewById(R.id.hash_tag_pro).performClick();
        assertEquals(app.getString(R.string.toast_google_service_error), ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertFalse(AppState.getInstance().isHashTagPro());
    }

    @Test
    public void aGrantedPurchaseSetsTheFlagAndIsTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsUtil.initTracker(app);
        AppState.getInstance().billing = new GrantingBilling();
        SubActivity activity = openPaywall();
        assertEquals("$0.99", ((TextView) activity.findViewById(R.id.hash_tag_pro_price)).getText().toString());

        activity.findViewById(R.id.hash_tag_pro).performClick();
        assertTrue(AppState.getInstance().isHashTagPro());
        assertEquals(app.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("KochavaTracker").stream().anyMatch(l -> l.msg.contains("HashTagsPro")));
        AppState.getInstance().updateHashTagPro();
        assertTrue(AppState.getInstance().isHashTagPro());
    }

    /** The test's own billing: every purchase is granted at once. */
    private static class GrantingBilling implements IapHelper {
        private final Set<String> owned = new HashSet<>();
        private IapListener listener;

        @Override public void setOnIapListener(IapListener listener) { this.listener = listener; }
        @Override public void restorePurchases() { }
        @Override public void purchase(Activity activity, String key) {
            owned.add(key);
            listener.onProductPurchased(key, null);
        }
        @Override public boolean isPurchased(String productId) { return owned.contains(productId); }
        @Override public SkuDetails getSkuDetails(String productId) {
            try {
                return new SkuDetails(new JSONObject().put("productId", productId).put("price", "$0.99")
                        .put("price_currency_code", "USD").put("price_amount_micros", 990000));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        @Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    }
}
