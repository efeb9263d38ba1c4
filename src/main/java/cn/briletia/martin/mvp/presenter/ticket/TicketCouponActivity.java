/*
 * Reuses the violation coupon-selection screen for ticket payments. Prices come from intent
 * extras, coupons only discount the service fee, and the chosen coupon is returned to the caller
 * as the activity result.
 */
package cn.briletia.martin.mvp.presenter.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.pay.ViolationPayActivity2;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.task.coupon.TicketCouponTask;
import cn.briletia.martin.util.StringUtils2;

public class TicketCouponActivity extends ViolationPayActivity2 {
	private double serviceMoney;
	private double originalPrice;
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so any overridden hook that the base onCreate
		// calls already sees them. Missing extras default to zero.
		serviceMoney = getIntent().getDoubleExtra("extra_service_money", 0);
		originalPrice = getIntent().getDoubleExtra("extra_ticket_original_price", 0);
		cityId = getIntent().getIntExtra("extra_ticket_city_id", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCouponChecked(final Coupon coupon, CheckBox checkBox) {
		// Coupons can be picked only when the original price exceeds the service fee, e.g. 120
		// against 20. At 20 against 20 the box is unchecked and the user is asked for the fine
		// amount.
		if (originalPrice - serviceMoney > 0) {
			super.onCouponChecked(coupon, checkBox);
		} else {
			checkBox.setChecked(false);
			ToastUtils.makeText(this, "请输入罚单金额").show();
		}
	}

	@Override
	protected void checkAmount() {
		if (originalPrice - serviceMoney > 0) {
			super.checkAmount();
		}
	}

	@Override
	protected void setupLayout() {
		super.setupLayout();
		setSummaryLayout(R.layout.view_ticket_coupon_summary);
	}

	@Override
	public void onCouponResult(Coupon coupon, Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}


	@Override
	public void onCouponCleared() {

	}

	@Override
	protected void showCouponUnavailable(Coupon coupon) {
		if (coupon != null && coupon.getCoupon_type() == Coupon.CouponType.TICKET_PAYMENT) {
			String desc = coupon.getUnavailable_description();
			if (!StringUtils2.isEmpty(desc)) {
				ToastUtils.makeText(this, desc).show();
			} else {
				if (originalPrice - serviceMoney > 0) {
					ToastUtils.makeText(this, "此优惠券暂时不可用哦").show();
				} else {
					ToastUtils.makeText(this, "请输入罚单金额").show();
				}
			}
		} else {
			ToastUtils.makeText(this, "此优惠券暂时不可用哦").show();
		}
	}

	@Override
	protected SummaryPresenter createSummaryAdapter() {
		return new TicketCouponTask(this, cityId, serviceMoney, originalPrice - serviceMoney);
	}

	@Override
	protected double getOriginalPrice() {
		return originalPrice;
	}

	@Override
	protected void onCouponSelected(Coupon coupon) {

	}

	@Override
	protected double getPayableAmount() {
		return Math.max(0, getOriginalPrice() - getCouponDiscount());
	}

	/**
	 * The discount is computed on the service fee alone and capped at it. With serviceMoney 20 and
	 * a coupon worth 30 the discount is 20, so an originalPrice of 120 leaves 100 payable.
	 */
	private double getCouponDiscount() {
		Coupon coupon = getSelectedCoupon();
		double difference = coupon == null ? 0 : coupon.getDiscount(serviceMoney, null);
		return coupon == null ? 0 : Math.min(serviceMoney, difference);
	}

	@Override
	protected String getSummaryText() {
		return getSelectedCoupon() != null ? "安途为您节省" + StringUtils2.formatDecimal(getCouponDiscount(), 2) + "元" : "";
	}
}
