/*
 * Shows a paid goods order, read from the launching intent, as its order id, plate, total fee and
 * one row per purchased item, and then leads the user back to SafePointActivity. onCreate reads
 * the order and station name, and bindOrder fills the views found in initViews, using
 * createItemView for each item row. The receipt-help link opens a dialog in which the service
 * phone numbers become tappable tel: links. The done button and Back both leave through
 * returnToSafePoint, which hands the station name and plate over through DataManager before
 * leaving.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.model.json.oil.Goods;
import cn.briletia.martin.model.json.oil.GoodsOrder;
import cn.briletia.martin.model.json.oil.GoodsOrderItem;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.StringUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsOrderSuccessActivity extends BaseActivity3 {
	private String stationName;
	/**
	 * Null when the intent carries no order; bindOrder then leaves every view as laid out.
	 */
	private GoodsOrder order;
	private TextView orderIdView;
	private TextView plateView;
	private TextView feeView;
	private ViewGroup itemsContainer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_goods_order_success;
	}
	
	@Override
	protected boolean showsActionBar() {
		return false;
	}
	
	@Override
	protected void initViews() {
		setTitle("支付成功");
		orderIdView = (TextView)findViewById(R.id.order_id);
		plateView = (TextView)findViewById(R.id.plate_number);
		feeView = (TextView)findViewById(R.id.order_fee);
		itemsContainer = (ViewGroup)findViewById(R.id.order_items);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read after super.onCreate, and bindOrder relies on the views that initViews
		// has looked up.
		order = (GoodsOrder) getIntent().getSerializableExtra("extra_goods_order");
		stationName = getIntent().getStringExtra("extra_station_name");
		bindOrder();
	}
	
	private void bindOrder() {
		if (order != null) {
			orderIdView.setText(order.getOrder_id());
			// An empty plate shows a placeholder text instead of a blank field.
			plateView.setText(StringUtils2.isEmpty(order.getLicense_plate_num()) ? "暂无车牌" : order.getLicense_plate_num());
			// formatDecimal with 2 gives two decimals, so the fee reads like "￥12.50".
			feeView.setText("￥" + StringUtils2.formatDecimal(order.getFee(), 2));
			// Clearing first keeps a second bind from stacking duplicate rows.
			itemsContainer.removeAllViews();
			for (GoodsOrderItem item : order.getItems()) {
				View view = createItemView(item);
				// createItemView returns null for items with a count of zero or less, so those
				// items get no row.
				if (view != null) {
					itemsContainer.addView(view);
				}
			}
		}
	}

	private void showNoReceiptHelp() {
		String phoneNumbers = ConfigManager.getInstance(this).getServicePhoneText();
		SpannableString spannableString = new SpannableString(phoneNumbers);
		// Matches a run that starts with +86 or a digit, continues with 4 to 12 digits or hyphens,
		// and ends with a digit; "0123-4567" matches whole, while a five-digit run is too short to
		// match.
		Pattern pattern = Pattern.compile("(\\+86|[0-9])[\\-0-9]{4,12}[0-9]");
		Matcher matcher = pattern.matcher(phoneNumbers);
		while (matcher.find()) {
			int startIndex = matcher.start();
			int endIndex = matcher.end();
			spannableString.setSpan(
					new URLSpan("tel:" + matcher.group()), startIndex,
					endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView textView = (TextView) getLayoutInflater().inflate(R.layout.hint_pay_oil_city_not_open, null, false);
		textView.setText(spannableString);
		// Without LinkMovementMethod the tel: spans would be drawn, but taps on them would not be
		// followed.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
			
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle("没有小票怎么办?").setView(textView).setPositiveButton("我知道了", null);
		builder.show();
	}
	
	private void returnToSafePoint() {
		Bundle data = new Bundle();
		data.putString("extra_oil_station_name", stationName);
		data.putString("extra_vehicle_plate_num", order.getLicense_plate_num());
		// The bundle is stored before SafePointActivity starts, so it is already there when that
		// screen runs.
		DataManager.getInstance().putData(0, data);
		Intent intent = new Intent(this, SafePointActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, an existing SafePointActivity in the task is brought
		// back with everything above it finished, and it receives this intent instead of being
		// recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_receipt:
			showNoReceiptHelp();
			break;
		case R.id.btn_done:
			returnToSafePoint();
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed to the same exit as the done button, so the station data is handed over
		// either way.
		returnToSafePoint();
	}

	private View createItemView(GoodsOrderItem orderItem) {
		View view = null; 
		// Rows are built only for a positive count; otherwise null is returned.
		if (orderItem.getCount() > 0) {
			view = View.inflate(this, R.layout.item_order_goods, null);
			Goods goods = orderItem.getItem();
			AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.goods_icon);
			TextView name = (TextView) view.findViewById(R.id.goods_title);
			TextView price = (TextView) view.findViewById(R.id.goods_price);
			TextView count = (TextView) view.findViewById(R.id.goods_count);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setOnImageLoadedListener(new GoodsIconLoadedListener(this, imageView));
			imageView.setImageUrl(goods.getImage_url());

			name.setText(goods.getName());
			price.setText("单价：￥" + StringUtils2.formatDecimal(goods.getWeiche_price(), 2));
			// Shows the count with an x prefix, for example "数量：x3".
			count.setText("数量：x" + orderItem.getCount());
		}	
		return view;
	}
}
