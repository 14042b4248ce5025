/*
 * Picks the FairBid app id and the Tapjoy key, preferring a non-empty value from the remote config
 * over the one in string resources, and logs whichever is chosen.
 */
package app.integration;

import android.content.Context;
import android.text.TextUtils;

import com.R;
import com.web.bean.AppRemoteConfig;

import app.entry.TokenCodec;

import app.ui.Logger;

public class AppKeyResolver {
    /**
     * A null context makes the resource fallback "", and a null config makes the remote value "".
     * With remote "abc" and resource "xyz" the result is "abc", while a null or empty remote value
     * gives "xyz".
     */
    public static String getFairBidAppId(Context context, AppRemoteConfig config) {
        String fairBidAppId = context == null ? "" : context.getString(R.string.fairbid_app_id);
        String remoteAppId = config == null ? "" : config.getFairBidAppId();
        if (!TextUtils.isEmpty(remoteAppId)) {
            Logger.log(TokenCodec.decrypt("") + remoteAppId);
            return remoteAppId;
        }
        Logger.log(TokenCodec.decrypt("") + fairBidAppId);
        return fairBidAppId;
    }

    /**
     * Uses the same order as getFairBidAppId: a non-empty remote key first, otherwise the resource
     * string.
     */
    public static String getTapjoyKey(Context context, AppRemoteConfig appRemoteConfig) {
        String tapjoyKey = context == null ? "" : context.getString(R.string.tapjoy_key);
        String remoteKey = appRemoteConfig == null ? "" : appRemoteConfig.getTapjoyKey();
        if (!TextUtils.isEmpty(remoteKey)) {
            Logger.log(TokenCodec.decrypt("") + remoteKey);
            return remoteKey;
        }
        Logger.log(TokenCodec.decrypt("") + tapjoyKey);
        return tapjoyKey;
    }
}
