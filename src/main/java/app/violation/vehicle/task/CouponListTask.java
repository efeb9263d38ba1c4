/*
 * Fetches the coupons for a violation payment order and acts as its own coupon data source. Once
 * the request has finished, the available and unavailable lists are read from the OrderCoupons
 * result, and createTask hands back this same instance. It runs with no loading indicator or error
 * message.
 */
package app.violation.vehicle.task;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderCoupons;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.task.base.BaseNetTask;

import java.util.ArrayList;
import java.util.List;

public class CouponListTask extends BaseNetTask implements BaseCouponActivity.CouponDataSource {

    public CouponListTask(Context context, int order_id, int[] ids) {
        this(context, ApiRequests.getViolationPaymentCoupons(order_id, ids));
    }

    public CouponListTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setShowErrorMessage(false);
    }

    // Task 本身同时作为 CouponDataSource 使用
    @NonNull
    @Override
    public List<Coupon> getAvailableCoupons2() {
        // Before a result exists, or when a list is missing, a new empty list is returned, which
        // keeps the NonNull contract.
        OrderCoupons orderCoupons = (OrderCoupons) getResult();
        if (orderCoupons != null && orderCoupons.getAvailable_coupons() != null) {
            return orderCoupons.getAvailable_coupons();
        }
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public List<Coupon> getUnavailableCoupons2() {
        OrderCoupons orderCoupons = (OrderCoupons) getResult();
        if (orderCoupons != null && orderCoupons.getUnavailable_coupons() != null) {
            return orderCoupons.getUnavailable_coupons();
        }
        return new ArrayList<>();
    }

    /**
     * Returning this means the consumer runs this very task, so the two coupon getters read the
     * result of the request it started.
     */
    @NonNull
    @Override
    public ApiTask createTask() {
        return this;
    }
}
