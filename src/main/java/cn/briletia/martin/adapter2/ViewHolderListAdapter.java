/*
 * Binds a flat list, held in the inherited items field, to row views for a list widget through
 * ItemViewHolder subclasses. getView reuses the holder tagged on a recycled view when its view
 * type equals getItemViewType(position), and otherwise creates a new holder with its view. It then
 * binds the item at that position.
 */
package cn.briletia.martin.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.widget.pageable.binder.ListAdapter2;

import java.util.List;

public abstract class ViewHolderListAdapter<Data, Extra> extends ListAdapter2<Data> {
    private Context context;
    private Extra extra;

    public ViewHolderListAdapter(Context context) {
        this.context = context;
    }

    public List<Data> getData() {
        return items;
    }

    @Override
    public int getCount() {
        // A null items list reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public abstract int getItemViewType(int position);

    protected abstract ItemViewHolder<Data, Extra> createHolder(Context context, int viewType, Extra extra);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data data = items.get(position);
        int viewType = getItemViewType(position);
        View itemView;
        ItemViewHolder holder;
        if (convertView == null) {
            holder = createHolder(context, viewType, extra);
            itemView = holder.getItemView();
            itemView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                holder = (ItemViewHolder) tag;
                if (holder.getViewType() == viewType) {
                    // Only this branch returns convertView itself. Every other branch returns the
                    // new holder's view, already tagged with it.
                    itemView = convertView;
                } else {
                    holder = createHolder(context, viewType, extra);
                    itemView = holder.getItemView();
                    itemView.setTag(holder);
                }
            } else {
                holder = createHolder(context, viewType, extra);
                itemView = holder.getItemView();
                itemView.setTag(holder);
            }
        }
        // State is reassigned on every call, so a reused holder shows only the current item.
        holder.setData(data);
        holder.setExtra(extra);
        holder.setPosition(position);
        holder.bindData(data);
        return itemView;
    }
}
