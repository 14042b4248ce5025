package com.pritador.instasaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdScreens;
import app.module.base.ads.AdSdk;
import app.ui.NetUtil;
import app.ui.AppState;
import app.ui.grid.MediaAdapter;
import app.util.ApiClient;
import app.util.AppUtils;
import com.example.bestninemediaapp.bestnine.BestNineActivity;
import com.example.bestninemediaapp.bestnine.EditActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.InstagramStubServer;

/** Best Nine: the search against the stand-in Instagram server, the editor, save, and a locked frame; ads through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BestNineTest {
    private InstagramStubServer server;

    @Before
    public void setUp() throws Exception {
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        AppState.getInstance().setMediaNodes(new ArrayList<>());
        AppState.getInstance().setHashTagPro(false);
        // as the launcher does: the ad SDK is started, so the unpaid user's ads are ready
        AdSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Searches the default year (2020) for a user and returns the screen. */
    private ActivityController<NewBestNineActivity> search(String user) {
        ActivityController<NewBestNineActivity> controller = Robolectric.buildActivity(NewBestNineActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.edit_user_name)).setText(user);
        // NetUtil.isRapidRepeat drops a tap within 500 ms of the last one: its static time is left by earlier tests
        NetUtil.lastActionTime = 0;
        controller.get().findViewById(R.id.search).performClick();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bestNineOfAYearOpensTheEditorWithTheMostLikedInOrder() throws Exception {
        ActivityController<NewBestNineActivity> controller = search("alice.sun");
        waitFor(() -> AppState.getInstance().getMediaNodes().size() == 9);
        // the unlock ad's screen opens; when it is closed, the search screen resumes and opens the editor
        AdScreens.closeAd(controller);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> shown =
                ((MediaAdapter) ((RecyclerView) editor.findViewById(R.id.recycleView)).getAdapter()).mediaList;
        int[] likes = shown.stream().mapToInt(n -> n.getEdge_media_preview_like().getCount()).toArray();
        // the nine most liked of alice.sun's 20 posts of 2020 (12 on her profile, 8 on the next page)
        assertArrayEquals(new int[]{745, 710, 675, 647, 612, 549, 514, 486, 451}, likes);
        assertEquals("Best Nine 2020", text(editor, R.id.title));
        assertEquals("8215 Likes", text(editor, R.id.totalLike));
        assertEquals(" to 20 Posts in 2020", text(editor, R.id.totalLike_end));
        assertEquals("@alice.sun ", text(editor, R.id.userName));
    }

    @Test
    public void olderBestNineScreenSearchesThroughApiClient() throws Exception {
        String instagram = ApiClient.instagramBaseUrl;
        ApiClient.instagramBaseUrl = server.getBaseUrl() + "/";
        try {
            BestNineActivity activity = Robolectric.buildActivity(BestNineActivity.class).setup().get();
            activity.userNameInput.setText("alice.sun");
            activity.findViewById(R.id.search).performClick();
            waitFor(() -> AppState.getInstance().getMediaNodes().size() == 9);
            assertEquals(745, AppState.getInstance().getMediaNodes().get(0).getEdge_media_preview_like().getCount());
            assertEquals(20, AppState.getInstance().getPostCount());
            assertEquals(8215, AppState.getInstance().getTotalLikes());
            // an unpaid user waits out the 8 s before the editor opens
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ApiClient.instagramBaseUrl = instagram;
        }
    }

    @Test
    public void olderBestNineScreenReportsAFailedLookupOrMediaRequest() throws Exception {
        String instagram = ApiClient.instagramBaseUrl;
        String userIdHost = System.getProperty("userid.host");
        try {
            BestNineActivity activity = Robolectric.buildActivity(BestNineActivity.class).setup().get();
            activity.userNameInput.setText("alice.sun");
            String notFound = activity.getString(R.string.not_find_any_info);
            // the user-id lookup can't be reached
            System.setProperty("userid.host", "http://127.0.0.1:1");
            AppUtils.lastClickTime = 0;
            activity.findViewById(R.id.search).performClick();
            waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
            // the lookup answers, the first media page can't be reached
            ShadowToast.reset();
            System.setProperty("userid.host", userIdHost);
            ApiClient.instagramBaseUrl = "http://127.0.0.1:1/";
            AppUtils.lastClickTime = 0;
            activity.findViewById(R.id.search).performClick();
            waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(AppState.getInstance().getMediaNodes().isEmpty());
        } finally {
            ApiClient.instagramBaseUrl = instagram;
            System.setProperty("userid.host", userIdHost);
        }
    }

    private Activity resultPage(String user, String type) throws Exception {
        NewBestNineActivity activity = search(user).get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("type"));
        return Robolectric.buildActivity(PrivateResultActivity.class, next).setup().get();
    }

    @Test
    public void privateUserOpensThePrivatePage() throws Exception {
        Activity page = resultPage("carol.moon", "PRIVATE");
        assertEquals("@carol.moon", text(page, R.id.title));
        assertEquals(page.getString(R.string.private_tips), text(page, R.id.tv_tips));
        page.findViewById(R.id.tv_continue).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownUserOpensTheNotFoundPage() throws Exception {
        Activity page = resultPage("nobody.here", "NO_EXIST");
        assertEquals(page.getString(R.string.no_exist_tips), text(page, R.id.tv_tips));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Stands in front of the stand-in server: requests pass through, but every follow-up page of a
     * profile's posts (InstagramApi.fetchUserMediaPage) gets this answer.
     */
    private ServerSocket mediaPagesAnswer(String status, String body) throws Exception {
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!front.isClosed()) {
                try (Socket s = front.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String target = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) { } // the request's headers
                    byte[] answer;
                    if (target.contains("query_id=17888483320059182")) {
                        answer = ("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length()
                                + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1);
                    } else try (Socket back = new Socket("127.0.0.1", server.getPort())) {
                        back.getOutputStream().write(("GET " + target + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        answer = back.getInputStream().readAllBytes();
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(answer);
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty(InstagramStubServer.WWW_HOST_PROPERTY, "http://127.0.0.1:" + front.getLocalPort());
        return front;
    }

    @Test
    public void failedFollowUpPageEndsTheSearchWithTheNotFoundToast() throws Exception {
        // alice.sun's 2020 goes on past her profile's 12 posts, so a follow-up page is needed:
        // Instagram's refusal with status "fail", then a rate limit (429), which reads as no answer
        for (String[] answer : new String[][]{{"200 OK", "{\"message\":\"execution failure\",\"status\":\"fail\"}"},
                {"429 Too Many Requests", "{\"message\":\"Please wait a few minutes\",\"status\":\"fail\"}"}}) {
            try (ServerSocket front = mediaPagesAnswer(answer[0], answer[1])) {
                ShadowToast.reset();
                NewBestNineActivity activity = search("alice.sun").get();
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(activity.getString(R.string.not_find_any_info), ShadowToast.getTextOfLatestToast());
                assertTrue(answer[0], !ShadowDialog.getLatestDialog().isShowing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    private ActivityController<EditActivity> editorWithoutPosts() {
        AppState.getInstance().setStartYear("2019");
        return Robolectric.buildActivity(EditActivity.class).setup();
    }

    @Test
    public void saveWritesAPngAndOffersToShareIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<EditActivity> controller = editorWithoutPosts();
        EditActivity editor = controller.get();
        ShadowContentResolver resolver = shadowOf(editor.getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png);

        // a free frame: an unpaid user's save waits for the interstitial to be closed
        ((RecyclerView) editor.findViewById(R.id.template_recycleView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        editor.findViewById(R.id.save_and_share).performClick();
        AdScreens.closeAd(controller);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        byte[] bytes = png.toByteArray();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        String name = resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        assertTrue(name, name.endsWith("nine.png"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void lockedTemplateIsUnlockedByTheRewardedVideo() {
        ActivityController<EditActivity> controller = editorWithoutPosts();
        EditActivity editor = controller.get();
        RecyclerView templates = editor.findViewById(R.id.template_recycleView);
        assertEquals(4, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.getClass().getName(), dialog.getClass().getSimpleName().equals("CopyDialog") && dialog.isShowing());
        assertNull(((ImageView) editor.findViewById(R.id.templateView)).getDrawable());
        dialog.findViewById(R.id.copy_watch_ad).performClick();
        AdScreens.closeAd(controller);
        assertNotNull(((ImageView) editor.findViewById(R.id.templateView)).getDrawable());
    }

    @Test
    public void olderBestNineScreenShowsItsExitAdWhenLeftAndNoneOnRotation() {
        ActivityController<BestNineActivity> controller = Robolectric.buildActivity(BestNineActivity.class).setup();
        AdScreens.exitAdOnLeavingOnly(controller);
    }

    @Test
    public void afterASaveTheInterstitialFallbackUnlocksTheChosenTemplate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // frames unlocked in an earlier editor that was never destroyed stay unlocked
        AppState.getInstance().clearSelectedIds();
        ActivityController<EditActivity> controller = editorWithoutPosts();
        EditActivity editor = controller.get();
        shadowOf(editor.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        ShadowLooper.idleMainLooper();
        // saved once, with no frame chosen: no ad, the share sheet follows the save
        editor.findViewById(R.id.save_and_share).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());

        // a locked frame while no rewarded video is there to show: the interstitial stands in
        editor.unlockFrameAd = () -> false;
        RecyclerView templates = editor.findViewById(R.id.template_recycleView);
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_watch_ad).performClick();
        AdScreens.closeAd(controller);
        assertEquals(3, editor.templateAdapter.getSelectedPosition());
        assertNotNull(((ImageView) editor.findViewById(R.id.templateView)).getDrawable());
    }
}
