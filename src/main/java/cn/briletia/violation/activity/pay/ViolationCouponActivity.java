/*
 * Coupon picker for a violation payment, built on BaseCouponActivity. The tickets and vehicle id
 * come from the intent. The coupon list is loaded by a CouponListTask given the vehicle id and the
 * violation ids. The price shown is fines plus service fees minus the selected coupon's discount,
 * never below zero. The chosen result is returned to the caller with RESULT_OK.
 */
package cn.briletia.violation.activity.pay;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.martin.R;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;

import app.violation.vehicle.task.CouponListTask;

import java.util.ArrayList;

public class ViolationCouponActivity extends BaseCouponActivity {
    public static final String EXTRA_VIOLATION_TICKETS = "extra_violation_tickets";
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";

    private int vehicleId;
    private ArrayList<ViolationTicket> violationTickets;

    private void readIntentExtras() {
        violationTickets = (ArrayList<ViolationTicket>) getIntent().getSerializableExtra(EXTRA_VIOLATION_TICKETS);
        // vehicleId is -1 when the caller passes no vehicle id.
        vehicleId = getIntent().getIntExtra(EXTRA_VEHICLE_ID, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflateStub(R.layout.headerview_violation_payment_coupon);
    }

    @Override
    protected CouponDataSource createDataSource() {
        // Reads the extras again here instead of relying on onCreate having run first. The ticket
        // extra must be present, because a null list fails on size().
        readIntentExtras();
        int[] ids = new int[violationTickets.size()];
        for (int i = 0; i < violationTickets.size(); i++) {
            ids[i] = violationTickets.get(i).getViolation_id();
        }
        CouponListTask listTask =
                new CouponListTask(this, vehicleId, ids);
        listTask.setShowProgressDialog(true);
        listTask.setShowErrorMessage(true);
        return listTask;
    }

    @Override
    public void onLoginStateChanged() {

    }

    private double calculateCouponDiscount() {
        Coupon coupon = getSelectCoupon();
        if (coupon != null) {
            // Coupons that cannot reduce fines are capped at the service-fee total. Example: fines
            // 200 and fees 20 give 220. A 50 discount of that kind becomes min(20, 50) = 20, so
            // getTotalPrice returns 200.
            double discount = coupon.getDiscount(getOriginalTotal(), violationTickets);
            if (!coupon.canReduceViolationFee()) {
                //不能抵扣罚款的优惠券最多只能抵扣服务费
                return Math.min(getServiceFeeTotal(), discount);
            }
            return discount;
        }
        return 0;
    }

    private double getServiceFeeTotal() {
        double total = 0;
        for (ViolationTicket v : violationTickets) {
            total += v.getService_fee();
        }
        return total;
    }

    private double getViolationFineTotal() {
        double total = 0;
        for (ViolationTicket v : violationTickets) {
            total += v.getViolation_fine();
        }
        return total;
    }

    @Override
    protected void onCouponSelected(Coupon coupon) {
    }

    @Override
    protected double getOriginalTotal() {
        return getViolationFineTotal() + getServiceFeeTotal();
    }

    @Override
    protected double getTotalPrice() {
        // Clamped at 0, so a discount larger than the original total yields 0 rather than a
        // negative price.
        return Math.max(0, getOriginalTotal() - calculateCouponDiscount());
    }

    @Override
    protected String getDescription() {
        if (getSelectCoupon() != null) {
            // The saving is formatted to two decimals. With no coupon selected the description is
            // an empty string.
            return "微车为您节省" + MartinStringUtils.formatDecimal(calculateCouponDiscount(), 2) + "元";
        } else {
            return "";
        }
    }

    @Override
    public void onBackPressed(Coupon targetRecord, Intent intent) {
        // The intent given by the base class is returned to the caller with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }
}
