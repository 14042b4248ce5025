/*
 * Checks two things about the home screen. First, a user row stored through Room before launch
 * makes the screen request that user's photo from a local HttpServer; a latch records the request,
 * and the server answers 404 because only the request itself matters. Second, each of nine buttons
 * starts the expected screen: a loop pairs each button id with the class of the started activity
 * and with its type extra, which is null for the screens that take none.
 */
package com.example.bestninemediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.room.Room;

import com.example.bestninemediaapp.aitag.AiTagActivity;
import com.example.bestninemediaapp.category.CategoryActivity;
import com.example.bestninemediaapp.pk.PkActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.database.StorySaverDatabase;
import com.pritador.instasaver.database.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home: the stored user's photo is requested, and each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The server is still null if the test failed before creating it, which is why it is
        // checked first.
        if (server != null) server.stop(0);
    }

    @Test
    public void homeLoadsTheStoredUsersPhotoAndOpensEachScreen() throws Exception {
        CountDownLatch photoRequested = new CountDownLatch(1);
        // Port 0 takes a free port, which is then read back through getAddress to build the photo
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            photoRequested.countDown();
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        StorySaverDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), StorySaverDatabase.class, "story-saver-db")
                .allowMainThreadQueries().build();
        // The photo URL is built from the port the server actually got, so the screen's image load
        // reaches this server.
        db.userDao().insert(new UserEntity("1", "mia", "Mia", "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png",
                "1", "s", "ds_user_id=1; sessionid=s", true, 0));
        // This builder's connection is closed before the screen is built, after the row has been
        // written.
        db.close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes up to 100 rounds of idling the main looper and then waiting 100 ms of real time,
        // about 10 s in all, for the image load to reach the server.
        for (int i = 0; i < 100 && photoRequested.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            photoRequested.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, photoRequested.getCount());

        int[] buttons = {R.id.vip, R.id.set, R.id.best_nine, R.id.story_saver, R.id.ai_tags, R.id.pk,
                R.id.tags, R.id.captions, R.id.bios};
        Class<?>[] screens = {SubActivity.class, com.pritador.instasaver.SettingActivity.class,
                com.pritador.instasaver.NewBestNineActivity.class, com.pritador.instasaver.MainActivity.class,
                AiTagActivity.class, PkActivity.class, CategoryActivity.class, CategoryActivity.class, CategoryActivity.class};
        // The three arrays are matched by index. The last three buttons all open CategoryActivity
        // and differ only in this extra.
        String[] types = {null, null, null, null, null, null, "Tags", "Captions", "Bios"};
        for (int i = 0; i < buttons.length; i++) {
            // performClick returns true only when a click listener is attached, so a button with
            // nothing wired to it fails here.
            assertTrue(activity.findViewById(buttons[i]).performClick());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra(CategoryActivity.typeExtraKey));
        }
    }
}
