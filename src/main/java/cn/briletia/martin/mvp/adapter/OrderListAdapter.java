/*
 * Renders order rows from any data type T. A subclass supplies toOrderItem to map each element to
 * the OrderItem model, and getView binds that model into a recycled item_order_bubble row. The
 * holder is created once per row view and stored as its tag, so later binds reuse the children it
 * looked up. Tapping a row opens the order URL through RedirectUtils.
 */
package cn.briletia.martin.mvp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ColorPalette;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;

import java.util.List;

/**
 * Description:订单列表adapter
 */
public abstract class OrderListAdapter<T> extends ListAdapter2<T> {

    private final Activity activity;
    public LayoutInflater inflater;

    public OrderListAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the inherited items field directly, not a copy.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_bubble, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // The mapping runs on every bind. The click listener below captures the result, so a tap
        // uses the data last bound to this row.
        final OrderItem item = toOrderItem(getItem(position));
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());

        // A blank description hides the view with GONE so the row collapses; the text is set only
        // when it is shown.
        if (StringUtils.isNotBlank(item.getDescription())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(item.getDescription());
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        holder.statusView.setText(item.getStatus());
        // The status colour int is passed through ColorPalette.getPaletteColor before it is
        // applied.
        int color = ColorPalette.getPaletteColor(item.getStatusColor());
        holder.statusView.setTextColor(color);
        ImageLoader.loadUrl(activity, item.getIconUrl()).into(holder.iconView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtils.openUrl(activity, item.getUrl(), "订单详情", 1);
            }
        });
        // getTime is treated as seconds. The long literal makes the product a long, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms instead of overflowing int, whose limit is
        // about 2.1 billion ms, or roughly 24.8 days.
        holder.timeView.setText(TimeUtils3.formatDate(item.getTime() * 1000l));
        holder.typeView.setText(item.getTypeName());
        return convertView;
    }

    protected abstract OrderItem toOrderItem(T data);

    public interface OrderItem {
        String getTitle();

        String getSubtitle();

        String getDescription();

        String getIconUrl();

        String getStatus();

        int getStatusColor();

        int getTime();

        String getUrl();

        String getTypeName();
    }

    /**
     * Looks up the seven child views once through the base holder's itemView.
     */
    public static class OrderViewHolder extends BaseViewHolderAdapter.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView descView;
        TextView statusView;
        ImageView iconView;
        TextView timeView;
        TextView typeView;

        public OrderViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) findView(R.id.title);
            subtitleView = (TextView) findView(R.id.subtitle);
            descView = (TextView) findView(R.id.desc);
            statusView = (TextView) findView(R.id.status);
            iconView = (ImageView) findView(R.id.icon_image);
            timeView = (TextView) findView(R.id.tv_ordertime);
            typeView = (TextView) findView(R.id.order_type);
        }

        private View findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
