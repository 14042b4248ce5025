/*
 * Home screen that links the feature buttons to other screens, runs a one-image banner, and
 * manages ads and a floating overlay button. initViews stores the views that loadContent, onPause
 * and onResume later use, so it must run before them. loadContent preloads an interstitial and a
 * rewarded ad, shows the interstitial after a fixed delay, and asks a remote check whether to show
 * the likes/follower entry. That entry opens the overlay when permission is held; otherwise a
 * dialog sends the user to system settings, and the return comes back through onActivityResult
 * with request code 5004. Each resume creates a banner ad and loads the profile photo on a worker
 * thread, and each pause releases the ad.
 */
package com.example.bestninemediaapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.bestninemediaapp.aitag.AiTagActivity;
import com.example.bestninemediaapp.app.BaseActivity;
import com.example.bestninemediaapp.category.CategoryActivity;
import com.example.bestninemediaapp.pk.PkActivity;
import com.example.bestninemediaapp.bestnine.EditActivity;
import com.funny.storydownloader.R;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.web.bean.AppRemoteConfig;
import com.pritador.instasaver.DownloadedFilesActivity;
import com.pritador.instasaver.HighlightActivity;
import com.pritador.instasaver.LoginActivity;
import com.pritador.instasaver.NewBestNineActivity;
import com.pritador.instasaver.SettingActivity;
import com.pritador.instasaver.database.UserEntity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import app.entry.AppEnter;
import app.util.GlideImageLoader;
import app.ui.Logger;
import app.ui.dialog.LoadingDialog;
import app.shared.core.ads.AdFactoryImpl;
import app.ads.api.AdCallback;
import app.ads.api.AdFactory;
import app.ads.api.BannerAd;
import app.ads.api.FullScreenAd;
import app.ui.StorySaverUserReader;
import app.http.HttpCallback;
import app.network.PurchaseVerifier;
import app.util.ActivityUtils;
import lib.util.JsonUtil;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Headers;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    public CircleImageView profilePhoto;
    public FullScreenAd rewardedVideoAd;
    public FullScreenAd interstitialAd;
    public BannerAd bannerAd;
    public ImageView likesFollowerView;
    /**
     * Time in ms of the last back press that showed the toast. Starting at 0 means the first press
     * is always far outside the 2000 ms window.
     */
    public long lastBackPressTime = 0;
    public Banner bannerView;

    @Override
    public void loadContent() {
        bannerView.setImageLoader(new GlideImageLoader());
        // The list holds one drawable, so the banner shows a single image; start() is called only
        // after the images and loader are set.
        bannerView.setImages(Arrays.asList(R.drawable.banner)).setImageLoader(new GlideImageLoader()).start();
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Any click opens NewBestNineActivity, whatever the position.
                startActivity(new Intent(MainActivity.this, NewBestNineActivity.class));
            }
        });
        // Runs before the delayed task is posted, so interstitialAd has its final value, ad or
        // null, when the task fires.
        initAds();
        final LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.show();
        // The loading dialog stays up for a fixed 4000 ms, whether or not the ad has loaded. The
        // interstitial is shown only if createInterstitial returned a non-null ad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if(interstitialAd!=null) {
                    interstitialAd.show();
                }
            }
        }, 4000);

        // The remote answer decides the entry's visibility: parseRemoteConfig returning true hides
        // likesFollowerView and false shows it. Since parsing falls back to true, the entry
        // appears only when the body decodes to a config whose visible is false.
        PurchaseVerifier.getInstance().postCheck(new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String body) {
                Logger.info(MainActivity.TAG, "getAppConfig onSuccess:" + body);
                if (parseRemoteConfig(body).booleanValue()) {
                    likesFollowerView.setVisibility(View.GONE);
                } else {
                    likesFollowerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Logger.info(MainActivity.TAG, "getAppConfig onFailure:" + e.getMessage());
                // A network failure is treated like visible=true and hides the entry.
                likesFollowerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initViews() {
        // Each of these ids is dispatched by onClick below.
        findViewById(R.id.vip).setOnClickListener(this);
        findViewById(R.id.set).setOnClickListener(this);
        findViewById(R.id.best_nine).setOnClickListener(this);
        findViewById(R.id.story_saver).setOnClickListener(this);
        findViewById(R.id.ai_tags).setOnClickListener(this);
        findViewById(R.id.tags).setOnClickListener(this);
        findViewById(R.id.captions).setOnClickListener(this);
        findViewById(R.id.bios).setOnClickListener(this);
        findViewById(R.id.pk).setOnClickListener(this);
        profilePhoto = findViewById(R.id.profile_photo);
        likesFollowerView = findViewById(R.id.likes_follower);
        likesFollowerView.setOnClickListener(this);
        // bannerView must be set here because loadContent, onPause and onResume all use it without
        // a null check.
        bannerView = findViewById(R.id.banner);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "requestCode=" + requestCode + ";resultCode=" + resultCode + ";data:" + data);
        // 5004 is the request code used for the overlay settings screen in
        // showOverlayPermissionDialog. The float window is shown on return whatever resultCode is.
        if (requestCode == 5004) {
            showFloatWindow();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen and returns. Tags, Captions and Bios share CategoryActivity
        // and differ only in the string put under typeExtraKey.
        switch (v.getId()) {
            case R.id.likes_follower:
                onLikesFollowerClick();
                return;
            case R.id.vip:
                Intent vipIntent = new Intent(this, SubActivity.class);
                // The vip button is passed as a shared element with the transition name "subBtn",
                // so the screen change is animated from that button.
                startActivity(vipIntent, ActivityOptions.makeSceneTransitionAnimation(this, findViewById(R.id.vip), "subBtn").toBundle());
                return;
            case R.id.set:
                startActivity(new Intent(this, SettingActivity.class), ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                return;
            case R.id.best_nine:
                startActivity(new Intent(this, NewBestNineActivity.class));
                return;
            case R.id.story_saver:
                // Fully qualified because it names a different class from this MainActivity.
                startActivity(new Intent(this, com.pritador.instasaver.MainActivity.class));
                return;
            case R.id.ai_tags:
                startActivity(new Intent(this, AiTagActivity.class));
                return;
            case R.id.tags:
                startActivity(new Intent(this, CategoryActivity.class).putExtra(CategoryActivity.typeExtraKey, "Tags"));
                return;
            case R.id.captions:
                startActivity(new Intent(this, CategoryActivity.class).putExtra(CategoryActivity.typeExtraKey, "Captions"));
                return;
            case R.id.bios:
                startActivity(new Intent(this, CategoryActivity.class).putExtra(CategoryActivity.typeExtraKey, "Bios"));
                return;
            case R.id.pk:
                startActivity(new Intent(this, PkActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the ad references so the destroyed activity no longer holds them.
        if (interstitialAd != null) {
            interstitialAd = null;

        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        long pressTime = System.currentTimeMillis();
        // A second back press within two seconds exits the app
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Example: a press at t shows the toast and records t; a press at t+1500 ms exits,
            // while one at t+2500 ms shows the toast again and restarts the window.
            if (pressTime - lastBackPressTime < 2000){
                // Ends the whole process rather than only finishing this activity.
                System.exit(0);
            }else {
                Toast.makeText(getApplicationContext(), "Press again to exit!", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startAutoPlay in onResume so the banner does not rotate while the screen is
        // hidden.
        bannerView.stopAutoPlay();
        if (bannerAd != null) {
            // The ad is released on each pause and a new one is created on each resume, so only
            // one banner ad is attached while the screen is in front.
            bannerAd.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes the overlay shown by showFloatWindow under the same "float_tag" tag whenever
        // this screen comes back to the front.
        EasyFloat.dismissAppFloat("float_tag");
        bannerAd = new AdFactoryImpl().createBannerAd();
        bannerAd.attach(this, findViewById(R.id.ad_container));
        bannerView.startAutoPlay();
        // The user record is read on a worker thread, and the Glide load is posted back with
        // runOnUiThread because profilePhoto may only be touched on the main thread.
        new Thread(() -> {
            StorySaverUserReader reader = new StorySaverUserReader();
            final UserEntity userEntity = reader.getFirstUser(MainActivity.this);
            runOnUiThread(() -> Glide.with(MainActivity.this)
                    .load(userEntity.getProfilePicture()).into(profilePhoto));
        }).start();
    }

    public final void onLikesFollowerClick() {
        // Shows the overlay at once when permission is already held; otherwise the dialog explains
        // the need first.
        if (PermissionUtils.checkPermission(this)) {
            showFloatWindow();
        } else {
            showOverlayPermissionDialog();
        }
    }

    public final void initAds() {
        // Both ads come from one factory, each keyed by its placement name; createInterstitial may
        // give null, which the delayed task in loadContent checks.
        AdFactory adFactory = new AdFactoryImpl();
        interstitialAd = adFactory.createInterstitial(this, "unlock_interstitial", new AdCallback() {
        });
        rewardedVideoAd = adFactory.createRewardedVideo(this, "rewarded_video", new AdCallback() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
            }
        });
    }

    public final void showFloatWindow() {
        new AppEnter().enter(this, MainActivity.class);
        // The overlay is tagged "float_tag" so onResume can dismiss it, shows only while the app
        // is in the foreground, can be dragged, snaps to a horizontal edge and starts at the start
        // edge.
        EasyFloat.with(this)
                .setTag("float_tag")
                .setShowPattern(ShowPattern.FOREGROUND)
                //设置开启拖拽模式
                .setDragEnable(true)
                //触摸边缘自动吸附
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(Gravity.START)
                //设置坐标偏移量，position在gravity的基础上进行偏移，margin在sidePattern的基础上在进行偏移
                .setLocation(0, 0)
                .setAppFloatAnimator(null)
                //通过class属性，限定在哪些页面显示或隐藏
                .setFilter(NewBestNineActivity.class, EditActivity.class,
                        com.pritador.instasaver.BaseActivity.class,
                        DownloadedFilesActivity.class,
                        HighlightActivity.class, SplashActivity.class,
                        LoginActivity.class, com.pritador.instasaver.MainActivity.class,
                        SettingActivity.class, com.pritador.instasaver.SplashActivity.class,
                        com.pritador.instasaver.SubActivity.class)
                .setLayout(R.layout.float_view, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        view.findViewById(R.id.img_float_back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the overlay's back image brings the user back to this
                                // screen.
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            }
                        });
                    }
                }).show();
    }

    public final void showOverlayPermissionDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.need_floating_window_premission)
                .setPositiveButton(R.string.go_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen opens only on API 23 and above when overlay drawing
                        // is not yet allowed; otherwise the tap just closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 5004);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling still tries to show the overlay, without the permission.
                        showFloatWindow();
                    }
                })
                .show();
    }

    /**
     * Returns true whenever the body is not JSON, isSuccess is false, data is empty, or the
     * decoded config is null. Only a decoded config passes its own visible flag through. Example:
     * a body whose isSuccess is false gives true, which hides the likes/follower entry.
     */
    public Boolean parseRemoteConfig(String cloudConfig) {
        String configRes = "";
        try {
            JSONObject obj = new JSONObject(cloudConfig);
            if (JsonUtil.getBoolean(obj, "isSuccess")) {
                configRes = JsonUtil.getString(obj, "data");
            }
        } catch (Exception e) {
            // Any parse error leaves configRes empty, which leads to the default of true below.
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(configRes)) {
            AppRemoteConfig config = AppRemoteConfig.fromJson(ActivityUtils.decodeConfig(configRes));
            if (config != null) {
                Logger.log(TAG, config.visible + "");
                return config.visible;
            }
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_new;
    }
}
