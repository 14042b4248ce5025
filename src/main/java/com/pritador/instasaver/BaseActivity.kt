/*
 * Base activity that sets up shared services for each screen and gives subclasses helpers to
 * download and share posts. onCreate builds the key-value store, the API client with its stored
 * cookies, a Room database, a Fetch download manager and two full-screen ads, and the helpers rely
 * on all of them. downloadFile queues Fetch requests for a post's thumbnail and media, then
 * records a PostEntity and its DownloadEntity rows on a background coroutine. sharePost looks up a
 * finished media download by its URL and shares its file; if none exists it starts a download and
 * parks the post in pendingDownloads. onCompleted shares that parked post once no download is
 * still active, and it posts EmptyHolder events that reach refreshUi only between onStart and
 * onStop.
 */
package com.pritador.instasaver

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.room.Room
import com.google.android.material.snackbar.Snackbar
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.MutableExtras
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import com.pritador.instasaver.database.StorySaverDatabase
import com.pritador.instasaverx.R
import app.ads.api.AdFactory
import app.ads.api.AdCallback
import app.shared.core.ads.AdFactoryImpl
import app.ads.api.FullScreenAd
import app.data.DownloadEntity
import app.data.PostEntity
import app.model.feed.FeedItem
import app.prefs.KeyValueStore
import app.prefs.SharedPreferencesStore
import app.ui.AppState
import app.ui.InstagramApi
import app.ui.Logger
import app.model.util.EmptyHolder
import com.ironsource.mediationsdk.IronSource
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.apache.commons.io.FilenameUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.net.URL
import java.util.UUID

open class BaseActivity : FragmentActivity(), FetchListener {
    /**
     * Hook that onMessageEvent calls on the main thread after each EmptyHolder event; it is empty
     * here, so each subclass decides what to redraw.
     */
    open fun refreshUi() {}


    /**
     * The file path inside videoUri becomes a content URI through the FileProvider with authority
     * packageName + ".provider", so videoUri must carry a path that this provider exposes. The
     * receiver gets read permission. With isOnlyInsta the intent is limited to one package, yet it
     * still goes through a chooser.
     */
    fun shareVideo(videoUri: Uri?, isOnlyInsta: Boolean, text: String?) {
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(videoUri?.path))
        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        if (text != null)
            share.putExtra(Intent.EXTRA_TEXT, text) // omit this if you don't want caption

        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (isOnlyInsta)
            share.setPackage("com.instagram.android")


