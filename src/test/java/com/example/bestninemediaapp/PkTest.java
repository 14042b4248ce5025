/*
 * Exercises the PK screen, which compares two users fetched from a local stub server, and its
 * result screen. pick drives the add dialog for one side, and the comparison test then builds the
 * result screen by hand from the intent that the PK screen started. Other tests build the result
 * screen directly from beans placed in AppState's PK list. They cover saving the image through the
 * shadow content resolver, deciding the winner, the exit ad through AdScreens, and the rule that
 * an answer arriving after the screen has been destroyed leaves it empty.
 */
package com.example.bestninemediaapp;

import static com.example.bestninemediaapp.HashtagToolsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bestninemediaapp.pk.PkActivity;
import com.example.bestninemediaapp.pk.PkResultActivity;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.PkBean;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdScreens;
import app.module.base.ads.AdSdk;
import app.ui.AppState;
import com.lzy.okgo.OkGo;
import app.util.ApiClient;
import stubs.server.InstagramStubServer;

/** PK of two users of the stand-in Instagram server, the duplicate check, and saving the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PkTest {
    private InstagramStubServer server;

    @Before
    public void setUp() throws Exception {
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        ApiClient.instagramBaseUrl = server.getBaseUrl() + "/";
        AppState.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps one side's avatar, types the name into the newest dialog and adds it. The wait ends
     * when either the name appears or any toast has shown, so the duplicate case, which shows a
     * toast and no name, does not time out. shownToastCount keeps counting for the whole test, so
     * after one toast every later pick stops waiting at once.
     */
    private void pick(PkActivity activity, int avatar, String name, int nameView) throws Exception {
        activity.findViewById(avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText(name);
        dialog.findViewById(R.id.add).performClick();
        waitFor(() -> ((TextView) activity.findViewById(nameView)).getText().length() > 0 || ShadowToast.shownToastCount() > 0);
    }

    private static String text(PkResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void comparisonShowsStatsAndWinner() throws Exception {
        PkActivity activity = Robolectric.buildActivity(PkActivity.class).setup().get();
        pick(activity, R.id.left_user, "bob.river", R.id.left_user_name);
        pick(activity, R.id.right_user, "alice.sun", R.id.right_user_name);
        // Starting the comparison launches the result screen through an intent, and the next lines
        // build that screen by hand from the same intent.
        activity.findViewById(R.id.start_pk).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        PkResultActivity result = Robolectric.buildActivity(PkResultActivity.class, next).setup().get();
        assertEquals("bob.river", text(result, R.id.left_user_name));
        // These counts come from the stub server's data for the two users, so changing that data
        // means updating them here.
        assertEquals("643", text(result, R.id.left_like_most_num));
        assertEquals("752", text(result, R.id.right_like_most_num));
        assertEquals("22", text(result, R.id.right_comment_most_num));
        // Averages are shown with exactly two decimals, as in 334.00.
        assertEquals("334.00", text(result, R.id.left_average_like_num));
        assertEquals("420.55", text(result, R.id.right_average_like_num));
        assertEquals("10.86", text(result, R.id.left_average_comment_num));
        assertEquals("alice.sun", text(result, R.id.winner_name));
    }

    @Test
    public void sameUserCannotBeBothSides() throws Exception {
        PkActivity activity = Robolectric.buildActivity(PkActivity.class).setup().get();
        pick(activity, R.id.left_user, "alice.sun", R.id.left_user_name);
        pick(activity, R.id.right_user, "alice.sun", R.id.right_user_name);
        // Adding the same name a second time is refused with this toast.
        assertEquals("Cannot be added repeatedly!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.right_user_name)).getText().toString());
        // A null rightBean shows that nothing was stored for the right side, not just that its
        // name stayed blank.
        assertNull(activity.rightBean);
    }

    @Test
    public void accountWithNoVisiblePostsIsAddedWithZeroFigures() throws Exception {
        // carol.moon is private: the media answer holds no posts
        PkActivity activity = Robolectric.buildActivity(PkActivity.class).setup().get();
        pick(activity, R.id.left_user, "carol.moon", R.id.left_user_name);
        // pick waits only for the name to appear, so this waits as well until the bean is set
        // before its figures are read.
        waitFor(() -> activity.leftBean != null);
        assertEquals("0", activity.leftBean.getMost_liker_media_count());
        // With no posts the figures come out as zeros, and the average keeps its two-decimal form,
        // "0.00".
        assertEquals("0.00", activity.leftBean.getAverageCommentCount());
    }

    @Test
    public void saveWritesTheImage() throws Exception {
        AppState.getInstance().billing = null;
        AppState.getInstance().setHashTagPro(true);
        // This result screen is built without an intent and takes its two users from AppState's PK
        // list.
        AppState.getInstance().setPkList(Arrays.asList(bean("left.one", true, "30"), bean("right.two", false, "10")));
        PkResultActivity result = Robolectric.buildActivity(PkResultActivity.class).setup().get();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The test expects the save's insert to get id 1 under the images collection, and bytes
        // written to that URI are collected in image.
        shadowOf(result.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), image);

        result.findViewById(R.id.title_save).performClick();
        // Posted work gets 4 s of looper time so the save can finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The first insert recorded by the shadow resolver is taken to be the saved image.
        ContentValues values = shadowOf(result.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Only the end of the file name is fixed; anything in front of "nine.png" may vary.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("nine.png"));
        assertTrue(image.size() > 0);
        assertEquals(View.VISIBLE, result.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void leftWinningThreeOfTheFiveIsTheWinner() {
        // bean gives both sides the same averages, 1.50 likes and 0.50 comments. Left then wins on
        // posts (30 against 10), on the most-liked count (30 against 10) and on the most-commented
        // count (3, set below, against 2), which is three wins out of five.
        PkBean left = bean("left.one", true, "30");
        // more posts, a better most liked post and a better most commented post; the averages tie
        left.setMost_comment_media_count("3");
        AppState.getInstance().setPkList(Arrays.asList(left, bean("right.two", false, "10")));
        PkResultActivity result = Robolectric.buildActivity(PkResultActivity.class).setup().get();
        assertEquals("left.one", text(result, R.id.winner_name));
        // The result layout must be visible once a winner has been decided.
        assertEquals(View.VISIBLE, result.findViewById(R.id.pk_result_layout).getVisibility());
    }

    @Test
    public void exitAdIsShownWhenTheScreenIsLeftAndNoneOnRotation() {
        // The ad SDK is initialised on a separate activity before the PK screen is built.
        AdSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<PkActivity> controller = Robolectric.buildActivity(PkActivity.class).setup();
        AdScreens.exitAdOnLeavingOnly(controller);
    }

    @Test
    public void aUserAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<PkActivity> controller = Robolectric.buildActivity(PkActivity.class).setup();
        PkActivity activity = controller.get();
        activity.findViewById(R.id.left_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("alice.sun");
        dialog.findViewById(R.id.add).performClick();
        // The screen is destroyed while the lookup is still in flight.
        controller.pause().stop().destroy();
        // the profile and then its posts are answered, and each answer's callback has run
        okhttp3.Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        // An empty dispatcher alone can still leave a callback posted to the main looper, so the
        // looper must also be idle before anything is checked.
        waitFor(() -> requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // The answers came back, yet nothing was stored or shown on the destroyed screen.
        assertNull(activity.leftBean);
        assertEquals("", ((TextView) activity.findViewById(R.id.left_user_name)).getText().toString());
    }

    /**
     * Builds a result-screen bean in which the post count doubles as the most-liked count, most
     * comments is "2" and both averages are fixed. Two beans made here therefore differ only in
     * their name, side and post count.
     */
    private static PkBean bean(String name, boolean left, String posts) {
        PkBean bean = new PkBean();
        bean.setUserName(name);
        bean.setLeft(left);
        bean.setTotalPosts(posts);
        bean.setMost_liker_media_count(posts);
        bean.setMost_comment_media_count("2");
        bean.setAverageLikesCount("1.50");
        bean.setAverageCommentCount("0.50");
        return bean;
    }
}
