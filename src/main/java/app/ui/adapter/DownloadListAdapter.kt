/*
 * Shows a nullable list of saved posts in a RecyclerView, one download-list row per entry. Each
 * bind sends row taps to onClickItem and the delete, repost and share icons to onAction with the
 * matching PostAction. DownloadViewHolder then fills in the thumbnail, avatar, username, text and
 * type icon. removeItem edits the same list the adapter reads, so the animated removal stays in
 * step with getItemCount.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.PostEntity
import app.ui.inflate
import app.ui.loadFromUrl
import com.pritador.instasaverx.R
import de.hdodenhof.circleimageview.CircleImageView
import app.model.action.PostAction

class DownloadListAdapter(val items: ArrayList<PostEntity>?, val onClickItem: (PostEntity?) -> Unit,
                          val onAction: (PostEntity?, PostAction) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Listeners are set again on every bind because holders are recycled, and each lambda captures
     * the item read here, so a tap reports the post shown when the row was bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        holder.itemView.setOnClickListener { onClickItem(item) }
        holder.itemView.findViewById<ImageView>(R.id.img_delete).setOnClickListener { onAction(item, PostAction.DELETE)  }
        holder.itemView.findViewById<ImageView>(R.id.img_zf).setOnClickListener { onAction(item, PostAction.REPOST)  }
        holder.itemView.findViewById<ImageView>(R.id.img_share).setOnClickListener { onAction(item, PostAction.SHARE)  }
        (holder as DownloadViewHolder).bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.item_download_list, false)
        return DownloadViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row is bound and get is never called on it.
        return items?.size ?: 0
    }

    class DownloadViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var rootView: View = v

        fun bind(item: PostEntity?) {
            with(rootView) {
                val img = findViewById<ImageView>(R.id.imgview)
                img.loadFromUrl(item?.thumbnailPath)
                findViewById<CircleImageView>(R.id.img_item_feed_head).loadFromUrl(item?.profilePicture)
                findViewById<TextView>(R.id.tv_item_feed_username).text = item?.username
                findViewById<TextView>(R.id.expandable_text).text = item?.text
                val videoIndicator = findViewById<ImageView>(R.id.icon_video)
                // Setting visibility in every branch stops a recycled row from keeping the
                // previous post's icon; a null or unknown type hides it.
                when (item?.type) {
                    "GraphVideo", "GraphStoryVideo" -> {
                        videoIndicator.visibility = View.VISIBLE
                        videoIndicator.setImageResource(R.drawable.ic_videocam_black_24dp)
                    }
                    "GraphSidecar" -> {
                        videoIndicator.visibility = View.VISIBLE
                        videoIndicator.setImageResource(R.drawable.ic_post_list_white_24dp)
                    }
                    else -> {
                        videoIndicator.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Looks the post up by equality, removes the first match and notifies only that position; a
     * post not in the list gives -1 and nothing changes.
     */
    fun removeItem(post: PostEntity?){
        val index = items?.indexOf(post)!!
        if (index > -1) {
            items!!.removeAt(index)
            notifyItemRemoved(index)

        }
    }

}
