/*
 * Shows a side-by-side comparison of two profiles taken from the shared AppState list and names a
 * winner. The entry flagged isLeft becomes the left side and any other entry the right side.
 * loadContent fills widgets that initViews assigns, so initViews has to have run first. Five
 * numeric stats are compared, and each one where the left side is strictly higher adds a point to
 * winCount. Saving a screenshot of the scroll view runs straight away for pro users. Other users
 * get an unlock dialog whose rewarded video or interstitial ad calls the same save from its
 * callback.
 */
package com.example.bestninemediaapp.pk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.bestninemediaapp.SubActivity;
import com.example.bestninemediaapp.app.BaseActivity;
import com.example.bestninemediaapp.view.CircleView;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.PkBean;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.ImageSaver;
import app.ui.ToastUtil;
import app.util.AppUtils;
import app.ui.dialog.CopyDialog;
import app.ads.api.AdFactory;
import app.ads.api.AdCallback;
import app.ads.api.FullScreenAd;
import app.shared.core.ads.AdFactoryImpl;
import app.ui.AppState;

import java.util.List;

public class PkResultActivity extends BaseActivity {

    public CircleImageView leftUserImage, rightUserImage, winnerImage;
    public TextView leftUserName, rightUserName, winnerName;
    public CircleView leftPostsView, rightPostsView;
    public ImageView leftLikeMostImage, rightLikeMostImage, leftCommentMostImage, rightCommentMostImage;
    public TextView leftLikeMostNum, rightLikeMostNum, leftCommentMostNum, rightCommentMostNum;
    public TextView leftAverageLikeNum, rightAverageLikeNum, leftAverageCommentNum, rightAverageCommentNum;


    /**
     * Both ads are created in loadAds and shown only from the unlock dialog; their callbacks are
     * what start saveScreenshot for non-pro users.
     */
    public FullScreenAd interstitialAd;
    public FullScreenAd frameAd;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed capture in saveScreenshot runs on that thread.
     */
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;

    public PkBean leftUser, rightUser;

    /**
     * Holds 0 to 5 once loadContent has made its five compareAndCount calls; the left side wins
     * when it reaches 3.
     */
    public int winCount=0;

    @Override
    public int getLayoutId() {
        return R.layout.pk_result_layout;
    }

