/*
 * Coupon picker for ticket payment, built on BaseCouponActivity. The service money, original price
 * and city id come from intent extras, and are read before the base onCreate runs. The discount is
 * the selected coupon's discount capped at the service money. The total is the original price
 * minus that discount, floored at 0. originalPrice minus serviceMoney is treated as the ticket
 * amount: when it is not positive, no default coupon is selected and checking a coupon is refused
 * with a prompt.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.task.base.CouponTask;
import cn.briletia.martin.util.MartinStringUtils;

//如果金额<=0，那么选中的卡券使用后，需要立即回退
public class TicketCouponActivity extends BaseCouponActivity {

    public static final String EXTRA_SERVICE_MONEY = "extra_service_money";
    public static final String EXTRA_TICKET_ORIGINAL_PRICE = "extra_ticket_original_price";
    public static final String EXTRA_TICKET_CITY_ID = "extra_ticket_city_id";

    private double serviceMoney;
    private double originalPrice;
    private int cityId;

    /**
     * Example: service 20 and coupon discount 30 give 20; with an original price of 120,
     * getTotalPrice returns 100.
     */
    private double getDiscountAmount() {
        Coupon selectedCoupon = getSelectCoupon();
        if (selectedCoupon != null) {
            double couponDiscount = selectedCoupon.getDiscount(serviceMoney, null);
            return Math.min(serviceMoney, couponDiscount);
        }
        return 0;
    }

    @Override
    protected CouponDataSource createDataSource() {
        // The last argument is the ticket amount, the original price minus the service money.
        return new CouponTask(this, cityId, serviceMoney, originalPrice - serviceMoney);
    }

    @Override
    protected String getDescription() {
        String message = "";
        if (getSelectCoupon() != null) {
            // Shows the saving rounded to two decimals, and only when a coupon is selected.
            message = "易驾为您节省" + MartinStringUtils.formatDecimal(getDiscountAmount(), 2) + "元";
        }
        return message;
    }

    @Override
    protected void showUnavailableMessage(Coupon coupon)  {
        // Coupons that are not ticket coupons get a generic message; ticket coupons show the
        // server's reason, or else a prompt based on the ticket amount.
        if (coupon == null || coupon.getCoupon_type() != Coupon.CouponType.TICKET_PAYMENT) {
            ToastUtils.makeText(this, "此优惠券暂时不可用哦").show();
        } else {
            String reason = coupon.getUnavailable_description();
            if (!StringUtils.isBlank(reason)) {
                ToastUtils.makeText(this, reason).show();
            } else if (originalPrice - serviceMoney > 0) {
                ToastUtils.makeText(this, "此优惠券暂时不可用哦").show();
            } else {
                ToastUtils.makeText(this, "请输入罚单金额").show();
            }
        }
    }

    @Override
    protected double getOriginalTotal() {
        return originalPrice;
    }

    @Override
    protected double getTotalPrice() {
        // Floored at 0 so the total can never go negative.
        return Math.max(0, getOriginalTotal() - getDiscountAmount());
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflateStub(R.layout.ticket_empty_view);
    }

    @Override
    protected void onCouponSelected(Coupon coupon) {
    }

    @Override
    public void onLoginStateChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing extras default to 0, which makes the ticket amount 0 and blocks coupon
        // selection.
        serviceMoney = getIntent().getDoubleExtra(EXTRA_SERVICE_MONEY, 0);
        originalPrice = getIntent().getDoubleExtra(EXTRA_TICKET_ORIGINAL_PRICE, 0);
        cityId = getIntent().getIntExtra(EXTRA_TICKET_CITY_ID, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed(Coupon coupon, Intent data) {
        // Returns the base-class data with RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void selectDefaultCoupon() {
        // With no positive ticket amount, no coupon is preselected.
        if (originalPrice - serviceMoney > 0) {
            super.selectDefaultCoupon();
        }
    }

    @Override
    protected void toggleCheckBox(Coupon coupon, CheckBox textCheckBox) {
        if (originalPrice - serviceMoney > 0) {
            super.toggleCheckBox(coupon, textCheckBox);
        } else {
            // The box is forced back to unchecked, since a coupon cannot apply before a ticket
            // amount exists.
            textCheckBox.setChecked(false);
            ToastUtils.makeText(this, "请输入罚单金额").show();
        }
    }
}
