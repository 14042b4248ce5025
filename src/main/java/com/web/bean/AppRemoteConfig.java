package com.web.bean;

import com.google.gson.Gson;

/**
 * The remote config, decoded from the config server's answer (AppEnter, MainActivity). Its JSON keys
 * are the field names.
 */
public class AppRemoteConfig {
    /** Visible mode: the web screen opens the last main URL, and only for a user who entered before. */
    public boolean visible;
    /** The main web page's URL. */
    public String name;
    public boolean debug;
    /** Wait for the tracker's consent before applying the config. */
    public boolean waitReady;
    /** Purchases from the web page run on the pay screen instead of Google Play billing. */
    public boolean allowDownload;
    /** The FairBid app id, when set. */
    private String downloadUrl;
    /** The Tapjoy key, when set. */
    private String shareUrl;

    /** Null when the text is empty or not a config. */
    public static AppRemoteConfig fromJson(String json) {
        try {
            return new Gson().fromJson(json, AppRemoteConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFairBidAppId() {
        return downloadUrl;
    }

    public String getTapjoyKey() {
        return shareUrl;
    }
}
