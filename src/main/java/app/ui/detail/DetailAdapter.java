/*
 * Shows a list of ItemBean entries, one row each with the entry's text, a pro badge when isPro is
 * set, and a copy icon that passes the text and pro flag to a registered DetailClickListener. The
 * caller fills the public items list and may register the listener through setItemOnclickListener.
 * Every row uses the item_detail layout and the same view type. The click handler reads the
 * listener at click time, so it can be set after rows are bound.
 */
package app.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.category.ItemBean;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never assigned in this class; it must be set before the adapter is attached, because
     * getItemCount and binding dereference it directly.
     */
    public List<ItemBean> items;
    public Context context;
    public DetailClickListener itemClickListener;
    public int viewType = 1;

    public DetailAdapter(boolean isStoryCaption){
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemBean bean = items.get(position);
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            ItemBean itemBean = items.get(position);

            boolean isPro = itemBean.isPro;
            detailViewHolder.proIcon.setVisibility(isPro ? View.VISIBLE : View.GONE);

            String content = itemBean.content;
            detailViewHolder.content.setText(content);

            // The lambda captures this row's content and isPro at bind time, so rebinding a
            // recycled holder replaces the listener with the new row's values.
            detailViewHolder.copyIcon.setOnClickListener(view -> {
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(content, isPro);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false);
        return new DetailViewHolder(itemView);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView content;
        public ImageView copyIcon, proIcon;

        public DetailViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            proIcon = itemView.findViewById(R.id.pro);
            copyIcon = itemView.findViewById(R.id.copy_tags);
        }
    }

    public interface DetailClickListener {
        void onItemClick(String content, boolean isPro);
    }

    public void setItemOnclickListener(DetailClickListener listener) {
        this.itemClickListener = listener;
    }
}
