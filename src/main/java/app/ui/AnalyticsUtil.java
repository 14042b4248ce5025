/*
 * Static helpers that configure the Tracker SDK and send analytics events to it. initTracker takes
 * the app key from a string resource and should run before any send method. Each send method
 * builds one Tracker.Event, fills in its fields through chained setters and hands it to
 * Tracker.sendEvent.
 */
package app.ui;

import android.content.Context;

import com.kochava.base.Tracker;
import com.pritador.instasaverx.R;

public class AnalyticsUtil {

    public static void initTracker(Context context) {
        Tracker.configure(new Tracker.Configuration(context)
                .setAppGuid(context.getString(R.string.kochava_sdk_key)));

    }
    
    /**
     * The currency, content id and price all go onto one numeric-type event, so a purchase is
     * reported as a single event.
     */
    public static void sendPurchaseEvent(String currencySign, double price, String productId) {
        Tracker.sendEvent(new Tracker.Event(6)
                .setCurrency(currencySign)
                .setContentId(productId)
                .setPrice(price)
        );

    }

    /**
     * Custom event identified by name, with the value carried in the description field rather than
     * as a separate parameter.
     */
    public static void sendEvent(String name, String value) {
        Tracker.sendEvent(new Tracker.Event(name).setDescription(value));
    }

    public static void sendLoginEvent(String value) {
        Tracker.sendEvent(new Tracker.Event(5)
                .setUserId(value)
                .setName("Login")
        );
    }
}
