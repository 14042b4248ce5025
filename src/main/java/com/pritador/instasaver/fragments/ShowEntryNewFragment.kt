/*
 * Shows one saved post full screen as a dialog, as a video in an ExoPlayer view, a pager of
 * SidecarPagerDownloadFragment pages for "GraphSidecar" posts, or a single image for any other
 * type. The view is built once in onCreateView and cached, and its buttons delete, repost, share
 * or open a profile for the item on screen. pagerPosition is shared state: the pager listener
 * updates it, and the repost and share handlers read it to pick a download. The player is made in
 * preparePlayer, released in onPause or onStop depending on SDK level, and rebuilt in onResume.
 * Deleting runs off the main thread through Fetch and the database, then returns to the main
 * thread to close the dialog.
 */
package com.pritador.instasaver.fragments

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.PostWithDownloadsEntity
import app.ui.loadFromUrl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import jp.shts.android.storiesprogressview.StoriesProgressView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File

class ShowEntryNewFragment: DialogFragment() {

    /**
     * Set in onViewCreated; when non-null, onCreateView hands it back instead of inflating again,
     * so the player and pager adapter are not built a second time.
     */
    private var viewCache : View? = null
    /**
     * Null whenever no player exists; preparePlayer sets it and releasePlayer clears it, and
     * onResume uses that null to decide whether to rebuild.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    /**
     * Created in onCreate and read only by DeleteClickListener to remove the entry's files.
     */
    private var downloader: Fetch? = null
    private var storyEntry: PostWithDownloadsEntity? = null
    /**
     * onStop calls its onResume, and the delete listener casts its activity to BaseActivity to
     * reach the database.
     */
    private var hostFragment : Fragment? = null
    /**
     * Invoked on the main thread after a delete finishes, just before dismiss.
     */
    private var dismissCallback : (() -> Unit)? = null

    /**
     * Index of the selected sidecar page, starting at 0 to match the initial "1/n" label; the
     * share and repost buttons use it to pick which download to send.
     */
    var pagerPosition = 0

    /**
     * Filled by getItem, keyed by page position; onPageSelected reads it to pause the page being
     * left and load the one selected.
     */
    val pagerFragments = SparseArray<SidecarPagerDownloadFragment>()
    /**
     * Only the first page fragment getItem builds is marked visibleToUser, after which this flag
     * stays false for every later page.
     */
    var autoPlayPending = true

    /**
     * Does nothing when no player exists; it leaves the PlayerView's own player reference set,
     * which onResume relies on.
     */
    fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated by the fragment manager (rotation, process restore) gets its entry
        // back from the arguments, and the fragment it was shown from is its parent.
        storyEntry = arguments?.getSerializable("entry") as PostWithDownloadsEntity?
        hostFragment = hostFragment ?: parentFragment

        // Must run in onCreate, before the dialog is created, for the full-screen theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

