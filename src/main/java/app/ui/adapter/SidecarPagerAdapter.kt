/*
 * Pages through the items of one post, showing images in a zoomable PhotoView and videos in an
 * ExoPlayer PlayerView. instantiateItem inflates a page, builds a paused player for a video item,
 * and records the page in views keyed by position. destroyItem releases that player and drops the
 * entry. updateCurrentPosition uses views to pause the page being left, so the host calls it on
 * page changes with the new position. currentPosition starts at 0, matching the first page.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pritador.instasaverx.R
import app.ui.loadFromUrl
import app.model.feed.FeedItem

class SidecarPagerAdapter(private val context: Context, val items: ArrayList<FeedItem>?) :
    PagerAdapter() {

    private var currentPosition = 0
    /**
     * This is set on each instantiateItem, and updateCurrentPosition pauses only once it is
     * non-null, that is, after at least one page has been built.
     */
    private var container: ViewGroup? = null
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * This maps a pager position to its live page view, holding only pages that are between
     * instantiateItem and destroyItem.
     */
    private val views = SparseArray<View>()

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        try {
            val view: View = `object` as View
            // Image pages also contain a PlayerView but have no player attached, so this is null
            // and nothing is released.
            val exoPlayer = view.findViewById<PlayerView>(R.id.playerView).player
            exoPlayer?.release()

            // Dropping the entry keeps updateCurrentPosition from reaching a page whose player has
            // already been released.
            views.remove(position)
            container.removeView(view)
        } catch (e: Exception) {
        }
    }


    override fun getCount(): Int {
        return items?.size ?: 0
    }

    fun preparePlayer(playerView: PlayerView?, url: String?) {

        // Each video page gets its own player, which lives until destroyItem releases it.
        val player = SimpleExoPlayer.Builder(
            context
        ).build()

        // progressive media source for the video url
        val mediaSource = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context
                ,
                Util.getUserAgent(context, "mediaPlayerSample")
            )
        ).createMediaSource(MediaItem.fromUri(Uri.parse(url)))

        // With playWhenReady false, the prepared video stays paused until the user starts it.
        player.prepare(mediaSource, false, false)
        player.playWhenReady = false

        // attach the player to the player view
        playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView?.player = player
        playerView?.requestFocus()
        // The attached listener's playing callback has an empty body, so it does not change
        // playback.
        playerView?.player?.addListener(PlayerListener())
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {

        this.container = container
        val view = inflater.inflate(
            (R.layout.item_sidecar_pager),
            container,
            false
        )
        val image = view.findViewById<PhotoView>(R.id.img_post)
        // isVideo must be set for every item. A null list, item or flag throws here.
        val isVideo = items?.get(position)?.isVideo!!
        if (isVideo) {
            //play video
            val playerView = view.findViewById<PlayerView>(R.id.playerView)
            val sourceUrl = items?.get(position)?.sourceUrl
            preparePlayer(playerView, sourceUrl)


            image.visibility = View.GONE
            view.findViewById<PlayerView>(R.id.playerView)
                ?.visibility = View.VISIBLE
        } else {
            image.visibility = View.VISIBLE
            view.findViewById<PlayerView>(R.id.playerView)
                ?.visibility = View.GONE

            // Display image
            val sourceUrl = items?.get(position)?.sourceUrl
            image.loadFromUrl(sourceUrl)

        }

        // Registering the page lets updateCurrentPosition find its player later by position.
        views.put(position, view)
        container.addView(view)

        return view
    }

    fun updateCurrentPosition(position: Int) {
        try {
            // get the player of the item at the last position
            container?.let {
                // The previous page is looked up by its pager position; a page already destroyed is
                // skipped.
                if (views.indexOfKey(currentPosition) >= 0) {
                    //get the inflated view
                    val pageView: View? = views.get(currentPosition)
                    //get the player view from the page
                    val playerView = pageView?.findViewById<PlayerView>(R.id.playerView)

                    playerView?.player?.playWhenReady = false
                }
            }
        } catch (e: Exception) {
        }
        // A negative position still pauses the previous page but leaves currentPosition unchanged,
        // so the next call pauses that same page again.
        if (position < 0) return
        //update the current position
        currentPosition = position
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page is identified by the view object itself, because instantiateItem returns the
        // view as the key.
        return view === obj
    }


}
