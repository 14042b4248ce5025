/*
 * Drives the app's screens under Robolectric against a server object that setUp starts for each
 * test, with a session cookie saved before any screen is built. Each test builds MainActivity or
 * HighlightActivity and navigates through the NavHostFragment. Data arrives from other threads, so
 * the tests poll with waitFor, which runs pending main-looper work and sleeps until a condition
 * holds. Helpers find the shown destination (current) and the post dialog by tag (dialog), and
 * read a RecyclerView's rows (texts, count). Several tests use Background gates to hold, reorder
 * or release answers and to check for crashes after a screen is gone.
 */
package com.pritador.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;
import app.ui.InstagramApi;
import app.ui.adapter.FeedAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pritador.instasaver.fragments.BaseFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pritador.instasaver.fragments.PagerPostFragment;
import com.pritador.instasaver.fragments.SearchFragment;
import com.pritador.instasaver.fragments.SidecarPagerFragment;
import com.pritador.instasaver.fragments.UserDetailFragment;
import com.pritador.instasaver.fragments.UserListFragment;
import com.pritador.instasaverx.R;
import app.model.feed.FeedItem;
import app.model.feed.StoryHighlight;
import app.model.feed.UserProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.server.InstagramStubServer;

/** The story-saver screens against the stand-in Instagram server, logged in as mia.viewer. */
@RunWith(RobolectricTestRunner.class)
public class StorySaverScreensTest {
    /**
     * A new server for each test, stopped in tearDown; one test also stops it early to cut the
     * network.
     */
    private InstagramStubServer server;

