/*
 * Pays a set of violation tickets with an optional coupon, on top of the ViolationPayActivity2
 * flow. The tickets and vehicle id come from the intent, the payment task is built from the
 * tickets' ids, and the total is the sum of fines and service fees. The payable amount is that
 * total minus the coupon discount, never below zero.
 */
package cn.briletia.martin.activity.violation.pay;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.martin.task.request.ViolationCouponTask;
import cn.briletia.martin.util.StringUtils2;

import java.util.ArrayList;

/**
 * Description :优惠券支付
 * 带红包支付
 */
public class ViolationCouponActivity extends ViolationPayActivity2 {

    private ArrayList<ViolationTicket> ticketList;
    private int vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
    }

    private void readIntentExtras() {
        ticketList = (ArrayList<ViolationTicket>) getIntent().getSerializableExtra("extra_violation_tickets");
        vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
    }

    @Override
    protected void initContent() {
        super.initContent();
        setSummaryLayout(R.layout.view_violation_coupon_summary);
    }

    private double totalServiceFee() {
        double total = 0.0;
        for (ViolationTicket ticket : ticketList) {
            total += ticket.getService_fee();
        }
        return total;
    }

    private double totalViolationFine() {
        double total = 0.0;
        for (ViolationTicket ticket : ticketList) {
            total += ticket.getViolation_fine();
        }
        return total;
    }

    /**
     * Reads the extras itself instead of relying on onCreate, whose read only happens after
     * super.onCreate returns.
     */
    @Override
    protected SummaryPresenter createPaymentTask() {
        readIntentExtras();
        int[] tickets = new int[ticketList.size()];
        for (int i = 0; i < ticketList.size(); i++) {
            tickets[i] = ticketList.get(i).getViolation_id();
        }
        ViolationCouponTask task =  new ViolationCouponTask(this, vehicleId, tickets);
        task.setShowErrorToast(true);
        task.setShowLoading(true);
        return task;
    }

    @Override
    protected double getTotalAmount() {
        return totalViolationFine() + totalServiceFee();
    }

    @Override
    protected void onCouponChanged(Coupon coupon) {

    }

    @Override
    public void onPaymentFailed() {

    }
    @Override
    protected double getPayableAmount() {
        return Math.max(0, getTotalAmount() - getCouponDiscount());
    }

    private double getCouponDiscount() {
        double discount = 0;
        Coupon coupon = getSelectedCoupon();
        if (coupon != null) {
            discount = coupon.getDiscount(getTotalAmount(), ticketList);
            // 不可减免罚款时，优惠不超过服务费
            if (!coupon.canReduceViolationFee()) {
                discount = Math.min(totalServiceFee(), discount);
            }
        }
        return discount;
    }

    @Override
    protected String getDiscountText() {
        return getSelectedCoupon() != null ?
                "微车为您节省"+StringUtils2.formatDecimal(getCouponDiscount(),2)+"元"
                : "";
    }


    @Override
    public void onCouponResult(Coupon coupon, Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }
}
