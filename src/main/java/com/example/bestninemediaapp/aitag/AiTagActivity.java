/*
 * Lets the user pick a photo from the album or take one with the camera, then opens
 * AiTagDetailActivity with the image's absolute path in the "path" extra. BaseActivity calls
 * initViews before loadContent, so the buttons and the interstitial are already set up even when
 * loadContent closes the screen for lack of network. The camera route depends on cameraFile, which
 * is written when the camera is launched and read back in onActivityResult. The interstitial
 * created during setup is shown as the screen is destroyed.
 */
package com.example.bestninemediaapp.aitag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.example.bestninemediaapp.app.BaseActivity;
import com.funny.storydownloader.R;

import app.util.AppUtils;
import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.FullScreenAd;
import app.ui.AppState;
import app.ui.ToastUtil;

import java.io.File;

public class AiTagActivity extends BaseActivity {

    public FullScreenAd interstitialAd;

    @Override
    public int getLayoutId() {
        return R.layout.aitag_layout;
    }

    @Override
    public void loadContent() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.check_network), Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        findViewById(R.id.album).setOnClickListener(view -> AppUtils.selectPhoto(this));
        findViewById(R.id.camera).setOnClickListener(view -> {
            if (AppUtils.hasStoragePermission(this)) {
                // The target file is stored before the camera is launched so that onActivityResult
                // can locate the photo afterwards. Without storage permission the tap does
                // nothing.
                cameraFile = AppUtils.createImageFile();
                AppUtils.openCamera(this, cameraFile);
            }
        });

        setupToolbar(getString(R.string.best_ai_tags));
        loadInterstitialAd();
    }


    /**
     * Holds the file the camera was asked to write into. It stays null until the camera button is
     * used while storage permission is held.
     */
    public File cameraFile = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent is built first and started even when no path could be attached.
        // AiTagDetailActivity then finds no "path" extra, shows an error and closes.
        Intent intent = new Intent(AiTagActivity.this, AiTagDetailActivity.class);
        if (resultCode == Activity.RESULT_OK) {
            // album
            if (requestCode == 1) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        File file = AppUtils.getFileFromUri(this, uri);
                        if (file != null) {
                            intent.putExtra("path", file.getAbsolutePath());
                        }
                        startActivity(intent);
                    }
                }
            }
            // camera
            else if (requestCode == 2) {
                // The path is only attached if the camera actually left a file behind, for example
                // when the capture was completed rather than backed out of.
                if (cameraFile != null && cameraFile.exists()) {
                    intent.putExtra("path", cameraFile.getAbsolutePath());
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        interstitialAd.show();
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.getInstance().isHashTagPro()) {

        }
    }

    public final void loadInterstitialAd() {
        // No callback is passed, so closing this ad triggers no further action.
        interstitialAd = new AdFactoryImpl().createInterstitial(this, "unlock_interstitial", null);
    }
}
