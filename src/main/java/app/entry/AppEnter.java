package app.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.web.base.ui.WebActivity;
import com.web.bean.AppRemoteConfig;

import app.integration.KochavaTracker;
import app.http.HttpCallback;
import app.network.PurchaseVerifier;
import app.util.ActivityUtils;
import app.core.util.DeviceUtils;
import app.ui.Logger;
import app.ui.PrefsUtil;
import lib.util.JsonUtil;

import java.io.IOException;

import okhttp3.Headers;

import org.json.JSONObject;

public class AppEnter {

    // ==== 公共 API ====

    public void enter(final Activity activity, final Class targetClass) {
        fetchConfig(activity, targetClass);
    }

    // ==== 初始化与配置流程 ====

    /** 拉取远端配置 */
    private void fetchConfig(final Activity activity, final Class targetClass) {
        PurchaseVerifier.getInstance().postCheck(new HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.log("AppEnter", "getConfig onFailure: " + e.getMessage());
                startTargetActivity(activity, targetClass);
                finishActivity(activity);
            }

            @Override
            public void onSuccess(int statusCode, Headers responseHeaders, String body) {
                Logger.log("AppEnter", "getConfig: onSuccess" + body);
                if ("GI-I9500_TMMARS".equals(DeviceUtils.getModel()) &&
                        "5.1".equals(DeviceUtils.getOsVersion())) {
                    startTargetActivity(activity, targetClass);
                } else {
                    String data = "";
                    try {
                        JSONObject json = new JSONObject(body);
                        if (JsonUtil.getBoolean(json, "isSuccess")) {
                            data = JsonUtil.getString(json, "data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    applyConfig(data, activity, targetClass);
                }
            }
        });
    }

    /** 处理拿到的配置（分发） */
    private void applyConfig(String data, Activity activity, Class targetClass) {
        if (!TextUtils.isEmpty(data)) {
            String result = ActivityUtils.decodeConfig(data);
            Logger.log("AppEnter","config: " + result);
            AppRemoteConfig remoteConfig = AppRemoteConfig.fromJson(result);
            if (remoteConfig != null) {
                handleRemoteConfig(remoteConfig, activity, targetClass);
            } else {
                startTargetActivity(activity, targetClass);
            }
        } else {
            startTargetActivity(activity, targetClass);
        }
    }

    /** 需要时先在后台线程等待就绪，再应用配置 */
    private void handleRemoteConfig(AppRemoteConfig remoteConfig, Activity activity, Class targetClass) {
        if (remoteConfig.waitReady) {
            new Thread(new ConfigDelayTask(this, activity, remoteConfig, targetClass)).start();
        } else {
            applyRemoteConfig(remoteConfig, activity, targetClass);
        }
    }

    /** 每秒轮询一次就绪状态，超时返回 false */
    private boolean awaitReady() {
        int maxRetry = 30;
        Boolean ready;
        while ((ready = KochavaTracker.consent) == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}
            if (maxRetry-- <= 0) return false;
        }
        return ready;
    }

    // ==== 配置落地与入口决策 ====

    /** 应用远端配置到本地状态 */
    private void applyRemoteConfig(AppRemoteConfig remoteConfig, Activity activity, Class targetClass) {
        if(remoteConfig.visible){
            remoteConfig.name = AppSession.getInstance().loadLastMainUrl();
        }else{
            AppSession.getInstance().saveLastMainUrl(remoteConfig.name);
        }
        AppSession.getInstance().setRemoteConfig(remoteConfig);
        if(remoteConfig.visible){
            // 可见模式
            if (hasEnteredBefore(activity) && !TextUtils.isEmpty(remoteConfig.name)) {
                openWebActivity(activity, targetClass);
            } else {
                startTargetActivity(activity, targetClass);
            }
        }else{
            // 不可见模式
            enterByFlag(remoteConfig.debug, activity, targetClass);
        }

    }

    /** 根据 debug 标记决定进入方式 */
    private void enterByFlag(boolean debug, Activity activity, Class targetClass) {
        if (debug) {
            boolean enabled = ActivityUtils.isAllowed(AppSession.getInstance().getAppContext());
            if (!hasEnteredBefore(activity) && enabled) {
                startTargetActivity(activity, targetClass);
            } else {
                openWebActivity(activity, targetClass);
            }
        } else {
            openWebActivity(activity, targetClass);
        }
    }

    /** 打开 WebActivity */
    private void openWebActivity(final Activity activity, Class targetClass) {
        // 切线程到主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebActivity.class);
                    activity.startActivity(intent);
                    // 关闭自己
                    finishActivity(activity);
                    saveEnteredFlag(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    startTargetActivity(activity, targetClass);
                }
            }
        });
    }

    /** 跳转到目标 Activity */
    private void startTargetActivity(final Activity activity, final Class targetClass) {
        // ✅ 切线程到主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, targetClass));
                finishActivity(activity);
            }
        });
    }

    // 关闭Activity
    private void finishActivity(Activity activity) {
        activity.finish();
    }

    // ==== 小工具 ====

    private boolean hasEnteredBefore(Context context) {
        return context != null && (boolean) PrefsUtil.getPreference(context, "has_enter_in", false);
    }

    private void saveEnteredFlag(Context context) {
        if (context != null) {
            PrefsUtil.putPreference(context, "has_enter_in", true);
        }
    }

    private static class ConfigDelayTask implements Runnable {
        private final AppEnter appEnter;
        private final Activity activity;
        private final AppRemoteConfig config;
        private final Class targetClass;

        public ConfigDelayTask(AppEnter appEnter, Activity activity, AppRemoteConfig config, Class targetClass) {
            this.appEnter = appEnter;
            this.activity = activity;
            this.config = config;
            this.targetClass = targetClass;
        }

        @Override
        public void run() {
            boolean ready = appEnter.awaitReady();
            if (ready) {
                activity.runOnUiThread(new ReadyRunnable(this));
            } else {
                activity.runOnUiThread(new TimeoutRunnable(this));
            }
        }

        // =============================
        // ✅ 就绪任务
        // =============================
        private static class ReadyRunnable implements Runnable {
            private final ConfigDelayTask task;

            public ReadyRunnable(ConfigDelayTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.appEnter.applyRemoteConfig(task.config, task.activity, task.targetClass);
            }
        }

        // =============================
        // ❌ 超时任务
        // =============================
        private static class TimeoutRunnable implements Runnable {
            private final ConfigDelayTask task;

            public TimeoutRunnable(ConfigDelayTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.appEnter.startTargetActivity(task.activity, task.targetClass);
            }
        }
    }
}
