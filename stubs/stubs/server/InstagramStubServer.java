/*
 * Stand-in for the outside servers the app reads and that cannot be reached here:
 * Instagram's web host (www.instagram.com: profile /<user>/?__a=1, /tv/<shortcode>/?__a=1,
 * graphql/query by query_hash or query_id, web/search/topsearch), Instagram's app API host
 * (i.instagram.com: api/v1 reels_tray, accounts/current_user, feed/user/<id>/reel_media),
 * the user-id lookup service (commentpicker.com actions/instagram-id-action.php) and
 * Google Cloud Vision's label detection (vision.googleapis.com v1/images:annotate).
 *
 * A small HTTP/1.1 server on 127.0.0.1 that answers from the made-up users, posts, stories
 * and highlights in data/instagram.json and serves the image and video files in data/media.
 * It reads the request line itself, so raw { } " in query strings are accepted. Every host
 * is served on the same port; pointAppAt() sets the properties that point the app's hosts here.
 * Start: java -cp <classes>:<gson.jar> stubs.server.InstagramStubServer [port] [data dir]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class InstagramStubServer {

    /** System properties read by app.ui.InstagramApi.request() for its two hosts. */
    public static final String WWW_HOST_PROPERTY = "instagram.host.www";
    public static final String I_HOST_PROPERTY = "instagram.host.i";
    /** Settings read by app.util.ApiClient for its user-id lookup and label service hosts. */
    public static final String USER_ID_HOST_PROPERTY = "userid.host";
    public static final String VISION_HOST_PROPERTY = "vision.host";
    /** Folder of instagram.json and media/; default stubs/stubs/server/data under the working dir. */
    public static final String DATA_DIR_PROPERTY = "stub.data.dir";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final ServerSocket serverSocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final File dataDir;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "instagram-stub");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, Post> postsByShortcode = new HashMap<>();
    private final Map<String, Highlight> highlightsById = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Object[]> hashtags = new ArrayList<>();
    private final Map<String, int[]> sizes = new HashMap<>();

    static class User {
        String id, username, fullName, pic, bio;
        boolean isPrivate;
        List<String> following = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Story> stories = new ArrayList<>();
        List<Highlight> highlights = new ArrayList<>();
    }

    static class Post {
        String id, shortcode, caption;
        long timestamp;
        int likes, comments;
        List<String> media = new ArrayList<>();
        User owner;
    }

    static class Story {
        String id, file;
        long timestamp;
        int ageHours = -1;
    }

    static class Highlight {
        String id, title, cover;
        User owner;
        List<Story> items = new ArrayList<>();
    }

    public InstagramStubServer(int port) throws IOException {
        this(port, new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/stubs/server/data")));
    }

    public InstagramStubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        load(new String(Files.readAllBytes(new File(dataDir, "instagram.json").toPath()), StandardCharsets.UTF_8));
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "instagram-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the port (0: a free one) with the data folder of DATA_DIR_PROPERTY. */
    public static InstagramStubServer start(int port) throws IOException {
        return new InstagramStubServer(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        InstagramStubServer server = args.length > 1
                ? new InstagramStubServer(port, new File(args[1])) : new InstagramStubServer(port);
        System.out.println("Instagram stand-in listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Points the app's hosts at this server: sets the four host system properties. */
    public void pointAppAt() {
        System.setProperty(WWW_HOST_PROPERTY, getBaseUrl());
        System.setProperty(I_HOST_PROPERTY, getBaseUrl());
        System.setProperty(USER_ID_HOST_PROPERTY, getBaseUrl());
        System.setProperty(VISION_HOST_PROPERTY, getBaseUrl());
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        // Connections still open (queued, or cut off mid-request) are closed, so no client waits on them.
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- data

    private void load(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("sessions").entrySet()) {
            sessions.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : root.getAsJsonArray("hashtags")) {
            JsonArray a = e.getAsJsonArray();
            hashtags.add(new Object[]{a.get(0).getAsString(), a.get(1).getAsLong()});
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsString();
            u.username = o.get("username").getAsString();
            u.fullName = o.get("full_name").getAsString();
            u.pic = o.get("pic").getAsString();
            u.bio = o.get("bio").getAsString();
            u.isPrivate = o.get("private").getAsBoolean();
            for (JsonElement f : o.getAsJsonArray("following")) u.following.add(f.getAsString());
            int i = 0;
            for (JsonElement p : o.getAsJsonArray("posts")) {
                JsonArray a = p.getAsJsonArray();
                Post post = new Post();
                post.id = u.id + String.format(Locale.US, "%03d", ++i);
                post.shortcode = "C" + post.id;
                post.timestamp = day(a.get(0).getAsString());
                post.likes = a.get(1).getAsInt();
                post.comments = a.get(2).getAsInt();
                post.caption = a.get(3).getAsString();
                if (a.get(4).isJsonArray()) {
                    for (JsonElement m : a.get(4).getAsJsonArray()) post.media.add(m.getAsString());
                } else {
                    post.media.add(a.get(4).getAsString());
                }
                post.owner = u;
                u.posts.add(post);
                postsByShortcode.put(post.shortcode, post);
            }
            u.posts.sort(Comparator.comparingLong((Post p) -> p.timestamp).reversed());
            i = 0;
            for (JsonElement s : o.getAsJsonArray("stories")) {
                JsonArray a = s.getAsJsonArray();
                Story story = new Story();
                story.id = u.id + "9" + String.format(Locale.US, "%02d", ++i);
                story.ageHours = a.get(0).getAsInt();
                story.file = a.get(1).getAsString();
                u.stories.add(story);
            }
            i = 0;
            for (JsonElement h : o.getAsJsonArray("highlights")) {
                JsonObject ho = h.getAsJsonObject();
                Highlight hl = new Highlight();
                hl.id = "17" + u.id + (++i);
                hl.title = ho.get("title").getAsString();
                hl.cover = ho.get("cover").getAsString();
                hl.owner = u;
                int k = 0;
                for (JsonElement it : ho.getAsJsonArray("items")) {
                    JsonArray a = it.getAsJsonArray();
                    Story story = new Story();
                    story.id = hl.id + "0" + (++k);
                    story.timestamp = day(a.get(0).getAsString());
                    story.file = a.get(1).getAsString();
                    hl.items.add(story);
                }
                u.highlights.add(hl);
                highlightsById.put(hl.id, hl);
            }
            usersById.put(u.id, u);
            usersByName.put(u.username.toLowerCase(Locale.US), u);
        }
    }

    /** Noon UTC of a yyyy-MM-dd day, in seconds. */
    private static long day(String date) {
        return LocalDate.parse(date).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long storyTime(Story s) {
        return s.ageHours >= 0 ? now() - s.ageHours * 3600L : s.timestamp;
    }

    private static boolean isVideo(String file) {
        return file.endsWith(".mp4");
    }

    /** The still image of a media file: a video's thumbnail is its name with .png. */
    private static String still(String file) {
        return isVideo(file) ? file.substring(0, file.length() - 4) + ".png" : file;
    }

    private String url(String file) {
        return getBaseUrl() + "/media/" + file;
    }

    private int[] size(String file) {
        String f = still(file);
        synchronized (sizes) {
            int[] wh = sizes.get(f);
            if (wh == null) {
                wh = new int[]{640, 640};
                try {
                    BufferedImage img = ImageIO.read(new File(dataDir, "media/" + f));
                    if (img != null) wh = new int[]{img.getWidth(), img.getHeight()};
                } catch (IOException ignored) {
                }
                sizes.put(f, wh);
            }
            return wh;
        }
    }

    private boolean canSee(User viewer, User owner) {
        return !owner.isPrivate || owner == viewer || (viewer != null && viewer.following.contains(owner.id));
    }

    private int followers(User u) {
        int n = 0;
        for (User o : usersById.values()) if (o.following.contains(u.id)) n++;
        return n;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    private static Map<String, Object> count(int n) {
        return obj("count", n);
    }

    /** A cursor names the offset of the next item; it is opaque text to the app. */
    private static String cursor(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    /** The offset a cursor names; 0 for none; -1 for a cursor this server never gave. */
    private static int offset(String cursor) {
        if (cursor == null || cursor.isEmpty()) return 0;
        try {
            String s = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
            return s.startsWith("offset:") ? Integer.parseInt(s.substring(7)) : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** One page of edges: {count, page_info, edges}. */
    private <T> Map<String, Object> page(List<T> all, String after, int first, java.util.function.Function<T, Object> node) {
        int from = offset(after);
        List<Object> edges = new ArrayList<>();
        int to = from;
        if (from >= 0) {
            to = Math.min(all.size(), from + Math.max(0, Math.min(first, 50)));
            for (int i = from; i < to; i++) edges.add(obj("node", node.apply(all.get(i))));
        }
        boolean more = from >= 0 && to < all.size();
        return obj("count", all.size(),
                "page_info", obj("has_next_page", more, "end_cursor", more ? cursor(to) : null),
                "edges", edges);
    }

    private static Map<String, Object> resources(String url, int[] wh) {
        return obj("src", url, "config_width", wh[0], "config_height", wh[1]);
    }

    private static String typename(Post p) {
        return p.media.size() > 1 ? "GraphSidecar" : isVideo(p.media.get(0)) ? "GraphVideo" : "GraphImage";
    }

    /** A post node as the profile, media pages, IGTV, feed and detail queries give it. */
    private Map<String, Object> postNode(Post p, boolean detail) {
        String first = p.media.get(0);
        int[] wh = size(first);
        boolean video = p.media.size() == 1 && isVideo(first);
        String display = url(still(first));
        // The smaller display resource points at the same file with a ?w= query, which handle()
        // strips before media() reads the file. So the full-size image is served although half its
        // width and height are claimed. For a 640x640 file, the claim is 320x320, but the 640x640
        // bytes are sent. Instagram's smaller resources are really resized.
        Map<String, Object> n = obj("__typename", typename(p), "id", p.id, "shortcode", p.shortcode,
                "dimensions", obj("height", wh[1], "width", wh[0]),
                "display_url", display,
                "display_resources", list(resources(display + "?w=" + wh[0] / 2, new int[]{wh[0] / 2, wh[1] / 2}), resources(display, wh)),
                "thumbnail_src", display,
                "thumbnail_resources", list(resources(display, wh)),
                "is_video", video,
                "edge_media_to_caption", obj("edges", p.caption.isEmpty() ? list() : list(obj("node", obj("text", p.caption)))),
                "edge_media_to_comment", count(p.comments),
                "edge_media_preview_comment", count(p.comments),
                "comments_disabled", false,
                "taken_at_timestamp", p.timestamp,
                "edge_liked_by", count(p.likes),
                "edge_media_preview_like", count(p.likes),
                "owner", detail ? ownerJson(p.owner) : obj("id", p.owner.id, "username", p.owner.username),
                "viewer_has_liked", false,
                "viewer_has_saved", false);
        if (video) {
            n.put("video_url", url(first));
            // View counts here are always three times the likes, so 120 likes show as 360 views.
            // Instagram gives each video's real view count.
            n.put("video_view_count", p.likes * 3);
            n.put("title", p.caption);
            n.put("product_type", "igtv");
        }
        if (detail && p.media.size() > 1) {
            List<Object> children = new ArrayList<>();
            int k = 0;
            for (String m : p.media) {
                int[] cwh = size(m);
                String cd = url(still(m));
                Map<String, Object> c = obj("__typename", isVideo(m) ? "GraphVideo" : "GraphImage",
                        "id", p.id + (++k), "shortcode", p.shortcode + "_" + k,
                        "dimensions", obj("height", cwh[1], "width", cwh[0]),
                        "display_url", cd, "display_resources", list(resources(cd, cwh)),
                        "is_video", isVideo(m));
                if (isVideo(m)) c.put("video_url", url(m));
                children.add(obj("node", c));
            }
            n.put("edge_sidecar_to_children", obj("edges", children));
        }
        return n;
    }

    private Map<String, Object> ownerJson(User u) {
        return obj("id", u.id, "username", u.username, "full_name", u.fullName,
                "profile_pic_url", url(u.pic), "is_private", u.isPrivate, "is_verified", false);
    }

    /** The user object of the app API (pk is a number). */
    private Map<String, Object> apiUser(User u) {
        // Every user here has is_verified false, whoever it is, while Instagram sets it per
        // account.
        return obj("pk", Long.parseLong(u.id), "username", u.username, "full_name", u.fullName,
                "is_private", u.isPrivate, "profile_pic_url", url(u.pic), "is_verified", false);
    }

    private List<Post> visiblePosts(User viewer, User owner) {
        return canSee(viewer, owner) ? owner.posts : Collections.emptyList();
    }

    private List<Post> videoPosts(User viewer, User owner) {
        List<Post> l = new ArrayList<>();
        for (Post p : visiblePosts(viewer, owner)) if (p.media.size() == 1 && isVideo(p.media.get(0))) l.add(p);
        return l;
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                open.add(s);
                pool.execute(() -> {
                    serve(s);
                    open.remove(s);
                });
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Response json(int code, Object value) {
        return new Response(code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Response json(Object value) {
        return json(200, value);
    }

    private static final Response NOT_FOUND = new Response(404, "text/html; charset=utf-8", "<html><body>Page Not Found</body></html>".getBytes(StandardCharsets.UTF_8));

    private static Response loginRequired() {
        return json(403, obj("message", "login_required", "error_title", "You've Been Logged Out", "logout_reason", 2, "status", "fail"));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("ISO-8859-1");
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                int n = Integer.parseInt(headers.get("content-length"));
                body = new byte[n];
                int off = 0;
                while (off < n) {
                    int r = in.read(body, off, n - off);
                    if (r < 0) break;
                    off += r;
                }
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                int n;
                while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    for (int i = 0; i < n; i++) b.write(in.read());
                    readLine(in);
                }
                body = b.toByteArray();
            }
            Response r;
            try {
                r = handle(method, target, headers, body);
            } catch (RuntimeException e) {
                r = json(500, obj("message", String.valueOf(e), "status", "fail"));
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + r.code + " " + reason(r.code) + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(method)) out.write(r.body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Error";
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private User viewer(Map<String, String> headers) {
        String cookie = headers.get("cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            c = c.trim();
            if (c.startsWith("sessionid=")) {
                String uid = sessions.get(c.substring("sessionid=".length()).trim());
                return uid == null ? null : usersById.get(uid);
            }
        }
        return null;
    }

    Response handle(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        int qi = target.indexOf('?');
        String path = qi < 0 ? target : target.substring(0, qi);
        Map<String, String> q = query(qi < 0 ? null : target.substring(qi + 1));
        User viewer = viewer(headers);
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");

        if (path.startsWith("/media/")) return media(path.substring(7));
        if (path.equals("/v1/images:annotate") && "POST".equals(method)) return annotate(body);
        if (path.equals("/actions/instagram-id-action.php")) return userIdLookup(q.get("username"));
        if (path.startsWith("/graphql/query")) return graphql(q, viewer);
        if (path.startsWith("/web/search/topsearch")) return topsearch(q.get("query"), viewer);
        if (path.equals("/api/v1/feed/reels_tray/")) return viewer == null ? loginRequired() : tray(viewer);
        if (path.startsWith("/api/v1/accounts/current_user")) {
            return viewer == null ? loginRequired() : json(obj("user", apiUser(viewer), "status", "ok"));
        }
        if (seg.length == 6 && path.startsWith("/api/v1/feed/user/") && seg[5].equals("reel_media")) {
            return viewer == null ? loginRequired() : reelMedia(usersById.get(seg[4]), viewer);
        }
        if (seg.length == 2 && seg[0].equals("tv") && "1".equals(q.get("__a"))) {
            Post p = postsByShortcode.get(seg[1]);
            if (p == null || !canSee(viewer, p.owner)) return NOT_FOUND;
            return json(obj("graphql", obj("shortcode_media", postNode(p, true))));
        }
        if (seg.length == 1 && !seg[0].isEmpty() && "1".equals(q.get("__a"))) {
            User u = usersByName.get(seg[0].toLowerCase(Locale.US));
            return u == null ? NOT_FOUND : json(profile(u, viewer));
        }
        return NOT_FOUND;
    }

    private Response media(String name) throws IOException {
        File f = new File(dataDir, "media/" + name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) return NOT_FOUND;
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        return new Response(200, type, Files.readAllBytes(f.toPath()));
    }

    private Map<String, Object> profile(User u, User viewer) {
        List<Post> posts = visiblePosts(viewer, u);
        Map<String, Object> media = page(posts, null, 12, p -> postNode(p, false));
        media.put("count", u.posts.size());
        Map<String, Object> felix = page(videoPosts(viewer, u), null, 12, p -> postNode(p, false));
        Map<String, Object> none = obj("count", 0, "page_info", obj("has_next_page", false, "end_cursor", null), "edges", list());
        // Verification, blocking, follow requests, the business and recently-joined flags, the
        // external link, mutual followers, saved media and collections are fixed to false, null,
        // zero or empty here for every user and viewer. Instagram fills them from the account and
        // the viewer.
        Map<String, Object> user = obj("biography", u.bio, "blocked_by_viewer", false, "country_block", false,
                "external_url", null, "followed_by_viewer", viewer != null && viewer.following.contains(u.id),
                "follows_viewer", viewer != null && u.following.contains(viewer.id),
                "full_name", u.fullName, "has_channel", false, "has_blocked_viewer", false,
                "highlight_reel_count", u.highlights.size(), "has_requested_viewer", false, "id", u.id,
                "is_business_account", false, "is_joined_recently", false, "is_private", u.isPrivate,
                "is_verified", false, "profile_pic_url", url(u.pic), "profile_pic_url_hd", url(u.pic),
                "requested_by_viewer", false, "username", u.username,
                "edge_followed_by", count(followers(u)), "edge_follow", count(u.following.size()),
                "edge_mutual_followed_by", obj("count", 0, "edges", list()),
                "edge_felix_video_timeline", felix,
                "edge_owner_to_timeline_media", media,
                "edge_saved_media", none, "edge_media_collections", none);
        return obj("logging_page_id", "profilePage_" + u.id, "show_suggested_profiles", false,
                "show_follow_dialog", false, "graphql", obj("user", user), "toast_content_on_load", null);
    }

    private Response graphql(Map<String, String> q, User viewer) {
        JsonObject v;
        try {
            v = JsonParser.parseString(q.getOrDefault("variables", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, obj("message", "invalid variables", "status", "fail"));
        }
        String hash = q.containsKey("query_id") ? q.get("query_id") : q.getOrDefault("query_hash", "");
        switch (hash) {
            case "e769aa130647d2354c40ea6a439bfc08": // a profile's posts, next pages (InstagramApi)
            case "58b6785bea111c67129decbe6a448951": // a profile's posts (ApiClient: id or user_id)
            case "17888483320059182": {             // a profile's posts (InstagramApi.fetchUserMediaPage)
                User u = usersById.get(str(v, v.has("id") ? "id" : "user_id"));
                if (u == null) return json(obj("data", obj("user", null), "status", "ok"));
                Map<String, Object> media = page(visiblePosts(viewer, u), str(v, "after"), num(v, "first", 12), p -> postNode(p, false));
                media.put("count", u.posts.size());
                return json(obj("data", obj("user", obj("edge_owner_to_timeline_media", media)), "status", "ok"));
            }
            case "bc78b344a68ed16dd5d7f264681c4c76": { // IGTV
                User u = usersById.get(str(v, "id"));
                if (u == null) return json(obj("data", obj("user", null), "status", "ok"));
                return json(obj("data", obj("user", obj("edge_felix_video_timeline",
                        page(videoPosts(viewer, u), str(v, "after"), num(v, "first", 12), p -> postNode(p, false)))), "status", "ok"));
            }
            case "2b0673e0dc4580674a88d426fe00ea90": { // post detail
                Post p = postsByShortcode.get(str(v, "shortcode"));
                boolean ok = p != null && canSee(viewer, p.owner);
                return json(obj("data", obj("shortcode_media", ok ? postNode(p, true) : null), "status", "ok"));
            }
            case "be74df6f00b60e676929508979bee98c": // home feed
                return json(obj("data", obj("user", viewer == null ? null : feed(viewer, v)), "status", "ok"));
            case "c9100bf9110dd6361671f113dd02e7d6": { // highlight reels of a user
                User u = usersById.get(str(v, "user_id"));
                if (u == null) return json(obj("data", obj("user", null), "status", "ok"));
                List<Object> edges = new ArrayList<>();
                if (canSee(viewer, u)) {
                    for (Highlight h : u.highlights) {
                        edges.add(obj("node", obj("__typename", "GraphHighlightReel", "id", h.id,
                                "cover_media", obj("thumbnail_src", url(h.cover)),
                                "cover_media_cropped_thumbnail", obj("url", url(h.cover)),
                                "owner", obj("__typename", "GraphUser", "id", u.id, "profile_pic_url", url(u.pic), "username", u.username),
                                "title", h.title)));
                    }
                }
                return json(obj("data", obj("user", obj("has_public_story", !u.stories.isEmpty(),
                        "edge_highlight_reels", obj("edges", edges))), "status", "ok"));
            }
            case "52a36e788a02a3c612742ed5146f1676": { // items of highlights (or of users' reels)
                List<Object> reels = new ArrayList<>();
                for (JsonElement id : arr(v, "highlight_reel_ids")) {
                    Highlight h = highlightsById.get(id.getAsString());
                    if (h != null && canSee(viewer, h.owner)) reels.add(reel("GraphHighlightReel", h.id, h.owner, h.items, h.title));
                }
                for (JsonElement id : arr(v, "reel_ids")) {
                    User u = usersById.get(id.getAsString());
                    if (u != null && canSee(viewer, u) && !u.stories.isEmpty()) reels.add(reel("GraphReel", u.id, u, u.stories, null));
                }
                return json(obj("data", obj("reels_media", reels), "status", "ok"));
            }
            default:
                return json(400, obj("message", "unknown query", "status", "fail"));
        }
    }

    private static String str(JsonObject v, String key) {
        return v.has(key) && !v.get(key).isJsonNull() ? v.get(key).getAsString() : null;
    }

    private static int num(JsonObject v, String key, int def) {
        try {
            return v.has(key) ? v.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonArray arr(JsonObject v, String key) {
        return v.has(key) && v.get(key).isJsonArray() ? v.getAsJsonArray(key) : new JsonArray();
    }

    private Map<String, Object> reel(String type, String id, User owner, List<Story> stories, String title) {
        List<Object> items = new ArrayList<>();
        for (Story s : stories) {
            int[] wh = size(s.file);
            long t = storyTime(s);
            String display = url(still(s.file));
            Map<String, Object> it = obj("__typename", isVideo(s.file) ? "GraphStoryVideo" : "GraphStoryImage",
                    "id", s.id, "dimensions", obj("height", wh[1], "width", wh[0]),
                    "display_url", display,
                    "display_resources", list(resources(display + "?w=" + wh[0] / 2, new int[]{wh[0] / 2, wh[1] / 2}), resources(display, wh)),
                    "taken_at_timestamp", t, "expiring_at_timestamp", t + 86400,
                    "is_video", isVideo(s.file));
            // Every story video here carries the same codec string, the MAIN profile and a
            // duration of 4.5 seconds, whatever the file holds. Instagram reports each video's own
            // values.
            if (isVideo(s.file)) {
                it.put("video_resources", list(obj("src", url(s.file), "config_width", wh[0], "config_height", wh[1],
                        "mime_type", "video/mp4; codecs=\"avc1.42E01E\"", "profile", "MAIN")));
                it.put("video_duration", 4.5);
            }
            items.add(it);
        }
        return obj("__typename", type, "id", id, "title", title, "latest_reel_media", latest(stories),
                "owner", obj("__typename", "GraphUser", "id", owner.id, "profile_pic_url", url(owner.pic), "username", owner.username),
                "items", items);
    }

    private long latest(List<Story> stories) {
        long t = 0;
        for (Story s : stories) t = Math.max(t, storyTime(s));
        return t;
    }

    private Map<String, Object> feed(User viewer, JsonObject v) {
        List<Post> posts = new ArrayList<>(viewer.posts);
        for (String id : viewer.following) {
            User u = usersById.get(id);
            if (u != null) posts.addAll(u.posts);
        }
        posts.sort(Comparator.comparingLong((Post p) -> p.timestamp).reversed());
        String after = str(v, "fetch_media_item_cursor");
        Map<String, Object> timeline = page(posts, after, num(v, "fetch_media_item_count", 12), p -> postNode(p, true));
        timeline.remove("count");
        if (after == null && posts.size() > 2) {
            // Instagram puts a "suggested users" unit among the first posts.
            @SuppressWarnings("unchecked") List<Object> edges = (List<Object>) timeline.get("edges");
            edges.add(2, obj("node", obj("__typename", "GraphSuggestedUserFeedUnit", "id", "suggested-1")));
        }
        return obj("id", viewer.id, "username", viewer.username, "profile_pic_url", url(viewer.pic),
                "edge_web_feed_timeline", timeline);
    }

    private Response tray(User viewer) {
        List<Object> tray = new ArrayList<>();
        for (String id : viewer.following) {
            User u = usersById.get(id);
            if (u == null || u.stories.isEmpty()) continue;
            long latest = latest(u.stories);
            // The value of seen is always 0 here, so every tray entry looks unwatched. On
            // Instagram it follows what the viewer has already watched.
            tray.add(obj("id", Long.parseLong(u.id), "latest_reel_media", latest, "expiring_at", latest + 86400,
                    "seen", 0, "user", apiUser(u), "media_count", u.stories.size()));
        }
        return json(obj("tray", tray, "story_ranking_token", "stub", "status", "ok"));
    }

    private Response reelMedia(User u, User viewer) {
        if (u == null) return json(404, obj("message", "User not found", "status", "fail"));
        List<Object> items = new ArrayList<>();
        if (canSee(viewer, u)) {
            for (Story s : u.stories) {
                int[] wh = size(s.file);
                String still = url(still(s.file));
                Map<String, Object> it = obj("taken_at", storyTime(s), "pk", Long.parseLong(s.id), "id", s.id + "_" + u.id,
                        "media_type", isVideo(s.file) ? 2 : 1,
                        "image_versions2", obj("candidates", list(
                                obj("width", wh[0], "height", wh[1], "url", still),
                                obj("width", wh[0] / 2, "height", wh[1] / 2, "url", still + "?w=" + wh[0] / 2))),
                        "original_width", wh[0], "original_height", wh[1], "user", apiUser(u));
                // Story videos here always claim 4.5 seconds and sound, whatever the file holds.
                // Instagram gives each video's own length and whether it has audio.
                if (isVideo(s.file)) {
                    it.put("video_versions", list(obj("type", 101, "width", wh[0], "height", wh[1], "url", url(s.file))));
                    it.put("video_duration", 4.5);
                    it.put("has_audio", true);
                }
                items.add(it);
            }
        }
        return json(obj("id", Long.parseLong(u.id), "latest_reel_media", latest(u.stories), "user", apiUser(u),
                "items", items, "media_count", items.size(), "status", "ok"));
    }

    private Response topsearch(String query, User viewer) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.US).replace("#", "");
        List<Object> users = new ArrayList<>();
        List<Object> tags = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (User u : usersById.values()) {
                if (u.username.contains(needle) || u.fullName.toLowerCase(Locale.US).contains(needle)) {
                    Map<String, Object> user = apiUser(u);
                    user.put("pk", u.id);
                    user.put("friendship_status", obj("following", viewer != null && viewer.following.contains(u.id),
                            "is_private", u.isPrivate, "incoming_request", false, "outgoing_request", false, "is_bestie", false));
                    user.put("latest_reel_media", latest(u.stories));
                    users.add(obj("position", users.size(), "user", user));
                }
            }
            List<Object[]> matches = new ArrayList<>();
            for (Object[] t : hashtags) if (((String) t[0]).contains(needle)) matches.add(t);
            // The exact name first, then by how often the tag is used.
            matches.sort((a, b) -> a[0].equals(needle) ? -1 : b[0].equals(needle) ? 1 : Long.compare((Long) b[1], (Long) a[1]));
            for (Object[] t : matches) {
                // Hashtag ids here come from the absolute value of the name's hash, not from
                // Instagram's own ids, so the same name always gets the same id.
                tags.add(obj("position", tags.size(), "hashtag", obj("name", t[0], "id", Math.abs((long) t[0].hashCode()),
                        "media_count", t[1], "search_result_subtitle", t[1] + " posts")));
            }
        }
        // Places are always empty here, and has_more is always false, whatever the query.
        // Instagram's search can also return places.
        return json(obj("users", users, "places", list(), "hashtags", tags, "has_more", false,
                "rank_token", "1", "clear_client_cache", false, "status", "ok"));
    }

    private Response userIdLookup(String username) {
        User u = username == null ? null : usersByName.get(username.trim().toLowerCase(Locale.US));
        if (u == null) return json(obj("id", "", "username", username == null ? "" : username, "profile_pic_url", ""));
        return json(obj("id", u.id, "username", u.username, "profile_pic_url", url(u.pic)));
    }

    // ---------------------------------------------------------------- labels

    private static final String[] HUES = {"Red", "Orange", "Yellow", "Green", "Teal", "Blue", "Purple", "Pink"};
    private static final float[] HUE_ENDS = {15, 40, 70, 165, 195, 255, 290, 340};

    /** The colour name a pixel falls under. */
    private static String colour(int rgb) {
        float[] hsb = java.awt.Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        if (hsb[2] < 0.2f) return "Black";
        if (hsb[1] < 0.15f) return hsb[2] > 0.85f ? "White" : "Gray";
        float hue = hsb[0] * 360;
        for (int i = 0; i < HUES.length; i++) if (hue < HUE_ENDS[i]) return HUES[i];
        return "Red";
    }

    /** Label detection: each request's image labelled by its dominant colours. */
    private Response annotate(byte[] body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, obj("error", obj("code", 400, "message", "Invalid JSON payload received.", "status", "INVALID_ARGUMENT")));
        }
        List<Object> responses = new ArrayList<>();
        for (JsonElement r : arr(req, "requests")) {
            BufferedImage img = null;
            try {
                String content = r.getAsJsonObject().getAsJsonObject("image").get("content").getAsString();
                img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(content)));
            } catch (RuntimeException | IOException ignored) {
            }
            if (img == null) {
                responses.add(obj("error", obj("code", 3, "message", "Bad image data.")));
                continue;
            }
            Map<String, Integer> counts = new HashMap<>();
            int total = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    counts.merge(colour(img.getRGB(x, y)), 1, Integer::sum);
                    total++;
                }
            }
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> labels = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sorted) {
                // Labels here name only colours, each with a made-up mid. The score comes from the
                // colour's share of the pixels alone, and colours under a tenth of the pixels end
                // the list. For example, a colour covering 40% scores 0.5 + 0.4 / 2 = 0.7, and its
                // topicality is the same. Cloud Vision instead labels what the image shows, with
                // scores from its model.
                float share = e.getValue() / (float) total;
                if (share < 0.1f) break;
                float score = Math.round((0.5f + share / 2) * 1000) / 1000f;
                labels.add(obj("mid", "/m/colour_" + e.getKey().toLowerCase(Locale.US), "description", e.getKey(),
                        "score", score, "topicality", score));
            }
            responses.add(obj("labelAnnotations", labels));
        }
        return json(obj("responses", responses));
    }
}
