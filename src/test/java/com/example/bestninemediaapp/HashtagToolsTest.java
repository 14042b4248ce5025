/*
 * Drives the AI-tag and category screens under Robolectric against a local stub server that is
 * started fresh for each test. setUp points both the app and ApiClient at that server before
 * AppState is initialised, so the screens opened later in a test send their requests to it, and
 * tearDown stops it. The tests wait for background answers with waitFor, which alternates running
 * the main looper with short real sleeps. They then check the adapter, views, toasts, dialogs and
 * clipboard the screens leave behind. Photos either come from the server's media folder, copied
 * into a temporary folder, or are drawn in the test.
 */
package com.example.bestninemediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bestninemediaapp.aitag.AiTagDetailActivity;
import com.example.bestninemediaapp.category.CategoryActivity;
import com.funny.storydownloader.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tags.TagAdapter;
import app.ui.AppState;
import app.ui.dialog.CopyDialog;
import app.util.ApiClient;
import stubs.server.InstagramStubServer;

/** AI tags for a photo (labels and hashtag counts from the stand-in server) and a category page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HashtagToolsTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so photo files written
     * into it never carry over to the next test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private InstagramStubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the base URL must be read from the server
        // after it has started, not assumed.
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        ApiClient.instagramBaseUrl = server.getBaseUrl() + "/";
        // AppState is initialised only after the server's address has been set, so the screens
        // built in the test read that address.
        AppState.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Running in @After frees the server's port and threads even when an assertion in the test
        // has failed.
        server.stop();
    }

    /**
     * Makes up to 300 rounds, each letting the main looper run 100 ms of posted work and then
     * sleeping 10 ms of real time so network threads can post back. The worst case is therefore 30
     * s of looper time and about 3 s of wall time. A condition that is already true returns at
     * once, without any idling.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here instead of
        // letting the test go on with a null adapter.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Copies one of the server's media files into the temporary folder and opens the tag screen on
     * that copy. Each test can call this only once, because newFile refuses a name that already
     * exists.
     */
    private AiTagDetailActivity openTags(String image) throws Exception {
        File photo = tmp.newFile("photo.png");
        // REPLACE_EXISTING is needed because newFile has already created the empty target, and the
        // copy would fail on the existing file without it.
        Files.copy(new File("stubs/stubs/server/data/media/" + image).toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiTagDetailActivity.class).putExtra("path", photo.getAbsolutePath());
        return Robolectric.buildActivity(AiTagDetailActivity.class, intent).setup().get();
    }

    @Test
    public void photoTagsAreListedByCountAndCopyNeedsUnlock() throws Exception {
        AiTagDetailActivity activity = openTags("sunset.png");
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // The test treats an adapter being set on the list as the end of loading.
        waitFor(() -> list.getAdapter() != null);
        TagAdapter adapter = (TagAdapter) list.getAdapter();
        assertTrue(adapter.items.size() > 1);
        // Checks that the counts never rise from one item to the next. For example, counts 900,
        // 500, 500 pass, while 500, 900 fail; ties are allowed.
        for (int i = 1; i < adapter.items.size(); i++) {
            assertTrue(adapter.items.get(i - 1).tagMediaCount >= adapter.items.get(i).tagMediaCount);
        }
        String text = ((TextView) activity.findViewById(R.id.tags_content)).getText().toString();
        // The copied text must open with the highest-count tag as a hashtag followed by a space,
        // which matches the order checked above.
        assertTrue(text, text.startsWith("#" + adapter.items.get(0).tagName + " "));

        // Tapping copy on this screen must bring up a showing CopyDialog, not put anything on the
        // clipboard.
        activity.findViewById(R.id.copy_tags).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CopyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void labelWithoutHashtagsLeavesTheOthersListed() throws Exception {
        // half red, half gray: labels Red and Gray, and no hashtag holds "gray"
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) {
            // Columns 0 to 9 get the first colour and columns 10 to 19 the second, so each half
            // covers 10×20 = 200 of the 400 pixels.
            for (int y = 0; y < 20; y++) image.setRGB(x, y, x < 10 ? 0xFF0000 : 0x808080);
        }
        File photo = tmp.newFile("halves.png");
        // ImageIO writes a real PNG file, so the screen decodes an actual image made here rather
        // than one of the server's files.
        ImageIO.write(image, "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiTagDetailActivity.class).putExtra("path", photo.getAbsolutePath());
        AiTagDetailActivity activity = Robolectric.buildActivity(AiTagDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // The wait also ends if the screen closes, so a screen that gives up fails at the next
        // assertion rather than running out the poll.
        waitFor(() -> list.getAdapter() != null || activity.isFinishing());
        assertFalse(activity.isFinishing());
        TagAdapter adapter = (TagAdapter) list.getAdapter();
        // Only Red is left: a label with no matching hashtag is dropped, and the screen stays
        // open.
        assertEquals(1, adapter.items.size());
        assertEquals("Red", adapter.items.get(0).tagName);
    }

    @Test
    public void labelServiceUnreachableClosesTheScreen() throws Exception {
        // Nothing normally listens on port 1 of the loopback address, so the label request fails
        // to connect.
        System.setProperty("vision.host", "http://127.0.0.1:1");
        AiTagDetailActivity activity = openTags("red.png");
        waitFor(activity::isFinishing);
        // The exact toast text is compared, so rewording that message in the screen breaks this
        // test.
        assertEquals("No Tag found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryItemsComeFromTheAssetAndAreCopied() throws Exception {
        // The type extra picks which category the screen loads, here "Tags".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra(CategoryActivity.typeExtraKey, "Tags");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The wait lasts until the first row has been laid out, not just until the adapter exists,
        // because the test clicks inside that row.
        waitFor(() -> {
            RecyclerView l = activity.findViewById(R.id.recycleView);
            return l != null && l.getAdapter() != null && l.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // The count of 2, the "Travel" title and the copied text below all come from the category
        // asset, so editing that asset changes these expectations.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Travel", ((TextView) activity.findViewById(R.id.tv_tab)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.copy_tags).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A row's copy button puts its tags straight onto the clipboard: each tag gets a leading #
        // and the tags are separated by single spaces.
        assertEquals("#travel #wanderlust #trip #explore #holiday", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void leavingACategoryDuringTheWaitBuildsNoPages() {
        // an unpaid user waits 8 s for the pages, and leaves first
        AppState.getInstance().setHashTagPro(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra(CategoryActivity.typeExtraKey, "Tags");
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        CategoryActivity activity = controller.get();
        // The screen is taken through pause, stop and destroy straight after setup, long before
        // the wait for the pages can end.
        controller.pause().stop().destroy();
        // 9 s of looper time is one second past the 8 s wait, so any work delayed from setup has
        // had its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // No tabs and no pager adapter show that the delayed page building did nothing on a
        // destroyed screen.
        assertEquals(0, activity.tabLayout.getTabCount());
        assertTrue(activity.viewPager.getAdapter() == null);
    }
}
