package app.util;

import android.app.Application;

import com.google.gson.Gson;
import com.pritador.instasaver.bean.imagetag.RequestImage;

import e.p.a.f.a;
import e.p.a.f.c.b;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the shared HTTP client; init has to run before any of the request helpers.
 */
public class ApiClient {
    public static String instagramBaseUrl = "https://www.instagram.com/";

    public static void init(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Requests share cookies through a jar built from the application.
        builder.cookieJar(new a(new b(application)));

        //log相关
        e.p.a.i.a loggingInterceptor = new e.p.a.i.a("OkGo");
        // Logs full request and response bodies at INFO level.
        loggingInterceptor.a(e.p.a.i.a.a_2.BODY);
        loggingInterceptor.a(Level.INFO);
        builder.addInterceptor(loggingInterceptor);

        e.p.a.a client = e.p.a.a.i();
        client.a(application);
        client.a(builder.build());
        client.a(e.p.a.c.b.NO_CACHE);
        client.a(3);
        client.a((e.p.a.j.a) null);
    }

    public static void fetchUserId(String userName, e.p.a.d.c callback) {

        // userName is appended without URL encoding, so it has to be URL-safe already.
        String url = "https://commentpicker.com/actions/instagram-id-action.php"
                + "?username=" + userName
                + "&token=YOUR_TOKEN";

        e.p.a.j.a referer = new e.p.a.j.a("referer", "https://commentpicker.com/instagram-user-id.php");
        e.p.a.a.i().a(referer);
        e.p.a.a.a(url)
                .execute(callback);
    }

    public static void fetchUserMedia(String id, e.p.a.d.c callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            // The first page asks for 50 items; fetchMoreMedia asks for 30 after the given cursor.
            object.put("first", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The variables JSON goes into the query string without encoding.
        e.p.a.a.a(instagramBaseUrl + "graphql/query/?query_hash=58b6785bea111c67129decbe6a448951&variables=" + object.toString())
                .execute(callback);
    }

    public static void searchUsers(String userName, e.p.a.d.c callback) {
        // The query is appended as given, with no encoding.
        e.p.a.a.a(instagramBaseUrl + "web/search/topsearch/?context=blended&query=" + userName + "&include_reel=true")
                .execute(callback);
    }

    public static void fetchMoreMedia(String id, String cursor, e.p.a.d.c callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", id);
            object.put("first", 30);
            object.put("after", cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        e.p.a.a.a(instagramBaseUrl + "graphql/query/?query_hash=58b6785bea111c67129decbe6a448951&variables=" + object.toString())
                .execute(callback);
    }

    /**
     * Posts one request holding the base64 image and a single LABEL_DETECTION feature, serialized
     * to JSON with Gson.
     */
    public static void detectImageLabels(String base64, e.p.a.d.c callback) {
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

        e.p.a.k.b post = e.p.a.a.b("https://vision.googleapis.com/v1/images:annotate?key=YOUR_API_KEY");
        e.p.a.k.b postJson = (e.p.a.k.b) post.upJson_2(json);
        postJson.execute(callback);
    }
}
