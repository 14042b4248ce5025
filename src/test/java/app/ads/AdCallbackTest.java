/*
 * Checks that an interstitial from AdFactoryImpl calls its AdCallback's onAdClosed only after the
 * user closes its screen. AdSdk is initialised on a started activity before the factory is used.
 * The main looper is drained before show(), so posted set-up work has run, and again after it, so
 * the ad's screen has been started.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.ads.api.AdCallback;
import app.ads.api.FullScreenAd;
import app.module.base.ads.AdSdk;
import app.shared.core.ads.AdFactoryImpl;

/** An interstitial made by the app's factory shows its screen; once that is closed, the action waiting on it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCallbackTest {
    @Test
    public void closingTheInterstitialRunsTheWaitingAction() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        AdSdk.init(activity);
        List<String> done = new ArrayList<>();
        FullScreenAd ad = new AdFactoryImpl().createInterstitial(activity, "unlock_interstitial", new AdCallback() {
            @Override
            public void onAdClosed() {
                done.add("copied");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.show());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isEmpty()); // the ad's screen is open
        // closeAd expects AdScreenActivity as this activity's next start, taps its close button
        // and resumes this activity; only then may the list hold its one entry.
        AdScreens.closeAd(controller);
        assertEquals(List.of("copied"), done);
    }
}
