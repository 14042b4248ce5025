/*
 * Displays one entry of a feed post that holds several items, as an image in a PhotoView or a
 * video in an ExoPlayer PlayerView, depending on __typename. The FeedItem reaches the fragment
 * through newInstance, which stores it in both the field and the arguments, and onCreate restores
 * it from the arguments. onCreateView only picks which view is visible. Playback begins in
 * onResume when visibleToUser is true, or when loadMedia is called. The player is released in
 * onPause, onStop and onDestroy, so each playback start creates a new one.
 */
package com.pritador.instasaver.fragments

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pritador.instasaverx.R
import app.model.feed.FeedItem
import app.ui.loadFromUrl

class SidecarPagerFragment : BaseFragment() {
    var item: FeedItem? = null

    private var player: SimpleExoPlayer? = null
    /**
     * This flag is read only in onResume, to decide whether a video starts playing. This class
     * never sets it.
     */
    var visibleToUser: Boolean = false
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    /**
     * Gives a caller a way to start playback on the current view, such as when the page turns
     * visible while the fragment is already resumed.
     */
    fun loadMedia() {
        val playerView = view?.findViewById(R.id.playerView) as PlayerView?
        val url = item?.sourceUrl
        preparePlayer(playerView, url)
    }

    /**
     * Nulling the field makes repeated calls from the lifecycle methods do nothing after the
     * first.
     */
    fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the arguments, so a fragment recreated by the fragment manager has it too.
        item = arguments?.getSerializable("item") as FeedItem?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // If rootView is already set, it is returned unchanged, and no new layout is inflated or
        // configured.
        if (rootView != null)
            return rootView
        var view = inflater.inflate(R.layout.fragment_sidecar_pager, container, false)

        // For "GraphVideo" the player is shown and the image hidden. For "GraphImage", sourceUrl
        // is loaded into the image and the player hidden. Any other value, or null, keeps the
        // layout's own visibility.
        when (item?.__typename) {
            "GraphVideo" -> {
                // The player view is only made visible here; a player is attached to it later by
                // preparePlayer.
                view?.findViewById<PhotoView>(R.id.img_post)?.visibility = View.GONE
                view?.findViewById<PlayerView>(R.id.playerView)?.visibility = View.VISIBLE
            }
            "GraphImage" -> {
                view?.findViewById<PhotoView>(R.id.img_post)
                    ?.loadFromUrl(item?.sourceUrl)
                view?.findViewById<PhotoView>(R.id.img_post)?.visibility = View.VISIBLE
                view?.findViewById<PlayerView>(R.id.playerView)?.visibility = View.GONE

            }

        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        // For example, after a pause, a resume with visibleToUser true on a "GraphVideo" item
        // creates a new player, while visibleToUser false leaves the video idle.
        if (visibleToUser) {
            when (item?.__typename) {
                "GraphVideo" -> {
                    val playerView = view?.findViewById(R.id.playerView) as PlayerView?
                    val url = item?.sourceUrl
                    preparePlayer(playerView, url)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    companion object {
        fun newInstance(item: FeedItem?): SidecarPagerFragment {
            var instance = SidecarPagerFragment()
            instance.item = item
            // The arguments keep the item for a fragment recreated by the fragment manager, while
            // the field makes it available right away.
            instance.arguments = bundleOf("item" to item)
            return instance
        }
    }

    fun preparePlayer(view: PlayerView?, url: String?) {
        // A new player and data source factory are built on every call.
        player = SimpleExoPlayer.Builder(requireContext()).build()
        val userAgent: String =
            Util.getUserAgent(requireContext(), "mediaPlayerSample")
        mediaDataSourceFactory = DefaultDataSourceFactory(
            requireContext(), userAgent
        )
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
            mediaDataSourceFactory
        )
            .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        // The false flags tell ExoPlayer's prepare not to reset position or state, so the new
        // player starts from its default position.
        player?.prepare(mediaSource, false, false)
        player?.setPlayWhenReady(true)
        // With a transparent shutter, the background stays visible until the first frame appears.
        view?.setShutterBackgroundColor(Color.TRANSPARENT);
        view?.setPlayer(player)
        view?.requestFocus()
    }
}
