/*
 * Holds the app-wide OkHttp client with a persistent cookie jar, plus a separate cookie string
 * kept in shared preferences. getInstance lazily creates one shared instance. init must run with a
 * context before the other methods, since they use the context, client or jar it sets. getCookies
 * reads the jar's cookies for a URL, and clearCookies empties both the jar and the WebView cookie
 * store.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import app.entry.TokenCodec;

import lib.util.JsonUtil;
import app.ui.PrefsUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpSessionManager {
    public static final String cookieKey = TokenCodec.decrypt("");
    @SuppressLint("StaticFieldLeak")
    public static volatile HttpSessionManager instance = null;
    public Context context;
    public PersistentCookieJar cookieJar;
    public OkHttpClient client;

    public static HttpSessionManager getInstance() {
        if (instance == null) {
            synchronized (HttpSessionManager.class) {
                if (instance == null) {
                    instance = new HttpSessionManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call with a non-null context takes effect. Later calls keep the original
        // client and jar, so every request shares one cookie store.
        if (this.context == null && context != null) {
            this.context = context;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // SetCookieCache keeps cookies in memory and SharedPrefsCookiePersistor saves them to
            // shared preferences, so they survive restarts.
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
            client = builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS).cookieJar(cookieJar).build();

        }
    }

    /**
     * Kept apart from the cookie jar, and returns "" when nothing is saved.
     */
    public String getCookieString() {
        SharedPreferences prefs = PrefsUtil.getPrefs(context);
        return prefs.getString(cookieKey, "");
    }

    public void setCookieString(String value) {
        SharedPreferences.Editor editor = PrefsUtil.getPrefs(context).edit();

        editor.putString(cookieKey, value);
        // apply() updates memory at once and writes to disk later, so getCookieString sees the new
        // value immediately.
        editor.apply();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void removeCookieString() {
        PrefsUtil.getPrefs(context).edit().remove(cookieKey).apply();
    }

    /**
     * Returns cookie name-to-value pairs for the URL read from params. The result is an empty
     * object if init has not run or the URL cannot be used. When two cookies share a name, the
     * later one in the list wins.
     */
    public JSONObject getCookies(JSONObject params) {
        String urlString = JsonUtil.getString(params, TokenCodec.decrypt(""));
        HashMap map = new HashMap();
        if (this.cookieJar != null) {
            String host = "";
            String scheme = "";
            try {
                URI uri = new URI(urlString);
                host = uri.getHost();
                scheme = uri.getScheme();
                // When the host starts with the given prefix, its first four characters are
                // removed before lookup.
                if (host.startsWith(TokenCodec.decrypt(""))) {
                    host = host.substring(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If URI parsing failed, scheme and host are still "" or null. The builder then
                // rejects them, and the catch leaves the map empty.
                HttpUrl httpUrl = new HttpUrl.Builder().scheme(scheme).host(host).build();
                List<Cookie> cookies = this.cookieJar.loadForRequest(httpUrl);

                for (int i = 0; i < cookies.size(); i++) {
                    Cookie cookie = cookies.get(i);
                    map.put(cookie.name(), cookie.value());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONObject(map);
    }

    public void clearCookies() {
        // Empties the jar in memory and in preferences, then the WebView cookies. The string
        // stored under cookieKey is left alone, and removeCookieString clears it.
        this.cookieJar.clear();
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }
}
