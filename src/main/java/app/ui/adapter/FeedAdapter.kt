/*
 * Shows a list of feed posts in a RecyclerView. Each post is drawn as a single image, a ViewPager
 * slider or an ExoPlayer video, chosen by its __typename, and an optional last row shows loading
 * progress or an error. Items come in through addItem and addItems, and addLoadingItem appends a
 * placeholder FeedItem while showLoading makes the last position render as the loading row until
 * removeLoadingItem takes it away. Row views are kept by position in viewsByPosition: they are
 * stored on bind and attach and dropped on detach, and pauseVideos walks them to stop playback.
 * Download, share, profile and retry clicks leave through the constructor callbacks, and retry
 * clears the error state before calling loadMoreListener.onComplete.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pritador.instasaver.utils.ExpandableTextView
import com.pritador.instasaverx.R
import de.hdodenhof.circleimageview.CircleImageView
import app.ui.Callback
import app.ui.loadFromUrl
import app.model.feed.FeedItem
import org.ocpsoft.prettytime.PrettyTime
import java.util.ArrayList
import java.util.Date

/**
 * feedList is changed in place by every add and remove method. onShareClick gets the item, a flag
 * that is true from img_zf and false from img_share, and the holder's current slider page.
 */
class FeedAdapter(
    private val feedList: ArrayList<FeedItem>?,
    val onDownloadClick: (FeedItem) -> Unit,
    val onShareClick: (FeedItem, Boolean, Int) -> Unit,
    val onOpenProfile: (FeedItem) -> Unit,
    private val loadMoreListener: Callback?


) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type returned for every non-loading row; it is 0 and nothing in this class assigns it
     * again.
     */
    private var viewType = 0
    /**
     * It differs from viewType, so onCreateViewHolder can pick item_loading instead of
     * item_feed_list.
     */
    private val LOADING_VIEW: Int = 1
    /**
     * While true, the last position is treated as the loading row; addLoadingItem sets it, and
     * removeLoadingItem and clearItems clear it.
     */
    private var showLoading: Boolean = false
    private var isError: Boolean = false
    /**
     * Only a non-null message replaces this, so a later error with no message shows the previous
     * text again, or the unknown-error string if none was ever given.
     */
    private var errorMessage: String? = null
    /**
     * Captured in onCreateViewHolder and used for the player and the fallback error text; it stays
     * null until the first holder is created.
     */
    private var context: Context? = null
    private var hideDownload: Boolean = false
    /**
     * Keys are adapter positions and values are whole row views, including loading rows stored by
     * onViewAttachedToWindow.
     */
    private var viewsByPosition = SparseArray<View>()
    /**
     * showLoading is cleared first, so a placeholder still in the list is removed as an ordinary
     * item. Items are removed from the front one at a time, so a list of three fires three
     * notifyItemRemoved(0) calls.
     */
    fun clearItems() {
        showLoading = false
        while (itemCount > 0) {
            removeItem(getItem(0))
        }
    }

    /**
     * Stops playback and pauses the current page of every slider. Any exception during the walk
     * is swallowed, so a partly visited map is left as is.
     */
    fun pauseVideos() {
        try {
            // The loop runs over indices and reads each key, because SparseArray keys are
            // scattered positions rather than 0..size-1.
            for (i in 0.until(viewsByPosition.size())) {
                var key = viewsByPosition.keyAt(i)
                viewsByPosition.get(key)?.apply {
                    // Loading rows have no PlayerView, so the safe calls skip them.
                    var playerView = this.findViewById<PlayerView>(R.id.playerView)
                    playerView?.player?.playWhenReady = false
                }
                // The adapter is checked first because only sidecar rows get a SidecarPagerAdapter.
                // The cast below would fail on other rows.
                if (viewsByPosition.get(key)
                        ?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter != null
                ) {
                    // -1 is passed in place of a page index, the same value
                    // onViewDetachedFromWindow passes.
                    viewsByPosition.get(key)?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter.let {
                        (it as SidecarPagerAdapter).updateCurrentPosition(-1)
                    }
                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null item is ignored. Otherwise it is appended and announced at the new last index, e.g.
     * index 4 when the list grows from 4 to 5 items.
     */
    fun addItem(item: FeedItem?) {

        if (item != null) {
            feedList?.add(item)
            notifyItemInserted(feedList!!.size - 1)

        }

    }

    /**
     * indexOf uses equals, so the first equal element goes; when nothing matches, found is -1 and
     * nothing changes.
     */
    fun removeItem(item: FeedItem?) {
        val found = feedList?.indexOf(item)
        if (found!! > -1) {
            feedList?.removeAt(found)
            notifyItemRemoved(found)

        }

    }


    fun setOnClickListener(onItemClickListener: AdapterView.OnItemClickListener) {

    }

    /**
     * A null list throws here instead of counting as empty, so it fails at the first layout pass.
     */
    override fun getItemCount(): Int {

        return feedList?.size ?: throw NullPointerException()
    }

    /**
     * Only the last position can be the loading row. With 10 entries including the placeholder and
     * showLoading true, position 9 returns LOADING_VIEW and 0 to 8 return viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == feedList?.size!! - 1 && showLoading) {
            LOADING_VIEW
        } else {
            viewType
        }
    }

    /**
     * Holders are recycled across posts and media kinds, so each branch sets the visibility of
     * every media view again rather than trusting what an earlier bind left.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == LOADING_VIEW) {
            val vh = holder as LoadMoreViewHolder
            if (isError) {
                vh.errorLayout.visibility = View.VISIBLE
                vh.progressBar.visibility = View.GONE
                // Falls back to the generic string from context when no message was ever supplied.
                vh.errorText.text = errorMessage ?: context?.getString(R.string.error_msg_unknown)

            } else {
                vh.errorLayout.visibility = View.GONE
                vh.progressBar.visibility = View.VISIBLE
            }


        } else {
            val feedHolder = holder as FeedViewHolder
            feedHolder.rootView.findViewById<CircleImageView>(R.id.img_item_feed_head).loadFromUrl(
                feedList?.get(position)?.userProfilePicture
            )

            feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_username).text =
                feedList?.get(position)?.userName
            // Tapping the author's photo or name opens the author's profile.
            feedHolder.rootView.findViewById<CircleImageView>(R.id.img_item_feed_head)
                .setOnClickListener { onOpenProfile.invoke(feedList!![position]) }
            feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_username)
                .setOnClickListener { onOpenProfile.invoke(feedList!![position]) }
            feedHolder.rootView.findViewById<ExpandableTextView>(R.id.expandable_text).text =
                feedList?.get(position)?.text
            // The count is written even when it is negative; the check below only hides the row.
            feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_like).text =
                feedList?.get(position)?.likeCount.toString()
            // A negative likeCount hides the likes row; any other shows it again on a recycled row.
            if (feedList?.get(position)?.likeCount!! < 0) {
                feedHolder.rootView.findViewById<LinearLayout>(R.id.ll_likes).visibility =
                    View.INVISIBLE
            } else {
                feedHolder.rootView.findViewById<LinearLayout>(R.id.ll_likes).visibility =
                    View.VISIBLE
            }
            // A recycled holder may keep the page of its previous post; each post starts at page 0.
            feedHolder.pageIndex = 0
            if (hideDownload) {
                feedHolder.rootView.findViewById<ImageView>(R.id.img_download).visibility =
                    View.GONE
            } else {
                feedHolder.rootView.findViewById<ImageView>(R.id.img_download).visibility =
                    View.VISIBLE
            }
            // PrettyTime formats the date relative to the current time.
            val prettyTime = PrettyTime()

            // timestamp is in seconds
            val postDate =
                Date(feedList?.get(position)?.timestamp!! * 1000)
            feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_time).text =
                prettyTime.format(postDate)
            feedHolder.rootView.findViewById<ImageView>(R.id.img_download)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onDownloadClick.invoke(feedList!![position])
                    }
                })
            // Both share buttons pass feedHolder.pageIndex as read at tap time, so the callback
            // knows which slide is showing.
            feedHolder.rootView.findViewById<ImageView>(R.id.img_zf)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onShareClick.invoke(feedList!![position], true, (feedHolder.pageIndex))
                    }
                })
            feedHolder.rootView.findViewById<ImageView>(R.id.img_share)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onShareClick.invoke(feedList!![position], false, (feedHolder.pageIndex))
                    }
                })
            feedHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse)
                .setOnClickListener(View.OnClickListener {

                    val textView = feedHolder.rootView.findViewById<ExpandableTextView>(
                        R.id.expandable_text
                    )
                    // The icon follows the state before toggle: an expanded text is about to
                    // collapse, so it gets the expand-more icon.
                    if (textView.isExpanded()) {
                        feedHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse)
                            .setImageResource(R.drawable.ic_expand_more_white_24dp)
                    } else {
                        feedHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse)
                            .setImageResource(R.drawable.ic_expand_less_white_24dp)
                    }

                    textView.toggle()
                })
            // "GraphSidecar" gets the slider, "GraphVideo" gets the player, and any other type,
            // including the empty placeholder, gets the single image.
            if (feedFor(position).__typename == "GraphSidecar") {
                val displayMetrics: DisplayMetrics =
                    feedHolder.rootView.resources.displayMetrics
                // Keeps the post's aspect ratio at full screen width: a 1080-pixel-wide screen and
                // a 1080 by 1350 post give 1080 * 1350 / 1080 = 1350.
                val height: Int =
                    displayMetrics.widthPixels * feedFor(position).dimenHeight / feedFor(
                        position
                    ).dimenWidth
                // Starts at "1/N", N being the node count, to match pageIndex 0 and the fresh
                // adapter set below.
                feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_index).text =
                    "1/${feedFor(position).feedNodeModel?.size}"
                feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_index).visibility =
                    View.VISIBLE
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).layoutParams.height =
                    height
                // A new SidecarPagerAdapter is made on each bind, so the pager shows this post's
                // nodes from the first page.
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter =
                    SidecarPagerAdapter(
                        feedHolder.rootView.context,
                        feedFor(position).feedNodeModel
                    )

                // The listener of an earlier bind is dropped, so one listener serves this post.
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media)
                    .clearOnPageChangeListeners()
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        // For pos 2 of 5 nodes, pageIndex becomes 2, the label reads "3/5", and
                        // the slider adapter is told the new page.
                        override fun onPageSelected(pos: Int) {
                            feedHolder.pageIndex = pos
                            val count = (feedHolder.rootView.findViewById<ViewPager>(
                                R.id.vp_item_feed_media)
                                .adapter as SidecarPagerAdapter).items?.size
                            feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_index).text =
                                "${pos + 1}/${count}"
                            (feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media)
                                .adapter as SidecarPagerAdapter).updateCurrentPosition(pos)

                        }

                    })
                // Releases any player an earlier video bind left on this reused view, because this
                // row now shows the slider.
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.VISIBLE

            } else if (feedFor(position).__typename == "GraphVideo") {
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility =
                    View.VISIBLE
                feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_index).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.GONE

                val displayMetrics: DisplayMetrics =
                    feedHolder.rootView.resources.displayMetrics
                // Same width-based scaling as the slider branch, applied to the player's height.
                val height: Int =
                    displayMetrics.widthPixels * feedFor(position).dimenHeight / feedFor(
                        position
                    ).dimenWidth
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView).layoutParams.height =
                    height
                // Each video bind builds a new player, after releasing the one an earlier bind left on
                // this view. playWhenReady is false, so nothing plays until it is started elsewhere.
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                // context is non-null here because onCreateViewHolder sets it before any holder
                // can be bound.
                var player = SimpleExoPlayer.Builder(
                    context!!
                ).build()
                val userAgent = Util.getUserAgent(
                    context!!,
                    "mediaPlayerSample"
                )
                val dataSourceFactory = DefaultDataSourceFactory(
                    context!!,
                    userAgent
                )
                // Streams sourceUrl as one progressive media file rather than an adaptive stream.
                val mediaSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(feedFor(position).sourceUrl)))
                // Neither resetPosition nor resetState is requested.
                player.prepare(mediaSource, false, false)
                player.playWhenReady = false;

                //setup Surfaceview.
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)
                    ?.setShutterBackgroundColor(Color.TRANSPARENT)
                // Attaching the player last shows it in this row's PlayerView; the release calls
                // above and in pauseVideos reach it through this property.
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player = player
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.requestFocus()
            } else {
                // The image branch also releases a leftover player and hides the slider and index
                // label, as the other branches do for their unused views.
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                feedHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_index).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.VISIBLE
                feedHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.GONE
                feedHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media)
                    .loadFromUrl(
                        feedFor(position).thumbnailUrl
                    )
            }
            // Records the bound row so pauseVideos can reach it even if it was bound while already
            // attached.
            viewsByPosition.put(position, feedHolder.rootView)
        }
    }

    /**
     * Unlike getItem, this returns a non-null FeedItem and throws when the list is null or the
     * index is out of range.
     */
    private fun feedFor(position: Int): FeedItem {
        return (feedList!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Saving the parent's context here is what lets bind build players and read strings.
        this.context = parent.context
        return if (viewType == LOADING_VIEW) {
            val v = inflater.inflate(R.layout.item_loading, parent, false)
            LoadMoreViewHolder(v)
        } else {
            val view = inflater.inflate(R.layout.item_feed_list, parent, false)


            FeedViewHolder(view)
        }
    }

    /**
     * Loading rows are stored here too, which is why pauseVideos checks each view for a PlayerView
     * and an adapter.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        viewsByPosition.put(holder.adapterPosition, holder.itemView)
    }

    /**
     * Pauses playback and the slider's current page when a row leaves the window. The ViewPager
     * is visible only after a sidecar bind, so the cast applies only then.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is FeedViewHolder) {
            holder.rootView.findViewById<PlayerView>(R.id.playerView).player?.playWhenReady = false;
            if (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility == View.VISIBLE)
                (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SidecarPagerAdapter).updateCurrentPosition(
                    -1
                )
        }
        // Removal uses the holder's current adapter position, the key under which the view was
        // most likely stored.
        viewsByPosition.remove(holder.adapterPosition)
    }

    /**
     * pageIndex is set to 0 on each bind and updated by the slider page listener.
     */
    inner class FeedViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pageIndex = 0
    }

    /**
     * Returns null only when the list is null; a bad position throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): FeedItem? {
        return  feedList?.get(position)
    }

    /**
     * The parameter shadows the field; each item still goes through addItem, so each gets its own
     * insert notification.
     */
    fun addItems(feedList : List<FeedItem>) {
        feedList.forEach {
        addItem(it) }
    }

    /**
     * showLoading is set before the empty FeedItem is appended, so when the new last position is
     * bound it already reports LOADING_VIEW.
     */
    fun addLoadingItem() {
        showLoading = true;

        addItem(FeedItem())

    }


    /**
     * The last row is refreshed so the loading row switches between progress and error; a null
     * errorMsg keeps the earlier message.
     */
    fun setError(isError: Boolean, errorMsg: String?) {
        this.isError = isError
        notifyItemChanged(feedList?.size!! - 1)
        if (errorMsg != null) {
            this.errorMessage = errorMsg
        }
    }

    /**
     * Removes whatever sits last, assumed to be the placeholder. On an empty list position is -1
     * and getItem throws.
     */
    fun removeLoadingItem() {
        showLoading = false
        val position = (feedList?.size ?: throw NullPointerException()) - 1
        if (getItem(position) != null) {
            feedList?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // ViewHolder, implements OnClickListener

    inner class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val progressBar: ProgressBar = itemView.findViewById(R.id.loadmore_progress)
        private val retryButton: ImageButton = itemView.findViewById(R.id.loadmore_retry)
        val errorText: TextView = itemView.findViewById(R.id.loadmore_errortxt)
        val errorLayout: LinearLayout = itemView.findViewById(R.id.loadmore_errorlayout)

        /**
         * Tapping either the retry button or anywhere on the error layout retries.
         */
        init {
            retryButton.setOnClickListener(this)
            errorLayout.setOnClickListener(this)
        }

        /**
         * setError(false, null) rebinds the last row to show progress again before the listener is
         * asked to load more.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.loadmore_retry, R.id.loadmore_errorlayout -> {
                    setError(false, null)
                    loadMoreListener?.onComplete()
                }
            }
        }

    }
}
