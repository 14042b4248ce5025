/*
 * Shows the saved posts from the app database in a RecyclerView and lets the user open, delete,
 * repost or share each one. Every database read runs in a GlobalScope coroutine that first needs
 * the fragment's BaseActivity, then switches to the main thread to touch views. getAllPosts is the
 * one path that refills the list: it is called on creation, on swipe-refresh, after a delete,
 * after a fetch download completes and from the callback of an opened entry. A fetch listener is
 * added on resume and removed on pause and destroy, and a banner ad is built on each resume and
 * released on pause.
 */
package com.pritador.instasaver.fragments

import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.FetchListener
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R

import app.shared.core.ads.AdFactoryImpl
import app.ads.api.BannerAd
import app.data.PostEntity
import app.ui.AppState as AppHolder
import app.ui.adapter.DownloadListAdapter
import app.model.action.PostAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

class DownloadedFilesFragment : BaseFragment() {
    companion object {
        /**
         * Factory with no arguments; the fragment keeps no construction state, so every instance
         * starts with a null adapter and banner.
         */
        fun create(): DownloadedFilesFragment {
            return DownloadedFilesFragment()
        }
    }


    /**
     * Set once in onCreateView; delete uses it to drop the tapped row, while getAllPosts reaches
     * the same adapter through the RecyclerView instead.
     */
    private var adapter: DownloadListAdapter? = null
    /**
     * Replaced with a new banner on every resume unless ads are removed, and released on pause, so
     * at most one banner is live while the screen is resumed.
     */
    private var bannerAd: BannerAd? = null


