/*
 * Runs in the background to download a queued list of feed items and record each one in a Room
 * database. doWork drives the flow: it sets up the Fetch download manager, puts the stored cookies
 * on the API client, opens the database, and then walks the list read from key-value storage. An
 * item whose source URL is already among the media downloads is skipped. An item without a
 * shortcode is enqueued as it is, and one with a shortcode is first replaced by its full detail.
 * enqueueStory sends one thumbnail request and one or more media requests that share a guid, then
 * inserts a post row and its download rows linked by the new post id.
 */
package com.pritador.instasaver.workmanager

import android.content.Context
import android.os.Environment
import androidx.room.Room
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.MutableExtras
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import com.pritador.instasaver.database.StorySaverDatabase
import app.model.feed.FeedItem
import app.data.DownloadEntity
import app.data.PostEntity
import app.prefs.KeyValueStore
import app.prefs.SharedPreferencesStore
import app.ui.InstagramApi
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import org.apache.commons.io.FilenameUtils
import java.net.URL
import java.util.UUID

class DownloadWorker(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Assigned by initFetch at the start of doWork, and every later method reaches Fetch through
     * this field.
     */
    var fetch: Fetch? = null
    var database: StorySaverDatabase? = null
    /**
     * Assigned in both loadCookies and doWork, each time with a fresh SharedPreferencesStore on
     * the same context.
     */
    var preferences: KeyValueStore? = null
    val instaApi: InstagramApi? = InstagramApi()

    override suspend fun doWork(): Result {
        // The cookies go onto instaApi before any item is processed, so the same instance
        // carries them when fetchFullPost calls fetchPostDetail.
        initFetch()
        loadCookies()
        database = Room.databaseBuilder(
            context,
            StorySaverDatabase::class.java, "story-saver-db"
        ).build()

        try {
            preferences = SharedPreferencesStore(context)
            val data: Array<FeedItem>? = preferences?.getObject(
                "PostsForDownload", Array<FeedItem>::class.java, null
            )

            data?.let {
                data.forEach { postForDownload ->
                    postForDownload.apply {
                        // The check queries only group 0, the media requests, so a URL that exists
                        // only as a thumbnail download does not count as already downloaded.
                        if(!hasDownloadForUrl(sourceUrl)) {
                            if(shortcode.isNullOrEmpty()) {
                                enqueueStory(this)
                            } else {
                                // Fetching the full post gives enqueueStory details the queued
                                // item may lack, such as the child nodes of a sidecar.
                                val fullPost = fetchFullPost(this)
                                enqueueStory(fullPost)
                            }
                        }
                    }
                }
            }


            // This runs only after every item was handled without throwing. If an exception
            // escapes the loop, the queued list stays in storage for a later run, and the finally
            // block still closes the database.
            preferences?.remove("PostsForDownload")
            return Result.success()
        } finally {
            database?.close()
        }
    }

    suspend fun fetchFullPost(post: FeedItem?): FeedItem? {
        // Depends on the cookies and session values that loadCookies placed on instaApi earlier in
        // doWork.
        return instaApi?.fetchPostDetail(post?.shortcode)
    }

    fun initFetch() {
        val client = OkHttpClient.Builder()
            .build()
        // At most three downloads run at once, and all requests go through the OkHttp client built
        // above.
        val fetchConfiguration = FetchConfiguration.Builder(context)
            .setDownloadConcurrentLimit(3)
            .setNamespace("InstaStorySaver")
            .setHttpDownloader(OkHttpDownloader(client))
            .build()

        fetch = Fetch.getInstance(fetchConfiguration)
    }

    fun loadCookies() {
        preferences = SharedPreferencesStore(context)
        // An empty default means no stored cookies, so the block below is skipped and instaApi
        // gets no session values.
        val cookie: String? = preferences?.getString("InstaCookies", "")

        if (!cookie.isNullOrEmpty()) {
            // For example, "ds_user_id=123; sessionid=abc" splits into "ds_user_id=123" and "
            // sessionid=abc", and the replace and trim below yield "123" and "abc".
            val cookies = cookie.split(";")

            instaApi?.applyCookies(cookie)
            instaApi?.extractCsrfToken(null, cookie)

            cookies.forEach { part ->
                when {
                    // A part that contains both markers matches only this first branch, since when
                    // stops at the first true condition.
                    part.contains("ds_user_id=") -> instaApi?.setDsUserId(
                        part.replace(
                            "ds_user_id=",
                            ""
                        ).trim()
                    )
                    part.contains("sessionid=") -> instaApi?.setSessionId(
                        part.replace(
                            "sessionid=",
                            ""
                        ).trim()
                    )
                }
            }
        }
    }

    suspend fun hasDownloadForUrl(url: String?):Boolean{
        // The coroutine stays suspended until UrlExistsCallback resumes it with the answer from
        // Fetch's asynchronous group query.
        return suspendCoroutine {
            fetch?.getDownloadsInGroup(0, UrlExistsCallback(url, it))
        }
    }

    private class UrlExistsCallback(
        private val url: String?,
        private val continuation: Continuation<Boolean>
        ) : Func<List<Download>> {
        override fun call(value: List<Download>) {

            // The scan goes through the whole list instead of stopping at the first match. It
            // reports true if any download's URL equals the given one exactly.
            var result = false
            value.forEach {
               if(it.url == url ){
                   result = true
               }
            }
            continuation.resume(result)
        }
    }

    suspend fun enqueueStory(fullPost: FeedItem?): Boolean {
        // One guid per call, added to every request's extras below, so the thumbnail and media of
        // a post can be matched later.
        val groupGuid = UUID.randomUUID()
        val requests = ArrayList<Request>()
        val downloadsInPost = ArrayList<DownloadEntity>()

        val url = URL(fullPost?.thumbnailUrl)

        val directoryPath =
            "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}/instasaver"

        // The "thumb_" prefix keeps the thumbnail apart from a media file with the same name in
        // the same folder. For example, a URL path ending in /abc.jpg is saved as thumb_abc.jpg.
        val filePath = "$directoryPath/thumb_${FilenameUtils.getName(url.path)}"
        val request = Request(fullPost?.thumbnailUrl!!, filePath)
        request.apply {
            priority = Priority.HIGH
            networkType = NetworkType.ALL
            groupId = 1 // group 1 holds thumbnails, group 0 the media files
        }
        requests.add(request)

        // The post row stores the thumbnail's local path and request id, which ties the post to
        // its thumbnail download.
        val post = PostEntity(
            fullPost.userId,
            fullPost.userName,
            fullPost.fullName,
            fullPost.userProfilePicture,
            fullPost.id,
            fullPost.thumbnailUrl,
            filePath,
            request.id,
            fullPost.text,
            fullPost.__typename
        )


        // A sidecar gets one media request per child node, and its children must be present, or a
        // NullPointerException is thrown.
        if (fullPost.__typename == "GraphSidecar") {
            val sidecarDownloads = fullPost.feedNodeModel ?: throw NullPointerException()
            for (i in sidecarDownloads.indices) {
                val sidecarUrl = URL(sidecarDownloads[i].sourceUrl)
                val sidecarSavePath =
                    "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}/instasaver/${FilenameUtils.getName(sidecarUrl.path)}"
                val sidecarRequest = Request(sidecarDownloads[i].sourceUrl!!, sidecarSavePath)
                sidecarRequest.apply {
                    priority = Priority.NORMAL
                    networkType = NetworkType.ALL
                    extras = buildExtras(sidecarDownloads[i])
                    groupId = 0
                    // Tagging with the post id groups all of a post's media requests under one tag
                    // in Fetch.
                    tag = fullPost.id
                }
                requests.add(sidecarRequest)

                downloadsInPost.add(
                    DownloadEntity(0,
                        sidecarDownloads[i].sourceUrl,
                        sidecarSavePath,
                        sidecarDownloads[i].__typename,
                        sidecarRequest.id
                    )
                )
            }

        } else {
            val sourceUrl = URL(fullPost.sourceUrl)
            val savePath =
                "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}/instasaver/${FilenameUtils.getName(sourceUrl.path)}"

            val storyRequest = Request(fullPost.sourceUrl!!, savePath)
            storyRequest.apply {
                priority = Priority.NORMAL
                networkType = NetworkType.ALL
                extras = buildExtras(fullPost)
                groupId = 0
                tag = fullPost.id
            }

            requests.add(storyRequest)

            downloadsInPost.add(
                DownloadEntity(
                    0,
                    fullPost.sourceUrl,
                    savePath,
                    fullPost.__typename,
                    storyRequest.id
                )
            )
        }
        // Each request's extras are replaced with a mutable copy plus the guid. The thumbnail,
        // which had no extras, ends up carrying only the guid.
        requests.forEach {
            val extras = it.extras.toMutableExtras()
            extras.putString("guid", groupGuid.toString())
            it.extras = extras
        }

        // The enqueue call does not wait for its callback, so the database rows below are written
        // before Fetch reports results.
        fetch?.enqueue(requests, LogDownloadsCallback)

        // The post must be inserted first, because its returned id becomes the postId of every
        // download row.
        val postId = database?.postDao()?.insertPost(post)

        downloadsInPost.forEach {
            it.postId = postId
        }
        database?.postDao()?.insertDownloads(downloadsInPost)

        return true
    }

    /**
     * A field is added only when it is non-null, so readers of these extras must allow for any
     * missing key.
     */
    fun buildExtras(storyItem: FeedItem?): Extras {
        val extras = MutableExtras()
        storyItem?.thumbnailUrl?.let { extras.putString("thumbnailPath", it) }
        storyItem?.__typename?.let { extras.putString("storyType", it) }
        storyItem?.userId?.let { extras.putString("userPk", it) }
        storyItem?.userName?.let { extras.putString("username", it) }
        storyItem?.fullName?.let { extras.putString("full_name", it) }
        storyItem?.id?.let { extras.putString("pk", it) }

        return extras
    }

    object LogDownloadsCallback : Func<List<Pair<Request, Error>>> {
        /**
         * Logs one line per entry, with the target file path and the value of the paired Error.
         */
        override fun call(result: List<Pair<Request, Error>>) {
            result.forEach {
                android.util.Log.d(
                    "Downloads",
                    "${it.first.file} - ${it.second.value}"
                )
            }
        }
    }


}
