/*
 * Sends authenticated GET requests to Instagram's web GraphQL and mobile API endpoints and turns
 * the JSON replies into the app's feed, profile, story and search models. Each fetch method builds
 * a URL and passes it to request. request attaches the session cookies and fixed headers, then
 * returns the body text through readResponse, or null on any failure. The fetchers catch their own
 * exceptions and return whatever model they had filled so far, so callers get partly filled or
 * empty objects instead of errors. setSessionId and setDsUserId need to run before fetching,
 * because request reads both values on every call. fetchReelMedia also leaves its results in the
 * shared reelMedia list and videoUrlMap.
 */
package app.ui

import android.content.Context
import android.util.Log
import app.model.feed.FeedItem
import app.model.feed.FeedPage
import app.model.feed.PagedUserList
import app.model.feed.StoryHighlight
import app.model.feed.StoryItem
import app.model.feed.UploadItem
import app.model.feed.UserProfile
import app.model.feed.UserSummary
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Collections
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance holds one login, made of the session id and ds_user_id, plus the last reel results.
 * Its methods do blocking network reads on the calling thread, so Android requires them to run off
 * the main thread.
 */
class InstagramApi(callback:(()->Unit)?=null) {

    /**
     * Sent as the sessionid cookie on each request. It stays null until setSessionId is called.
     */
    private var sessionId: String? = null
    /**
     * Sent as the ds_user_id cookie. request reads it through getDsUserId at call time, so a later
     * setDsUserId affects the following requests.
     */
    private var dsUserId: String? = null
    /**
     * Mobile-API endpoint read by fetchStoryTray. It passes through the same host rewrite in
     * request as every other URL.
     */
    val trayUrl = "https://i.instagram.com/api/v1/feed/reels_tray/"
    /**
     * Filled by fetchReelMedia and returned by reference. A list a caller received earlier
     * therefore changes content on the next successful fetchReelMedia call.
     */
    val reelMedia = ArrayList<UploadItem>()
    /**
     * Keyed by the last image-candidate URL of each reel video, with that video's first
     * video_versions URL as the value. fetchReelMedia clears it at the start of each parse.
     */
    var videoUrlMap = HashMap<String,String>()

