/*
 * Binds a nullable list of story highlights into rows with a circular thumbnail and a title, and
 * passes the tapped highlight to onClickItem.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.loadFromUrl
import com.pritador.instasaverx.R
import de.hdodenhof.circleimageview.CircleImageView
import app.model.feed.StoryHighlight

class HighlightReelAdapter(
    private val items: List<StoryHighlight>?,
    val onClickItem: (StoryHighlight?) -> Unit
) : RecyclerView.Adapter<HighlightReelAdapter.HighlightReelViewHolder>() {

    override fun getItemCount(): Int {
        return items?.size!!
    }

    /**
     * The holder keeps only the root view, so each bind looks up the child views by id again. The
     * click lambda reads items at the captured position when tapped, so it reports whatever sits
     * at that index at that time.
     */
    override fun onBindViewHolder(holder: HighlightReelViewHolder, position: Int) {
        val img = holder.rootView.findViewById<CircleImageView>(R.id.img_item_highlight)
        img.loadFromUrl(items?.get(position)?.croppedThumbnailUrl)

        // Set title
        holder.rootView.findViewById<AppCompatTextView>(R.id.txt_title).text = items?.get(position)?.title

        // Set item click listener
        holder.rootView.setOnClickListener { onClickItem(items?.get(position)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightReelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_highlight_reel, parent, false)
        return HighlightReelViewHolder(view)
    }

    class HighlightReelViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView)
}
