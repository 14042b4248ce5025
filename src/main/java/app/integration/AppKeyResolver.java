package app.integration;

import android.content.Context;
import android.text.TextUtils;

import com.R;
import com.web.bean.AppRemoteConfig;

import app.entry.TokenCodec;

import app.ui.Logger;

public class AppKeyResolver {
    public static String getFairBidAppId(Context context, AppRemoteConfig config) {
        String s = context == null ? "" : context.getString(R.string.fairbid_app_id);
        String downloadUrl = config == null ? "" : config.getFairBidAppId();
        if (!TextUtils.isEmpty(downloadUrl)) {
            Logger.log(TokenCodec.decrypt("") + downloadUrl);
            return downloadUrl;
        }
        Logger.log(TokenCodec.decrypt("") + s);
        return s;
    }

    public static String getTapjoyKey(Context context, AppRemoteConfig appRemoteConfig) {
        String tapjoyKey = context == null ? "" : context.getString(R.string.tapjoy_key);
        String shareUrl = appRemoteConfig == null ? "" : appRemoteConfig.getTapjoyKey();
        if (!TextUtils.isEmpty(shareUrl)) {
            Logger.log(TokenCodec.decrypt("") + shareUrl);
            return shareUrl;
        }
        Logger.log(TokenCodec.decrypt("") + tapjoyKey);
        return tapjoyKey;
    }
}
