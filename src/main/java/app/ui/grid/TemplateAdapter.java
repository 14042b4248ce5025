/*
 * Shows a square grid of templates whose thumbnails come from the app's assets under thumbs/, with
 * a lock mask on paid templates and a marker on the selected one. A tap on a non-selected cell
 * records clickedPosition and reports the template to the OnItemClickListener, but it does not
 * change the selection. The caller decides, then calls setSelectedPosition, which stores the
 * position and redraws every cell.
 */
package app.ui.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.funny.storydownloader.R;
import com.pritador.instasaver.bean.media.TemplateBean;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.ui.AppState;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    public List<TemplateBean> templates;
    public Context context;
    /**
     * -1 means no cell is selected, so no marker shows and a tap on any cell is reported.
     */
    public int selectedPosition = -1;
    public int clickedPosition;
    public OnItemClickListener listener;

    public TemplateAdapter(List<TemplateBean> templates){
        this.templates = templates;
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, final int position) {
        TemplateBean bean = templates.get(position);
        String thumbsName = bean.getThumbsName();
        // Decoded synchronously on each bind; when the asset is missing or cannot be decoded, the
        // image view keeps whatever it showed before.
        Bitmap bitmap = AppUtils.loadAssetBitmap(context, "thumbs/" + thumbsName);
        if(bitmap!=null){
            holder.templateImage.setImageBitmap(bitmap);
        }

        holder.itemView.setOnClickListener(view -> {
            if(listener!=null){
                if(position!=selectedPosition){
                    setClickedPosition(position);
                    listener.onItemClick(bean,position);
                }
            }
        });

        boolean free = bean.isFree();
        // The mask hides when the template is free, when the app state reports pro, or when the
        // state's selected-id set contains this position; otherwise it shows.
        if(free|| AppState.getInstance().isHashTagPro()){
            holder.lockMask.setVisibility(View.GONE);
        } else {
            boolean selected = AppState.getInstance().containsSelectedId(position);
            if(selected){
                holder.lockMask.setVisibility(View.GONE);
            } else {
                holder.lockMask.setVisibility(View.VISIBLE);
            }
        }

        holder.selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

    }

    public void setClickedPosition(int clickedPosition) {
        this.clickedPosition = clickedPosition;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_template, parent, false);
        Pair<Integer, Integer> screenSize = ScreenUtils.getScreenSize(context);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Square cells, four across: the first value of the screen size minus 40dp, divided by 4.
        // For example, 1080 with 40dp at 110px gives 970/4, about 242. Passing parent to inflate
        // is what gives itemView non-null layout params here.
        layoutParams.height=layoutParams.width= (screenSize.first-ScreenUtils.dpToPx(context,40f))/4;

        return new TemplateViewHolder(itemView);
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder{
        public ImageView templateImage, lockMask, selectView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateImage =  itemView.findViewById(R.id.template_image);
            lockMask = itemView.findViewById(R.id.lock_mask);
            selectView = itemView.findViewById(R.id.select_view);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemClick(TemplateBean template, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
