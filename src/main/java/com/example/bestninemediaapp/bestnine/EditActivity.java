/*
 * Shows the searched posts in a three-column grid with a likes summary, lets the user place one of
 * the bundled frame templates over them, and saves the framed view as an image. Templates pair the
 * assets in "thumbs" and "template" by index. The first three are free; the rest need pro status,
 * a rewarded ad or an interstitial, and unlocked positions are kept in AppState until the screen
 * is destroyed. The clickedSave flag lets one interstitial serve two purposes: after a save click,
 * closing it saves the image; after the unlock dialog, closing it unlocks the tapped template. All
 * data comes from AppState, filled earlier by BestNineActivity's search.
 */
package com.example.bestninemediaapp.bestnine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bestninemediaapp.SubActivity;
import com.example.bestninemediaapp.app.BaseActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.media.TemplateBean;

import app.ui.dialog.CopyDialog;
import app.media.SaveBitmapTask;
import app.ui.grid.MediaAdapter;
import app.ui.grid.TemplateAdapter;
import app.util.AppUtils;
import app.ui.Logger;
import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.BannerAd;
import app.ads.api.FullScreenAd;
import app.ui.AppState;

import java.util.ArrayList;
import java.util.List;

import sjj.permission.PermissionCallback;
import sjj.permission.model.Permission;
import sjj.permission.util.PermissionUtil;

public class EditActivity extends BaseActivity {
    public static final String TAG = EditActivity.class.getSimpleName();
    public TemplateAdapter templateAdapter;
    // views
    public TextView titleView;
    public RecyclerView recyclerView;
    public RecyclerView templateRecyclerView;
    public ImageView templateView;
    public View frameLayout;
    public View detailLayout;
    public List<TemplateBean> templates;
    public FullScreenAd interstitialAd;
    public FullScreenAd unlockFrameAd;

    public SwitchCompat switchButton;
    public LinearLayout switchLayout;
    public BannerAd bannerAd;
    public ImageView saveAndShareButton;
    /**
     * Decides what closing the interstitial does: true means save the image, false means unlock
     * the template that was tapped.
     */
    public boolean clickedSave = false;

