package app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.web.base.ui.PayActivity;
import com.web.base.ui.WebActivity;
import com.web.bean.AppRemoteConfig;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.core.model.DeviceInfo;
import app.network.HttpSessionManager;
import app.network.PurchaseVerifier;
import wendu.webviewjavascriptbridge.WVJBWebView;

/** Start-up session, the remote-config gate and the web screen's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppEntryTest {
    private Application app;

    private static AppSession newSession() throws Exception {
        Constructor<AppSession> c = AppSession.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Before
    public void freshProcess() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox; each test starts as a new process.
        Field session = Class.forName("app.entry.AppSession$SingletonHolder").getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, newSession());
        HttpSessionManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
    }

    @Test
    public void startUpMakesTheDeviceInfoAndARestartKeepsIt() throws Exception {
        DeviceInfo info = AppSession.getInstance().getDeviceInfo();
        assertTrue(info.deviceId, info.deviceId.matches("[1-9A-F]{8}(-[1-9A-F]{4}){3}-[1-9A-F]{12}"));
        assertEquals(app.getPackageName(), info.packageName);
        assertSame(HttpSessionManager.getInstance().cookieJar, HttpSessionManager.getInstance().getClient().cookieJar());
        assertEquals(AppSession.getInstance().getBaseUrl(), PurchaseVerifier.getInstance().baseUrl);

        AppSession restarted = newSession();
        restarted.setAppContext(app);
        assertEquals(info.deviceId, restarted.getDeviceInfo().deviceId);
        assertEquals(info.adid, restarted.getDeviceInfo().adid);
    }

    @Test
    public void enterOpensTheTargetWhenTheConfigCheckCannotBeSent() {
        // The check's header names and path are hidden strings (empty here): OkHttp refuses the
        // request, and the gate takes its failure path.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppEnter().enter(activity, PayActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageCallReachesTheNativeHandlerAndTheAnswerComesBack() {
        // Animations off, as on a test device: the loading view's endless animation would keep the looper busy.
        android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        AppSession.getInstance().setRemoteConfig(
                AppRemoteConfig.fromJson("{\"name\":\"http://127.0.0.1:9/page\",\"allowDownload\":true}"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WVJBWebView webView = activity.getWebView();
        assertEquals("http://127.0.0.1:9/page", shadowOf(webView).getLastLoadedUrl());

        // The page has loaded (the loading view goes, and with it its endless animation).
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:9/page");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));

        // The page's purchase request, as its bridge script sends it (handler name hidden: "").
        WVJBWebView.JsInterface page = (WVJBWebView.JsInterface)
                shadowOf(webView).getJavascriptInterface(WVJBWebView.INTERFACE_NAME);
        page.notice("{\"handlerName\":\"\",\"data\":{},\"callbackId\":\"js_1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());

        HashMap<String, ArrayList<String>> result = new HashMap<>();
        result.put("", new ArrayList<>(Collections.singletonList("1")));
        shadowOf(activity).receiveResult(pay.intent, PayActivity.RESULT_PAID, new Intent().putExtra("", result));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"responseId\":\"js_1\"") && js.contains("\\\"code\\\":1"));
    }

    @Test
    public void withoutARemoteConfigTheFallbackAddressIsLoaded() {
        android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // No config stored: the fallback address goes through loadUrl. It is a hidden string, empty
        // here, so loadUrl takes its branch for an address it can't load and shows the notice,
        // instead of leaving the loading view up for good.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertTrue(activity.url.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
