package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.pritador.instasaverx.R
import app.ui.inflate
import app.ui.loadFromUrl
import app.model.feed.UploadItem
import kotlinx.android.synthetic.main.item_user_story.view.*

//cok ustte normal kullanici hikayesindeki hikayeler icin cekilen adaptor
class StoryAdapter(
    private val items: ArrayList<UploadItem>?,
    val onItemClick: (UploadItem?) -> Unit
) : RecyclerView.Adapter<StoryAdapter.ViewHolder>() {

    //coklu secmeye basilip basilmadigini mi
    private var selectionMode: Boolean = false
    val selectedItems = ArrayList<UploadItem>()

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_user_story, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position)
        holder.itemView.setOnClickListener{onItemClick.invoke(item)}
        Picasso.get().load(item?.thumbnailPath).into(holder.itemView.imgview)


        holder.itemView.imgview.loadFromUrl(item?.thumbnailPath)


        // Only type 1 shows the video icon; any other value, or a null item, hides it.
        if(item?.type == 1){
            holder.itemView.icon_video.visibility = View.VISIBLE
        }else
            holder.itemView.icon_video.visibility = View.GONE



        // Each bind replaces the previous listener, so a recycled checkbox always adds or removes
        // the item now bound to it. The old listener is dropped before the box shows whether this
        // item is selected.
        holder.itemView.checkbox.setOnCheckedChangeListener(null)
        holder.itemView.checkbox.isChecked = selectedItems.contains(item)
        holder.itemView.checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Selected items are kept in the order they were checked.
                selectedItems.add(item!!)
            } else {
                selectedItems.remove(item)
            }
        }

        if(selectionMode){
            holder.itemView.checkbox.visibility = View.VISIBLE
        }else{
            holder.itemView.checkbox.visibility = View.GONE
        }

    }

    //coklu secim acma
    fun enableSelection(){
        selectionMode = true
        // Rebinding every row makes the checkbox visibility follow selectionMode.
        notifyDataSetChanged()
    }

    //coklu seceme kapama (normale donme)
    fun disableSelection(){
        selectionMode = false
        notifyDataSetChanged()
        // Leaving selection mode always empties selectedItems.
        selectedItems.clear()
    }

    override fun getItemCount(): Int {
        // A null list makes this throw instead of returning zero.
        return items?.size!!
    }
}