    @Override
    public void loadContent() {
        // If several entries share a side, the last one in list order is kept, because each match
        // overwrites the field.
        List<PkBean> pkList = AppState.getInstance().getPkList();
        for (int i = 0; i < pkList.size(); i++) {
            PkBean pkBean = pkList.get(i);
            if (pkBean.isLeft()) {
                leftUser = pkBean;
            } else {
                rightUser = pkBean;
            }
        }

        // The screen closes when either side is absent, before ads are requested or any view is
        // filled.
        if (leftUser == null || rightUser == null) {
            finish();
            return;
        }

        loadAds();

        Glide.with(this).load(leftUser.getUserProfileUrl()).into(leftUserImage);
        Glide.with(this).load(rightUser.getUserProfileUrl()).into(rightUserImage);
        leftUserName.setText(leftUser.getUserName());
        rightUserName.setText(rightUser.getUserName());

        String leftPosts = leftUser.getTotalPosts();
        String rightPosts = rightUser.getTotalPosts();

        // Both counts are parsed as integers and summed into a float, so the divisions below are
        // floating-point: 30 and 70 posts give 0.3 and 0.7. With 0 and 0 the ratio is NaN, which
        // setProgress's range check skips, so both rings keep their previous percent.
        float total = Integer.valueOf(leftPosts) + Integer.valueOf(rightPosts);
        leftPostsView.setProgress(Integer.valueOf(leftPosts) / total, leftUser.getTotalPosts(), "#00B9FF");
        rightPostsView.setProgress(Integer.valueOf(rightPosts) / total, rightUser.getTotalPosts(), "#FF3466");

        // Each most-liked and most-commented block pairs a count string with an image URL loaded
        // from the same bean.
        String leftLikeMost = leftUser.getMost_liker_media_count();
        leftLikeMostNum.setText(leftLikeMost);
        Glide.with(this).load(leftUser.getDisplay_url()).into(leftLikeMostImage);
        String rightLikeMost = rightUser.getMost_liker_media_count();
        rightLikeMostNum.setText(rightLikeMost);
        Glide.with(this).load(rightUser.getDisplay_url()).into(rightLikeMostImage);

        Glide.with(this).load(leftUser.getDisplay_url_comment()).into(leftCommentMostImage);
        String leftCommentMost = leftUser.getMost_comment_media_count();
        leftCommentMostNum.setText(leftCommentMost);
        Glide.with(this).load(rightUser.getDisplay_url_comment()).into(rightCommentMostImage);
        String rightCommentMost = rightUser.getMost_comment_media_count();
        rightCommentMostNum.setText(rightCommentMost);


        String leftAverageLike = leftUser.getAverageLikesCount();
        leftAverageLikeNum.setText(leftAverageLike);
        String rightAverageLike = rightUser.getAverageLikesCount();
        rightAverageLikeNum.setText(rightAverageLike);
        String leftAverageComment = leftUser.getAverageCommentCount();
        leftAverageCommentNum.setText(leftAverageComment);
        String rightAverageComment = rightUser.getAverageCommentCount();
        rightAverageCommentNum.setText(rightAverageComment);

        // Each pair of strings is compared as floats, so they must parse as numbers; "12.5"
        // against "12.4" gives the left side a point.
        compareAndCount(leftPosts,rightPosts);
        compareAndCount(leftLikeMost,rightLikeMost);
        compareAndCount(leftCommentMost,rightCommentMost);
        compareAndCount(leftAverageLike,rightAverageLike);
        compareAndCount(leftAverageComment,rightAverageComment);
        // Left wins with 3 to 5 points, a majority of the five, and right with 0 to 2, which
        // includes all-tie cases.
        if (winCount >= 3) {
            Glide.with(this).load(leftUser.getUserProfileUrl()).into(winnerImage);
            winnerName.setText(leftUser.getUserName());
        } else {
            Glide.with(this).load(rightUser.getUserProfileUrl()).into(winnerImage);
            winnerName.setText(rightUser.getUserName());
        }
    }

