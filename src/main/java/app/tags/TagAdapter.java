/*
 * Shows a list of hashtags, each as its name prefixed with "#" and its media count. Each row is
 * inflated from item_tag_info, and its two text views are looked up once in the view holder.
 */
package app.tags;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.imagetag.ItemBean;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {


    public List<ItemBean> items;

    /**
     * Stores the given list as is and calls no notify method, so the caller has to refresh the
     * adapter.
     */
    public void setItems(List<ItemBean> labels) {
        this.items = labels;
    }

    @Override
    public int getItemCount() {
        // Requires setItems to have been called before the RecyclerView asks for the count.
        return items.size();
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        ItemBean itemBean = items.get(position);
        // For example, a tag named "sunset" is shown as "#sunset".
        String tagName = "#" + itemBean.tagName;
        holder.tagName.setText(tagName);
        holder.mediaCount.setText(String.valueOf(itemBean.tagMediaCount));
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_info, parent, false));
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagName;
        public TextView mediaCount;


        public TagViewHolder(View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name);
            mediaCount = itemView.findViewById(R.id.tag_media_count);
        }
    }


}
