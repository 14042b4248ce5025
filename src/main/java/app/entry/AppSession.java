package app.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.R;
import com.web.bean.AppRemoteConfig;

import app.core.model.DeviceInfo;
import app.core.model.LegacyInfo;
import app.network.HttpSessionManager;
import app.util.ActivityUtils;
import app.util.Crypto;
import app.ui.PrefsUtil;
import app.data.storage.UrlHelper;
import common.crypto.AesUtil;
import lib.util.JsonUtil;

import org.json.JSONObject;

public class AppSession {

    public static AppSession getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private static AppSession instance = new AppSession();

        public static AppSession getInstance() {
            return instance;
        }
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(lastMainUrl) && initialized;
    }

    public void markReady() {
        this.initialized = true;
    }

    private AppSession() {}

    private DeviceInfo deviceInfo;
    private String token = "";
    private String userId = "";
    private String netKey;
    private String lastMainUrl = "";
    private boolean initialized = false;

    private Context appContext;
    private AppRemoteConfig remoteConfig;

    /**
     * Setting: when set (system property "app.config.url", e.g. http://127.0.0.1:8080), the config
     * server's base URL, which points the code's own host at this machine.
     */
    public static String baseUrlOverride = System.getProperty("app.config.url");

    public void setAppContext(Context context){
        this.appContext = context;
    }

    public String getNetKey() {
        String netKeyBase64 = appContext.getResources().getString(R.string.app_net_key);
        if (TextUtils.isEmpty(netKey)) {
            byte[] netKeyByte = Base64.decode(netKeyBase64, Base64.NO_WRAP);
            String a = "com.android.github.js.webapp".replace(".", "").trim();
            String androidKey = a.substring(0, 16);
            byte randomBase[];
            randomBase = AesUtil.decrypt(androidKey + androidKey,
                    androidKey, netKeyByte);
            if (randomBase != null) {
                netKey = new String(randomBase);
            } else {
                Log.d("getNetKey", "some");
            }
        }
        return netKey;
    }

    @Deprecated
    public void setLegacyInfo(LegacyInfo legacyInfo) {
    }

    public String getToken() {
        if(TextUtils.isEmpty(token)){
            String encryptToken = (String) PrefsUtil.getPreference(appContext,"remote_token","");
            if(!TextUtils.isEmpty(encryptToken)){
                token = Crypto.decrypt(encryptToken);
            }
        }
        return token;
    }

    public void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
            String encryptToken = Crypto.encrypt(token);
            PrefsUtil.putPreference(appContext,"remote_token",encryptToken);
        }
    }

    public String loadUserId() {
            String result = HttpSessionManager.getInstance().getCookieString();
        try {
            JSONObject jsonObject = new JSONObject(result);
            userId = JsonUtil.getString(jsonObject,"Id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    public void refreshUserId() {
            String result  = HttpSessionManager.getInstance().getCookieString();
        try {
            JSONObject jsonObject = new JSONObject(result);
            userId = JsonUtil.getString(jsonObject,"Id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String loadLastMainUrl() {
        return (String) PrefsUtil.getPreference(appContext,"sp_last_main_url","");
    }

    public void setLastMainUrl(String lastMainUrl) {
        this.lastMainUrl = lastMainUrl;
    }

    public String getLastMainUrl() {
        return lastMainUrl;
    }

    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            String packageName = appContext.getPackageName();
            // 获取渠道
            String channel = ActivityUtils.getChannel(appContext);
            String androidId = (String) PrefsUtil.getPreference(appContext,"sp_device_id","");
            if(TextUtils.isEmpty(androidId)){
                androidId = generateUuid();
                PrefsUtil.putPreference(appContext,"sp_device_id",androidId);
            }
            String adid = (String) PrefsUtil.getPreference(appContext,"sp_adid","");
            if(TextUtils.isEmpty(adid)){
                adid = generateUuid();
                PrefsUtil.putPreference(appContext,"sp_adid",adid);
            }
            deviceInfo.adid = adid;
            deviceInfo.channel = "";
            deviceInfo.platform = "1";
            deviceInfo.deviceId = androidId;
            deviceInfo.model = channel;
            deviceInfo.packageName = packageName;
        }
        return deviceInfo;
    }

    public String getBaseUrl() {
        String baseUrlString = appContext.getString(R.string.base_url);
        if (TextUtils.isEmpty(baseUrlString)) {
            throw new NullPointerException("Base_url不能为空");
        } else if (baseUrlOverride != null) {
            return baseUrlOverride;
        } else {
            String key = UrlHelper.getKey(appContext);
            String baseUrl = UrlHelper.buildHost(key, baseUrlString);
            return  "https://" + baseUrl+".com";
        }

    }

    private String generateUuid() {
        return randomHexString(8) + '-'
                + randomHexString(4) + '-'
                + randomHexString(4) + '-'
                + randomHexString(4) + '-'
                + randomHexString(12);
    }

    private String randomHexString(final int i) {
        String hex = "123456789ABCDEF";
        final StringBuilder builder = new StringBuilder();
        if (i > 0) {
            for (int i2 = 0; i2 < i; ++i2) {
                builder.append(hex.charAt((int) (Math.random() * 15.0D)));
            }
        }
        return builder.toString();
    }

    public AppRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(AppRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void saveLastMainUrl(String lastMainUrl) {
        if(!TextUtils.isEmpty(lastMainUrl)){
            PrefsUtil.putPreference(appContext,"sp_last_main_url",lastMainUrl);
        }
    }

    public Context getAppContext() {
        return appContext;
    }
}
