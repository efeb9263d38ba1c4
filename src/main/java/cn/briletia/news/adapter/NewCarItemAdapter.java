/*
 * Adapts one list of new-car recommendations to rows, inflating a row layout for each holder and
 * passing each row's item to the holder's bind method. The list is stored as given, and a null
 * list shows no rows.
 */
package cn.briletia.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.news.beans.NewCarRecommendationItem;
import cn.briletia.news.mvp.holder.newcar.NewCarItemHolder;

import java.util.List;

public class NewCarItemAdapter extends RecyclerView.Adapter<NewCarItemHolder> {
    private Context context;
    private List<NewCarRecommendationItem> items;

    public NewCarItemAdapter(Context context, List<NewCarRecommendationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull NewCarItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public NewCarItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_new_car_item, parent, false);
        return new NewCarItemHolder(context, view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
