/*
 * Checks log out from the settings screen from start to finish. It stores a Room user row and a
 * saved cookie string, then builds SettingActivity and clicks its log-out row. It polls until a
 * next activity has been started, then asserts that the started screen is SplashActivity, the user
 * table is empty and the cookie reads back as an empty string.
 */
package com.pritador.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.room.Room;

import com.pritador.instasaver.database.StorySaverDatabase;
import com.pritador.instasaver.database.UserEntity;
import com.pritador.instasaverx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.SharedPreferencesStore;

/** Settings' log out: the stored user and its cookies are gone, and the app starts over at its login entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsLogOutTest {
    @Test
    public void logOutForgetsTheUserAndCookies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries lets the insert here and the getAll check below run on the test
        // thread.
        StorySaverDatabase db = Room.databaseBuilder(app, StorySaverDatabase.class, "story-saver-db").allowMainThreadQueries().build();
        db.userDao().insert(new UserEntity("1", "mia", "Mia", null, "1", "s", "ds_user_id=1; sessionid=s", true, 0));
        new SharedPreferencesStore(app).putString("InstaCookies", "ds_user_id=1; sessionid=s");

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_log_out).performClick();
        Intent next = null;
        // Polls up to 200 rounds, sleeping 25 ms whenever nothing has started yet (about 5 s in
        // all). Each round idles the main looper, so work that the click hands to other threads
        // can post its result back and start the next screen.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(25);
        }

        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(db.userDao().getAll().isEmpty());
        // Because the default is "x", a missing key would fail this check, so the cookie must read
        // back as exactly the empty string.
        assertEquals("", new SharedPreferencesStore(app).getString("InstaCookies", "x"));
        db.close();
    }
}
