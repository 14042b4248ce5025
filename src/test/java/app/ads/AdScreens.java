package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.funny.storydownloader.R;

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

    /** A rotation of the screen shows no exit ad; leaving it by its back button opens the ad while it is still alive. */
    public static void exitAdOnLeavingOnly(ActivityController<? extends Activity> controller) {
        ShadowLooper.idleMainLooper();
        Activity before = controller.get();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(before).getNextStartedActivity());

        // leaving: the ad's screen opens while this one is finishing, not yet destroyed
        Activity activity = controller.get();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing() && !activity.isDestroyed());
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertNotNull(ad);
        assertEquals(AdScreenActivity.class.getName(), ad.getComponent().getClassName());
    }
}
