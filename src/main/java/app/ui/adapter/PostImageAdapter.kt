/*
 * Binds a nullable list of story items into image cells. The type indicator shows for story
 * videos, and the tapped item is passed to onClickItem.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.ui.loadFromUrl
import com.pritador.instasaverx.R
import app.model.feed.StoryItem

class PostImageAdapter(
    private val items: List<StoryItem>?,
    val onClickItem: (StoryItem?) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<PostImageAdapter.PostImageViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size!!
    }

    /**
     * The holder keeps just the root view, so each child view is looked up by id on every bind.
     */
    override fun onBindViewHolder(holder: PostImageViewHolder, position: Int) {
        val img = holder.rootView.findViewById<AppCompatImageView>(R.id.img_post)
        img.loadFromUrl(items?.get(position)?.thumbnailUrl)

        // Only the two story types set visibility. Any other or null __typename leaves the
        // indicator as the recycled view last had it.
        when (items?.get(position)?.__typename) {
            "GraphStoryVideo" -> {
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = View.VISIBLE
            }
            "GraphStoryImage" -> {
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = View.GONE
            }
        }

        // Set item click listener
        holder.rootView.setOnClickListener { onClickItem(items?.get(position)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_post_image, parent, false)
        return PostImageViewHolder(view)
    }

    class PostImageViewHolder(val rootView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(rootView)
}