    @Before
    public void setUp() throws Exception {
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        // The provider Picasso's manifest declares (installed by the system from the merged manifest).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Saved before every test builds a screen, so each screen starts with this session; the
        // tests then expect the header to read mia.viewer.
        new app.prefs.SharedPreferencesStore(RuntimeEnvironment.getApplication())
                .putString("InstaCookies", "ds_user_id=100; sessionid=mia-session-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hubShowsUserAndTrayAndTapOpensUser() {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        assertEquals("Mia Viewer", text(a.findViewById(R.id.tv_main_tool_fullname)));
        // Tab 0 of the hub's pager is the friends list; its tray must end up with exactly the two
        // accounts checked below.
        View friends = ((UserListFragment) current(a)).getTabFragments().get(0).getView();
        RecyclerView tray = friends.findViewById(R.id.userListRecyclerView);
        // Polls on the row count because rows are bound only after the fetch has answered.
        waitFor(() -> texts(tray, R.id.txt_username).size() == 2);
        assertTrue(texts(tray, R.id.txt_username).containsAll(List.of("alice.sun", "bob.river")));
        // containsAll does not fix the order, so the first row's name is recorded and must match
        // the name shown on the detail screen the tap opens.
        String first = texts(tray, R.id.txt_username).get(0);
        tray.getChildAt(0).performClick();
        waitFor(() -> current(a) instanceof UserDetailFragment);
        assertEquals(first, text(current(a).getView().findViewById(R.id.tv_main_tool_username)));
    }

    @Test
    public void timelineShowsFeedAndAuthorTapOpensUser() {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        // Tab 2 of the hub's pager is the timeline feed.
        View timeline = ((UserListFragment) current(a)).getTabFragments().get(2).getView();
        RecyclerView feed = timeline.findViewById(R.id.userListRecyclerView);
        waitFor(() -> feed.getChildCount() > 0);
        String author = texts(feed, R.id.tv_item_feed_username).get(0);
        // The test does not fix which post comes first, so the author only has to be one of these
        // three accounts; the name is passed as the failure message.
        assertTrue(author, List.of("mia.viewer", "alice.sun", "bob.river").contains(author));
        // The tap goes on the author's name view, not on the whole row, and the user screen it
        // opens must show that same author.
        feed.getChildAt(0).findViewById(R.id.tv_item_feed_username).performClick();
        waitFor(() -> current(a) instanceof UserDetailFragment);
        assertEquals(author, text(current(a).getView().findViewById(R.id.tv_main_tool_username)));
    }

    /** Home as mia.viewer, then its search screen; returns that screen's view. */
    private View openSearch() {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        // The toolbar's search icon navigates to SearchFragment; the caller gets that fragment's
        // root view.
        a.findViewById(R.id.img_main_tool_search).performClick();
        waitFor(() -> current(a) instanceof SearchFragment);
        return current(a).getView();
    }

    @Test
    public void searchListsMatchesAndEmptyForUnknown() {
        View search = openSearch();
        // The text field is taken as the first child of the searchView layout, so the cast depends
        // on that layout's child order.
        EditText field = (EditText) ((ViewGroup) search.findViewById(R.id.searchView)).getChildAt(0);
        RecyclerView list = search.findViewById(R.id.searchListRecyclerView);
        field.setText("alice");
        // Equality with a one-item list means any earlier or extra rows must be gone, not just
        // alice.sun present.
        waitFor(() -> texts(list, R.id.txt_username).equals(List.of("alice.sun")));
        field.setText("nobody.here");
        // Item count, not child count, is polled, so the adapter itself must be emptied for an
        // unknown name.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void userDetailShowsPostsStoriesHighlightsAndIgtv() {
        FragmentActivity a = openDetail(user("101", "alice.sun"));
        UserDetailFragment detail = (UserDetailFragment) current(a);
        // Tabs 0, 1 and 2 are posts, stories and IGTV; each tab uses the same
        // userStoryItemsRecyclerView id within its own view, so it is looked up per tab.
        View posts = detail.getTabFragments().get(0).getView();
        View story = detail.getTabFragments().get(1).getView();
        View igtv = detail.getTabFragments().get(2).getView();
        // At least 12 (the size of the first page of posts), since a next page may already have
        // been added.
        waitFor(() -> count(posts, R.id.userStoryItemsRecyclerView) >= 12);
        waitFor(() -> count(story, R.id.userStoryItemsRecyclerView) == 3);
        RecyclerView reels = story.findViewById(R.id.userHighlightItemsRecyclerView);
        waitFor(() -> texts(reels, R.id.txt_title).size() == 2);
        // Order matters here: Travel must come before Food.
        assertEquals(List.of("Travel", "Food"), texts(reels, R.id.txt_title));
        RecyclerView tv = igtv.findViewById(R.id.userStoryItemsRecyclerView);
        waitFor(() -> tv.getChildCount() > 0);
        // Only bound children are checked, and each IGTV row among them must show its type
        // indicator.
        for (int i = 0; i < tv.getChildCount(); i++) {
            assertEquals(View.VISIBLE, tv.getChildAt(i).findViewById(R.id.img_type_indicator).getVisibility());
        }
    }

    @Test
    public void unknownUserShowsEmptyStoryTab() {
        // Id 999 has no data on the server, so the story tab must switch to its empty layout and
        // hide the highlights row.
        FragmentActivity a = openDetail(user("999", "ghost.user"));
        UserDetailFragment detail = (UserDetailFragment) current(a);
        View story = detail.getTabFragments().get(1).getView();
        waitFor(() -> story.findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE);
        waitFor(() -> story.findViewById(R.id.userHighlightItemsRecyclerView).getVisibility() == View.GONE);
        // count returns 0 both for an empty adapter and for none at all.
        assertEquals(0, count(detail.getTabFragments().get(0).getView(), R.id.userStoryItemsRecyclerView));
    }

    @Test
    public void postViewerShowsSidecarPages() {
        FragmentActivity a = openDetail(user("101", "alice.sun"));
        UserDetailFragment detail = (UserDetailFragment) current(a);
        Fragment posts = detail.getTabFragments().get(0);
        RecyclerView grid = posts.getView().findViewById(R.id.userStoryItemsRecyclerView);
        // More than 4 children are needed so that the fifth one exists when it is clicked.
        waitFor(() -> grid.getChildCount() > 4);
        grid.getChildAt(4).performClick(); // C101005: lemon.png, red.png, clip.mp4
        // The dialog exists before its view does, so both are polled before the view is read.
        waitFor(() -> dialog(posts) != null && dialog(posts).getView() != null);
        View v = dialog(posts).getView();
        // The pager label counts from 1: page index 0 of 3 reads 1/3, and setCurrentItem(1) must
        // change it to 2/3.
        assertEquals("1/3", text(v.findViewById(R.id.txt_pager_count)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.viewpager).getVisibility());
        ((ViewPager) v.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2/3", text(v.findViewById(R.id.txt_pager_count)));
    }

    @Test
    public void selectionTurnedOffAndOnAgainShowsNothingChecked() {
        FragmentActivity a = openDetail(user("101", "alice.sun"));
        UserDetailFragment detail = (UserDetailFragment) current(a);
        // posts, stories and IGTV: an item is checked, then selection is left (which empties the
        // selection) and entered again, as the download button and back arrow do
        for (int tab = 0; tab < 3; tab++) {
            BaseFragment page = detail.getTabFragments().get(tab);
            RecyclerView list = page.getView().findViewById(R.id.userStoryItemsRecyclerView);
            waitFor(() -> list.getChildCount() > 0);
            // Entering selection shows a checkbox on each bound row, which is why the first box's
            // visibility is polled next.
            page.enterSelectionMode();
            waitFor(() -> box(list, 0).getVisibility() == View.VISIBLE);
            // the last row: the list keeps the last few rows it takes down for reuse
            box(list, list.getChildCount() - 1).performClick();
            assertTrue(box(list, list.getChildCount() - 1).isChecked());
            page.exitSelectionMode();
            waitFor(() -> box(list, 0).getVisibility() == View.GONE);
            page.enterSelectionMode();
            waitFor(() -> box(list, 0).getVisibility() == View.VISIBLE);
            // Every bound row, the reused last one included, must be unchecked; the message names
            // the tab and row that failed.
            for (int i = 0; i < list.getChildCount(); i++) {
                assertFalse("tab " + tab + " row " + i, box(list, i).isChecked());
            }
        }
    }

    /**
     * Each row layout must contain a CompoundButton with id checkbox, or the call on the result
     * throws.
     */
    private static CompoundButton box(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.checkbox);
    }

    /** The timeline's list, loaded, and its adapter. */
    private static RecyclerView timeline(FragmentActivity a) {
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        RecyclerView feed = ((UserListFragment) current(a)).getTabFragments().get(2).getView().findViewById(R.id.userListRecyclerView);
        // Polls the adapter's count rather than its children, since callers read items by adapter
        // position.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    /**
     * Scans from the position just after the given one, so -1 finds the first match and a found
     * index finds the next one. For example, with types Image, Video, Sidecar, Video,
     * firstOf(Video, -1) is 1 and firstOf(Video, 1) is 3. Throws AssertionError when no later item
     * has that type.
     */
    private static int firstOf(FeedAdapter adapter, String type, int after) {
        for (int i = after + 1; i < adapter.getItemCount(); i++) {
            if (type.equals(adapter.getItem(i).get__typename())) return i;
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void recycledTimelineRowShowsItsNewPost() {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = timeline(a);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        int hidden = firstOf(adapter, "GraphImage", -1);
        int video = firstOf(adapter, "GraphVideo", -1);
        adapter.getItem(hidden).setLikeCount(-1); // the owner hides the likes
        // one row as the list recycles it: a post with hidden likes, then a video, then another video
        RecyclerView.ViewHolder row = adapter.createViewHolder(feed, 0);
        adapter.bindViewHolder(row, hidden);
        // Hidden likes must leave the likes row INVISIBLE rather than GONE, and the next binding
        // must make it VISIBLE again.
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.ll_likes).getVisibility());
        adapter.bindViewHolder(row, video);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ll_likes).getVisibility());
        // Keeps the first video's player so its state can be checked after the row moves on to
        // another video.
        Player first = ((PlayerView) row.itemView.findViewById(R.id.playerView)).getPlayer();
        // Passing the first video's position finds the next video, so the row moves between two
        // different videos.
        adapter.bindViewHolder(row, firstOf(adapter, "GraphVideo", video));
        assertEquals("the first video's player is released", Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void shareOnARecycledSidecarRowSendsThePageShown() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = timeline(a);
        FeedAdapter adapter = (FeedAdapter) feed.getAdapter();
        // a second sidecar, C101014 (sunset.png, pink.png, clip.mp4), saved already
        FeedItem other = Executors.newSingleThreadExecutor().submit(() -> new InstagramApi(null).fetchPostDetail("C101014")).get();
        ((BaseActivity) a).downloadFile(other, false, null);
        waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        // Added at the end, so it is the adapter's last position, which the second binding below
        // uses.
        adapter.addItem(other);
        // a row shows the timeline's sidecar, swiped to its third page, then is recycled for the other one
        RecyclerView.ViewHolder row = adapter.createViewHolder(feed, 0);
        adapter.bindViewHolder(row, firstOf(adapter, "GraphSidecar", -1));
        ((ViewPager) row.itemView.findViewById(R.id.vp_item_feed_media)).setCurrentItem(2);
        // Rebinding to the other sidecar must reset its pager: the label reads 1/3, not the third
        // page left over from the earlier post.
        adapter.bindViewHolder(row, adapter.getItemCount() - 1);
        assertEquals("1/3", text(row.itemView.findViewById(R.id.tv_item_feed_index)));
        // FileProvider keeps each authority's roots in a static that Robolectric does not reset: an
        // earlier test's would not hold this test's storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Clears any activity starts queued earlier, so the next one read is the one from this
        // share click.
        Shadows.shadowOf(a).clearNextStartedActivities();
        row.itemView.findViewById(R.id.img_share).performClick();
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        // The started intent carries the real send intent in EXTRA_INTENT, as a chooser does; its
        // MIME type shows which page was shared.
        Intent send = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the first page, sunset.png", "image/*", send.getType());
    }

    @Test
    public void highlightScreenShowsItsStories() {
        StoryHighlight travel = new StoryHighlight();
        travel.setId("171011");
        travel.setTitle("Travel");
        // The highlight and its owner are passed as extras under the keys highlight and user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightActivity.class)
                .putExtra("highlight", travel).putExtra("user", user("101", "alice.sun"));
        FragmentActivity a = Robolectric.buildActivity(HighlightActivity.class, intent).setup().get();
        assertEquals("Travel", text(a.findViewById(R.id.tv_highlight_reel_title)));
        RecyclerView grid = a.findViewById(R.id.userHighlightItemsRecyclerView);
        // Exactly three stories are expected in this highlight.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        // current(a) looks up nav_host_fragment, so HighlightActivity must host one for the tapped
        // story's dialog to be found.
        waitFor(() -> dialog(current(a)) != null);
    }

    @Test
    public void leavingBeforeFriendsLoadDoesNotCrash() throws Exception {
        // try-with-resources closes the gate and the crash watcher even if an assertion fails.
        try (Background.Gate gate = new Background.Gate(server); Background.Crashes crashes = new Background.Crashes()) {
            gate.hold();
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // At least one request is waiting at the gate, so the friends fetch has started before
            // the screen is torn down.
            waitFor(() -> gate.held() > 0);
            c.pause().stop().destroy();
            gate.open();
            // Waits for the background work to end; idling the looper then runs whatever that work
            // posted back to the main thread.
            Background.drain();
            ShadowLooper.idleMainLooper(); // the friends' fetch ends after the screen is gone
            crashes.assertNone();
        }
    }

    @Test
    public void olderSearchDoesNotReplaceNewerResults() throws Exception {
        View search = openSearch();
        EditText field = (EditText) ((ViewGroup) search.findViewById(R.id.searchView)).getChildAt(0);
        RecyclerView list = search.findViewById(R.id.searchListRecyclerView);
        try (Background.Gate gate = new Background.Gate(server)) {
            gate.hold();
            field.setText("alice");
            // Each setText starts one search; the held count reaching 1 and then 2 shows that both
            // requests are waiting.
            waitFor(() -> gate.held() == 1);
            field.setText("bob.river");
            waitFor(() -> gate.held() == 2);
            // pass takes a held request's index in order of arrival, so 1 is the bob.river search.
            gate.pass(1); // the newer search answers first
            waitFor(() -> texts(list, R.id.txt_username).equals(List.of("bob.river")));
            gate.pass(0);
            Background.drain();
            // Moves the main looper's clock 100 ms so that any delayed work from the older answer
            // also runs before the final check.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(List.of("bob.river"), texts(list, R.id.txt_username));
        }
    }

    @Test
    public void postsGridAppendsTheNextPageOnceAsInsertedRows() throws Exception {
        FragmentActivity a = openDetail(user("101", "alice.sun"));
        BaseFragment posts = ((UserDetailFragment) current(a)).getTabFragments().get(0);
        RecyclerView grid = posts.getView().findViewById(R.id.userStoryItemsRecyclerView);
        // Both the 12 items of the first page and a bound child are needed before scrolling.
        waitFor(() -> count(posts.getView(), R.id.userStoryItemsRecyclerView) == 12 && grid.getChildCount() > 0);
        List<String> changes = observe(grid);
        // Holding background work keeps the next-page request unfinished, so the extra binding
        // from selection mode happens while it is still pending.
        CountDownLatch held = Background.hold();
        // Position 11 is the last of the first 12, and binding it asks for the next page.
        grid.scrollToPosition(11);
        ShadowLooper.idleMainLooper(); // the last row is bound: the next page is asked for
        posts.enterSelectionMode(); // selection mode binds every row again, the last one too
        ShadowLooper.idleMainLooper();
        held.countDown();
        Background.drain();
        ShadowLooper.idleMainLooper();
        // 24 is 12 plus 12: one page is added, not two, even though the last row was bound twice.
        assertEquals(24, grid.getAdapter().getItemCount());
        // The new rows must arrive as one range insert at position 12 for 12 items, which observe
        // records as "inserted 12+12".
        assertTrue(changes.toString(), changes.contains("inserted 12+12"));
    }

    @Test
    public void igtvGridAppendsTheNextPageAsInsertedRows() throws Exception {
        FragmentActivity a = openDetail(user("104", "dan.clips")); // 14 videos
        View igtv = ((UserDetailFragment) current(a)).getTabFragments().get(2).getView();
        RecyclerView grid = igtv.findViewById(R.id.userStoryItemsRecyclerView);
        waitFor(() -> count(igtv, R.id.userStoryItemsRecyclerView) == 12 && grid.getChildCount() > 0);
        List<String> changes = observe(grid);
        grid.scrollToPosition(11);
        // 14 is 12 plus 2: the second page holds the remaining two videos, recorded as "inserted
        // 12+2".
        waitFor(() -> grid.getAdapter().getItemCount() == 14);
        assertTrue(changes.toString(), changes.contains("inserted 12+2"));
    }

    @Test
    public void leavingWhileSelectedPostsResolveDoesNotCrash() throws Exception {
        // Each call builds its own MainActivity, so the second tab starts on a fresh screen.
        leaveWhileSelectedResolve(0); // posts
        leaveWhileSelectedResolve(2); // IGTV
    }

    private void leaveWhileSelectedResolve(int tab) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        UserDetailFragment detail = openDetail(c, user("101", "alice.sun"));
        BaseFragment page = detail.getTabFragments().get(tab);
        RecyclerView grid = page.getView().findViewById(R.id.userStoryItemsRecyclerView);
        waitFor(() -> grid.getChildCount() > 0);
        page.enterSelectionMode(); // what the detail screen's download button does once storage may be written
        ShadowLooper.idleMainLooper();
        // The first row is checked so that the download button has a post whose details must be
        // fetched.
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        try (Background.Gate gate = new Background.Gate(server); Background.Crashes crashes = new Background.Crashes()) {
            gate.hold();
            page.getView().findViewById(R.id.btn_download).performClick();
            waitFor(() -> gate.held() == 1); // the post's details are on their way
            // The activity is destroyed while that fetch is held; opening the gate afterwards
            // makes its answer arrive with the screen gone.
            c.pause().stop().destroy();
            gate.open();
            Background.drain();
            ShadowLooper.idleMainLooper();
            crashes.assertNone();
        }
    }

    @Test
    public void feedNextPageFailureDoesNotCrash() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        RecyclerView feed = ((UserListFragment) current(a)).getTabFragments().get(2).getView().findViewById(R.id.userListRecyclerView);
        waitFor(() -> feed.getChildCount() > 0);
        // n is the count before any next page; scrolling to n - 1 binds the last row and asks for
        // more.
        int n = feed.getAdapter().getItemCount();
        try (Background.Crashes crashes = new Background.Crashes()) {
            server.stop(); // the network is gone
            feed.scrollToPosition(n - 1);
            // Uses the timed wait so that delayed posts come due: first one extra loading row (n +
            // 1) appears, then the count drops back to n.
            waitForTimed(() -> feed.getAdapter().getItemCount() == n + 1); // the loading row
            waitForTimed(() -> feed.getAdapter().getItemCount() == n); // the page is given up
            crashes.assertNone();
        }
    }

    @Test
    public void refreshDropsTheNextPageInFlight() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "mia.viewer".equals(text(a.findViewById(R.id.tv_main_tool_username))));
        View timeline = ((UserListFragment) current(a)).getTabFragments().get(2).getView();
        RecyclerView feed = timeline.findViewById(R.id.userListRecyclerView);
        waitFor(() -> feed.getChildCount() > 0);
        int n = feed.getAdapter().getItemCount();
        try (Background.Gate gate = new Background.Gate(server)) {
            gate.hold();
            feed.scrollToPosition(n - 1);
            waitForTimed(() -> gate.held() == 1); // the next page is on its way
            // The refresh starts while the next-page request is still held.
            pullToRefresh(timeline.findViewById(R.id.swiperefresh));
            waitForTimed(() -> gate.held() == 2);
            // Held request 1 is the refresh's first page; it must reset the list to n items.
            gate.pass(1); // the first page comes back first
            waitForTimed(() -> feed.getAdapter().getItemCount() == n);
            // The older next-page answer is released last, and it must not add rows: the count
            // stays n.
            gate.pass(0);
            Background.drain();
            ShadowLooper.idleMainLooper();
            assertEquals(n, feed.getAdapter().getItemCount());
        }
    }

    @Test
    public void returningAfterAnotherAccountIsChosenReloadsTheScreen() {
        app.prefs.SharedPreferencesStore prefs = new app.prefs.SharedPreferencesStore(RuntimeEnvironment.getApplication());
        // Set before the activity starts, so that the later value differs from the account the
        // screen loaded with.
        prefs.putString("CurrentUserName", "mia.viewer");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = c.get();
        waitFor(() -> "mia.viewer".equals(text(first.findViewById(R.id.tv_main_tool_username))));
        c.pause().stop();
        prefs.putString("CurrentUserName", "alice.sun"); // another account logged in meanwhile
        c.start().resume();
        // The controller's activity must become a new instance, which shows the screen was rebuilt
        // for the other account.
        waitFor(() -> c.get() != first);
    }

    @Test
    public void videoPostPlaysAgainAfterTheAppReturns() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        PagerPostFragment posts = (PagerPostFragment) openDetail(c, user("101", "alice.sun")).getTabFragments().get(0);
        RecyclerView grid = posts.getView().findViewById(R.id.userStoryItemsRecyclerView);
        waitFor(() -> grid.getChildCount() > 0);
        int video = 0;
        while (!"GraphVideo".equals(posts.getFeedItems().get(video).get__typename())) video++;
        grid.scrollToPosition(video);
        int at = video;
        // Scrolling alone does not bind at once, so the test polls until a holder exists at that
        // position before clicking it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(at) != null);
        grid.findViewHolderForAdapterPosition(at).itemView.performClick();
        waitFor(() -> dialog(posts) != null && dialog(posts).getView() != null);
        PlayerView view = dialog(posts).getView().findViewById(R.id.playerView);
        waitFor(() -> view.getPlayer() != null); // once the thumbnail has loaded
        // The player from before the app left the foreground; after stop and start the view must
        // hold a different, non-null player.
        Player released = view.getPlayer();
        c.pause().stop();
        c.start().resume();
        assertNotNull(view.getPlayer());
        assertNotSame(released, view.getPlayer());
    }

    @Test
    public void sidecarPostKeepsItsPagesWhenRecreated() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment posts = openDetail(c, user("101", "alice.sun")).getTabFragments().get(0);
        RecyclerView grid = posts.getView().findViewById(R.id.userStoryItemsRecyclerView);
        waitFor(() -> grid.getChildCount() > 4);
        grid.getChildAt(4).performClick(); // C101005: lemon.png, red.png, clip.mp4
        waitFor(() -> dialog(posts) != null && dialog(posts).getView() != null);
        ((ViewPager) dialog(posts).getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        c.recreate(); // a rotation
        // After recreate, c.get() is the new activity; the dialog is looked up by tag in the child
        // manager of the restored detail fragment.
        androidx.fragment.app.FragmentManager fm = current(c.get()).getChildFragmentManager();
        waitFor(() -> fm.findFragmentByTag("PostViewFragment") != null && fm.findFragmentByTag("PostViewFragment").getView() != null);
        DialogFragment post = (DialogFragment) fm.findFragmentByTag("PostViewFragment");
        assertTrue("the clip page shows its player", pageShowsPlayer(post, SidecarPagerFragment.class));
        for (Fragment f : fm.getFragments()) { // the posts page comes back with its user
            if (f instanceof PagerPostFragment) {
                waitFor(() -> f.getView() != null && count(f.getView(), R.id.userStoryItemsRecyclerView) >= 12);
            }
        }
    }

    /**
     * Navigates with the user as a serializable argument under user, then waits until the detail
     * fragment is current and has all three tab fragments. It returns the fragment and leaves the
     * controller with the caller for lifecycle steps.
     */
    private UserDetailFragment openDetail(ActivityController<MainActivity> c, UserProfile user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        NavHostFragment.findNavController(current(c.get())).navigate(R.id.action_userListFragment_to_userDetailFragment, args);
        waitFor(() -> current(c.get()) instanceof UserDetailFragment && ((UserDetailFragment) current(c.get())).getTabFragments().size() == 3);
        return (UserDetailFragment) current(c.get());
    }

    /**
     * Records each insert and change the adapter reports, as strings such as "inserted 12+12"
     * (start 12, 12 items). The list keeps filling after it is returned, so callers read it once
     * the work they triggered has finished.
     */
    private static List<String> observe(RecyclerView rv) {
        List<String> seen = new ArrayList<>();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                seen.add("inserted " + start + "+" + n);
            }

            @Override
            public void onItemRangeChanged(int start, int n) {
                seen.add("changed " + start + "+" + n);
            }
        });
        return seen;
    }

    /** What a pull on the list does. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private mListener field by reflection and calls it, skipping the gesture and
        // the spinner animation; this depends on that field's name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Whether a page of the given type in the dialog's pager shows its video player. */
    static boolean pageShowsPlayer(DialogFragment dialog, Class<? extends Fragment> pageType) {
        // Each matching page's view must contain a playerView; the method returns true at the
        // first one found visible.
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (pageType.isInstance(f) && f.getView() != null
                    && f.getView().findViewById(R.id.playerView).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** As waitFor, with the main looper's clock moving on, for work posted with a delay. */
    private static void waitForTimed(BooleanSupplier condition) {
        // Each poll moves the main looper's clock 50 ms, so delayed messages come due; waitFor's
        // own 30 s limit still applies.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private FragmentActivity openDetail(UserProfile user) {
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        NavHostFragment.findNavController(current(a)).navigate(R.id.action_userListFragment_to_userDetailFragment, args);
        waitFor(() -> current(a) instanceof UserDetailFragment && ((UserDetailFragment) current(a)).getTabFragments().size() == 3);
        return a;
    }

    private static UserProfile user(String id, String name) {
        // Only id and username are set, which is all these screens are given about the user to
        // open.
        UserProfile u = new UserProfile();
        u.setUserId(id);
        u.setUserName(name);
        return u;
    }

    private static Fragment current(FragmentActivity a) {
        // This cast and lookup need a nav_host_fragment in the activity's layout.
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the destination on top;
        // it is null until one has been set.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static DialogFragment dialog(Fragment from) {
        // The post dialog is added to the manager of the fragment that opened it, under the tag
        // PostViewFragment; this returns null until it has been added.
        return (DialogFragment) from.getParentFragmentManager().findFragmentByTag("PostViewFragment");
    }

    private static int count(View root, int recyclerId) {
        RecyclerView rv = root.findViewById(recyclerId);
        // Reads the adapter's item count, not the bound children, and returns 0 while no adapter
        // is set.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(View v) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) v).getText().toString();
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Only rows currently bound as children are read, in layout order, so rows scrolled off
        // screen are not included.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i).findViewById(id)));
        return out;
    }

    /**
     * Polls with a 30 s wall-clock limit. Each round runs pending main-looper work, checks the
     * condition, then sleeps 20 ms so background threads can make progress. On timeout, fail
     * throws AssertionError, and an interrupted sleep is rethrown as unchecked.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
