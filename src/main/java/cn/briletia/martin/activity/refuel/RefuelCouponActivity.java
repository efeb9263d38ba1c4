/*
 * Lists the coupons that can be applied to a refuel order passed in through the launching Intent,
 * on top of CouponListActivity's list and selection flow. The order is read lazily by
 * loadRefuelOrder before the fee and task methods use it. createRefuelTask also reads the coupon
 * type and the user-input flag: the type later decides where applyCoupon stores the choice, and
 * the flag decides the fee sent to the payment task. Each row shows where its coupon can be used,
 * and a clickable link fetches qualifying stations near the last known location and shows them in
 * a dialog.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.location.Location;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.life.CouponListActivity;
import cn.briletia.martin.activity.life.CouponTask;
import cn.briletia.martin.activity.life.CouponViewHolder;
import cn.briletia.martin.model.RefuelOrder;
import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.oil.OilStation;
import cn.briletia.martin.task.oil.NearbyStationsTask;
import cn.briletia.martin.task.oil.RefuelPaymentTask;
import cn.briletia.martin.util.StringUtils2;

import java.util.List;

public class RefuelCouponActivity extends CouponListActivity {
	/**
	 * Null until loadRefuelOrder reads the "extra_refuel_order" extra; applyCoupon writes the
	 * chosen coupon into this same object.
	 */
	private RefuelOrder refuelOrder;
	/**
	 * In applyCoupon, 1 stores the choice as the order's regular coupon and 2 as its VIP coupon.
	 * Any other value stores nothing, including the default 0 used when the extra is missing.
	 */
	private int couponType;
	/**
	 * When false, the payment task is built with a fixed fee of 10000 instead of the order's
	 * origin fee.
	 */
	private boolean hasUserInput;

	// Clicking the link loads the stations where the coupon can be used
	private class StationLinkSpan extends ClickableSpan {
		/**
		 * Its id is sent with the nearby-station query when the link is tapped.
		 */
		Coupon coupon;

		private StationLinkSpan(Coupon coupon) {
			this.coupon = coupon;
		}

		@Override
		public void onClick(View widget) {
			loadNearbyStations(coupon);
		}
	}

	/**
	 * Reads the Intent only once and then reuses the cached field, so every getter can call this
	 * first. If the extra is absent, the field stays null.
	 */
	private void loadRefuelOrder() {
		if (refuelOrder == null) {
			Intent intent = getIntent();
			refuelOrder = (RefuelOrder) intent
					.getSerializableExtra("extra_refuel_order");
		}
	}

	/**
	 * The list gets 25dp of bottom padding, converted to pixels for this screen, and is wrapped in
	 * a titled dialog.
	 */
	private void showStationList(List<OilStation> stations) {
		ListView listView = new ListView(this);
		listView.setPadding(0, 0, 0, ScreenUtils.dpToPx(this, 25.0F));
		listView.setAdapter(new StationListAdapter(this, stations));
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle("可用油站").setView(listView);
		builder.show();
	}

	private void loadNearbyStations(final Coupon coupon) {
		Location location = LocationProvider.getInstance(this).getLastLocation();
		// Without a cached last location nothing is requested, so the tap has no visible effect.
		if (location == null) {
			return;
		}
		// Queries stations tied to this coupon's id around the device's latitude and longitude.
		NearbyStationsTask task = new NearbyStationsTask(this,
				coupon.getCoupon_id(), location.getLatitude(),
				location.getLongitude(), 20);
		task.setCallback(new StationsTaskCallback() {
			@Override
			public void onSucceed(List<OilStation> stations) {
				showStationList(stations);
			}

			// Failures are ignored, so no dialog appears.
			@Override
			public void onFailed(TaskResult result) {
			}
		});
		task.execute();
	}

	@Override
	protected CouponTask createRefuelTask() {
		loadRefuelOrder();
		couponType = getIntent().getIntExtra("extra_coupon_type", 0);
		hasUserInput = getIntent().getBooleanExtra(
				"extra_has_user_input", true);
		// Example: with the extra set to false the task gets 10000 whatever the order's fee is;
		// with the default true it gets getOrigin_fee().
		double originFee = hasUserInput ? refuelOrder.getOrigin_fee() : 10000;

		RefuelPaymentTask task = new RefuelPaymentTask(this,
				refuelOrder.getOil_name(), originFee,
				refuelOrder.getOil_station_id(), refuelOrder.getCity_id(),
				refuelOrder.isDirect_payment_available(), couponType);
		task.setShowProgress(true);
		return task;
	}

	@Override
	protected double getOriginFee() {
		loadRefuelOrder();
		return refuelOrder.getOrigin_fee();
	}

	@Override
	protected double getWeicheFee() {
		loadRefuelOrder();
		return refuelOrder.getWeiche_fee();
	}

	@Override
	protected String getDiscountText() {
		// Savings are the origin fee minus the charged fee. For example, 100.0 - 92.5 gives 7.5,
		// formatted to 2 decimals after the prefix. Zero or negative savings return null.
		double discount = getOriginFee() - getWeicheFee();
		return discount > 0 ? "悦驾为您节省¥"
				+ StringUtils2.formatDecimal(discount, 2) : null;
	}

	@Override
	public void refresh() {
		reloadCoupons();
	}

	@Override
	public void bindCouponView(View convertView, final Coupon coupon,
			int position, boolean selected) {
		CouponViewHolder holder = (CouponViewHolder) convertView.getTag();
		TextView stationText = holder.stationText;
		// There are three cases. More than one station gives a link, exactly one station with a
		// name shows that name, and anything else (zero, or one without a name) shows the
		// all-stations text.
		if (coupon.getOil_station_count() > 1) {
			SpannableString str = new SpannableString(
					coupon.getOil_station_count() + "家油站可用，查看列表");
			StationLinkSpan span = new StationLinkSpan(coupon);
			int length = str.length();
			// The last 4 characters are the view-list label, so the click, colour and underline
			// spans cover length-4 to length. For 3 stations the text is 11 characters long and
			// the spans cover indices 7 to 11.
			str.setSpan(span, length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_highlight)), length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new UnderlineSpan(), length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// LinkMovementMethod lets the ClickableSpan receive taps; without it the text is
			// styled but does nothing.
			stationText.setMovementMethod(LinkMovementMethod.getInstance());
			stationText.setText(str);
		} else if (coupon.getOil_station_count() == 1 && StringUtils2.isNotEmpty(coupon.getAvailable_oil_station_name())) {
			stationText.setText(coupon.getAvailable_oil_station_name());
		} else {
			stationText.setText("全部油站可用");
		}

		// Reset on every bind because row views are reused, and an unactivated coupon may have
		// turned this title blue earlier.
		holder.titleView.setTextColor(0xFF333333);

		if (coupon.getActivation_status() == Coupon.ActivationStatus.ACTIVATED) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(R.drawable.icon_coupon_used);
		} else if (coupon.getActivation_status() == Coupon.ActivationStatus.UNACTIVATED) {
			// Unactivated coupons get a blue title only while unselected; selected rows keep the
			// dark colour set above.
			if (!selected)
				holder.titleView.setTextColor(getResources().getColor(
						R.color.text_blue_highlight));
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon
					.setImageResource(R.drawable.icon_coupon_unactivated);
		} else {
			// Hiding is also needed because a reused row may still show an icon from an earlier
			// coupon.
			holder.statusIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyCoupon(Coupon coupon) {
		if (couponType == 1) {
			refuelOrder.setCoupon(coupon);
		} else if (couponType == 2) {
			refuelOrder.setVipCoupon(coupon);
		}
	}

	@Override
	public void finishWithCoupon(Coupon coupon, Intent intent) {
		// Returns the Intent passed in by the parent list flow as the RESULT_OK data, then closes
		// the screen.
		setResult(RESULT_OK, intent);
		finish();
	}
}