    /**
     * Only completion matters for the screen; progress is just logged.
     */
    private val downloadListener: FetchListener = object : AbstractFetchListener() {
        override fun onProgress(download: Download, etaMillis: Long, bytesPerSecond: Long) {
            super.onProgress(download, etaMillis, bytesPerSecond)

            Log.d(
                "TestActivity",
                "Progress: ${download.progress}"
            )

        }

        override fun onCompleted(download: Download) {
            super.onCompleted(download)
            Log.d(
                "TestActivity",
                "Completed "
            )
            // The listener callback may arrive off the main thread, so the reload is posted to the
            // UI thread; view is the fragment's root and may already be null.
            activity?.runOnUiThread {
                getAllPosts(view)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        inflater.inflate(R.layout.fragment_downloaded_files, container, false).apply {

            findViewById<ImageView>(R.id.nav_menu).setOnClickListener {
                activity?.onBackPressed()
            }
            // The first lambda handles a row tap and the second a row action; both drop the tap
            // when AppHolder.isRapidRepeat() returns true.
            adapter = DownloadListAdapter(ArrayList(), {
                if (AppHolder.isRapidRepeat()) return@DownloadListAdapter
                openEntry(it?.uid)
            }, { item: PostEntity?, action: PostAction ->
                if (AppHolder.isRapidRepeat()) return@DownloadListAdapter
                when (action) {
                    PostAction.DELETE -> {
                        GlobalScope.launch {
                            // Skipped once the fragment has no activity: the user has left the screen.
                            val database = ((activity as? BaseActivity ?: return@launch).database)
                            // The post and its downloads are loaded together, so the id lists
                            // below come from one snapshot read before anything is removed.
                            val postRelation = database?.postDao()?.getPostWithDownloads(item!!.uid)


                            // The ids are read from postRelation, which is loaded before the rows
                            // are deleted, so every download and the thumbnail are passed to
                            // fetch before the post disappears from the database.
                            postRelation!!.downloads.forEach { download ->
                                fetch?.delete(download.fetchRequestId!!)
                            }


                            // The thumbnail is a separate fetch request from the media downloads
                            // and has to be deleted on its own.
                            fetch?.delete(postRelation.post.thumbnailFetchId!!)



                            // Download rows are deleted before their post row, and both only after
                            // fetch has been told to delete the files.
                            database?.postDao()?.deleteDownloads(postRelation.downloads)
                            database?.postDao()?.deletePost(postRelation.post)
                            withContext(Dispatchers.Main) {
                                // The row is removed at once, then the list is reloaded from the
                                // database so the empty view shows if it was the last post.
                                adapter?.removeItem(item)
                                getAllPosts(this@apply)
                            }
                        }
                    }
                    PostAction.REPOST -> {
                        GlobalScope.launch {
                            val database = ((activity as? BaseActivity ?: return@launch).database)
                            val postDao = database?.postDao()
                            val post = postDao?.getPostWithDownloads(item!!.uid)
                            withContext(Dispatchers.Main) {
                                // Same detachment check as in the share path, needed before
                                // startActivity runs in the share helpers.
                                activity as? BaseActivity ?: return@withContext
                                val type = post?.post?.type

                                // The post type picks the MIME path: video types share the first
                                // download as video, a sidecar looks at its first download's own
                                // type, and any other type shares the first download as an image.
                                when (type) {
                                    "GraphVideo", "GraphStoryVideo" -> {
                                        shareVideo(post!!.downloads[0].sourcePath?.toUri(), true, post.post.text)
                                    }
                                    "GraphSidecar" -> {
                                        val firstDownload = post!!.downloads[0]
                                        // Only an exact "GraphVideo" counts as video here; for
                                        // example a first download typed "GraphStoryVideo" goes to
                                        // shareImage on this repost path.
                                        if (firstDownload.type == "GraphVideo") {
                                            shareVideo(firstDownload.sourcePath?.toUri(), true, post.post.text)
                                        } else {
                                            shareImage(firstDownload.sourcePath?.toUri(), true, post.post.text)
                                        }
                                    }
                                    else -> {
                                        shareImage(post?.downloads?.get(0)?.sourcePath?.toUri(), true, post?.post?.text)
                                    }
                                }

                            }
                        }

                    }
                    PostAction.SHARE -> {
                        GlobalScope.launch {
                            val database = ((activity as? BaseActivity ?: return@launch).database)
                            val postDao = database?.postDao()
                            val post = postDao?.getPostWithDownloads(item!!.uid)
                            withContext(Dispatchers.Main) {
                                // Skipped once the fragment is no longer attached to a BaseActivity
                                activity as? BaseActivity ?: return@withContext
                                val type = post?.post?.type

                                when (type) {
                                    "GraphVideo", "GraphStoryVideo" -> {
                                        shareVideo(post!!.downloads[0].sourcePath?.toUri(), false, post.post.text)
                                    }
                                    "GraphSidecar" -> {
                                        val firstDownload = post!!.downloads[0]
                                        // Here any type containing "Video" counts, so "GraphVideo"
                                        // and "GraphStoryVideo" both go to shareVideo on this
                                        // share path.
                                        if (firstDownload.type?.contains("Video")!!) {
                                            shareVideo(firstDownload.sourcePath?.toUri(), false, post.post.text)
                                        } else {
                                            shareImage(firstDownload.sourcePath?.toUri(), false, post.post.text)
                                        }
                                    }
                                    else -> {
                                        shareImage(post?.downloads?.get(0)?.sourcePath?.toUri(), false, post?.post?.text)
                                    }
                                }

                            }
                        }
                    }
                }
            })

            // The RecyclerView is looked up twice because the layout manager and adapter are set
            // in separate statements; the adapter starts empty.
            val mLayoutManager = LinearLayoutManager(this@DownloadedFilesFragment.context)

            findViewById<RecyclerView>(R.id.userListRecyclerView)?.layoutManager =
                mLayoutManager
            findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter = adapter



            // Fills the empty adapter from the database right after it is attached.
            getAllPosts(this)


            findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
                // The refresh spinner started by the swipe is turned off at the end of
                // getAllPosts.
                getAllPosts(this, true)
            }


            // apply is inline, so this return leaves onCreateView with the inflated view.
            return this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        fetch?.removeListener(downloadListener)
    }

    override fun onPause() {
        super.onPause()
        // The listener is removed here and in onDestroy, and added in onResume, so the pairing
        // follows the resume/pause cycle.
        fetch?.removeListener(downloadListener)
        // Pairs with the banner built in onResume, so each pause frees the banner of the last
        // resume.
        bannerAd?.release()
    }

    override fun onResume() {
        super.onResume()
        fetch?.addListener(downloadListener)
        // When ads are removed no banner is built, and bannerAd keeps whatever the last resume
        // left in it.
        if (AppHolder.getInstance().isRemoveAds) return
        activity?.let { context ->
            bannerAd = AdFactoryImpl().createBannerAd()
            bannerAd!!.attach(
                context,
                context.findViewById<FrameLayout>(R.id.ad_container)
            )
        }
    }

    fun openEntry(uid: Int?) {
        GlobalScope.launch {

            val database = ((activity as? BaseActivity ?: return@launch).database)
            val postDao = database?.postDao()
            // The post and its downloads are read off the main thread, then handed to the entry
            // fragment on the main thread.
            val post = postDao?.getPostWithDownloads(uid!!)
            withContext(Dispatchers.Main) {
                activity as? BaseActivity ?: return@withContext

                // The callback given to the entry fragment reloads the list, so changes made there
                // show up here.
                ShowEntryNewFragment.newInstance(post, this@DownloadedFilesFragment) {
                    getAllPosts(view)
                }
                    .show(childFragmentManager, "showItem")
            }
        }
    }


    /**
     * Empty or null results both take the else branch: the list is cleared and hidden and
     * lyt_empty is shown. For example, deleting the only post returns an empty list and shows the
     * empty layout.
     */
    fun getAllPosts(view: View?, refresh: Boolean = false) {
        GlobalScope.launch {

            // Once the fragment has no activity there is nothing to reload.
            val database = ((activity as? BaseActivity ?: return@launch).database)
            val postDao = database?.postDao()
            val posts = postDao?.getAllPosts()
            withContext(Dispatchers.Main) {
                if (!posts.isNullOrEmpty()) {
                    view?.findViewById<RecyclerView>(R.id.userListRecyclerView)?.visibility =
                        View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.lyt_empty)?.visibility =
                        View.GONE
                    (view?.findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter as DownloadListAdapter).items?.clear()
                    (view.findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter as DownloadListAdapter).items?.addAll(posts)
                    view.findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter?.notifyDataSetChanged()
                } else {
                    view?.findViewById<RelativeLayout>(R.id.lyt_empty)?.visibility =
                        View.VISIBLE
                    (view?.findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter as DownloadListAdapter).items?.clear()

                    view.findViewById<RecyclerView>(R.id.userListRecyclerView)?.adapter?.notifyDataSetChanged()
                    view.findViewById<RecyclerView>(R.id.userListRecyclerView)?.visibility =
                        View.GONE
                }
                // Runs on both branches, so a swipe-refresh spinner always stops once the query
                // returns.
                view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
            }
        }
    }

    fun shareVideo(uri: Uri?, isInstagram: Boolean, title: String?) {
        var videoURI: Uri? = null
        context?.let {
            // The stored path is taken from the Uri and mapped to a content URI under the
            // authority packageName + ".provider"; with no context, no URI is built.
            videoURI = FileProvider.getUriForFile(
                it, context?.packageName.toString() + ".provider",
                File(uri?.path)
            )
        }

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "video/*"
        if (title != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, title)
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoURI)
        // Lets the receiving app read the content URI the intent carries.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // When isInstagram is set the intent is limited to that one package, so the chooser only
        // lists it.
        if (isInstagram) {
            sharingIntent.setPackage("com.instagram.android");
        }
        startActivity(Intent.createChooser(sharingIntent, "Share to"))

    }

    fun shareImage(uri: Uri?, isInstagram: Boolean, title: String?) {
var imageURI: Uri? = null
        context?.let {
            // Same content URI mapping as in shareVideo; only the MIME type below differs.
            imageURI = FileProvider.getUriForFile(
                it, context?.packageName.toString() + ".provider",
                File(uri?.path)
            )
        }

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        if (title != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, title)
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageURI)
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (isInstagram) {
            sharingIntent.setPackage("com.instagram.android");
        }

        // The caption, when present, goes in EXTRA_TEXT next to the image stream.
        startActivity(Intent.createChooser(sharingIntent, "Share to"))

    }

}
