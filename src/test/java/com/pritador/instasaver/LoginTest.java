/*
 * Checks the Instagram login and the splash screen under Robolectric with a plain Application,
 * against a local InstagramStubServer. finishLoginPage sets session cookies and calls the WebView
 * client's onPageFinished as a finished page load would. awaitStarted then polls until the
 * activity starts another one. Each test opens its own Room handle on "story-saver-db" with
 * main-thread queries allowed, to read or seed users. tearDown closes that handle before stopping
 * the server.
 */
package com.pritador.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.room.Room;

import app.prefs.SharedPreferencesStore;
import com.pritador.instasaver.database.StorySaverDatabase;
import com.pritador.instasaver.database.UserEntity;
import com.pritador.instasaverx.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.InstagramStubServer;

/** The Instagram login into the Room database, and the story-saver splash entering with the stored user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {
    /**
     * The class name the started home intent must target.
     */
    private static final String HOME = "com.example.bestninemediaapp.MainActivity";
    private InstagramStubServer server;
    private StorySaverDatabase db;

    @Before
    public void setUp() throws Exception {
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        // The handle opens the database name the app is expected to use, so rows written by the
        // login are visible here.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), StorySaverDatabase.class, "story-saver-db")
                .allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
        server.stop();
    }

    /** Opens the login screen, sets the session cookies as Instagram's page would, and lets the page finish. */
    private LoginActivity finishLoginPage(String... cookies) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String cookie : cookies) CookieManager.getInstance().setCookie("https://instagram.com/", cookie);
        WebView webView = activity.findViewById(R.id.webview);
        // The test calls the client directly instead of loading a page, so the login code reads
        // the cookies set above.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://instagram.com/");
        return activity;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 200 tries, 50 ms apart, allow about 10 seconds for the login's background work to
        // finish.
        for (int i = 0; i < 200; i++) {
            // Idling runs main-thread callbacks posted by that work, such as the one that starts
            // the next activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        Intent home = awaitStarted(finishLoginPage("ds_user_id=100", "sessionid=mia-session-1"));

        assertEquals(HOME, home.getComponent().getClassName());
        List<UserEntity> users = db.userDao().getAll();
        assertEquals(1, users.size());
        UserEntity user = users.get(0);
        assertEquals("100", user.getUserId());
        assertEquals("mia.viewer", user.getUsername());
        assertEquals("Mia Viewer", user.getFullName());
        assertEquals("mia-session-1", user.getSessionId());
        assertEquals(Boolean.TRUE, user.isDefault());
        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        // The signed-in username is also stored in shared preferences under "CurrentUserName".
        assertEquals("mia.viewer", prefs.getString("CurrentUserName", ""));
    }

    @Test
    public void secondLoginReplacesTheFirstUser() throws Exception {
        awaitStarted(finishLoginPage("ds_user_id=100", "sessionid=mia-session-1"));
        // Logging in again with the same cookies must leave one user row, not two.
        awaitStarted(finishLoginPage("ds_user_id=100", "sessionid=mia-session-1"));

        assertEquals(1, db.userDao().getAll().size());
    }

    @Test
    public void pageWithoutSessionCookieStaysOnLogin() throws Exception {
        // With only ds_user_id and no sessionid, the page must stay on login with no user stored.
        LoginActivity activity = finishLoginPage("ds_user_id=100");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_welcome).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, db.userDao().getAll().size());
    }

    @Test
    public void splashEntersWithTheStoredUser() throws Exception {
        // The user is seeded as the default, and insert returns its row id.
        long uid = db.userDao().insert(new UserEntity("100", "mia.viewer", "Mia Viewer", null, "100",
                "mia-session-1", "ds_user_id=100; sessionid=mia-session-1", true, 0));

        Intent home = awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertEquals(HOME, home.getComponent().getClassName());
        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        // "CurrentUserId" holds the Room row id as a string, not the Instagram user id "100".
        assertEquals(String.valueOf(uid), prefs.getString("CurrentUserId", ""));
    }
}
