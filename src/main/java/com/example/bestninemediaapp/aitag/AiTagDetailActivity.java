/*
 * Shows the chosen image, sends it as Base64 to TagSearchViewModel and lists the returned tags
 * twice: once as rows, and once as a single "#tag " string that can be copied. For users without
 * pro status the results appear no sooner than eight seconds after the search began. Copying goes
 * through a dialog that offers an ad or the subscription screen, and both ad callbacks copy
 * whatever text tagsContent holds at that moment. The loading dialog opened in loadContent is
 * closed either by populateTags or by the loading observer, which treats loading turning false as
 * "no tags" and closes the screen. initViews must run first because loadContent draws into
 * previewImage.
 */
package com.example.bestninemediaapp.aitag;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.bestninemediaapp.SubActivity;
import com.example.bestninemediaapp.app.BaseActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.imagetag.ItemBean;

import app.ui.dialog.CopyDialog;
import app.ui.dialog.LoadingDialog;
import app.tags.TagAdapter;
import app.tags.TagSearchViewModel;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.ui.ToastUtil;
import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.FullScreenAd;
import app.ui.AppState;

import java.io.File;
import java.util.List;

public class AiTagDetailActivity extends BaseActivity {

    public ImageView previewImage;
    public RecyclerView tagsList;
    public LoadingDialog loadingDialog;
    public FullScreenAd interstitialAd;
    public FullScreenAd unlockAd;
    public TextView tagsContent;

    @Override
    public int getLayoutId() {
        return R.layout.aitag_detail_layout;
    }

    @Override
    public void loadContent() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.check_network), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The ViewModel is scoped to this activity, so both observers below read from the same
        // instance.
        TagSearchViewModel tagSearchViewModel = new ViewModelProvider(this).get(TagSearchViewModel.class);
        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be dismissed by tapping outside it, which keeps the user waiting until
        // results or the loading signal arrive.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Taken before the request is sent, so the minimum eight-second wait counts from the start
        // of the search and not from when the results arrive.
        long startTime = System.currentTimeMillis();
        File file = null;
        // The path comes from AiTagActivity. It is missing when the picked image could not be
        // turned into a file, and in that case the check below ends the screen.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            file = new File(path);
            Glide.with(this).load(path).into(previewImage);
        }
        if (file == null) {
            Toast.makeText(this, getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // An empty or null Base64 result, such as from a file that could not be read, ends the
        // screen before any request is made.
        String base64 = AppUtils.encodeFileToBase64(file);
        if (TextUtils.isEmpty(base64)) {
            Toast.makeText(this, getString(R.string.unknow_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tagSearchViewModel.searchTags(base64).observe(this, data -> {
            // pro version
            if (AppState.getInstance().isHashTagPro()) {
                populateTags(data);
                return;
            }
            // check duration
            long now = System.currentTimeMillis();
            // Example: if the results arrive after 3000 ms, populateTags is posted with a delay of
            // 8000 - 3000 = 5000 ms, so the tags appear at the eight-second mark. Results arriving
            // after 9000 ms are shown straight away.
            long duration = now - startTime;
            if (duration < 8 * 1000) {
                // LiveData calls its observers on the main thread, so this Handler posts onto the
                // main looper.
                new Handler().postDelayed(() -> populateTags(data), 8 * 1000 - (duration));
            } else {
                populateTags(data);
            }
        });
        // This observer runs separately from the data observer: when loading turns false, the
        // dialog is closed, the screen is finished and "No Tag found!" is shown.
        tagSearchViewModel.getLoadingLiveData().observe(this, loading -> {
            if (!loading) {
                loadingDialog.dismiss();
                finish();
                Toast.makeText(this, "No Tag found!", Toast.LENGTH_SHORT).show();
            }
        });
        // The copy button is wired here rather than in initViews, so it stays inactive when
        // loadContent exits early.
        findViewById(R.id.copy_tags).setOnClickListener(view -> copyTags());
        loadAds();
    }

    @Override
    public void initViews() {
        setupToolbar("AI Tags");
        previewImage = findViewById(R.id.image);
        tagsList = findViewById(R.id.recycleView);
        tagsContent = findViewById(R.id.tags_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (unlockAd != null) {
            unlockAd = null;
        }
    }

    public final void loadAds() {
        // Both ads copy tagsContent at the moment their callback fires, so they copy the tag
        // string most recently set by showTagText. The interstitial copies when it is closed; the
        // rewarded video copies only when a reward is granted.
        AdFactory adFactory = new AdFactoryImpl();
        interstitialAd = adFactory.createInterstitial(this, "unlock_interstitial", new AdCallback() {
            @Override
            public void onAdClosed() {
                String tag = tagsContent.getText().toString().trim();
                AppUtils.copyToClipboard(hostContext, tag);
            }
        });
        unlockAd = adFactory.createRewardedVideo(this, "unlock_frame", new AdCallback() {
            @Override
            public void onAdRewarded() {
                String tag = tagsContent.getText().toString().trim();
                AppUtils.copyToClipboard(hostContext, tag);
            }
        });
    }

    public final void copyTags() {
        // Users with pro status copy straight away without any dialog or ad.
        if (AppState.getInstance().isHashTagPro()) {
            AppUtils.copyToClipboard(this, tagsContent.getText().toString().trim());
            return;
        }
        CopyDialog copyDialog = new CopyDialog(hostContext);
        copyDialog.setOnCopyDialogListener(new CopyDialog.Listener() {
            @Override
            public void onCancel() {
                copyDialog.dismiss();
            }

            @Override
            public void onWatchAd() {
                // fall back to the interstitial when the unlock ad can't be shown
                if (unlockAd.show()) {
                } else {
                    if (interstitialAd.show()) {
                    } else {
                        // Reached only when neither the rewarded ad nor the interstitial could be
                        // shown, so nothing is copied.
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

    /**
     * Joins every tag as "#name " followed by a space. For example, tags "cat" and "dog" give
     * "#cat #dog ", and the trailing space is removed by trim when the text is copied. An empty
     * list leaves the text empty.
     */
    public final void showTagText(List<ItemBean> data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            builder.append("#" + data.get(i).tagName + " ");
        }
        tagsContent.setText(builder);
    }

    /**
     * Fills the list and the copyable text from the same data, then closes the loading dialog. It
     * runs either straight from the observer or from the delayed post.
     */
    public final void populateTags(List<ItemBean> data) {
        TagAdapter tagAdapter = new TagAdapter();
        tagAdapter.setItems(data);
        tagsList.setLayoutManager(new LinearLayoutManager(this));
        tagsList.setAdapter(tagAdapter);
        // Each row gets a top spacing of 5 dp, converted to pixels for the current screen density.
        int offset = ScreenUtils.dpToPx(this, 5.0F);
        tagsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = offset;
            }
        });
        showTagText(data);
        // The dialog is dismissed only if it is still showing, since the loading observer may
        // already have closed it.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