    /**
     * Returns the response body as text for an HTTP 200 reply. Any other status, or any exception
     * along the way, is printed and ends in a null return, so every caller has to cope with null.
     */
    fun request(url: String?): String? {
        var httpConn: HttpURLConnection? = null
        try {

            // The system properties instagram.host.www and instagram.host.i point the two hosts
            // elsewhere (a local stand-in server); unset, Instagram's own hosts are used.
            val requestUrl = URL(url?.replace("https://www.instagram.com", System.getProperty("instagram.host.www", "https://www.instagram.com"))
                ?.replace("https://i.instagram.com", System.getProperty("instagram.host.i", "https://i.instagram.com")))
            // The cast yields a nullable connection, so each setter below uses ?. and the status
            // check also tests for null.
            httpConn = requestUrl.openConnection() as HttpURLConnection?
            httpConn?.setRequestMethod("GET")
            // Only gzip is offered: readResponse unwraps gzip and nothing else.
            httpConn?.setRequestProperty("accept-encoding", "gzip")
            httpConn?.setRequestProperty("x-ig-capabilities", "3w==")
            httpConn?.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
            httpConn?.setRequestProperty("User-Agent", "Instagram 128.0.0.19.128 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36")
            httpConn?.setRequestProperty("Accept", "*/*")
            httpConn?.setRequestProperty("Referer", "https://www.instagram.com/")
            httpConn?.setRequestProperty("authority","i.instagram.com/")
            // The cookie string is rebuilt from the current getters on each call; for ids 42 and
            // abc it reads ds_user_id=42; sessionid=abc;.
            httpConn?.setRequestProperty("Cookie", "ds_user_id="+getDsUserId()+ "; sessionid="+getSessionId()+";")

            // Reading getResponseCode sends the request. Only exactly 200 counts as success, so a
            // 204 or an unfollowed redirect also takes the error path.
            if (httpConn != null && httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readResponse(httpConn)
            } else {
                // The thrown message carries the status text. The general catch just below catches
                // it and only prints it.
                throw Exception("NOT_OK-${httpConn?.responseMessage}")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            println(e)
        } finally {
            // Runs after readResponse has consumed the whole body, so the connection is released
            // only once the text is in memory, and also after a failure.
            httpConn?.disconnect()
        }
        return null
    }
    /**
     * Builds the first-page URL when cursor is null and the continuation URL otherwise. For cursor
     * abc, the after field becomes "abc" via the {0} replacement.
     */
    fun fetchVideoTimeline(id: String?, cursor: String?= null): PagedUserList {
        val timelineUrl1 =
            "https://www.instagram.com/graphql/query/?query_hash=bc78b344a68ed16dd5d7f264681c4c76&variables={\"id\":\"" + id + "\",\"first\":12}"
        val timelineUrl2 =
            "https://www.instagram.com/graphql/query/?query_hash=bc78b344a68ed16dd5d7f264681c4c76&variables={\"id\":\"" + id + "\",\"first\":12,\"after\":\"{0}\"}"
        var url = timelineUrl1
        if(cursor != null)
            url = timelineUrl2.replace("{0}", cursor)
        // Returned unchanged when the request or the parse fails, so a failure looks like a page
        // carrying whatever defaults PagedUserList has.
        var resp = PagedUserList()


        try {
            val result = request(url)
            try {
                val jsonObject =
                    JSONObject(result).getJSONObject("data").getJSONObject("user")
                        .getJSONObject("edge_felix_video_timeline")
                // The paging fields are set before the items. If an edge fails to parse, the
                // caller still gets the cursor and the items read before that edge.
                resp.endCursor = jsonObject.getJSONObject("page_info").getString("end_cursor")
                resp.hasNextPage = jsonObject.getJSONObject("page_info").getBoolean("has_next_page")
                resp.items = ArrayList()
                val edges = jsonObject.getJSONArray("edges")
                for (edge in 0 until edges.length()) {
                    val summary = UserSummary()
                    val node = edges.getJSONObject(edge).getJSONObject("node")
                    summary.typename = node.getString("__typename")
                    summary.id = node.getString("id")
                    summary.isVideo = node.getBoolean("is_video")
                    summary.sourceUrl = node.getString("display_url")
                    summary.thumbnailUrl = node.getString("thumbnail_src")
                    summary.shortcode = node.getString("shortcode")
                    val edgesCaptions = node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    // Only the first caption edge is used. A post with no caption edges leaves the
                    // caption unset.
                    if (edgesCaptions.length() > 0)
                        summary.setCaption(
                            edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text")
                        )
                    // getString throws when title is missing, which ends the loop but keeps the
                    // summaries already added.
                    summary.title = node.getString("title")
                    summary.timestamp = node.getLong("taken_at_timestamp")
                    val commentEdge = node.getJSONObject("edge_media_to_comment")
                    summary.commentCount = commentEdge.getInt("count")
                    resp.items?.add(summary)
                }
            } catch (e: Exception) {
                println(e)
            }
        } catch (e: Exception) {
            println(e)
        }
        return resp
    }
    /**
     * Fetches one page of a user's posts after the given cursor. Unlike fetchVideoTimeline, this
     * URL has no first-page variant and always carries the after field.
     */
    fun fetchOwnerMedia(cursor: String?, id :String?): FeedPage {
        val url="https://www.instagram.com/graphql/query/?query_hash=e769aa130647d2354c40ea6a439bfc08&variables={\"id\":\""+id+"\",\"first\":12," +
                "\"after\":\""+cursor+"\"}"

        var resp = FeedPage()

        try {

            val result= request(url)
            try {
                val jsonObject = JSONObject(result).getJSONObject("data").getJSONObject("user").getJSONObject("edge_owner_to_timeline_media")
                resp.endCursor = jsonObject.getJSONObject("page_info").getString("end_cursor")
                resp.hasNextPage = jsonObject.getJSONObject("page_info").getBoolean("has_next_page")
                // feedItems gets a new list before the loop, so a parse failure partway leaves a
                // partial list rather than null.
                resp.feedItems = ArrayList()
                val edges = jsonObject.getJSONArray("edges")
                for(edge in 0 until edges.length()){
                    val item = FeedItem()
                    val node = edges.getJSONObject(edge).getJSONObject("node")
                    item.__typename = node.getString("__typename")
                    item.id = node.getString("id")
                    item.isVideo = node.getBoolean("is_video")
                    item.sourceUrl = node.getString("display_url")
                    // The thumbnail reuses display_url, so for videos both sourceUrl and
                    // thumbnailUrl point at the still image.
                    item.thumbnailUrl = node.getString("display_url")
                    item.shortcode = node.getString("shortcode")
                    val edgesCaptions = node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    if(edgesCaptions.length()>0)
                        item.text = edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text")
                    item.timestamp = node.getLong("taken_at_timestamp")
                   val feedNode= node.getJSONObject("edge_media_to_comment")
                    item.commentCount = feedNode.getInt("count")
                    resp.feedItems?.add(item)
                }
            }catch (e: Exception){
                println(e)
            }
        }catch (e: Exception){

            println(e)
        }
        return resp
    }

    /**
     * Reads the story tray, turns each entry into a UserProfile and sorts the profiles by their
     * last update through UserUpdateComparator. A bad entry throws past the sort, so the users
     * read before it come back in tray order.
     */
    fun fetchStoryTray(): List<UserProfile> {
        val result = request(trayUrl)
        val userList = ArrayList<UserProfile>()
        try {
            val tray = JSONObject(result).getJSONArray("tray")
            for (i in 0 until tray.length()) {
                val reels = tray.getJSONObject(i)
                val singleUser = UserProfile()
                // An entry carries either a user object or an owner object. Owner entries take
                // their user name from name and get no real name. An entry with neither is still
                // added as an empty profile.
                if (reels.has("user")) {
                    val userObj = reels.getJSONObject("user")

                    singleUser.image = userObj.get("profile_pic_url").toString()
                    singleUser.realName = userObj.get("full_name").toString()
                    singleUser.userName = userObj.get("username").toString()
                    singleUser.userId = userObj.get("pk").toString()
                    // latest_reel_media goes through toString and then toLong, so a numeric 100
                    // becomes the Long 100 used for sorting. A non-numeric value throws and ends
                    // parsing.
                    singleUser.userLastUpdate =
                        tray.getJSONObject(i).get("latest_reel_media").toString().toLong()

                    Log.d("User", userObj.get("username").toString())
                } else if (reels.has("owner")) {
                    val owner = reels.getJSONObject("owner")
                    singleUser.image = owner.get("profile_pic_url").toString()
                    singleUser.userName = owner.get("name").toString()
                    singleUser.userId = owner.get("pk").toString()
                    singleUser.userLastUpdate =
                        tray.getJSONObject(i).get("latest_reel_media").toString().toLong()
                }

                userList.add(singleUser)
            }
            Logger.log("userList" + userList.toString())
            // Lists of zero or one profile need no sorting.
            if (userList.size > 1) {
                Collections.sort(userList, UserUpdateComparator())
            }
        } catch (e: Exception) {
            println(e)
        }
        return userList
    }

    /**
     * Fetches one post by shortcode, with its owner, viewer flags, counts and, for carousel posts,
     * its children. Fields are filled in order, so a missing key leaves every later field unset.
     */
    fun fetchPostDetail(shortcode: String?): FeedItem {
        val singlePostUrl =
            "https://www.instagram.com/graphql/query/?query_hash=2b0673e0dc4580674a88d426fe00ea90&variables={\"shortcode\":\"" + shortcode + "\",\"child_comment_count\":3,\"fetch_comment_count\":40,\"parent_comment_count\":24,\"has_threaded_comments\":true}"

        var item=FeedItem()
        try {
            val resultPost = request(singlePostUrl)
            val shortcodeMedia =
                JSONObject(resultPost).getJSONObject("data").getJSONObject("shortcode_media")

            item.fullName = shortcodeMedia.getJSONObject("owner").getString("full_name")
            item.userName = shortcodeMedia.getJSONObject("owner").getString("username")
            item.userProfilePicture = shortcodeMedia.getJSONObject("owner").getString("profile_pic_url")
            item.userId = shortcodeMedia.getJSONObject("owner").getString("id")
            item.__typename = shortcodeMedia.getString("__typename")
            item.id = shortcodeMedia.getString("id")
            item.isVideo = shortcodeMedia.getBoolean("is_video")
            val edgesCaptions =
                shortcodeMedia.getJSONObject("edge_media_to_caption").getJSONArray("edges")
            if (edgesCaptions.length() > 0)
                item.text = edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text")
            item.shortcode = shortcodeMedia.getString("shortcode")
            item.liked = shortcodeMedia.getBoolean("viewer_has_liked")
            item.saved = shortcodeMedia.getBoolean("viewer_has_saved")
            item.likeCount = shortcodeMedia.getJSONObject("edge_media_preview_like").getInt("count")
            item.commentCount =
                shortcodeMedia.getJSONObject("edge_media_preview_comment")
                    .getInt("count")
            // getBoolean returns a non-null Boolean, so the !! holds. Videos take video_url as the
            // source, while display_url stays the thumbnail.
            if (item.isVideo!!)
                item.sourceUrl = shortcodeMedia.getString("video_url")
            else
                item.sourceUrl = shortcodeMedia.getString("display_url")

            item.thumbnailUrl = shortcodeMedia.getString("display_url")
            item.dimenHeight = shortcodeMedia.getJSONObject("dimensions").getInt("height")
            item.dimenWidth = shortcodeMedia.getJSONObject("dimensions").getInt("width")
            // The child list is set before the type check, so a single post has an empty list
            // instead of null. Only GraphSidecar posts fill it.
            item.feedNodeModel = ArrayList()
            if (item.__typename == "GraphSidecar") {
                val edges = shortcodeMedia.getJSONObject("edge_sidecar_to_children")
                    .getJSONArray("edges")
                for (edge in 0 until edges.length()) {
                    val child = FeedItem()
                    val node = edges.getJSONObject(edge).getJSONObject("node")
                    child.__typename = node.getString("__typename")
                    child.id = node.getString("id")
                    child.isVideo = node.getBoolean("is_video")
                    child.dimenHeight = node.getJSONObject("dimensions").getInt("height")
                    child.dimenWidth = node.getJSONObject("dimensions").getInt("width")
                    if (child.isVideo!!)
                        child.sourceUrl = node.getString("video_url")
                    else
                        child.sourceUrl = node.getString("display_url")
                    // Children take the first display_resources entry as their thumbnail, unlike
                    // the parent, which uses display_url.
                    child.thumbnailUrl = node.getJSONArray("display_resources").getJSONObject(0).getString("src")
                    item.feedNodeModel?.add(child)
                }
            }
        }catch (e : Exception){
            println(e)
        }
        return item
    }

    /**
     * Returns the raw profile JSON text, or null when request fails. No parsing happens here.
     */
    fun fetchProfileJson(user:String?): String? {

        return request("https://www.instagram.com/"+user+"/?__a=1")


    }

    /**
     * Loads the same document as fetchProfileJson and parses the owner fields and the first page
     * of posts from graphql.user.
     */
    fun fetchProfile(user:String?): FeedPage {
        var resp = FeedPage()

        try {
            val result= request("https://www.instagram.com/"+user+"/?__a=1")


                val shortcodeMedia =
                    JSONObject(result).getJSONObject("graphql")
                resp.userFullName = shortcodeMedia.getJSONObject("user").getString("full_name")
                resp.userName = shortcodeMedia.getJSONObject("user").getString("username")
                resp.userProfilePicture = shortcodeMedia.getJSONObject("user").getString("profile_pic_url")
                resp.userId = shortcodeMedia.getJSONObject("user").getString("id")

                // The edges and both paging fields all come from edge_owner_to_timeline_media. The
                // edges are read first, so a missing page_info throws before any item is built.
                val edges = shortcodeMedia.getJSONObject("user").getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges")
                resp.hasNextPage = shortcodeMedia.getJSONObject("user").getJSONObject("edge_owner_to_timeline_media").getJSONObject("page_info").getBoolean("has_next_page")
                resp.endCursor = shortcodeMedia.getJSONObject("user").getJSONObject("edge_owner_to_timeline_media").getJSONObject("page_info").getString("end_cursor")
                resp.feedItems = ArrayList()
                for(edge in 0 until edges.length()){
                    val item = FeedItem()
                    val node = edges.getJSONObject(edge).getJSONObject("node")
                    item.__typename = node.getString("__typename")
                    item.id = node.getString("id")
                    item.isVideo = node.getBoolean("is_video")
                    item.sourceUrl = node.getString("display_url")

                    // As in fetchOwnerMedia, the thumbnail and the source are both display_url,
                    // even for videos.
                    item.thumbnailUrl = node.getString("display_url")
                    item.shortcode = node.getString("shortcode")
                    val edgesCaptions = node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    if(edgesCaptions.length()>0)
                        item.text = edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text")
                    item.timestamp = node.getLong("taken_at_timestamp")
                    val feedNode= node.getJSONObject("edge_media_to_comment")
                    item.commentCount = feedNode.getInt("count")
                    resp.feedItems?.add(item)
                }
        }catch (e: Exception){
            println(e)
        }
        return resp
    }

    /**
     * Loads one page of the home timeline. With a null cursor, the fetch_media_item_cursor field
     * is left out of the variables; otherwise, for cursor xyz, it becomes "xyz".
     */
    fun fetchHomeFeed(cursor: String ?=null):FeedPage {
        val url1 = "https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables={\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_media_item_cursor\":\"{0}\",\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}"
        val url2 = "https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables={\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}"

        var url= url2
        if(cursor!=null)
            url= url1.replace("{0}",cursor)
        var resp=FeedPage()
        try {
            val result = request(url)
            val shortcodeJsonObj=JSONObject(result)
            resp.hasNextPage = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getBoolean("has_next_page")
            resp.endCursor = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getString("end_cursor")
            // The page also carries the viewing user's id, name and picture, taken from data.user.
            resp.userId = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getString("id")
            resp.userName = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getString("username")
            resp.userProfilePicture = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getString("profile_pic_url")

            val edges = shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONArray("edges")
            resp.feedItems = ArrayList()
            for(edge in 0 until edges.length()){
                val item = FeedItem()
                val node = edges.getJSONObject(edge).getJSONObject("node")
                item.__typename = node.getString("__typename")
                // Suggested-user units lack the media fields, so they are skipped and never added.
                // A page of 12 edges with one such unit yields 11 items.
                if(item.__typename!="GraphSuggestedUserFeedUnit") {
                    item.dimenHeight = node.getJSONObject("dimensions").getInt("height")
                    item.dimenWidth = node.getJSONObject("dimensions").getInt("width")
                    item.id = node.getString("id")
                    item.isVideo = node.getBoolean("is_video")
                    if (item.isVideo!!)
                        item.sourceUrl = node.getString("video_url")
                    else
                        item.sourceUrl = node.getString("display_url")
                    // The first display_resources entry serves as the thumbnail, while sourceUrl
                    // holds the full video or image.
                    item.thumbnailUrl =
                        node.getJSONArray("display_resources").getJSONObject(0).getString("src")
                    val edgesCaptions =
                        node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    if (edgesCaptions.length() > 0)
                        item.text =
                            edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text")
                    item.timestamp = node.getLong("taken_at_timestamp")
                    item.userId = node.getJSONObject("owner").getString("id")
                    item.userName = node.getJSONObject("owner").getString("username")
                    item.fullName = node.getJSONObject("owner").getString("full_name")
                    item.userProfilePicture =
                        node.getJSONObject("owner").getString("profile_pic_url")
                    item.liked = node.getBoolean("viewer_has_liked")
                    item.saved = node.getBoolean("viewer_has_saved")
                    item.commentCount =
                        node.getJSONObject("edge_media_preview_comment")
                            .getInt("count")
                    item.shortcode = node.getString("shortcode")
                    item.likeCount = node.getJSONObject("edge_media_preview_like").getInt("count")


                    item.feedNodeModel = ArrayList()
                    if (item.__typename == "GraphSidecar") {
                        val childEdges =
                            node.getJSONObject("edge_sidecar_to_children").getJSONArray("edges")
                        // Children keep only their type, id, source and thumbnail. They get no
                        // dimensions, owner or counts.
                        for (edge in 0 until childEdges.length()) {
                            val child = FeedItem()
                            val childNode = childEdges.getJSONObject(edge).getJSONObject("node")
                            child.__typename = childNode.getString("__typename")
                            child.id = childNode.getString("id")
                            child.isVideo = childNode.getBoolean("is_video")
                            if (child.isVideo!!)
                                child.sourceUrl = childNode.getString("video_url")
                            else
                                child.sourceUrl = childNode.getString("display_url")
                            child.thumbnailUrl =
                                childNode.getJSONArray("display_resources").getJSONObject(0)
                                    .getString("src")
                            item.feedNodeModel?.add(child)
                        }

                    }
                    // An item is added only after all its fields and children parsed. A failing
                    // item is dropped, along with every edge after it.
                    resp.feedItems?.add(item)
                }
            }

        }catch (e: Exception){
            println( e)
        }

        return resp
    }

    /**
     * Searches users by text. The query is URL-encoded as UTF-8 form data, so "red car" is sent as
     * red+car.
     */
    fun searchUsers(query: String): ArrayList<UserProfile> {
        var items = ArrayList<UserProfile>()

                try {
                    val url =
                        "https://www.instagram.com/web/search/topsearch/?context=blended&query=" + URLEncoder.encode(query, "UTF-8") + "&rank_token=1&include_reel=true"
                    val result = request(url)
                    Log.e("result:",result)
                    try {
                        val cnt = JSONObject(result)
                        // Only the users array is read. Other result kinds in the reply are
                        // ignored.
                        val edges = cnt.getJSONArray("users")
                        for (edge in 0 until edges.length()) {
                            val item = UserProfile()
                            item.image =
                                edges.getJSONObject(edge).getJSONObject("user")
                                    .getString("profile_pic_url")
                            item.realName =
                                edges.getJSONObject(edge).getJSONObject("user")
                                    .getString("full_name")
                            item.userId =
                                edges.getJSONObject(edge).getJSONObject("user").getString("pk")
                            item.userName =
                                edges.getJSONObject(edge).getJSONObject("user")
                                    .getString("username")
                            // Both flags come from friendship_status. An entry without it throws,
                            // which ends the list at the users read so far.
                            item.isFollowing =
                                edges.getJSONObject(edge).getJSONObject("user")
                                    .getJSONObject("friendship_status").getBoolean("following")
                            item.isPrivate =
                                edges.getJSONObject(edge).getJSONObject("user")
                                    .getJSONObject("friendship_status").getBoolean("is_private")
                            items.add(item)
                        }
                    } catch (e: Exception) {
                        println(e)
                    }
                } catch (e: Exception) {
                    println(e)
                }
        return items
    }

    /**
     * Takes effect on the next request, since request rebuilds the cookie on every call.
     */
    fun setSessionId(sessionId:String){
        this.sessionId = sessionId
    }
    fun setDsUserId(dsUserId:String){
        this.dsUserId = dsUserId
    }

    fun getDsUserId():String?{
        return this.dsUserId
    }

    fun getSessionId():String?{
        return this.sessionId
    }

    /**
     * Reads the logged-in account from the mobile API. pk is read as a number and stored as text,
     * so 12345 becomes "12345".
     */
    fun fetchCurrentUser():UserProfile {

        // Returned empty when the call or the parse fails, so an unset userId is how a caller can
        // tell nothing was loaded.
        var resp=UserProfile()
        try {
            val result = request("https://i.instagram.com/api/v1/accounts/current_user")
            Log.d("result=",result)
            try {
                val shortcodeJsonObj = JSONObject(result)
                resp.userId = shortcodeJsonObj.getJSONObject("user").getLong("pk").toString()
                resp.realName = shortcodeJsonObj.getJSONObject("user").getString("full_name")
                resp.userName = shortcodeJsonObj.getJSONObject("user").getString("username")
                resp.image = shortcodeJsonObj.getJSONObject("user").getString("profile_pic_url")
            } catch (e: Exception) {
                println(e)
            }
        }catch (e: Exception){
            println( e)
        }
        return resp

    }
    /**
     * Fetches one post by the id placed in the /tv/ path, using the page JSON, and fills a
     * UserSummary with owner, media, caption, title and time fields.
     */
    fun fetchTvVideo(id: String?): UserSummary{

        val url="https://www.instagram.com/tv/${id}/?__a=1"
        var resp=UserSummary()
        try {
            val result= request(url)
            try {
                val mediaJson = JSONObject(result).getJSONObject("graphql").getJSONObject("shortcode_media")
                resp.setOwnerFullName(mediaJson.getJSONObject("owner").getString("full_name"))
                resp.setOwnerUserName(mediaJson.getJSONObject("owner").getString("username"))
                resp.setOwnerProfilePicture(mediaJson.getJSONObject("owner").getString("profile_pic_url"))
                resp.userId = mediaJson.getJSONObject("owner").getString("id")
                resp.typename = mediaJson.getString("__typename")
                resp.id = mediaJson.getString("id")
                resp.isVideo = mediaJson.getBoolean("is_video")
                resp.sourceUrl = mediaJson.getString("display_url")
                resp.thumbnailUrl = mediaJson.getString("thumbnail_src")
                resp.shortcode = mediaJson.getString("shortcode")
                // This overwrites the sourceUrl set a few lines above. It ends as video_url for
                // videos and display_url otherwise.
                if(resp.isVideo!!) {
                    resp.sourceUrl = mediaJson.getString("video_url")
                }else{
                    resp.sourceUrl = mediaJson.getString("display_url")
                }
                val edgesCaptions =
                    mediaJson.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                if (edgesCaptions.length() > 0)
                    resp.setCaption(edgesCaptions.getJSONObject(0).getJSONObject("node").getString("text"))
                // getString throws when title is missing, leaving the caption set but title and
                // timestamp unset.
                resp.title = mediaJson.getString("title")
                resp.timestamp = mediaJson.getLong("taken_at_timestamp")

            }catch (e: Exception){
                println( e)
            }
        }catch (e: Exception){

            println(e)
        }
        return resp
    }
    /**
     * Builds the variables as a JSONObject and appends its text to the query. For userId 1 and
     * afterId x, the tail reads {"id":"1","first":30,"after":"x"}, in the key order JSONObject
     * prints. Returns the raw reply text or null.
     */
    fun fetchUserMediaPage(userId:String,afterId:String): String? {
        val gridMediaUrl = "https://www.instagram.com/graphql/query/?query_id=17888483320059182&variables="

        val variables = JSONObject()

        try {
            variables.put("id", userId)
            variables.put("first", 30)
            variables.put("after", afterId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return request(gridMediaUrl+variables);

    }
    /**
     * Lists a user's story highlights with their ids, cover images and titles. The other include
     * flags in the variables do not change what is parsed here.
     */
    fun fetchHighlightReels(userId: String?): ArrayList<StoryHighlight> {
        val highlightChipUrl ="https://www.instagram.com/graphql/query/?query_hash=c9100bf9110dd6361671f113dd02e7d6&variables={\"user_id\":\"" + userId + "\",\"include_chaining\":true,\"include_reel\":true,\"include_suggested_users\":false,\"include_logged_out_extras\":false,\"include_highlight_reels\":true,\"include_related_profiles\":false}"
        var resp= ArrayList<StoryHighlight>()
        try {
            val result = request(highlightChipUrl)
            try {
                val shortcodeJsonObj=JSONObject(result)
                val edges=shortcodeJsonObj.getJSONObject("data").getJSONObject("user").getJSONObject("edge_highlight_reels").getJSONArray("edges")
                for(edge in 0 until edges.length()){
                    val node=edges.getJSONObject(edge).getJSONObject("node")
                    val model=StoryHighlight()
                    model.__typename = node.getString("__typename")
                    model.id = node.getString("id")
                    // Two covers are kept: the full cover's thumbnail_src and the cropped cover's
                    // url.
                    model.thumbnailUrl = node.getJSONObject("cover_media").getString("thumbnail_src")
                    model.croppedThumbnailUrl = node.getJSONObject("cover_media_cropped_thumbnail").getString("url")
                    model.title = node.getString("title")
                    resp.add(model)
                }
            }catch (e: Exception){
                println(e)
            }
        }catch (e: Exception){
            println(e)
        }
        return resp
    }
    /**
     * Loads a user's current reel items and splits them into images and videos. It then stores the
     * images first and the videos after them in the shared reelMedia list, which it returns.
     */
    fun fetchReelMedia(userId: String?, context: Context): ArrayList<UploadItem> {

        val url="https://i.instagram.com/api/v1/feed/user/"+userId+"/reel_media/"
        try {
            val result = request(url)
            val images = ArrayList<UploadItem>()
            val videos = ArrayList<UploadItem>()
            try {
                // The map is cleared before parsing starts, while reelMedia is replaced only after
                // the whole reply has parsed.
                videoUrlMap.clear()
                val itemsArray = JSONObject(result).getJSONArray("items")
                for (i in 0 until itemsArray.length()) {

                    val itemsObject = itemsArray.getJSONObject(i)

                    // optJSONArray returns null instead of throwing, so the presence of
                    // video_versions is what marks an item as a video.
                    val videoVersions = itemsObject.optJSONArray("video_versions")
                    if (videoVersions != null) {
                        val imageVersions =
                            itemsObject.getJSONObject("image_versions2").getJSONArray("candidates")
                        // A video uses its first video version as the source and its last image
                        // candidate as the thumbnail. The fourth argument is 1, and video_duration
                        // is passed as a float.
                        videos.add(
                            UploadItem(
                                videoVersions.getJSONObject(0)
                                    .getString("url"),
                                imageVersions.getJSONObject(imageVersions.length() - 1)
                                    .getString("url"),
                                null, 1, false, itemsObject.getDouble("video_duration")
                                    .toFloat(), itemsObject.getLong("pk"), itemsObject.getJSONObject("user")
                                    .getLong("pk"), itemsObject.getJSONObject("user")
                                    .getString("username"), itemsObject.getJSONObject("user")
                                    .getString("full_name")
                            )
                        )
                        // thumbnail url -> video url
                        videoUrlMap[imageVersions.getJSONObject(imageVersions.length() - 1)
                            .getString("url")]=videoVersions.getJSONObject(0)
                            .getString("url")

                    } else {
                        // Images use their first candidate for both URL arguments and pass 0 with
                        // a zero duration.
                        val imageVersions =
                            itemsObject.getJSONObject("image_versions2")
                                .getJSONArray("candidates")
                        images.add(
                            UploadItem(
                                imageVersions.getJSONObject(0)
                                    .getString("url"),
                                imageVersions.getJSONObject(0)
                                    .getString("url"),
                                null, 0, false, 0f,
                                itemsObject.getLong("pk"), itemsObject.getJSONObject("user")
                                    .getLong("pk"), itemsObject.getJSONObject("user")
                                    .getString("username"), itemsObject.getJSONObject("user")
                                    .getString("full_name")
                            )
                        )

                    }
                }
                // With 2 images and 3 videos, the list holds the images at positions 0 and 1 and
                // the videos at 2 to 4. If the parse fails, this is skipped, so the previous
                // results stay and are returned again.
                reelMedia.clear()
                reelMedia.addAll(images)
                reelMedia.addAll(videos)

            } catch (e: Exception) {
                println(e)
            }

        } catch (e: Exception) {
            println(e)
        }
        return reelMedia
    }
    /**
     * Loads the items of the highlight whose id is placed in highlight_reel_ids. Every reel in
     * reels_media is flattened into one list, in reply order.
     */
    fun fetchStories(highlightId: String?): ArrayList<StoryItem> {
        val storyUrl="https://www.instagram.com/graphql/query/?query_hash=52a36e788a02a3c612742ed5146f1676&variables={\"reel_ids\":[],\"tag_names\":[],\"location_ids\":[],\"highlight_reel_ids\":[\"" + highlightId + "\"],\"precomposed_overlay\":false,\"show_story_viewer_list\":true,\"story_viewer_fetch_count\":50,\"story_viewer_cursor\":\"\",\"stories_video_dash_manifest\":false}"
        var resp=ArrayList<StoryItem>()
        try {
            val result = request(storyUrl)
            try {
                val shortcodeJsonObj=JSONObject(result)
                val reels=shortcodeJsonObj.getJSONObject("data").getJSONArray("reels_media")
                for(reel in 0 until reels.length()){

                    val items=reels.getJSONObject(reel).getJSONArray("items")
                    for(item in 0 until items.length()){
                        val node=items.getJSONObject(item)
                        val model=StoryItem()
                        model.__typename = node.getString("__typename")
                        model.id = node.getString("id")
                        model.thumbnailUrl = node.getString("display_url")
                        model.timestamp = node.getLong("taken_at_timestamp")
                        model.expiryTimestamp = node.getLong("expiring_at_timestamp")
                        model.isVideo = node.getBoolean("is_video")
                        if(model.isVideo!!){
                            val videoUrls=node.getJSONArray("video_resources")
                            // The last video_resources entry is used; with three resources, index
                            // 2 is taken.
                            model.sourceUrl = videoUrls.getJSONObject(videoUrls.length()-1).getString("src")
                            // getLong truncates the duration, so 14.8 seconds is stored as 14.0.
                            model.videoDuration = node.getLong("video_duration").toFloat()
                        }else{
                            val displayResources=node.getJSONArray("display_resources")
                            // Images likewise take the last display_resources entry as their
                            // source.
                            model.sourceUrl = displayResources.getJSONObject(displayResources.length()-1).getString("src")
                        }
                        resp.add(model)
                    }
                }
            }catch (e: Exception){
                println(e)
            }
        }catch (e: Exception){
            println(e)
        }
        return resp
    }

    // Newest story update first
    internal class UserUpdateComparator : Comparator<UserProfile> {
        /**
         * The arguments are swapped to get that order, and compareValues ranks null below any
         * number, so profiles with no last update sort after all others. Values 300, null and 100
         * sort to 300, 100, null.
         */
        override fun compare(o1: UserProfile, o2: UserProfile): Int {
            return compareValues(o2.userLastUpdate, o1.userLastUpdate)
        }
    }
   /**
    * Looks for csrftoken only when csrfToken is null and cookies is not. The lazy group stops at
    * the first semicolon, so "a=1; csrftoken=T9; b=2" matches T9. A csrftoken pair at the very end
    * with no semicolon does not match.
    */
   fun extractCsrfToken(csrfToken: String?, cookies: String?) {
        if(csrfToken != null || cookies != null) {
            if (csrfToken == null) {
                // Declare the regular expression as a String
                val myRegExpression = "csrftoken=(.*?);"

                // Initialize a pattern object using that regex
                val pattern = Pattern.compile(myRegExpression)
                val matcher = pattern.matcher(cookies)
                if (matcher.find()) {
                    matcher.group(1)
                }
            }
        }
    }



    fun applyCookies(cookieString: String) {
    }


    /**
     * Reads the whole body into one string and joins the lines without their line breaks, which
     * the JSON parsing does not need.
     */
    @Throws(Exception::class)
    fun readResponse(httpconn: HttpURLConnection): String {
        var reader = BufferedReader(InputStreamReader(httpconn.inputStream))
        // request sets accept-encoding itself, so the body can arrive gzip-compressed and is
        // unwrapped here. The plain reader built above is replaced before anything has been read
        // from it.
        if ("gzip" == httpconn.contentEncoding) {
            reader = BufferedReader(InputStreamReader(GZIPInputStream(httpconn.inputStream)))
        }
        val sb = StringBuffer()
        var line: String?

        while (reader.readLine().also { line = it } != null) {
            sb.append(line)
        }
        // Closing the reader also closes the connection's input stream, before request
        // disconnects.
        reader.close()
        return sb.toString()
    }
}
