/*
 * Shows a grid of feed thumbnails with an optional checkbox selection mode, and reports when the
 * last cell is bound so more items can be loaded. Selection state lives in selectedItems rather
 * than in the cell views, and each bind rebuilds the checkbox from it, so recycled cells show the
 * right state. Callers switch modes with enableSelection and disableSelection. A row tap goes to
 * onClickItem together with that row's checkbox, leaving the caller to decide whether to toggle
 * it.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.pritador.instasaverx.R
import app.ui.loadFromUrl
import app.model.feed.FeedItem

class PostGridAdapter(
    private val items: List<FeedItem>?,
    val onClickItem: ((FeedItem?, view: MaterialCheckBox) -> Unit),
    val onBottomReached: (() -> Unit)
) : RecyclerView.Adapter<PostGridAdapter.PostViewHolder>() {

    /**
     * While true, every bound cell shows its checkbox; it changes only through the two methods
     * below, which both ask for every cell to be rebound.
     */
    var selectionMode = false

    fun enableSelection() {
        selectionMode = true
        notifyDataSetChanged()
    }

    fun disableSelection() {
        selectionMode = false
        notifyDataSetChanged()
        // notifyDataSetChanged only schedules the rebind, so the cells are redrawn after this
        // clear and all show unchecked.
        selectedItems.clear()
    }

    val selectedItems = ArrayList<FeedItem>()


    class PostViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * A null list gives zero cells, so no position is ever bound while the list is null.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {

        val postImage = holder.rootView.findViewById<AppCompatImageView>(R.id.img_post)
        val url = items?.get(position)?.thumbnailUrl
        postImage.loadFromUrl(url)

        holder.rootView.setOnClickListener {

            val item = items?.get(position)
            val checkBox = holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox)
            onClickItem(item, checkBox)
        }
        // selectedItems is a list, so each check adds one entry and each uncheck removes one equal
        // entry. The recycled box first drops the old listener and shows whether this item is
        // selected.
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = selectedItems.contains(items?.get(position))
        holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            val item = items?.get(position)

            if (isChecked) {
                if (item != null) {
                    selectedItems.add(item)

                }
            } else {
                if (item != null) {

                    selectedItems.remove(item)
                }
            }
        }

        val checkBox = holder.rootView.findViewById<MaterialCheckBox>(R.id.checkbox)

        if (selectionMode) {
            checkBox.visibility = View.VISIBLE
        } else {
            checkBox.visibility = View.GONE

        }

        // Unlike the other types, GraphVideo and GraphSidecar each get their own icon. Anything
        // else, including a null type, hides the badge so a recycled cell does not keep an old
        // icon.
        val itemType = items?.get(position)?.__typename
        val typeImage = holder.rootView.findViewById<AppCompatImageView>(R.id.img_type_indicator)
        when (itemType) {
            "GraphVideo" -> {
                typeImage.visibility = View.VISIBLE
                typeImage.setImageResource(R.drawable.ic_videocam_black_24dp)
            }
            "GraphSidecar" -> {
                typeImage.visibility = View.VISIBLE
                typeImage.setImageResource(R.drawable.ic_post_list_white_24dp)
            }
            else -> {
                typeImage.visibility = View.GONE
            }
        }

        // last item bound: ask for more
        if (position == items!!.size - 1) {
            // This runs on every bind of the last position, not once per page. For example, with
            // 12 items it runs each time position 11 is bound, including rebinds after
            // notifyDataSetChanged.
            onBottomReached()
        }
    }

    /**
     * The inflated layout must contain img_post, checkbox and img_type_indicator, which
     * onBindViewHolder looks up on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PostViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_post_image, parent, false
        )
    )

}
