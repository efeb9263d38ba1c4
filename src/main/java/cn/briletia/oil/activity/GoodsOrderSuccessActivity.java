/*
 * Shows the result screen after a paid oil-goods order: order id, license plate or a placeholder,
 * total fee, and one card for each purchased item with a positive count. onCreate reads the
 * GoodsOrder and the station name from the intent extras and fills the views found in initViews,
 * so those views must exist first. Both the done button and the back key post an OrderSuccessEvent
 * and jump back to SafePointActivity, finishing the activities above it. The no-receipt button
 * opens a dialog whose remote-configured text has runs that look like phone numbers turned into
 * tel: links.
 */
package cn.briletia.oil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.model.Goods;
import cn.briletia.oil.model.GoodsOrder;
import cn.briletia.oil.model.GoodsOrderItem;
import cn.briletia.oil.model.a.OrderSuccessEvent;

import com.bumptech.glide.RequestBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：购买油品的支付成功页面
 */
public class GoodsOrderSuccessActivity extends BaseFrameActivity {

    /**
     * Key for the Serializable GoodsOrder read in onCreate.
     */
    public static final String EXTRA_GOODS_ORDER = "extra_goods_order";

    /**
     * Key for the station name, which is only passed on in the OrderSuccessEvent.
     */
    public static final String EXTRA_STATION_NAME = "extra_station_name";

    private GoodsOrder order;

    private String stationName;

    private TextView tvOrderId;

    private TextView tvLicensePlate;

    private TextView tvFee;

    private ViewGroup itemsView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_order_success;
    }

    // a screen setting the base screens do not read
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        setTitle("支付成功");
        tvOrderId = findViewById(R.id.order_id);
        tvLicensePlate = findViewById(R.id.license_plate);
        tvFee = findViewById(R.id.fee);
        itemsView = findViewById(R.id.items_container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves through returnToSafePoint before the base handler runs on the same click.
            case R.id.order_done:
                returnToSafePoint();
                super.onClick(v);
                break;
            case R.id.no_receipt_btn:
                showNoReceiptDialog();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void returnToSafePoint() {
        // Posted before the next screen starts, so subscribers receive the plate and the station;
        // the first argument is always 0 here.
        EventBus.getDefault().post(new OrderSuccessEvent(0, order.getLicense_plate_num(), stationName));
        Intent intent = new Intent(this, SafePointActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing SafePointActivity in the task is reused. The
        // activities above it are finished, and it receives the intent in onNewIntent instead of
        // being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never just pops this screen; it always takes the same path
        // as the done button.
        returnToSafePoint();
    }

    private void showNoReceiptDialog() {
        String description = RemoteConfig.getInstance().getOilPaymentDescription();
        SpannableString spannableString = new SpannableString(description);
        // Turn phone numbers in the description into tel: links
        Pattern p = Pattern.compile("(\\+86|[0-9])[\\-0-9]{4,12}[0-9]");
        Matcher m = p.matcher(description);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // The link keeps the matched text as written, hyphens included, after the tel: scheme.
            spannableString.setSpan(new URLSpan("tel:" + m.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.alert_dialog_message, null, false);
        textView.setText(spannableString);
        // Without LinkMovementMethod the URLSpans would show as links but would not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("没有小票怎么办?")
                .setCustomView(textView)
                .setPositiveButton("我知道了", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; initContent then leaves the views unfilled.
        order = (GoodsOrder) getIntent().getSerializableExtra(EXTRA_GOODS_ORDER);
        stationName = getIntent().getStringExtra(EXTRA_STATION_NAME);
        initContent();
    }

    private void initContent() {
        if (order != null) {
            tvOrderId.setText(order.getOrder_id());
            // A blank plate shows the 暂无车牌 placeholder instead of an empty field.
            tvLicensePlate.setText(StringUtils.isBlank(order.getLicense_plate_num()) ? "暂无车牌" : order.getLicense_plate_num());
            tvFee.setText("￥" + MartinStringUtils.formatDecimal(order.getFee(), 2));
            // Cleared first, so calling initContent again does not duplicate the item cards.
            itemsView.removeAllViews();
            for (GoodsOrderItem orderItem : order.getItems()) {
                View currentView = createItemView(orderItem);
                // Items with no quantity come back as null and are left out.
                if (currentView != null) {
                    itemsView.addView(currentView);
                }
            }
        }
    }

    private View createItemView(GoodsOrderItem orderItem) {
        // A count of zero or less produces no card.
        if (orderItem.getCount() <= 0) {
            return null;
        }
        // Inflated without a parent; the container supplies the layout params when addView is
        // called.
        View view = View.inflate(this, R.layout.view_goods_order_success_card_item, null);
        Goods item = orderItem.getItem();
        ImageView image = view.findViewById(R.id.oil_icon);
        TextView tvName = view.findViewById(R.id.name);
        TextView tvPrice = view.findViewById(R.id.price);
        TextView tvCount = view.findViewById(R.id.count);

        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((RequestBuilder) ((RequestBuilder) ImageLoader.loadUrl(this, item.getImage_url())
                .placeholder(R.drawable.common_img_loading))
                .error(R.drawable.common_img_loading))
                .into(image);

        tvName.setText(item.getName());
        // The unit price shown is the Goods item's weiche_price, not a value taken from the order
        // item.
        tvPrice.setText("单价：￥" + MartinStringUtils.formatDecimal(item.getWeiche_price(), 2));
        tvCount.setText("数量：x" + orderItem.getCount());

        return view;
    }

}
