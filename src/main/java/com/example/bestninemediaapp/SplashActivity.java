/*
 * Startup screen that initializes the ad SDK, makes sure the app can write to external storage,
 * and then, after 2 seconds, opens the second splash screen and finishes. When the permission is
 * already held it moves on at once. Otherwise it asks at runtime; on denial it shows a dialog that
 * can open the app settings, and onResume moves on once the permission is found granted.
 */
package com.example.bestninemediaapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.funny.storydownloader.R;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.module.base.ads.AdSdk;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

public class SplashActivity extends Activity {
    /**
     * Built once in onCreate, shown on denial, and dismissed in onDestroy if it is still showing.
     */
    public AlertDialog permissionDialog;
    // Set when the request is denied: each return to this screen then looks for the grant again.
    public boolean permissionDenied;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        AdSdk.init(this);
        // Not cancelable, so only the buttons close it. Cancel just closes it and leaves the user
        // on this screen.
        permissionDialog = new AlertDialog.Builder(this, R.style.DialogDark)
                .setCancelable(false)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_dec))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> AppUtils.openAppSettings(this))
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        if (AppUtils.hasStoragePermission(this)) {
            goToNextScreen();
        } else {
            // On denial the dialog is shown, and onResume moves on once the permission has been
            // granted in the system settings.
            PermissionRequest request = AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            request.onGranted(permissions -> goToNextScreen());
            request.onDenied(permissions -> {
                permissionDenied = true;
                permissionDialog.show();
            });
            request.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionDenied && AppUtils.hasStoragePermission(this)) {
            // Cleared before moving on so a later resume does not post a second handoff.
            permissionDenied = false;
            goToNextScreen();
        }
    }

    public final void goToNextScreen() {
        // After a 2000 ms pause it opens the next splash screen and finishes this one, so back
        // does not return here.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, com.pritador.instasaver.SplashActivity.class);
            startActivity(intent);
            finish();
        }, 2000);
    }
}
