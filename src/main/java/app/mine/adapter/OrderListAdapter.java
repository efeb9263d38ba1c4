/*
 * Binds Order records to the rows of an order list, reusing each row view through an
 * OrderViewHolder stored as the view's tag. getView wraps each Order with toOrderItem, so type,
 * date, title, summary, price, status, colour, icon and URL are all read through the OrderItem
 * interface, while the pay-now decision reads the Order itself. A violation-payment order that is
 * still in NEW payment status shows a pay button in place of its price. Tapping a row either opens
 * the violation order detail screen, after reporting an analytics click, or opens the order's own
 * URL.
 */
package app.mine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.account.model.beans.order.Order;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.beans.order.OrderType;
import cn.briletia.account.mvp.presenter.order.ViolationOrderDetailActivity;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ColorPalette;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.BaseViewHolderAdapter;

/**
 * The superclass has the same simple name, so it is written fully qualified; the inflater field,
 * getItem and the overridden toOrderItem all come from it.
 */
public class OrderListAdapter extends cn.briletia.martin.mvp.adapter.OrderListAdapter<Order> {
    private Activity activity;

    public OrderListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Turns null or empty text into "" so setText never gets null; any other text is returned
     * unchanged.
     */
    private String nonEmptyText(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Sends one appElementClick analytics event, tagged with this page's name and the given
     * element name.
     */
    private void trackClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的订单")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // A new row is inflated and its holder is attached as the tag; a recycled row reuses that
        // holder, so the child lookups run once per row view and not on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_holder_order, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // Rows are bound only when the adapter has an item at this position.
        if(getItem(position)!=null){
            final OrderItem orderItem = toOrderItem(getItem(position));
            holder.typeView.setText(nonEmptyText(orderItem.getTypeName()));
            // getTime holds seconds; multiplying by 1000L makes milliseconds in long arithmetic,
            // so 1,600,000,000 s becomes 1,600,000,000,000 ms without int overflow.
            holder.dateView.setText(TimeUtils3.formatDate(orderItem.getTime() * 1000L));
            holder.titleView.setText(nonEmptyText(orderItem.getTitle()));
            // A blank summary sets the view to GONE, so it takes no space, rather than showing an
            // empty line.
            if (StringUtils.isNotBlank(orderItem.getDescription())) {
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.summaryView.setText(orderItem.getDescription());
            } else {
                holder.summaryView.setVisibility(View.GONE);
            }
            Order order=getItem(position);
            if(order!=null){
                // Only an order of type ViolationPayment whose payment status is NEW gets the pay
                // button. Each branch sets both the button and the price layout, so a recycled row
                // never keeps the state of the order it showed before.
                if(order.getOrder_type()== OrderType.ViolationPayment.getValue()
                        && order.getPayment_status() == PaymentStatus.NEW){
                    holder.payButton.setVisibility(View.VISIBLE);
                    holder.priceLayout.setVisibility(View.GONE);
                }else {
                    holder.payButton.setVisibility(View.GONE);
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    // The price text is the OrderItem subtitle, which is the order fee formatted
                    // in toOrderItem.
                    holder.priceView.setText(orderItem.getSubtitle());
                }
            }


            holder.statusView.setText(nonEmptyText(orderItem.getStatus()));
            // The status colour stored on the order is an int that ColorPalette maps to the colour
            // actually applied to the status text.
            int statusColor = ColorPalette.getPaletteColor(orderItem.getStatusColor());
            holder.statusView.setTextColor(statusColor);
            ImageLoader.loadUrl(activity, orderItem.getIconUrl()).into(holder.iconView);
            // A new listener is set on every bind, so the click captures this row's position and
            // orderItem and not those of an earlier bind of the same view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched again when the click happens. The test here uses the
                    // order group VIOLATION_PAYMENT, while the pay button above tests the order
                    // type. With a NEW payment status and that group, the click is tracked and the
                    // detail screen opens by order id.
                    if(getItem(position)!=null
                            && getItem(position).getPayment_status() == PaymentStatus.NEW
                            && getItem(position).getOrder_group() == OrderGroup.VIOLATION_PAYMENT){
                        trackClick("我的订单页面-立即支付");
                        ViolationOrderDetailActivity.start(activity,getItem(position).getOrder_id());
                    }else{
                        // Every other row opens its order URL with a fixed title and the flag 1.
                        RedirectUtils.openUrl(activity, orderItem.getUrl(), "订单详情", 1);
                    }
                }
            });
        }



        return convertView;
    }

    @Override
    protected OrderItem toOrderItem(final Order order) {
        // The anonymous OrderItem keeps the Order and reads its fields on each call, so it always
        // reflects that Order's current values.
        return new OrderItem() {
            @Override
            public int getStatusColor() {
                return order.getOrder_status_color();
            }

            @Override
            public String getDescription() {
                return order.getSummary();
            }

            @Override
            public String getSubtitle() {
                // The fee is formatted to 2 decimal places and prefixed with the yuan sign.
                return "￥" + MartinStringUtils.formatDecimal(order.getFee(), 2);
            }

            @Override
            public int getTime() {
                return order.getCreate_time();
            }

            @Override
            public String getIconUrl() {
                return order.getNew_icon_url();
            }

            @Override
            public String getStatus() {
                return order.getOrder_status();
            }

            @Override
            public String getTitle() {
                return order.getTitle();
            }

            @Override
            public String getTypeName() {
                return order.getOrder_type_name();
            }

            @Override
            public String getUrl() {
                return order.getOrder_url();
            }
        };
    }
    /**
     * Looks up each child view once, when the holder is made for a newly inflated row.
     */
    public static class OrderViewHolder extends BaseViewHolderAdapter.ViewHolder {
        TextView titleView;
        TextView priceView;
        TextView summaryView;
        TextView statusView;
        LinearLayout priceLayout;
        ImageView iconView;
        TextView dateView;
        TextView typeView;
        TextView payButton;
        public OrderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.label);
            priceView = (TextView) findView(R.id.price);
            summaryView = (TextView) findView(R.id.summary);
            statusView = (TextView) findView(R.id.status);
            priceLayout = (LinearLayout) findView(R.id.price_layout);
            iconView = (ImageView) findView(R.id.logo_image);
            dateView = (TextView) findView(R.id.bottom_text);
            typeView = (TextView) findView(R.id.type);
            payButton=(TextView)findView(R.id.pay_now);

        }

        private View findView(int id) {
            return itemView.findViewById(id);
        }

    }
}
