package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ironsource.mediationsdk.AdScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Follows a full-screen ad as a user does: its screen opens over the given one and its close button is tapped. */
public class AdScreens {
    public static void closeAd(ActivityController<?> below) {
        Intent ad = shadowOf(below.get()).getNextStartedActivity();
        assertEquals(AdScreenActivity.class.getName(), ad.getComponent().getClassName());
        below.pause();
        ActivityController<AdScreenActivity> screen = Robolectric.buildActivity(AdScreenActivity.class, ad).setup();
        ShadowLooper.idleMainLooper();
        screen.get().findViewById(android.R.id.closeButton).performClick();
        screen.pause();
        below.resume();
        screen.stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
