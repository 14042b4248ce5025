/*
 * Shows one feed post in a full-screen dialog: a single image, a video played with ExoPlayer, or a
 * sidecar whose items are paged through child SidecarPagerFragment pages. The post arrives through
 * newInstance and is read back from the arguments in onCreate, and its __typename decides in
 * onCreateView which of the three media views stays visible. Video playback is created by
 * initPlayer, released in onPause or onStop depending on the API level, and built again in
 * onResume. A download tap goes through checkExists, handleDownload and startDownload, then
 * through the permission result to the activity's downloadFile.
 */
package com.pritador.instasaver.fragments

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.pritador.instasaver.BaseActivity
import com.pritador.instasaverx.R
import app.model.feed.FeedItem
import app.ui.AppState as AppHolder
import app.ui.Logger.log
import kotlinx.android.synthetic.main.fragment_post_view.view.*

class PostViewFragment : DialogFragment() {
    // Request code for the storage permission request; onRequestPermissionsResult only downloads
    // when the result carries this code.
    private val permissionRequestCode = 100
    // Null until initPlayer runs and again after releasePlayer, which lets onResume tell that a
    // rebuild is needed.
    private var player: SimpleExoPlayer? = null
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    private var post: FeedItem? = null
    // Index of the sidecar page on screen; it is also passed to sharePost, so repost and share act
    // on the visible item.
    var pagerPosition = 0
    // Sidecar pages keyed by position, filled in getItem; entries are only added or replaced,
    // never removed here.
    val fragments = SparseArray<SidecarPagerFragment>()
    // Lets only the first page the adapter creates be marked visible, so that one page starts on
    // its own and later pages wait for onPageSelected.
    var pendingAutoPlay = true

