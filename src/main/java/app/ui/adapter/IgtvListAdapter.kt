/*
 * Shows user summaries as thumbnails with a type icon, and can switch into a selection mode where
 * each row shows a checkbox. enableSelection and disableSelection flip the mode and rebind every
 * row. Checkbox changes add to or remove from selectedItems, which disableSelection empties.
 * onBottomReached fires whenever the last row is bound, so the caller can load more.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.loadFromUrl
import com.google.android.material.checkbox.MaterialCheckBox
import com.pritador.instasaverx.R
import app.model.feed.UserSummary

class IgtvListAdapter(
    private val items: List<UserSummary>?,
    val onClickItem: (UserSummary?) -> Unit, private val onBottomReached : () -> Unit
) : RecyclerView.Adapter<IgtvListAdapter.IgtvViewHolder>() {

    /**
     * Only onBindViewHolder reads this, so setting it directly does not redraw rows until they are
     * bound again.
     */
    var selectionMode = false
    val selectedItems = arrayListOf<UserSummary>()

    fun enableSelection() {
        selectionMode = true
        notifyDataSetChanged()
    }

    /**
     * notifyDataSetChanged only schedules the rebind, so rows bound afterwards see the already
     * cleared list and show unchecked boxes.
     */
    fun disableSelection(){
        selectionMode = false
        notifyDataSetChanged()
        selectedItems.clear()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: IgtvViewHolder, position: Int) {
        val img = holder.rootView.findViewById<AppCompatImageView>(R.id.img_post)
        img.loadFromUrl(items?.get(position)?.thumbnailUrl)

        // Set item click listener
        holder.rootView.setOnClickListener { onClickItem(items?.get(position)) }

        // The listener is replaced on each bind. A check adds the item and an uncheck removes one
        // equal entry. selectedItems is a list, so repeated checks can add duplicates. The old
        // listener is dropped before the box shows whether this item is selected.
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
        // The checked state comes from an equality lookup in selectedItems, so a recycled box
        // shows this item's state, not the previous row's.
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = selectedItems.contains(items?.get(position))
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            items?.get(position)?.let {
                if (isChecked) {
                    selectedItems.add(it)
                } else {
                    selectedItems.remove(it)
                }
            }
        }

        // Visibility is set in both branches so that recycled rows follow the current mode.
        if (selectionMode) {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).visibility = View.VISIBLE
        } else {
            holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).visibility = View.GONE
        }

        // Video and sidecar types show an icon; anything else hides it.
        when (items?.get(position)?.typename) {
            "GraphVideo" -> {
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = View.VISIBLE
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).setImageResource(R.drawable.ic_videocam_black_24dp)
            }
            "GraphSidecar" -> {
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = View.VISIBLE
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).setImageResource(R.drawable.ic_post_list_white_24dp)
            }
            else -> {
                holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator).visibility = View.GONE
            }
        }

        // Fires on every bind of the final position. In a 10-item list, scrolling back to index 9
        // calls it again, so the callback has to cope with repeat calls.
        if (position == items!!.size-1){
            onBottomReached.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IgtvViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_igtv_list, parent, false)
        return IgtvViewHolder(view)
    }

    class IgtvViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
