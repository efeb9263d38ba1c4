/*
 * Shows news types as rows of logos, each of which toggles a selected state when tapped. The
 * selected flag is stored in each QueryPriceNewsType, so the adapter both reads and writes the
 * list it is given.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;

import cn.briletia.martin.util.ImageLoader;
import cn.briletia.newcar.model.QueryPriceNewsType;

import java.util.List;

public class NewsTypeAdapter extends RecyclerView.Adapter<NewsTypeAdapter.NewsTypeViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<QueryPriceNewsType> newsTypes;

    public NewsTypeAdapter(Context context, List<QueryPriceNewsType> newsTypes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.newsTypes = newsTypes;
    }

    @Override
    public void onBindViewHolder(@NonNull NewsTypeViewHolder holder, int position) {
        // The selected state is read from newsType here; clicks toggle the views and write the new
        // state back into the model, so recycling restores the model value.
        QueryPriceNewsType newsType = newsTypes.get(position);

        // The logo is loaded from the item's URL on every bind.
        ImageLoader.loadUrl(context, newsType.getUrl()).into(holder.logoImage);

        // 设置初始值
        holder.checkIcon.setSelected(newsType.isSelect());
        holder.container.setSelected(newsType.isSelect());
        // LogUtils.d is called with the container and icon selected states before and after each toggle;
        // the two are always set together.
        LogUtils.d(holder.container.isSelected(), holder.checkIcon.isSelected());

        // The lambda captures this bind's newsType and holder, and it is replaced on the next
        // bind, so a recycled holder writes to its current item.
        holder.itemView.setOnClickListener(v -> {
            LogUtils.d(holder.container.isSelected(), holder.checkIcon.isSelected());
            // The new state is the inverse of the container's, so false becomes true. It is
            // applied to both views and then stored in the model.
            boolean selected = !holder.container.isSelected();
            holder.container.setSelected(selected);
            holder.checkIcon.setSelected(selected);
            newsType.setSelect(selected);
            LogUtils.d(holder.container.isSelected(), holder.checkIcon.isSelected());
        });
    }

    @NonNull
    @Override
    public NewsTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_news_type, parent, false);

        return new NewsTypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // newsTypes must not be null. The list is kept by reference rather than copied.
        return newsTypes.size();
    }

    /**
     * Holds the three views, looked up once when a row is inflated.
     */
    public static class NewsTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon;
        private ImageView logoImage;
        private ConstraintLayout container;

        public NewsTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            checkIcon = itemView.findViewById(R.id.icon_check);
            logoImage = itemView.findViewById(R.id.image_logo);
            container = itemView.findViewById(R.id.container);
        }
    }
}
