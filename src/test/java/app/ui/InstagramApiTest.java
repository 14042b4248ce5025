/*
 * Runs InstagramApi's calls against an InstagramStubServer that is started before each test and
 * stopped after it. The tests check how the client turns the server's answers into FeedPage,
 * UserProfile, UploadItem, StoryHighlight, StoryItem and FeedItem values. Each test begins with
 * the user id and session set in setUp, and the server's data fixes the counts asserted. One test
 * puts a compressing HTTP server in front of the stub by changing the host system properties, then
 * calls pointAppAt again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.model.feed.FeedItem;
import app.model.feed.FeedPage;
import app.model.feed.StoryHighlight;
import app.model.feed.StoryItem;
import app.model.feed.UploadItem;
import app.model.feed.UserProfile;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.InstagramStubServer;

/** InstagramApi's call families against the stand-in Instagram server (data: stubs/stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstagramApiTest {
    private InstagramStubServer server;
    private InstagramApi api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port for each run; pointAppAt runs before any
        // InstagramApi call.
        server = InstagramStubServer.start(0);
        server.pointAppAt();
        // The session set here travels in the Cookie header, which the compressing front copies
        // on; one test swaps it for an unknown value.
        api = new InstagramApi(null);
        api.setDsUserId("100");
        api.setSessionId("mia-session-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileThenNextPagesByCursor() {
        FeedPage page = api.fetchProfile("alice.sun");
        assertEquals("Alice Sun", page.getUserFullName());
        assertEquals("101", page.getUserId());
        assertEquals(12, page.getFeedItems().size());
        assertEquals("C101001", page.getFeedItems().get(0).getShortcode());
        assertEquals("Coffee first #green", page.getFeedItems().get(0).getText());
        assertEquals(Boolean.TRUE, page.getHasNextPage());

        // Each fetchOwnerMedia call takes the previous page's end cursor and the user id; the
        // second page opens with item 13, after the first page's 12.
        FeedPage next = api.fetchOwnerMedia(page.getEndCursor(), "101");
        assertEquals("C101013", next.getFeedItems().get(0).getShortcode());
        // The third page's cursor gives the fourth and last page: 4 items and hasNextPage false.
        FeedPage last = api.fetchOwnerMedia(api.fetchOwnerMedia(next.getEndCursor(), "101").getEndCursor(), "101");
        assertEquals(4, last.getFeedItems().size());
        assertEquals(Boolean.FALSE, last.getHasNextPage());
    }

    @Test
    public void searchUsersReadsFriendship() {
        List<UserProfile> found = api.searchUsers("moon");
        assertEquals(1, found.size());
        assertEquals("carol.moon", found.get(0).getUserName());
        assertTrue(found.get(0).isPrivate());
        assertFalse(found.get(0).isFollowing());
        assertTrue(api.searchUsers("alice").get(0).isFollowing());
    }

    @Test
    public void storiesTrayReelsAndHighlights() {
        List<UserProfile> tray = api.fetchStoryTray();
        assertEquals(2, tray.size());
        assertEquals("bob.river", tray.get(0).getUserName()); // bob's story is the newest

        // The reel has three uploads; the third carries type 1 and a file path ending in its
        // media's file name.
        List<UploadItem> reel = api.fetchReelMedia("101", RuntimeEnvironment.getApplication());
        assertEquals(3, reel.size());
        assertEquals(1, reel.get(2).getType());
        assertTrue(reel.get(2).getFilePath().endsWith("/media/clip.mp4"));

        List<StoryHighlight> highlights = api.fetchHighlightReels("101");
        assertEquals("Travel", highlights.get(0).getTitle());
        List<StoryItem> items = api.fetchStories(highlights.get(0).getId());
        assertEquals(3, items.size());
        assertTrue(items.get(2).isVideo());
        assertTrue(items.get(2).getSourceUrl().endsWith("/media/wave.mp4"));
    }

    @Test
    public void postDetailWithSidecar() {
        FeedItem post = api.fetchPostDetail("C101005");
        assertEquals("GraphSidecar", post.get__typename());
        assertEquals("alice.sun", post.getUserName());
        assertEquals(514, post.getLikeCount());
        assertEquals(3, post.getFeedNodeModel().size());
        assertTrue(post.getFeedNodeModel().get(2).isVideo());
        assertTrue(post.getFeedNodeModel().get(2).getSourceUrl().endsWith("/media/clip.mp4"));
    }

    /**
     * A server in front of the stand-in compresses each answer with an encoding the request
     * offers, deflate before gzip, as a server may pick any encoding it is offered.
     */
    @Test
    public void compressedAnswersAreRead() throws Exception {
        // The front passes each request to the stub at the same path and query, copying the Cookie
        // header so the session still counts.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            HttpURLConnection back = (HttpURLConnection) new URL(server.getBaseUrl() + exchange.getRequestURI()).openConnection();
            back.setRequestProperty("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            int code = back.getResponseCode();
            byte[] body;
            // HttpURLConnection throws from getInputStream for error codes, so those bodies are
            // read from the error stream and sent on with the same code.
            try (InputStream in = code < 400 ? back.getInputStream() : back.getErrorStream()) {
                body = in.readAllBytes();
            }
            // String.valueOf turns a missing header into "null", which matches neither encoding,
            // so the body then goes out uncompressed. Deflate is tested first, so a client
            // offering both gets deflate.
            String offered = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            String encoding = offered.contains("deflate") ? "deflate" : offered.contains("gzip") ? "gzip" : null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The try block closes the compressor before out is read, which writes its final
            // bytes; the length sent is the compressed size. With no encoding, z is out itself.
            try (OutputStream z = "deflate".equals(encoding) ? new DeflaterOutputStream(out)
                    : "gzip".equals(encoding) ? new GZIPOutputStream(out) : out) {
                z.write(body);
            }
            if (encoding != null) exchange.getResponseHeaders().set("Content-Encoding", encoding);
            exchange.sendResponseHeaders(code, out.size());
            exchange.getResponseBody().write(out.toByteArray());
            exchange.close();
        });
        front.start();
        try {
            String frontUrl = "http://127.0.0.1:" + front.getAddress().getPort();
            System.setProperty("instagram.host.www", frontUrl);
            System.setProperty("instagram.host.i", frontUrl);
            FeedPage page = api.fetchProfile("alice.sun");
            assertEquals("Alice Sun", page.getUserFullName());
            assertEquals(12, page.getFeedItems().size());
        } finally {
            front.stop(0);
            // System properties are shared by the whole JVM, so the stub's hosts are set back even
            // when an assertion fails.
            server.pointAppAt();
        }
    }

    @Test
    public void badCookieAndUnknownUser() {
        assertEquals("mia.viewer", api.fetchCurrentUser().getUserName());
        // With an unknown session, the current user has no name and the tray comes back empty; a
        // profile that doesn't exist gives null.
        api.setSessionId("expired");
        assertNull(api.fetchCurrentUser().getUserName());
        assertTrue(api.fetchStoryTray().isEmpty());
        assertNull(api.fetchProfileJson("nobody.here"));
    }
}