        startActivity(Intent.createChooser(share, "Share to"))
    }

    /**
     * Runs for every finished request, thumbnails included. Fetch is then asked, across all
     * groups, for anything still ADDED, QUEUED, DOWNLOADING or PAUSED, and the toast, the reset of
     * downloadRequestView and the deferred share happen only when that list is empty.
     */
    override fun onCompleted(download: Download) {
        Log.d("onCompleted", "onCompleted")
        Log.d("onCompleted", download.toString())
        EventBus.getDefault().post(EmptyHolder())
        fetch?.getDownloadsWithStatus(
            listOf(
                Status.ADDED,
                Status.QUEUED,
                Status.DOWNLOADING,
                Status.PAUSED
            )
        ) {
            if (it.isEmpty()) {
                Toast.makeText(this, getString(R.string.download_completed), Toast.LENGTH_LONG).show()
                setDownloadRequestView(null)
                // Example: sharePost finds a post's file missing and calls downloadFile(post,
                // true, view), which adds the post here. When its thumbnail and media are done and
                // nothing else is active, sharePost runs again on entry 0 with the default
                // isOnlyInsta false and currentPos 0, now finds the file and shares it. Any other
                // entries are dropped by clear.
                if(pendingDownloads.size> 0){
                    sharePost(pendingDownloads[0])
                    pendingDownloads.clear()
                }
            }

        }
    }

    /**
     * FetchListener needs these callbacks, but the activity acts only on completion and error, so
     * they stay empty.
     */
    override fun onStarted(
        download: Download,
        downloadBlocks: List<DownloadBlock>,
        totalBlocks: Int
    ) {
    }

    override fun onProgress(
        download: Download,
        etaInMilliSeconds: Long,
        downloadedBytesPerSecond: Long
    ) {
    }

    override fun onDownloadBlockUpdated(
        download: Download,
        downloadBlock: DownloadBlock,
        totalBlocks: Int
    ) {
    }

    override fun onAdded(download: Download) {
    }

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
    }

    override fun onWaitingNetwork(download: Download) {
    }

    override fun onPaused(download: Download) {
    }

    override fun onResumed(download: Download) {
    }

    override fun onCancelled(download: Download) {
    }

    override fun onRemoved(download: Download) {
    }

    override fun onDeleted(download: Download) {
    }

    /**
     * Each of these is assigned in onCreate and is null before then, which is why callers reach
     * them through safe calls.
     */
    var database: StorySaverDatabase? = null
    var prefs: KeyValueStore? = null
    var instaApi: InstagramApi? = null
    /**
     * Created in initAds and released in onDestroy; the show methods do nothing while they are
     * null.
     */
    private var unlockAdDialog: FullScreenAd? = null
    private var rewardedAdDialog: FullScreenAd? = null
    var fetch: Fetch? = null
    /**
     * Anchor for Snackbars about the latest request. Every downloadFile call replaces it, and it
     * is cleared after an error or once all downloads have drained.
     */
    private var downloadRequestView: View? = null
    /**
     * Posts waiting to be shared after their downloads finish; downloadFile adds to it only when
     * isOnlyInsta is true.
     */
    val pendingDownloads = ArrayList<FeedItem?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
        // logOut is handed to InstagramApi as its callback, so the client can end the session
        // itself.
        instaApi = InstagramApi {
            logOut()
        }
        prefs = SharedPreferencesStore(this)
        // Must follow the two lines above: loadCookies returns early while prefs is null and feeds
        // its cookies into instaApi.
        loadCookies()

        database = Room.databaseBuilder(
            this,
            StorySaverDatabase::class.java, "story-saver-db"
        ).build()
        initFetch()

        initAds()
    }

    /**
     * There can be at most three downloads at once, all under the "InstaStorySaver" namespace.
     * Fetch keeps downloads per namespace, so the group queries in checkExists also see downloads
     * from earlier launches.
     */
    fun initFetch(){
        val client = OkHttpClient.Builder()
            .build()
        val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(this)
            .setDownloadConcurrentLimit(3)
            .setNamespace("InstaStorySaver")
            .setHttpDownloader(OkHttpDownloader(client))
            .build()
        fetch = Fetch.getInstance(fetchConfiguration)
        fetch?.addListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reverse slide, matching the slide-in used in onCreate.
        overridePendingTransition(
            R.anim.anim_slide_in_left,
            R.anim.anim_slide_out_right
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The downloads go on; only this screen stops hearing about them.
        fetch?.removeListener(this)
        unlockAdDialog = null
        rewardedAdDialog = null
    }


    /**
     * Any posted EmptyHolder (onCompleted posts one per finished download) refreshes the UI on the
     * main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmptyHolder) {
        refreshUi()
    }


    override fun onPause() {
        super.onPause()
        // The ad SDK is told about the pause and the resume of this activity; onResume also
        // refreshes the remove-ads state.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        Logger.log("onResume initInterstitial")
        AppState.getInstance().updateRemoveAds()
        IronSource.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so EmptyHolder events posted while the
        // screen is stopped never reach refreshUi here.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun initAds(){
        // Both ads get empty callbacks, one for the "unlock_interstitial" placement and one for
        // "rewarded_video".
        val adFactory: AdFactory = AdFactoryImpl()
        unlockAdDialog = adFactory.createInterstitial(this, "unlock_interstitial", object : AdCallback() { })
        rewardedAdDialog = adFactory.createRewardedVideo(this, "rewarded_video", object : AdCallback() { })
    }

    fun logOut() {
        GlobalScope.launch {
            // Log out: the stored user and its cookies go, and the app starts over at the login entry.
            database?.userDao()?.deleteAll()
            prefs?.putString("InstaCookies", "")
            // NEW_TASK together with CLEAR_TASK wipes the current back stack, so no screen from
            // the ended session stays reachable.
            startActivity(Intent(this@BaseActivity, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * The stored value is a cookie string with parts split by semicolons. The whole string goes to
     * applyCookies and extractCsrfToken, and then each part is scanned. Example: "ds_user_id=123;
     * sessionid=abc" yields "123" and, after the name is removed and " abc" is trimmed, "abc". A
     * part containing both names is read only as ds_user_id because of the else-if.
     */
    fun loadCookies() {
        val cookies = prefs?.getString("InstaCookies", "")?: return
        if (cookies.isEmpty())
            return

        val splitCookies = cookies.split(";")
        instaApi?.applyCookies(cookies)
        instaApi?.extractCsrfToken(null, cookies)
        for (cookie in splitCookies){
            if(cookie.contains("ds_user_id=")){
                instaApi?.setDsUserId(cookie.replace("ds_user_id=", "").trim())
            }
            else if(cookie.contains("sessionid=")){
                instaApi?.setSessionId(cookie.replace("sessionid=", "").trim())
            }
        }
    }

    fun showUnlockAd(){
        unlockAdDialog?.show()
    }

    fun setDownloadRequestView(view: View?){
        downloadRequestView = view
    }

    fun showRewardedAd(){
        rewardedAdDialog?.show()
    }


    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        // The first Snackbar goes on nav_host_fragment, and a second one is added on
        // downloadRequestView when that view is set. If building the first one throws, the catch
        // path shows the message only on downloadRequestView.
        try {
            Snackbar.make(
                findViewById(R.id.nav_host_fragment),
                "Download error: " + error.value,
                Snackbar.LENGTH_SHORT
            ).show()
            if (downloadRequestView != null)
                Snackbar.make(
                    downloadRequestView!!,
                    "Download error: " + error.value,
                    Snackbar.LENGTH_SHORT
                ).show()

        } catch (e: Exception) {

            if (downloadRequestView != null)
                Snackbar.make(
                    downloadRequestView!!,
                    "Download error: " + error.value,
                    Snackbar.LENGTH_SHORT
                ).show()
        }
        // Cleared so that a later error is not shown on a view from an older request.
        downloadRequestView = null
    }


    /**
     * A match is a download with this url, so callers pass the media source URL. Nothing is
     * called back when fetch is null.
     */
    fun checkExistsWithDownload(url: String?, exist: (Boolean, Download?) -> Unit) {
        // Only group 0, where downloadFile places media requests, is searched; thumbnails live in
        // group 1 and never match.
        fetch?.getDownloadsInGroup(0) { downloads ->
            val found = downloads.firstOrNull { it.url == url }
            exist(found != null, found)
        }
    }

    fun checkExists(url: String?, exist: (Boolean) -> Unit) {
        // Same lookup, but it reports only whether a match exists; no callback runs when fetch is
        // null.
        fetch?.getDownloadsInGroup(0) { downloads ->
            exist(downloads.any { it.url == url })
        }
    }


    /**
     * Each call creates one GUID and stores it under "guid" in the extras of every request it
     * makes, so they can be grouped later. The post and its thumbnailUrl must be non-null, along
     * with sourceUrl or every child's sourceUrl, or the !! operators throw.
     */
    fun downloadFile(post: FeedItem?, isOnlyInsta: Boolean = false, view: View? = null) {
        downloadRequestView = view
        val guid = UUID.randomUUID()
        if(isOnlyInsta)
            pendingDownloads.add(post)
        val downloads = mutableListOf<Request>()
        val downloadRows = mutableListOf<DownloadEntity>()

        // The file name comes from the URL path, which drops the query. A thumbnail whose path is
        // /v/abc.jpg with a query ends up at external storage + /DCIM/instasaver/thumb_abc.jpg.
        val thumbUrl = URL(post?.thumbnailUrl)
        val thumbPath =
            Environment.getExternalStorageDirectory().path + "/DCIM/instasaver/thumb_" + FilenameUtils.getName(
                thumbUrl.path
            )

        // The thumbnail request is HIGH priority in group 1, and its request.id is stored in
        // PostEntity.
        val request = Request(post?.thumbnailUrl!!, thumbPath)
        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL
        request.groupId = 1

        downloads.add(request)
        val userPost = PostEntity(
            post.userId,
            post.userName,
            post.fullName,
            post.userProfilePicture,
            post.id,
            post.thumbnailUrl,
            thumbPath,
            request.id,
            post.text ,
            post.__typename
        )


        // For a post typed GraphSidecar every child in feedNodeModel gets its own group-0 request
        // and DownloadEntity row. Any other type yields one request for post.sourceUrl. Media
        // requests are tagged with post.id.
        if (post.__typename == "GraphSidecar") {
            val childrenCount = post.feedNodeModel?.size!!
            for (i in 0 until childrenCount) {
                val sourceUrl = URL(post.feedNodeModel?.get(i)?.sourceUrl)
                val finalPath =
                    Environment.getExternalStorageDirectory().path + "/DCIM/instasaver/" +
                            FilenameUtils.getName(sourceUrl.path)

                val request = Request(post.feedNodeModel?.get(i)?.sourceUrl!!, finalPath)
                request.priority = Priority.NORMAL
                request.networkType = NetworkType.ALL
                // Metadata here comes from the child item, not from the parent post.
                request.extras = buildExtras(post.feedNodeModel?.get(i))
                request.groupId = 0
                request.tag = post.id

                downloads.add(request)

                downloadRows.add(
                    DownloadEntity(
                        0L,
                        post.feedNodeModel?.get(i)?.sourceUrl,
                        finalPath,
                        post.feedNodeModel?.get(i)?.__typename,
                        request.id
                    )
                )
            }
        } else {
            val sourceUrl = URL(post.sourceUrl)
            val finalPath =
                Environment.getExternalStorageDirectory().path + "/DCIM/instasaver/" + FilenameUtils.getName(
                    sourceUrl.path
                )

            val request = Request(post.sourceUrl!!, finalPath)
            request.priority = Priority.NORMAL
            request.networkType = NetworkType.ALL
            request.extras = buildExtras(post)
            request.groupId = 0
            request.tag = post.id

            downloads.add(request)
            downloadRows.add(
                DownloadEntity(
                    0L,
                    post.sourceUrl,
                    finalPath,
                    post.__typename,
                    request.id
                )
            )
        }



        for (i in 0 until downloads.size)
            // toMutableExtras keeps the keys set by buildExtras and adds the guid; the thumbnail
            // request has no other extras, so it carries only the guid.
            downloads[i].extras = downloads[i].extras.toMutableExtras().apply { putString("guid", guid.toString()) }
        fetch?.enqueue(downloads) {
            // The enqueue callback receives request–error pairs, and a media-scanner broadcast
            // goes out for each request's file URI.
            it.forEach { (request, error) ->
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        request.fileUri
                    )
                )
                Log.d("Downloads", request.file + " - " + error.value + " isVideo=")
            }

        }

        if (view != null)
            Snackbar.make(view, "Download started", Snackbar.LENGTH_LONG).show()
        else
            Snackbar.make(
                findViewById(R.id.nav_host_fragment),
                "Download started",
                Snackbar.LENGTH_LONG
            ).show()


        // Order matters: the value returned by insertPost becomes postId on every DownloadEntity
        // before they are inserted. If database is null, nothing is written.
        GlobalScope.launch {
            val insertId = database?.postDao()?.insertPost(userPost)

            downloadRows.forEach {
                it.postId = insertId
            }

            database?.postDao()?.insertDownloads(downloadRows)
        }
    }


    /**
     * Each non-null field of the post is copied under its key, and null fields are skipped, so a
     * null post gives empty extras. The key "thumbnailPath" holds thumbnailUrl.
     */
    fun buildExtras(post: FeedItem?): Extras {
        val extras = MutableExtras()
        post?.thumbnailUrl?.let { extras.putString("thumbnailPath", it) }
        post?.__typename?.let { extras.putString("storyType", it) }
        post?.userId?.let { extras.putString("userPk", it) }
        post?.userName?.let { extras.putString("username", it) }
        post?.fullName?.let { extras.putString("full_name", it) }
        post?.id?.let { extras.putString("pk", it) }
        return extras
    }


    fun shareImage(imagePath: Uri?, isOnlyInsta: Boolean, text: String?) {
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(imagePath?.path))
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        if (text != null)
            share.putExtra(Intent.EXTRA_TEXT, text) // omit this if you don't want caption

        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (isOnlyInsta)
            share.setPackage("com.instagram.android")

        startActivity(Intent.createChooser(share, "Share to"))
    }


    /**
     * For a post typed GraphSidecar the lookup uses the child at currentPos, so currentPos must be
     * a valid child index; for example, 2 looks up the third child. GraphVideo and GraphStoryVideo
     * are shared as video, a sidecar child by its isVideo flag, and every other type as an image.
     * With no match, the post is downloaded with isOnlyInsta true and queued for onCompleted.
     */
    fun sharePost(post: FeedItem?, isOnlyInsta: Boolean = false, currentPos: Int = 0, view: View? = null) {
        var downloadId = post?.sourceUrl
        if (post?.__typename == "GraphSidecar") {
            downloadId = post.feedNodeModel?.get(currentPos)?.sourceUrl
        }
        checkExistsWithDownload(downloadId) { exist, found ->
            if (exist) {
                if (post?.__typename == "GraphVideo" || post?.__typename == "GraphStoryVideo") {
                    shareVideo(found?.fileUri, isOnlyInsta, post.text)
                } else if (post?.__typename == "GraphSidecar") {
                    val isVideo = post.feedNodeModel?.get(currentPos)?.isVideo!!
                    if (isVideo) {
                        shareVideo(found?.fileUri, isOnlyInsta, post.text)
                    } else {
                        shareImage(found?.fileUri, isOnlyInsta, post.text)
                    }
                } else {
                    shareImage(found?.fileUri, isOnlyInsta, post?.text)
                }
            } else {
                downloadFile(post, true, view)
            }
        }
    }

}
