/*
 * Grid adapter that shows one image per media node, loading each node's display URL into an
 * item_media cell with Glide. The list is supplied through setMediaList or the public field, and
 * it must be non-null before the adapter is queried.
 */
package app.ui.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.media.EdgeOwnerMediaBean;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    public List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> mediaList;
    public Context context;

    /**
     * Only replaces the reference; the RecyclerView is not told, so the caller has to notify a
     * change for the grid to refresh.
     */
    public void setMediaList(List<EdgeOwnerMediaBean.EdgesBeanX.NodeBeanX> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        String url = mediaList.get(position).getDisplay_url();
        Glide.with(context).load(url).into(holder.imageView);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for Glide in onBindViewHolder; a holder is always created before it is bound, so
        // the field is set by then.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new MediaViewHolder(itemView);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public MediaViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.media_image);
        }
    }
}
