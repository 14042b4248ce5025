/*
 * Compares two accounts side by side: each avatar opens an input dialog for a user name, and two
 * chained network calls resolve the name before the slot is filled. UserInfoCallback turns the
 * name into profile data and starts the media request. MediaCallback derives like and comment
 * statistics with fillStatistics, and addUser shows the user unless the name was added before; an
 * accepted bean becomes leftBean or rightBean. The start button runs startMatch once for free,
 * then only for pro users or after an unlock ad, and startMatch hands both beans to
 * PkResultActivity through AppState.
 */
package com.example.bestninemediaapp.pk;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.bestninemediaapp.SubActivity;
import com.example.bestninemediaapp.app.BaseActivity;
import com.pritador.instasaver.bean.media.MediaBean;
import com.pritador.instasaver.bean.media.UserMediaBean;
import com.funny.storydownloader.R;
import com.google.gson.Gson;
import com.pritador.instasaver.bean.PkBean;
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean;

import de.hdodenhof.circleimageview.CircleImageView;

import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.FullScreenAd;
import app.ui.AppState;
import app.ui.dialog.CopyDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.InputDialog;
import app.util.ApiClient;
import app.ui.Logger;
import app.ui.ToastUtil;
import net.callback.TextCallback;
import net.model.HttpResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PkActivity extends BaseActivity {
    /**
     * Every bean accepted by addUser, in order. Nothing removes entries, so a name once added
     * cannot be entered again in either slot.
     */
    public List<PkBean> addedBeans = new ArrayList<>();
    public CircleImageView leftAvatar, rightAvatar;
    public TextView leftName, rightName;
    /**
     * Set by MediaCallback only after addUser accepts the bean; a later accepted user replaces the
     * bean on the same side.
     */
    public PkBean leftBean, rightBean;
    /**
     * Rebuilt on each startMatch as exactly the left bean followed by the right bean.
     */
    public List<PkBean> selectedBeans = new ArrayList<>();
    public LoadingDialog loadingDialog;
    /**
     * Set at the start of onDestroy so ad and network callbacks that arrive later do nothing.
     */
    public boolean destroyed = false;
    public FullScreenAd interstitialAd, frameAd;

    @Override
    public int getLayoutId() {
        return R.layout.pk_friends_layout;
    }

    @Override
    public void initViews() {
        setupToolbar("PK Friends");
        leftAvatar = findViewById(R.id.left_user);
        rightAvatar = findViewById(R.id.right_user);
        leftName = findViewById(R.id.left_user_name);
        rightName = findViewById(R.id.right_user_name);
        // The PkBean carries its side from here through both network callbacks to addUser.
        leftAvatar.setOnClickListener(v -> new InputDialog(this, userName -> {
            PkBean pkBean = new PkBean();
            pkBean.setLeft(true);
            requestUser(userName, pkBean);

        }).show());
        rightAvatar.setOnClickListener(v -> new InputDialog(this, userName -> {
            PkBean pkBean = new PkBean();
            pkBean.setLeft(false);
            requestUser(userName, pkBean);
        }).show());

        findViewById(R.id.start_pk).setOnClickListener(v -> {
            // The first run is free: startMatch runs and the free use is then marked done, even
            // when startMatch stopped because a name was missing.
            if (AppState.getInstance().isFirstTime()) {
                startMatch();
                AppState.getInstance().markFirstTimeDone();
                return;
            }
            // After the free run, non-pro users must unlock through an ad, whose callbacks in
            // loadAds call startMatch.
            if (!AppState.getInstance().isHashTagPro()) {
                showUnlockDialog();
                return;
            }
            startMatch();
        });
    }

    @Override
    public void loadContent() {
        // Only the ads are prepared here; the slots start empty and are filled through the avatar
        // dialogs.
        loadAds();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (frameAd != null) {
            frameAd = null;
        }
    }

    @Override
    public void finish() {
        // The exit ad is shown while the screen is still alive, when the user leaves it; a
        // rotation recreates the screen without finishing it and shows none.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        super.finish();
    }

    public final void loadResult() {
        // The dialog opened by startMatch closes right away, since the beans are already in
        // memory.
        loadingDialog.dismiss();
        Intent intent = new Intent(this, PkResultActivity.class);
        // Stored before the result screen starts, as the list is handed over through AppState
        // rather than the intent.
        AppState.getInstance().setPkList(selectedBeans);
        startActivity(intent);
    }

    public final void loadAds() {
        AdFactory adFactory = new AdFactoryImpl();
// Init interstitial ad
        interstitialAd = adFactory.createInterstitial(this, "unlock_interstitial", new AdCallback() {
            @Override
            public void onAdClosed() {
                // Checks both the flag and isFinishing so a late ad callback does not start a
                // match on a screen that is closing.
                if (!destroyed && !isFinishing()) {
                    startMatch();
                }
            }
        });
        frameAd = adFactory.createRewardedVideo(this, "unlock_frame", new AdCallback() {
            @Override
            public void onAdRewarded() {
                // The rewarded video starts the match only when it grants the reward; closing it
                // early does nothing here.
                if (!destroyed && !isFinishing()) {
                    startMatch();
                }
            }
        });
    }

    public final void showUnlockDialog() {
        CopyDialog dialog = new CopyDialog(hostContext);
        dialog.setOnCopyDialogListener(new CopyDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onWatchAd() {
                // Try frame first
                if (!frameAd.show()) {
                    // If the frame ad fails, try the interstitial ad
                    if (!interstitialAd.show()) {
                        // Both failed, show message to user
                        Toast.makeText(hostContext, getString(R.string.ads_load_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGoPro() {
                startActivity(new Intent(hostContext, SubActivity.class));
            }
        });
        dialog.show();
    }


    public final void startMatch() {
        // The check uses the names shown in the slots, which addUser sets only for accepted users,
        // in the same callback that sets the matching bean.
        String leftNameStr = leftName.getText().toString().trim();
        String rightNameStr = rightName.getText().toString().trim();
        if (TextUtils.isEmpty(leftNameStr) || TextUtils.isEmpty(rightNameStr)) {
            ToastUtil.show(this, "Please add user first!");
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Cleared first so repeated matches always hand over exactly two beans, left then right.
        selectedBeans.clear();
        selectedBeans.add(leftBean);
        selectedBeans.add(rightBean);
        loadResult();
    }

    public final void requestUser(String userName, PkBean pkBean) {
        // The request is asynchronous; the slot changes only when the chained MediaCallback
        // succeeds.
        ApiClient.fetchUserId(userName, new UserInfoCallback(this, pkBean));
    }

    public final void addUser(PkBean pkBean) {
        String userName = pkBean.getUserName();
        String userProfileUrl = pkBean.getUserProfileUrl();
        // Names are compared exactly, case included, against every user added so far on either
        // side.
        int index = indexOfUser(userName);
        // A repeated name is refused with a toast and the bean is not stored, which MediaCallback
        // checks afterwards.
        if (index != -1) {
            ToastUtil.show(this, "Cannot be added repeatedly!");
            return;
        }
        if (pkBean.isLeft()) {
            leftName.setText(userName);
            Glide.with(this).load(userProfileUrl).into(leftAvatar);
        } else {
            rightName.setText(userName);
            Glide.with(this).load(userProfileUrl).into(rightAvatar);
        }
        addedBeans.add(pkBean);
    }

    public final int indexOfUser(String userName) {
        for (int i = 0; i < addedBeans.size(); i++) {
            String toCheckUserName = addedBeans.get(i).getUserName();
            if (userName.equals(toCheckUserName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both sorts reorder the caller's list in place; the comment sort runs last, so the list ends
     * in comment order.
     */
    public final void fillStatistics(List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> nodes, PkBean bean) {
        Logger.debug("PkActivity", bean.toString());
        if (nodes.isEmpty()) {
            // An account without posts has no most liked or most commented post: every figure is 0.
            bean.setMost_liker_media_count("0");
            bean.setAverageLikesCount("0.00");
            bean.setMost_comment_media_count("0");
            bean.setAverageCommentCount("0.00");
            return;
        }
        // Descending by like count. Collections.sort is stable, so posts with equal counts keep
        // their fetched order and the first of them counts as most liked.
        Collections.sort(nodes, new Comparator<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX>() {
            @Override
            public int compare(EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o1, EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o2) {
                int like1 = o1.getEdge_media_preview_like().getCount();
                int like2 = o2.getEdge_media_preview_like().getCount();
                if (like1 != like2) {
                    return like2 - like1;
                }
                return 0;
            }
        });
        EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX mostLikedMedia = nodes.get(0);
        int maxLiker = mostLikedMedia.getEdge_media_preview_like().getCount();
        int totalLikes = totalLikes(nodes);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Example: likes of 30, 10 and 5 give maxLiker 30 and a total of 45, so the average is 45
        // / 3 = 15.00; the decimal separator follows the default locale.
        String averageLikesStr = decimalFormat.format((float) totalLikes / nodes.size());
        String mostLikedDisplayUrl = mostLikedMedia.getDisplay_url();
        bean.setMost_liker_media_count(String.valueOf(maxLiker));
        bean.setDisplay_url(mostLikedDisplayUrl);
        bean.setAverageLikesCount(averageLikesStr);
        // most_commenter_media
        Collections.sort(nodes, new Comparator<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX>() {
            @Override
            public int compare(EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o1, EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX o2) {
                int comm1 = o1.getEdge_media_to_comment().getCount();
                int comm2 = o2.getEdge_media_to_comment().getCount();
                if (comm1 != comm2) {
                    return comm2 - comm1;
                }
                return 0;
            }
        });
        EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX mostCommentedMedia = nodes.get(0);
        int maxComm = mostCommentedMedia.getEdge_media_to_comment().getCount();
        int totalComments = totalComments(nodes);
        String averageCommentsStr = decimalFormat.format((float) totalComments / nodes.size());
        String mostCommentedDisplayUrl = mostCommentedMedia.getDisplay_url();
        bean.setMost_comment_media_count(String.valueOf(maxComm));
        bean.setAverageCommentCount(averageCommentsStr);
        bean.setDisplay_url_comment(mostCommentedDisplayUrl);
    }

    /**
     * Sums every like count into an int; an empty list gives 0.
     */
    public final int totalLikes(List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> nodes) {
        int likes = 0;
        for (int i = 0; i < nodes.size(); i++) {
            likes += nodes.get(i).getEdge_media_preview_like().getCount();
        }
        return likes;
    }

    public final int totalComments(List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> nodes) {
        int comments = 0;
        for (int i = 0; i < nodes.size(); i++) {
            comments += nodes.get(i).getEdge_media_to_comment().getCount();
        }
        return comments;
    }

    /**
     * First of the two chained requests; being static, it reaches the activity and the PkBean only
     * through its fields.
     */
    private static class UserInfoCallback extends TextCallback {
        private final PkActivity activity;
        private final PkBean bean;

        public UserInfoCallback(PkActivity activity, PkBean bean) {
            this.activity = activity;
            this.bean = bean;
        }

        @Override
        public void onSuccess(HttpResult<String> response) {
            // The body is read as a single user object; its name and picture URL go into the bean
            // before the media request starts with its id.
            String bodyUserInfo = response.getBody();
            Gson gson = new Gson();
            UserMediaBean.GraphqlBean.UserBean commonUserBean = gson.fromJson(bodyUserInfo, UserMediaBean.GraphqlBean.UserBean.class);
            bean.setUserName(commonUserBean.getUsername());
            bean.setUserProfileUrl(commonUserBean.getProfile_pic_url());
            ApiClient.fetchUserMedia(commonUserBean.getId(), new MediaCallback(this));
        }
    }

    /**
     * Second request of the chain; it reaches the activity and bean through the UserInfoCallback
     * that created it.
     */
    private static class MediaCallback extends TextCallback {
        private final UserInfoCallback userCallback;

        public MediaCallback(UserInfoCallback userCallback) {
            this.userCallback = userCallback;

        }

        @Override
        public void onError(HttpResult<String> response) {
            super.onError(response);
            // A failed media request shows a generic error toast and leaves both slots unchanged.
            ToastUtil.show(userCallback.activity, userCallback.activity.getString(R.string.unknow_error));
        }

        @Override
        public void onSuccess(HttpResult<String> response) {
            // An answer that comes after the screen is gone has nowhere to be shown.
            if (userCallback.activity.destroyed) return;
            String body = response.getBody();
            Gson gson = new Gson();
            MediaBean commonMediaBean = gson.fromJson(body, MediaBean.class);
            EdgeOwnerMediaBean media = commonMediaBean.getData().getUser().getEdge_owner_to_timeline_media();
            List<EdgeOwnerMediaBean.EdgesBeanX> edges = media.getEdges();
            // Unwraps each edge to its node so fillStatistics gets a flat list of posts.
            List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> nodes = new ArrayList<>();
            for (int i = 0; i < edges.size(); i++) {
                EdgeOwnerMediaBean.EdgesBeanX edgesBeanX = edges.get(i);
                EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX node = edgesBeanX.getNode();
                nodes.add(node);
            }
            userCallback.activity.fillStatistics(nodes, userCallback.bean);
            // Total posts comes from the count field of the response, separate from the number of
            // nodes received.
            userCallback.bean.setTotalPosts(String.valueOf(media.getCount()));
            userCallback.activity.addUser(userCallback.bean);
            // A refused duplicate leaves the slot as it was.
            if (!userCallback.activity.addedBeans.contains(userCallback.bean)) return;
            // The side chosen in the input dialog decides which slot the bean fills.
            if (userCallback.bean.isLeft()) {
                userCallback.activity.leftBean = userCallback.bean;
            } else {
                userCallback.activity.rightBean = userCallback.bean;
            }
        }
    }
}