    @Override
    public void initViews() {
        setupToolbar("PK Friends");

        leftUserImage = findViewById(R.id.left_user_image);
        rightUserImage = findViewById(R.id.right_user_image);
        leftUserName = findViewById(R.id.left_user_name);
        rightUserName = findViewById(R.id.right_user_name);

        leftPostsView = findViewById(R.id.left_posts_img);
        rightPostsView = findViewById(R.id.right_posts_img);

        leftAverageCommentNum = findViewById(R.id.left_average_comment_num);
        rightAverageCommentNum = findViewById(R.id.right_average_comment_num);

        leftLikeMostImage = findViewById(R.id.left_like_most_img);
        leftLikeMostNum = findViewById(R.id.left_like_most_num);
        rightLikeMostImage = findViewById(R.id.right_like_most_img);
        rightLikeMostNum = findViewById(R.id.right_like_most_num);

        leftCommentMostImage = findViewById(R.id.left_comment_most_img);
        leftCommentMostNum = findViewById(R.id.left_comment_most_num);
        rightCommentMostImage = findViewById(R.id.right_comment_most_img);
        rightCommentMostNum = findViewById(R.id.right_comment_most_num);

        leftAverageLikeNum = findViewById(R.id.left_average_like_num);
        rightAverageLikeNum = findViewById(R.id.right_average_like_num);

        leftAverageCommentNum = findViewById(R.id.left_average_comment_num);
        rightAverageCommentNum = findViewById(R.id.right_average_comment_num);

        winnerImage = findViewById(R.id.winner_image);
        winnerName = findViewById(R.id.winner_name);

        // The save icon is made visible here, and a tap checks the pro flag at click time, not
        // once at setup.
        ImageView titleSave = findViewById(R.id.title_save);
        titleSave.setVisibility(View.VISIBLE);
        titleSave.setOnClickListener(view -> {
            if (AppState.getInstance().isHashTagPro()) {
                saveScreenshot();
            } else {
                showUnlockDialog();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued callbacks stops a pending capture from running against a destroyed
        // activity; the dialog is dismissed for the same reason.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (frameAd != null) {
            frameAd = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The interstitial saves whenever it is closed, but the rewarded video saves only once the
     * reward is granted, so closing it early saves nothing.
     */
    public final void loadAds() {
        AdFactory adFactory = new AdFactoryImpl();
        interstitialAd = adFactory.createInterstitial(this, "unlock_interstitial", new AdCallback() {

            @Override
            public void onAdClosed() {
                saveScreenshot();
            }
        });

        frameAd = adFactory.createRewardedVideo(this, "unlock_frame", new AdCallback() {

            @Override
            public void onAdRewarded() {
                super.onAdRewarded();
                saveScreenshot();
            }
        });
    }

    public final void saveScreenshot() {
        // empty_view is hidden so it is left out of the captured image. It is shown again once
        // the save has ended, whether it succeeded or not.
        findViewById(R.id.empty_view).setVisibility(View.GONE);

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();
        // Kept in the field so onDestroy can dismiss it if the screen goes away during the
        // 3-second wait.
        progressDialog = dialog;

        // Capture runs 3 seconds later while the progress dialog is up, unless the screen is
        // destroyed first. If saveBitmap returns null, nothing is saved and the screen comes back
        // as it was.
        handler.postDelayed(() -> {
            // The capture covers the whole root ScrollView. The file name is the current time in
            // milliseconds followed by nine.png, so saves made in different milliseconds get
            // different names.
            ScrollView scrollView = findViewById(R.id.root_layout);
            Bitmap bitmap = AppUtils.captureView(scrollView);
            if (ImageSaver.saveBitmap(getContentResolver(), bitmap, System.currentTimeMillis() + "nine.png", "image/png") != null) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                showReviewOrSuccess(this);
                dialog.dismiss();
            } else {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }, 3000);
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
                // The rewarded video is tried first, then the interstitial. A true result means
                // that ad is on screen and its callback will do the save later, so nothing else is
                // needed here. The toast appears only when neither ad could be shown.
                if (frameAd.show()) {

                } else if (interstitialAd.show()) {

                } else {
                    Toast.makeText(hostContext, getString(R.string.ads_load_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGoPro() {
                // This only opens SubActivity; nothing in this listener starts a save afterwards.
                Intent intent = new Intent(hostContext, SubActivity.class);
                startActivity(intent);
            }
        });

        copyDialog.show();
    }


    /**
     * Ties and cases where num2 is larger give no point, so equal stats count toward the right
     * side winning.
     */
    public final void compareAndCount(String num1, String num2) {
        if (Float.valueOf(num1) > Float.valueOf(num2)) {
            winCount++;
        }
    }

    public final void showReviewOrSuccess(Activity activity) {
        // While the rate flag is set, a non-cancelable dialog replaces the success toast. Pressing
        // OK opens the app's store page and clears the flag, so later saves show the toast. Cancel
        // leaves the flag set, so the prompt returns on the next successful save.
        if (AppState.getInstance().isSendRateEvent()) {
            new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.DialogDark)
                    .setCancelable(false)
                    .setTitle(activity.getString(R.string.review_title))
                    .setMessage(activity.getString(R.string.review_message))
                    .setPositiveButton(activity.getString(R.string.review_ok), (dialog, which) -> {
                        AppUtils.openInPlayStore(activity);
                        AppState.getInstance().disableSendRateEvent();
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), null)
                    .show();
        } else {
            ToastUtil.show(activity, activity.getString(R.string.msg_save_success));
        }
    }
}