        // Needs a context, so it cannot run before the fragment is attached.
        downloader = createDownloader()
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {

        // A second call, such as after the view is rebuilt, returns the same view with its player
        // and listeners intact.
        if (viewCache != null) {
            return viewCache
        }
        val v = inflater.inflate(R.layout.fragment_show_entry,container,false)

        // Example: "GraphStoryVideo" takes the player branch, "GraphSidecar" the pager branch, and
        // any other value, null included, falls to the image branch.
        when (storyEntry?.post?.type){
            "GraphVideo", "GraphStoryVideo" -> {
                val playerView = v.findViewById<PlayerView>(R.id.playerView)
                // Video and single-image posts always show their first download.
                val url = storyEntry?.downloads?.get(0)?.sourcePath
                preparePlayer(playerView, url)

                playerView.visibility = View.VISIBLE
            }
            "GraphSidecar" -> {
                val imgPagerCount =  v.findViewById<TextView>(R.id.txt_pager_count)
                // With three downloads the label starts as "1/3".
                imgPagerCount.text = "1/${storyEntry?.downloads?.size}"
                val viewPager = v.findViewById<ViewPager>(R.id.viewpager)

                viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, -2) {
                    override fun getItem(position: Int): Fragment {
                        val fragment = SidecarPagerDownloadFragment.newInstance(storyEntry?.downloads?.get(position))
                        pagerFragments.put(position, fragment)
                        if (autoPlayPending) {
                            fragment.visibleToUser =  true
                            autoPlayPending = false
                        }
                        return fragment
                    }

                    // Returns 0 when there is no entry or download list, so the pager then shows
                    // no pages.
                    override fun getCount(): Int {
                        return storyEntry?.downloads?.size ?: 0
                    }
                }

                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Example: swiping from page 0 to 1 of three pauses page 0 if it is a video,
                    // sets pagerPosition to 1, shows "2/3" and loads page 1.
                    override fun onPageSelected(position: Int) {
                        // Reads pagerPosition before it is updated, so the check and pause apply
                        // to the page being left; only the exact type "GraphVideo" is paused.
                        if (storyEntry?.downloads?.get(pagerPosition)?.type == "GraphVideo") {
                            pagerFragments[pagerPosition]?.onPause()
                        }
                        pagerPosition = position
                        v.findViewById<TextView>(R.id.txt_pager_count).text = "${pagerPosition+1}/${storyEntry?.downloads?.size}"
                        // The key exists only once getItem has built that page; otherwise loading
                        // is left to the page itself.
                        if(pagerFragments.indexOfKey(position) >= 0){
                            pagerFragments[position]?.loadMedia()
                        }
                    }
                })
                v.findViewById<ViewPager>(R.id.viewpager).visibility = View.VISIBLE
            }
            else -> {
                val imageView = v.findViewById<ImageView>(R.id.imgview)
                val url = storyEntry?.downloads?.get(0)?.sourcePath
                imageView.loadFromUrl(url)
                imageView.visibility = View.VISIBLE
            }



        }

        // A single progress segment is shown for the whole entry.
        v.findViewById<StoriesProgressView>(R.id.stories).setStoriesCount(1)
        v.findViewById<StoriesProgressView>(R.id.stories).startStories()

        v.findViewById<ImageView>(R.id.btn_delete).setOnClickListener(DeleteClickListener(this))
        // Repost passes true, so the share intent is limited to the fixed package; a sidecar item
        // is sent as video only when its type equals "GraphVideo".
        v.findViewById<ImageView>(R.id.btn_repost).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(storyEntry?.post?.type){
                    "GraphVideo","GraphStoryVideo" -> {
                        shareVideo(storyEntry?.downloads?.get(0)?.sourcePath?.toUri(),true, storyEntry?.post?.text)
                    }
                    "GraphSidecar" -> {
                        if(storyEntry?.downloads?.get(pagerPosition)?.type == "GraphVideo") {
                            shareVideo(storyEntry?.downloads?.get(pagerPosition)?.sourcePath?.toUri(),true, storyEntry?.post?.text)
                        } else {
                            shareImage(storyEntry?.downloads?.get(pagerPosition)?.sourcePath?.toUri(),true, storyEntry?.post?.text)
                        }
                    }
                    else -> {
                        shareImage(storyEntry?.downloads?.get(0)?.sourcePath?.toUri(),true,storyEntry?.post?.text)
                    }
                }
            }
        })
        // Share passes false, so the chooser lists any matching app; a sidecar item is sent as
        // video when its type contains "Video".
        v.findViewById<ImageView>(R.id.btn_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(storyEntry?.post?.type){
                    "GraphVideo","GraphStoryVideo" -> {
                        shareVideo(storyEntry?.downloads?.get(0)?.sourcePath?.toUri(),false,storyEntry?.post?.text)
                    }
                    "GraphSidecar" -> {

                        if(storyEntry?.downloads?.get(pagerPosition)?.type!!.contains("Video")){
                            shareVideo(storyEntry?.downloads?.get(pagerPosition)?.sourcePath?.toUri(),false,storyEntry?.post?.text)
                        } else {
                            shareImage(storyEntry?.downloads?.get(pagerPosition)?.sourcePath?.toUri(),false,storyEntry?.post?.text)
                        }
                    }
                    else -> {
                        shareImage(storyEntry?.downloads?.get(0)?.sourcePath?.toUri(),false,storyEntry?.post?.text)
                    }
                }
            }
        })
        v.findViewById<ImageView>(R.id.btn_open_insta).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Null passes this check; only an empty username leaves the button without effect.
                if(storyEntry?.post?.username !=""){
                    openInstagramProfile(storyEntry?.post?.username)
                }
            }
        })

        // Back calls this class's dismiss so playback stops first; returning false lets the key
        // still reach the dialog's default handling.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                }
                return false
            }
        })

        return v
    }

    override fun onPause() {
        super.onPause()
        // Paired with onStop: up to this SDK level the player is released on pause, above it on
        // stop, so each level releases it once.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }

    }

    override fun onResume() {
        super.onResume()
        // A player released on pause or stop is built again for the same video.
        val playerView = view?.findViewById<PlayerView>(R.id.playerView)
        // After releasePlayer the field is null while the view still holds the old player, so this
        // is true only for a video entry that was released; image and pager entries never set a
        // player on this view.
        if (player == null && playerView?.player != null) {
            preparePlayer(playerView, storyEntry?.downloads?.get(0)?.sourcePath)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs once the dialog window exists, stretching it to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStop() {
        super.onStop()
        // The host's onResume is called directly so it can refresh after this dialog hides it.
        hostFragment?.onResume()
        if(Util.SDK_INT > Build.VERSION_CODES.M){
            releasePlayer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Caches the view for the onCreateView check above.
        viewCache = view
    }



    override fun dismiss() {
        // Swaps the player and pager for the image view and stops playback, then closes the dialog
        // after a 50 ms delay, on the main thread; state saved meanwhile does not stop the close.
        view?.findViewById<ViewPager>(R.id.viewpager)?.visibility = View.GONE
        view?.findViewById<PlayerView>(R.id.playerView)?.visibility = View.GONE
        view?.findViewById<PlayerView>(R.id.playerView)?.player?.stop()
        view?.findViewById<ImageView>(R.id.imgview)?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                dismissAllowingStateLoss()
            }
        }, 50L)
    }

    private class DeleteClickListener(private val fragment: ShowEntryNewFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Removes the entry's downloads and stored records, then closes the dialog on the main thread
            GlobalScope.launch {
                // Example: with two downloads, fetch requests 0 and 1 are deleted, then the
                // thumbnail request, then the download rows and finally the post row.
                val downloadCount = fragment.storyEntry?.downloads?.size!!
                for(downloadIndex in 0 until downloadCount){
                    val fetchId = fragment.storyEntry?.downloads?.get(downloadIndex)?.fetchRequestId
                    fragment.downloader?.delete(fetchId!!)
                }

                val fetchId = fragment.storyEntry?.post?.thumbnailFetchId
                fragment.downloader?.delete(fetchId!!)

                (fragment.hostFragment?.activity as BaseActivity).database?.postDao()?.deleteDownloads(fragment.storyEntry?.downloads!!)
                ((fragment.hostFragment?.activity as BaseActivity).database?.postDao()?.deletePost(fragment.storyEntry?.post!!))

                // The callback and dismiss touch views, so they run on the main thread after the
                // deletions return.
                withContext(Dispatchers.Main) {
                    fragment.dismissCallback?.invoke()
                    fragment.dismiss()
                }
            }

        }

    }

    /**
     * Each call asks Fetch for an instance built from this configuration, with three parallel
     * downloads, the given namespace and an OkHttp-based downloader.
     */
    fun createDownloader() : Fetch {
        val client = OkHttpClient.Builder().build()
        val builder = FetchConfiguration.Builder(this.context!!)
        builder.setDownloadConcurrentLimit(3)
        builder.setNamespace("InstaStorySaver")
        builder.setHttpDownloader(OkHttpDownloader(client))
        val config = builder.build()
        return Fetch.Impl.getInstance(config)
    }

    /**
     * Only the path of the URI is used; FileProvider turns that file into a content URI under the
     * package name plus ".provider", so the file must lie in a path that provider exposes.
     */
    fun shareVideo(uri : Uri?, instagramOnly: Boolean, text : String?){
        val contentUri = FileProvider.getUriForFile(
            context!!,
            context?.packageName + ".provider",
            File(uri?.path)
        )
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "video/*"
        if (text != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // Lets the receiving app read the content URI without holding storage permission.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With setPackage the chooser can only offer that one package.
        if(instagramOnly){
            sharingIntent.setPackage("com.instagram.android")
        }
        startActivity(Intent.createChooser(sharingIntent, "Share to"))
    }

    /**
     * First tries a profile URI with the "_u/" path segment aimed at the fixed package; if no
     * activity can handle it, ActivityNotFoundException falls back to a plain view intent without
     * that segment, which any browser can open.
     */
    fun openInstagramProfile(username : String?){
        val uri: Uri = Uri.parse("http://instagram.com/_u/" + username)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.instagram.android")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/$username")
                )
            )
        }
    }

    fun shareImage(uri : Uri?, instagramOnly: Boolean, text: String?){
        val contentUri = FileProvider.getUriForFile(
            context!!,
            context?.packageName + ".provider",
            File(uri?.path)
        )
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/*"
        if (text != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if(instagramOnly) {
            sharingIntent.setPackage("com.instagram.android")
        }
        startActivity(Intent.createChooser(sharingIntent, "Share to"))
    }

    fun preparePlayer(view: PlayerView, url: String?) {
        // Each call creates a new player and replaces the reference, so it should run once per
        // view, and again only after the player was released; the cached view makes that hold.
        player = SimpleExoPlayer.Builder(context!!).build()
        // A new data source factory is built on each call, tied to the current context.
        mediaDataSourceFactory =
            DefaultDataSourceFactory(context!!, Util.getUserAgent(context!!, "mediaPlayerSample"))
        val mediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        // Both false flags keep any existing position and state rather than resetting them;
        // playWhenReady then starts playback once enough media is buffered.
        player!!.prepare(mediaSource, false, false)
        player!!.playWhenReady = true
        // A transparent shutter lets the dialog background show before the first frame appears.
        view.setShutterBackgroundColor(Color.TRANSPARENT)
        view.player = player
        view.requestFocus()

    }

    companion object {
        /**
         * The entry is kept in the arguments too, so a recreated fragment has it; the host and
         * callback are stored in fields only, so they exist only on the instance created here.
         */
        fun newInstance(entry: PostWithDownloadsEntity?, hostFragment: Fragment?, dismissCallback: (() -> Unit)?) : DialogFragment {
            val dialogFragment = ShowEntryNewFragment()
            dialogFragment.hostFragment = hostFragment
            dialogFragment.storyEntry = entry
            dialogFragment.arguments = bundleOf("entry" to entry)
            dialogFragment.dismissCallback = dismissCallback
            return dialogFragment
        }
    }
}
