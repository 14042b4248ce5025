/*
 * Drives the app's start under Robolectric. SplashActivity asks for storage write access through
 * the permission library's BridgeActivity; with the permission granted, it starts the second
 * SplashActivity and finishes. The tests cover a grant made before start, a denial that leaves the
 * app on a dialog, and a grant made in the system settings that is picked up when the splash comes
 * back. Delayed steps are reached by moving the main looper's clock forward.
 */
package com.example.bestninemediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The app's start: the launcher splash, the storage permission, then the story saver's splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void grantedPermissionReachesLoginScreen() {
        // The permission is granted before the splash exists, so its check succeeds at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.pritador.instasaver.SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The started intent builds the next screen, whose login button must be visible after its
        // own second has passed.
        Activity login = Robolectric.buildActivity(com.pritador.instasaver.SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.findViewById(com.pritador.instasaverx.R.id.btn_login).isShown());
    }

    @Test
    public void deniedPermissionShowsDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        denyStoragePermission(splash);
        assertTrue(splash.permissionDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each intent started during the three seconds is checked. Ones with no component are
        // allowed, but none may name a class containing the text checked.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().contains("instasaver"));
        }
    }

    @Test
    public void permissionGrantedInTheSettingsMovesOnWhenTheUserComesBack() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        denyStoragePermission(splash);
        // OK opens the app's system settings, where the user grants the permission
        splash.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // Other intents may come first, so the queue is read until the app-details settings action
        // turns up.
        while (settings != null && !"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.getAction())) {
            settings = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(settings != null);
        // The splash stops as it would while the user is in the settings. The permission is
        // granted meanwhile, and restart and resume make the splash check again.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent() != null);
        assertEquals(com.pritador.instasaver.SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The user denies the splash's storage request in the permission screen it opens. */
    private static void denyStoragePermission(SplashActivity splash) throws Exception {
        Intent bridge = null;
        // Up to 50 rounds of a 20 ms sleep and a looper idle wait for the library's intent, which
        // is recorded among the application's started activities.
        for (int i = 0; i < 50 && bridge == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            bridge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        BridgeActivity asking = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        // Every requested permission is answered as denied, under the request's own code.
        String[] requested = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[requested.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, requested, denied);
        // The same bounded wait runs until the splash's permissionDialog exists and shows.
        for (int i = 0; i < 50 && (splash.permissionDialog == null || !splash.permissionDialog.isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