    @Override
    public void loadContent() {
        initRecyclerView();
        initTemplates();
        loadInterstitialAds();

        String title = "Best Nine " + AppState.getInstance().getStartYear();
        titleView.setText(title);

        TextView totalLikes = findViewById(R.id.totalLike);
        TextView totalLikesEnd = findViewById(R.id.totalLike_end);

        int likes = AppState.getInstance().getTotalLikes();
        // With zero likes, the switch and the likes detail are both hidden, so only the grid and
        // frame remain.
        if (likes <= 0) {
            switchLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
        }

        totalLikes.setText(likes + " Likes");
        totalLikesEnd.setText(" to " + AppState.getInstance().getPostCount() + " Posts in " + AppState.getInstance().getStartYear());

        TextView userName = findViewById(R.id.userName);
        userName.setText("@" + AppState.getInstance().getUserName() + " ");

        findViewById(R.id.back).setOnClickListener(v -> finish());
        saveAndShareButton.setOnClickListener(v -> {
            if (templateAdapter == null) return;

            // Set before any ad is shown so that closing the interstitial leads to a save rather
            // than an unlock.
            clickedSave = true;
            int clickedIndex = templateAdapter.getSelectedPosition();

            // A position of -1 means no template has been applied yet, and the image is saved
            // straight away without an ad.
            if (clickedIndex == -1) {
                saveFrameImage();
                return;
            }

            // A user without pro status who saves with a free template sees the interstitial
            // first, and the save happens in its onAdClosed callback. If the ad cannot be shown,
            // the image is saved immediately. Unlocked templates and pro users save directly.
            if (templates.get(clickedIndex).isFree() &&
                    !AppState.getInstance().isHashTagPro()) {
                if (!interstitialAd.show()) {
                    saveFrameImage();
                }
                return;
            }
            saveFrameImage();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycleView);
        templateRecyclerView = findViewById(R.id.template_recycleView);
        templateView = findViewById(R.id.templateView);
        frameLayout = findViewById(R.id.frame_layout);
        detailLayout = findViewById(R.id.detail_layout);
        switchLayout = findViewById(R.id.ll_switch);
        switchButton = findViewById(R.id.switch_button);
        saveAndShareButton = findViewById(R.id.save_and_share);

        // The switch starts checked to match the detail layout being visible, and each toggle
        // shows or hides that layout.
        switchButton.setChecked(true);
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> detailLayout.setVisibility(switchButton.isChecked() ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlocked template positions are cleared here, so an unlock lasts only for this visit to
        // the screen.
        AppState.getInstance().clearSelectedIds();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (unlockFrameAd != null) {
            unlockFrameAd = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner created in onResume is released here, so each resume and pause cycle owns a
        // single banner.
        if (bannerAd != null) {
            bannerAd.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new banner is created and attached to ad_container each time the screen resumes.
        bannerAd = new AdFactoryImpl().createBannerAd();
        FrameLayout adContainer = findViewById(R.id.ad_container);
        bannerAd.attach(this, adContainer);
    }

    public final void loadInterstitialAds() {
        AdFactory adFactory = new AdFactoryImpl();
        // After a save click the close callback saves. Otherwise it unlocks the position the
        // adapter reports as clicked, which can differ from the template currently applied.
        interstitialAd = adFactory.createInterstitial(this, "interstitial", new AdCallback() {
            @Override
            public void onAdClosed() {
                if (clickedSave) {
                    saveFrameImage();
                } else {
                    int clickedIndex = templateAdapter.getClickedPosition();
                    // Recording the position lets later taps on the same template show it without
                    // going through the unlock dialog again.
                    AppState.getInstance().addSelectedId(clickedIndex);
                    showTemplate(clickedIndex);
                }
            }
        });
        unlockFrameAd = adFactory.createRewardedVideo(this, "unlock_frame", new AdCallback() {
            @Override
            public void onAdRewarded() {
                // The rewarded ad unlocks only when a reward is granted; simply closing it does
                // nothing.
                int clickedIndex = templateAdapter.getClickedPosition();
                AppState.getInstance().addSelectedId(clickedIndex);
                showTemplate(clickedIndex);
            }
        });
    }

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // init adapter
        MediaAdapter mediaAdapter = new MediaAdapter();
        // init data
        List list = AppState.getInstance().getMediaNodes();
        // Logs TAG followed directly by the number of media items read from AppState.
        Logger.log(TAG + list.size());
        mediaAdapter.setMediaList(list);
        recyclerView.setAdapter(mediaAdapter);
    }

    public final void initTemplates() {
        // The thumbnail at index i is paired with the frame file at index i. The loop is bounded
        // by the number of thumbnails, so "template" must contain at least as many entries as
        // "thumbs".
        String[] templateNames = AppUtils.listAssets(this, "template");
        String[] thumbNames = AppUtils.listAssets(this, "thumbs");
        templates = new ArrayList<>();
        for (int i = 0; i < thumbNames.length; i++) {
            String thumbName = thumbNames[i];
            String frameName = templateNames[i];
            TemplateBean template = new TemplateBean(thumbName, frameName);
            // Indices 0, 1 and 2 are free; index 3 and beyond are locked.
            if (i > 2) {
                template.setFree(false);
            } else {
                template.setFree(true);
            }
            templates.add(template);
        }

        templateAdapter = new TemplateAdapter(templates);
        templateAdapter.setOnItemClickListener((templateBean, position) -> {
            // A template is shown when the user has pro status, the template is free, or its
            // position was unlocked during this visit. Any other tap opens the unlock dialog.
            if (AppState.getInstance().isHashTagPro() ||
                    // free or selected already
                    templateBean.isFree()
                    || AppState.getInstance().containsSelectedId(position)) {
                showTemplate(position);
            } else {
                // ads and pro
                showUnlockDialog();
            }
        });
        templateRecyclerView.setAdapter(templateAdapter);
    }

    public final void saveFrameImage() {
        // Storage permission is requested on every save. Once granted, frameLayout is captured,
        // which includes the grid and the frame on top of it, and the bitmap is handed to
        // SaveBitmapTask.
        PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted(Permission permission) {
                Bitmap bitmap = AppUtils.captureView(frameLayout);
                new SaveBitmapTask(EditActivity.this).execute(bitmap);
            }

            @Override
            public void onDenied(Permission permission) {
                Toast.makeText(EditActivity.this, "No storage permission", Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void showUnlockDialog() {
        CopyDialog copyDialog = new CopyDialog(hostContext);
        copyDialog.setOnCopyDialogListener(new CopyDialog.Listener() {
            @Override
            public void onCancel() {
                copyDialog.dismiss();
            }

            @Override
            public void onWatchAd() {
                // The unlock path: the interstitial's close callback unlocks instead of saving.
                clickedSave = false;
                // fall back to the interstitial when the unlock ad can't be shown
                if (unlockFrameAd.show()) {
                } else {
                    if (interstitialAd.show()) {
                    } else {
                        Toast.makeText(hostContext, getString(R.string.ads_load_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGoPro() {
                Intent intent = new Intent(hostContext, SubActivity.class);
                startActivity(intent);
            }
        });
        copyDialog.show();
    }

    public final void showTemplate(int position) {
        // If the asset cannot be loaded and the bitmap is null, the displayed frame and the
        // selected position stay as they were.
        String templatePath = "template/" + templates.get(position).getFrameName();
        Bitmap bitmap = AppUtils.loadAssetBitmap(this, templatePath);
        if (bitmap != null) {
            templateView.setImageBitmap(bitmap);
            // The selected position changes only after a frame has actually been drawn, so the
            // save button's -1 check reflects whether a frame is really applied.
            templateAdapter.setSelectedPosition(position);
        }
    }
}
