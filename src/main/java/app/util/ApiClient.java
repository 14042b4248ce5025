/*
 * Static entry points for the app's network calls, all made through the shared OkGo client and
 * delivered asynchronously to the caller's StringCallback. initHttp has to run first with the
 * Application, since it installs the OkHttp client with a database-backed cookie store, body-level
 * logging, no caching and three retries. The other methods look up a user id, search users, page
 * through a user's media with the same GraphQL query, and send one image to the Vision API for
 * label detection.
 */
package app.util;

import android.app.Application;

import com.google.gson.Gson;
import com.pritador.instasaver.bean.imagetag.RequestImage;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    public static String instagramBaseUrl = "https://www.instagram.com/";

    public static void initHttp(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Cookies are kept in a database, so they persist across app restarts and are sent on
        // later requests made through OkGo.
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(application)));

        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);

        OkGo client = OkGo.getInstance();
        client.init(application);
        client.setOkHttpClient(builder.build());
        client.setCacheMode(CacheMode.NO_CACHE);
        client.setRetryCount(3);
        client.addCommonHeaders(null);
    }

    public static void fetchUserId(String userName, StringCallback callback) {

        // userName is appended without URL encoding, so it has to be URL-safe already.
        // The user-id lookup host can be pointed elsewhere (this machine) with the userid.host property.
        String url = System.getProperty("userid.host", "https://commentpicker.com") + "/actions/instagram-id-action.php"
                + "?username=" + userName
                + "&token=YOUR_TOKEN";

        HttpHeaders referer = new HttpHeaders("referer", "https://commentpicker.com/instagram-user-id.php");
        // Common headers belong to the shared client, so this referer is also sent on every
        // request made after this call, not just on the lookup.
        OkGo.getInstance().addCommonHeaders(referer);
        OkGo.<String>get(url)
                .execute(callback);
    }

    public static void fetchUserMedia(String id, StringCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            // The first page asks for 50 items; fetchUserMediaPage asks for 30 after the given cursor.
            object.put("first", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The variables object is appended as raw JSON text, such as {"id":"123","first":50},
        // without URL encoding.
        OkGo.<String>get(instagramBaseUrl + "graphql/query/?query_hash=58b6785bea111c67129decbe6a448951&variables=" + object.toString())
                .execute(callback);
    }

    public static void searchUsers(String userName, StringCallback callback) {
        // userName goes into the query unencoded, as in fetchUserId.
        OkGo.<String>get(instagramBaseUrl + "web/search/topsearch/?context=blended&query=" + userName + "&include_reel=true")
                .execute(callback);
    }

    /**
     * Uses the same query as fetchUserMedia, but sends cursor as after, so the server returns the
     * 30 items that follow it.
     */
    public static void fetchUserMediaPage(String id, String cursor, StringCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("first", 30);
            object.put("after", cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>get(instagramBaseUrl + "graphql/query/?query_hash=58b6785bea111c67129decbe6a448951&variables=" + object.toString())
                .execute(callback);
    }

    /**
     * Builds one request holding the base64 image content and a single LABEL_DETECTION feature,
     * serializes it with Gson and posts it as JSON. The host can be changed with the vision.host
     * system property.
     */
    public static void detectLabels(String base64, StringCallback callback) {
        RequestImage requestImage = new RequestImage();
        RequestImage.RequestsBean requestsBean = new RequestImage.RequestsBean();
        List<RequestImage.RequestsBean> requestsBeans = new ArrayList<>();
        RequestImage.RequestsBean.ImageBean imageBean = new RequestImage.RequestsBean.ImageBean();
        imageBean.setContent(base64);
        RequestImage.RequestsBean.FeaturesBean featuresBean = new RequestImage.RequestsBean.FeaturesBean();
        featuresBean.setType("LABEL_DETECTION");
        List<RequestImage.RequestsBean.FeaturesBean> featuresBeans = new ArrayList<>();
        featuresBeans.add(featuresBean);
        requestsBean.setImage(imageBean);
        requestsBean.setFeatures(featuresBeans);
        requestsBeans.add(requestsBean);
        requestImage.setRequests(requestsBeans);
        Gson gson = new Gson();
        String json = gson.toJson(requestImage);

        PostRequest<String> post = OkGo.post(System.getProperty("vision.host", "https://vision.googleapis.com")
                + "/v1/images:annotate?key=YOUR_API_KEY");
        post.upJson(json).execute(callback);
    }
}
