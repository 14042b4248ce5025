/*
 * Drives DownloadedFilesActivity under Robolectric against a local InstagramStubServer. Each test
 * fetches post details through InstagramApi, saves or shares them through the activity, then
 * checks the Room rows, the Fetch downloads, the files on disk and what the screens show. Work
 * finishes on other threads, so the helpers poll: waitFor idles the main looper in 50 ms steps
 * until a condition holds or 15 seconds pass. saved and savedList build on waitFor to wait for the
 * completion toast, the post rows and a refreshed list. db makes a blocking call on another thread
 * and returns its result.
 */
package com.pritador.instasaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.DownloadEntity;
import app.data.PostEntity;
import app.data.PostWithDownloadsEntity;
import app.ui.InstagramApi;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pritador.instasaver.fragments.SidecarPagerDownloadFragment;
import com.pritador.instasaverx.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Status;
import app.model.feed.FeedItem;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.server.InstagramStubServer;

/** Saving posts from the stand-in Instagram server, the downloads list, share and a failed download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The folder the server's media files are read from, as a path relative to the working
     * directory. Saved and shared files are compared byte for byte with the file of the same name
     * here.
     */
    private static final File MEDIA = new File("stubs/stubs/server/data/media");
    private InstagramStubServer server;
    private ActivityController<DownloadedFilesActivity> controller;
    private DownloadedFilesActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. pointAppAt then directs the app at this
        // server before the activity is built.
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        // Material keeps the snackbar queue in a static that Robolectric does not reset: a snackbar
        // left showing by an earlier test would hold back this test's.
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        // Nulling the static drops the old manager together with its queue.
        queue.set(null, null);
        // FileProvider keeps each authority's roots in a static as well: an earlier test's would not
        // hold this test's storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test acts.
        controller = Robolectric.buildActivity(DownloadedFilesActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The check skips tests that have already destroyed the activity themselves.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy(); // leaves EventBus, so later tests' events don't reach it
        server.stop();
    }

    @Test
    public void downloadSavesServedFilesAndRows() throws Exception {
        FeedItem sidecar = post("C101005"); // lemon.png, red.png, clip.mp4
        activity.downloadFile(sidecar, false, null);
        // The row count and the toast are both awaited, because the files of a post may finish
        // before its row is written.
        saved(1);
        List<PostEntity> posts = db(() -> activity.getDatabase().postDao().getAllPosts());
        assertEquals(1, posts.size());
        assertEquals("alice.sun", posts.get(0).getUsername());
        assertTrue(new File(posts.get(0).getThumbnailPath()).isFile());
        PostWithDownloadsEntity saved = db(() -> activity.getDatabase().postDao().getPostWithDownloads(posts.get(0).getUid()));
        List<String> names = new ArrayList<>();
        // Downloads are read in the order they come back. The list of names below therefore also
        // checks that the sidecar keeps its page order.
        for (DownloadEntity d : saved.getDownloads()) {
            File file = new File(d.getSourcePath());
            names.add(file.getName());
            // Each saved file must match the served file byte for byte, not just exist.
            assertArrayEquals(Files.readAllBytes(new File(MEDIA, file.getName()).toPath()), Files.readAllBytes(file.toPath()));
        }
        assertEquals(List.of("lemon.png", "red.png", "clip.mp4"), names);
    }

    @Test
    public void listShowsSavedPostsAndDeletes() throws Exception {
        activity.downloadFile(post("C101001"), false, null);
        activity.downloadFile(post("C101005"), false, null);
        RecyclerView list = savedList(2);
        List<File> files = new ArrayList<>();
        // The two posts' downloads are read from Fetch groups 0 and 1. The files are collected now
        // so that, after deleting, the test can check they left the disk.
        for (Download d : downloads(0)) files.add(new File(d.getFile()));
        for (Download d : downloads(1)) files.add(new File(d.getFile()));
        assertEquals(6, files.size());
        // One post goes through the row's delete button, the other through the saved-entry dialog's.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        // Each deletion is awaited before the next tap, so that position 0 then points at the
        // remaining post.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Thread.sleep(600); // taps within 500 ms count as a double tap and are dropped
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The saved-entry dialog is added to the nav host fragment's child manager under the tag
        // "showItem". Its view is awaited as well, because the delete button lives in it.
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        waitFor(() -> fm.findFragmentByTag("showItem") != null && fm.findFragmentByTag("showItem").getView() != null);
        fm.findFragmentByTag("showItem").getView().findViewById(R.id.btn_delete).performClick();
        // The empty layout shows only once the last post is gone. After that, the database rows,
        // Fetch entries and files are all checked as removed.
        waitFor(() -> activity.findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, (int) db(() -> activity.getDatabase().postDao().getAllPosts().size()));
        assertEquals(0, (int) db(() -> count("SELECT COUNT(*) FROM DownloadEntity")));
        assertTrue(downloads(0).isEmpty() && downloads(1).isEmpty());
        for (File f : files) assertFalse(f.getName(), f.exists());
    }

    @Test
    public void shareSendsSavedFileAndDownloadsMissingOneFirst() throws Exception {
        FeedItem image = post("C101001"); // green.png
        activity.downloadFile(image, false, null);
        // The toast is awaited before sharing, so the file already exists and the saved-file path
        // is taken.
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        activity.sharePost(image, true, 0, null);
        Intent send = sent();
        assertEquals("image/*", send.getType());
        // The first share is expected to target the Instagram app package.
        assertEquals("com.instagram.android", send.getPackage());
        assertStream(send, "green.png");

        // sent() waits until the download finishes and the chooser starts, so this covers the
        // download-then-share path.
        activity.sharePost(post("C101003"), false, 0, null); // wave.mp4, not saved yet
        Intent video = sent();
        assertEquals("video/*", video.getType());
        assertStream(video, "wave.mp4");
    }

    @Test
    public void missingMediaFailsWithError() throws Exception {
        // The item is built by hand with URLs the server answers with 404, rather than fetched
        // through InstagramApi.
        FeedItem item = new FeedItem();
        item.setId("404");
        item.set__typename("GraphImage");
        // the thumbnail is missing too: a served one may finish after the 404 and its "Download completed" replace the error
        item.setThumbnailUrl(server.getBaseUrl() + "/media/gone-thumb.png");
        item.setSourceUrl(server.getBaseUrl() + "/media/gone.png");
        activity.downloadFile(item, false, null);
        waitFor(() -> !downloads(0).isEmpty() && downloads(0).get(0).getStatus() == Status.FAILED);
        assertEquals(Error.HTTP_NOT_FOUND, downloads(0).get(0).getError());
        // A failed download must leave no partial file behind.
        assertFalse(new File(downloads(0).get(0).getFile()).exists());
        // The error text is not a toast. It is found by walking every TextView under the window's
        // decor view and matching the message, which carries the Fetch error's numeric value.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Download error: " + Error.HTTP_NOT_FOUND.getValue()));
    }

    @Test
    public void screenLeftWhileItsShareDownloadsSharesNothing() throws Exception {
        // another screen shares a post not saved yet, so its download starts; the user leaves that
        // screen before the download ends
        ActivityController<DownloadedFilesActivity> left = Robolectric.buildActivity(DownloadedFilesActivity.class).setup();
        left.get().sharePost(post("C101003"), false, 0, null); // wave.mp4
        // Main-looper tasks run one at a time, up to 1000, and stop as soon as a download is
        // pending. Idling fully might let the download finish before the screen is left.
        for (int i = 0; i < 1000 && left.get().getPendingDownloads().isEmpty(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertFalse(left.get().getPendingDownloads().isEmpty());
        left.pause().stop().destroy();
        // The download still completes after the screen is gone, but the destroyed activity must
        // not start the share chooser.
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertNull(org.robolectric.Shadows.shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void leavingWhileASavedPostIsDeletedDoesNotCrash() throws Exception {
        activity.downloadFile(post("C101001"), false, null);
        RecyclerView list = savedList(1);
        // Crashes recorded on background threads within this block are checked by assertNone.
        try (Background.Crashes crashes = new Background.Crashes()) {
            // While the latch is held, the queued delete cannot run until the activity has been
            // destroyed. After countDown, drain waits for the work and idling runs any main-thread
            // follow-up.
            CountDownLatch held = Background.hold();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
            controller.pause().stop().destroy(); // the user leaves before the delete has run
            held.countDown();
            Background.drain();
            ShadowLooper.idleMainLooper();
            crashes.assertNone();
        }
    }

    @Test
    public void savedVideoPlaysAgainAfterTheAppReturns() throws Exception {
        DialogFragment entry = openSaved(post("C101003")); // wave.mp4
        PlayerView view = entry.getView().findViewById(R.id.playerView);
        Player released = view.getPlayer();
        assertNotNull(released);
        // Stopping and restarting the app must give the view a new player instead of keeping the
        // one released on stop.
        controller.pause().stop();
        controller.start().resume();
        assertNotNull(view.getPlayer());
        assertNotSame(released, view.getPlayer());
    }

    @Test
    public void savedEntryClosesWhenTheAppIsLeftRightAfterDelete() throws Exception {
        DialogFragment entry = openSaved(post("C101001"));
        FragmentManager fm = entry.getParentFragmentManager();
        try (Background.Crashes crashes = new Background.Crashes()) {
            CountDownLatch held = Background.hold();
            entry.getView().findViewById(R.id.btn_delete).performClick();
            // After stop, the fragment manager has saved its state, and the delete finishes only
            // after that point.
            controller.pause().stop(); // the user leaves the app; its state is saved
            held.countDown();
            Background.drain();
            // The wait ends on either a recorded crash or the closed dialog, so a crash fails
            // through assertNone instead of a timeout.
            waitFor(() -> !crashes.seen.isEmpty() || fm.findFragmentByTag("showItem") == null);
            crashes.assertNone();
            controller.start().resume();
            // Resuming must not bring the closed dialog back.
            assertEquals(null, fm.findFragmentByTag("showItem"));
        }
    }

    @Test
    public void savedSidecarEntryKeepsItsPagesAndDeletesWhenRecreated() throws Exception {
        DialogFragment entry = openSaved(post("C101005")); // lemon.png, red.png, clip.mp4
        ((ViewPager) entry.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        controller.recreate(); // a rotation
        // recreate() builds a new activity instance, so the field is reassigned. The later
        // database and fragment lookups must use it.
        activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        waitFor(() -> fm.findFragmentByTag("showItem") != null && fm.findFragmentByTag("showItem").getView() != null);
        DialogFragment restored = (DialogFragment) fm.findFragmentByTag("showItem");
        // After the rotation, the restored dialog's clip page must still show its player.
        assertTrue("the clip page shows its player", StorySaverScreensTest.pageShowsPlayer(restored, SidecarPagerDownloadFragment.class));
        try (Background.Crashes crashes = new Background.Crashes()) {
            // Entry clicks made earlier in the test would otherwise make this tap count as a
            // double tap.
            Thread.sleep(600); // taps within 500 ms count as a double tap and are dropped
            restored.getView().findViewById(R.id.btn_delete).performClick();
            waitFor(() -> !crashes.seen.isEmpty() || fm.findFragmentByTag("showItem") == null);
            crashes.assertNone();
            assertEquals(0, (int) db(() -> activity.getDatabase().postDao().getAllPosts().size()));
        }
    }

    /** Waits until every file has ended and the given number of post rows is written (a post's files may end first). */
    private void saved(int posts) {
        // Only the latest toast is compared, so with several files the wait relies on the row
        // count as well.
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()) && count("SELECT COUNT(*) FROM PostEntity") == posts);
    }

    /**
     * Waits until the posts are saved, then pulls the list to refresh and waits until it shows them:
     * the list reloads as each file ends, which may be before the post's row is written.
     */
    private RecyclerView savedList(int posts) throws Exception {
        saved(posts);
        // The pull reloads the list after the rows exist, since a reload that ran when each file
        // ended may have found no row.
        StorySaverScreensTest.pullToRefresh(activity.findViewById(R.id.swiperefresh));
        RecyclerView list = activity.findViewById(R.id.userListRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == posts);
        return list;
    }

    /** Saves the post, then opens it from the downloads list. */
    private DialogFragment openSaved(FeedItem item) throws Exception {
        activity.downloadFile(item, false, null);
        RecyclerView list = savedList(1);
        Thread.sleep(600); // taps within 500 ms count as a double tap and are dropped
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentManager fm = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        waitFor(() -> fm.findFragmentByTag("showItem") != null && fm.findFragmentByTag("showItem").getView() != null);
        return (DialogFragment) fm.findFragmentByTag("showItem");
    }

    private FeedItem post(String shortcode) throws Exception {
        // fetchPostDetail makes a network call to the server, so db runs it off the main thread.
        return db(() -> new InstagramApi(null).fetchPostDetail(shortcode));
    }

    private Intent sent() {
        // peek does not consume the started intent, so polling is harmless. get then consumes it,
        // so the next call to sent() sees the next started activity.
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private void assertStream(Intent send, String served) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come through the app's FileProvider authority, the package name plus
        // ".provider".
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        // provider_paths.xml names the external storage root "external".
        File shared = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        assertEquals(served, shared.getName());
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, served).toPath()), Files.readAllBytes(shared.toPath()));
    }

    private List<Download> downloads(int group) {
        List<List<Download>> out = new ArrayList<>();
        // Fetch hands the list to a callback on the main looper. Idling runs that callback, so out
        // holds exactly one list when this reads index 0.
        activity.getFetch().getDownloadsInGroup(group, out::add);
        ShadowLooper.idleMainLooper();
        return out.get(0);
    }

    private int count(String sql) {
        try (android.database.Cursor c = activity.getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
            // COUNT(*) always returns a single row, so the first column of the first row is the
            // count.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static <T> T db(Callable<T> call) throws Exception {
        // The caller blocks on get. An exception thrown inside the call surfaces wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Depth-first: a view's own text comes before its children's, and views that are neither
     * TextViews nor ViewGroups add nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed before the first try, so the whole wait is capped at about 15
        // seconds plus one final pass.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // lets the snackbar animations run
            // The condition is tested after idling and before the deadline, so a condition that
            // became true on the last pass still passes.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }
}