    // Stops the player before hiding, so the video does not keep playing during the delayed
    // dismissal.
    override fun dismiss() {
        view?.viewpager?.visibility = View.GONE
        view?.playerView?.visibility = View.GONE
        view?.playerView?.player?.stop()
        view?.img_post?.visibility = View.VISIBLE
        // Dismiss after a short delay so the media views are hidden first, on the main thread
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                dismissAllowingStateLoss()
            }
        }, 50)
    }

    // From API 23 on, the write permission is asked for each time and the download continues in
    // onRequestPermissionsResult; older versions download at once.
    private fun startDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
        } else {
            (activity as BaseActivity).downloadFile(post, false, view)
        }
    }

    // Nulling the field after release keeps later calls from using a released player.
    private fun releasePlayer() {
        player?.release()
        player = null
    }

    companion object {
        /**
         * The post is set on the field for immediate use and in the arguments so it survives
         * recreation.
         */
        fun newInstance(post: FeedItem?): DialogFragment {
            val fragment = PostViewFragment()
            fragment.post = post
            fragment.arguments = bundleOf("post" to post)
            return fragment
        }
    }

    // Passes the post's source URL to checkExists; the Boolean the callback gets is negated, so
    // false leads to startDownload and true to the already-downloaded warning.
    class DownloadClickListener(private val fragment: PostViewFragment) :
        View.OnClickListener {
        override fun onClick(view: View) {
            (fragment.activity as BaseActivity).checkExists(
                fragment.post?.sourceUrl) {
                // Without ad removal, showUnlockAd is called first, and the download check still
                // follows in both branches.
                if (AppHolder.getInstance().isRemoveAds)
                    fragment.handleDownload(!it)
                else {
                    (fragment.activity as BaseActivity).showUnlockAd()
                    fragment.handleDownload(!it)
                }

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the arguments, so a fragment recreated by the fragment manager has it too.
        post = arguments?.getSerializable("post") as FeedItem?
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        isCancelable = true

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_post_view, container, false)

        // Only these five type names are handled; any other value leaves the inflated layout's
        // default visibility unchanged.
        when (post?.__typename) {
            "GraphStoryImage", "GraphImage" -> {
                Picasso.get().load(post?.sourceUrl).into(v.img_post)
                v.img_post.visibility = View.VISIBLE
                v.playerView.visibility = View.GONE
                v.viewpager.visibility = View.GONE

            }
            "GraphStoryVideo", "GraphVideo" -> {


                // The player is built only after the thumbnail has finished loading; the loaded
                // drawable itself is not shown.
                Glide.with(context!!).load(post?.thumbnailUrl)
                    .into(object : CustomTarget<Drawable?>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable?>?
                        ) {
                            initPlayer(v.playerView, post?.sourceUrl)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                v.img_post.visibility = View.GONE
                v.playerView.visibility = View.VISIBLE
                v.viewpager.visibility = View.GONE
            }
            "GraphSidecar" -> {
                // Scales the first item's height to the screen width, keeping its aspect ratio: a
                // 1080px-wide screen and a 1080×1350 item give a pager 1350px high.
                val postHeight =
                    (resources.displayMetrics.widthPixels * post?.feedNodeModel?.get(0)?.dimenHeight!!) /
                            post?.feedNodeModel?.get(0)?.dimenWidth!!
                v.txt_pager_count.text = "1/${post?.feedNodeModel?.size}"
                v.viewpager.layoutParams.height = postHeight
                v.viewpager.adapter =
                    object : FragmentStatePagerAdapter(childFragmentManager, PagerAdapter.POSITION_NONE) {
                        override fun getItem(position: Int): Fragment {
                            val item: FeedItem? = post?.feedNodeModel?.get(position)
                            val page = SidecarPagerFragment.newInstance(item)
                            fragments.put(position,page)
                            // After the flag is cleared, pages created later stay not visible
                            // until selected.
                            if (pendingAutoPlay) {
                                page.visibleToUser = true
                                pendingAutoPlay = false
                            }
                            return page
                        }

                        override fun getCount(): Int {
                            return post?.feedNodeModel!!.size
                        }
                    }

                v.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Pauses a video on the page being left, moves the counter, then asks the new
                    // page to load its media.
                    override fun onPageSelected(position: Int) {
                        
                        // pagerPosition still holds the previous page here. A video there is paused
                        // before pagerPosition moves to the new page.
                        if (post?.feedNodeModel?.get(pagerPosition)?.__typename == "GraphVideo") {
                            val page = fragments[pagerPosition]
                            page?.onPause()
                        }
                        pagerPosition = position
                        v.txt_pager_count.text = "${pagerPosition + 1}/${post?.feedNodeModel?.size}"
                        // A page the adapter has not created yet has no entry, so nothing is
                        // loaded for it here.
                        if(fragments.indexOfKey(position) >= 0)
                        fragments[position]?.loadMedia()
                    }

                })

                v.viewpager.visibility = View.VISIBLE
                v.img_post.visibility = View.GONE
                v.playerView.visibility = View.GONE
            }
        }

        v.img_tool_download.setOnClickListener(DownloadClickListener(this))
        v.nav_repost.setOnClickListener {
            (activity as BaseActivity).sharePost(post,true,pagerPosition,v)
        }
        v.nav_share.setOnClickListener {
            (activity as BaseActivity).sharePost(post,false,pagerPosition,v)
        }
        v.nav_menu.setOnClickListener { dismiss() }
        // The listener returns false, so the back key is not consumed and default dialog handling
        // still runs after dismiss.
        dialog?.setOnKeyListener(
            DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                }
                false
            })
        return v
    }


    override fun onPause() {
        super.onPause()
        // Up to API 23 the player is released on pause; on later versions onStop does it instead,
        // so exactly one of the two releases it.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // A player released on pause or stop is built again for the same video.
        if (player == null && view?.playerView?.player != null) {
            initPlayer(view!!.playerView, post?.sourceUrl)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A cancelled request can return an empty grant array, which is checked before reading the
        // first entry; any result that is not a grant for this code shows the denied warning.
        if (requestCode == permissionRequestCode && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            log("onRequestPermissionsResult")
            (activity as BaseActivity).downloadFile(post, false, view)
        } else {
            Toast.makeText(
                context,
                getString(R.string.permission_denied_warning), Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Forces the dialog window to fill the screen in both directions each time the fragment
        // starts.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    // Called from DownloadClickListener once the existence check has answered.
    fun handleDownload(downloadFromServer: Boolean) {
        if (downloadFromServer)
            startDownload()
        else
            Toast.makeText(
                context,
                getString(R.string.file_already_downloaded_warning),
                Toast.LENGTH_SHORT
            ).show()
    }

    // Replaces the player field each time it runs; onResume only calls it after releasePlayer has
    // set the field to null.
    private fun initPlayer(playView: PlayerView, url: String?) {
        player = SimpleExoPlayer.Builder(context!!).build()
        val userAgent = Util.getUserAgent(context!!, "mediaPlayerSample")

        mediaDataSourceFactory = DefaultDataSourceFactory(context!!, userAgent)
        val videoResource: MediaSource =
            ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        // Both flags false keep the current position and state rather than resetting them, and
        // playWhenReady below starts playback as soon as media is buffered.
        player?.prepare(
            videoResource,
            false,
            false
        )

        player?.playWhenReady = true
        // A transparent shutter lets whatever lies behind show through until the first video frame
        // is drawn.
        playView.setShutterBackgroundColor(Color.TRANSPARENT)
        playView.player = player
        playView.requestFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
