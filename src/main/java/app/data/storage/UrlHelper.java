package app.data.storage;

import android.content.Context;

/**
 * Builds the config server's host from R.string.base_url (AppSession.getBaseUrl). The key and the
 * host transform are hidden: this tree holds neither, so the key and the host stay empty. The
 * setting AppSession.baseUrlOverride points the server at this machine instead.
 */
public class UrlHelper {

    public static String getKey(Context context) {
        return "";
    }

    public static String buildHost(String key, String baseUrlString) {
        return "";
    }
}
