/*
 * Acts as the coupon source for BaseCouponActivity. The activity gets this same object from
 * createTask, runs it, and then reads the available and unavailable coupon lists from the
 * OrderCoupons result. Neither list method returns null.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderCoupons;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

import java.util.ArrayList;
import java.util.List;

public class CouponTask extends BaseNetTask implements BaseCouponActivity.CouponDataSource {
    public CouponTask(Context context, int location_id, double lat, double lon) {
        this(context, ApiRequests.getTicketPaymentCoupons(location_id, lat, lon));
    }

    public CouponTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setSilent(true);
    }

    @NonNull
    @Override
    public List<Coupon> getAvailableCoupons2() {
        OrderCoupons resp = (OrderCoupons) getResult();
        if(resp != null && resp.getAvailable_coupons() != null) {
            return resp.getAvailable_coupons();
        }
        // Returns an empty list rather than null when nothing is loaded yet or the field is
        // missing, as @NonNull requires.
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public List<Coupon> getUnavailableCoupons2() {
        OrderCoupons resp = (OrderCoupons) getResult();
        if(resp != null && resp.getUnavailable_coupons() != null) {
            return resp.getUnavailable_coupons();
        }
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public ApiTask createTask() {
        // Returns itself, so the loaded result and the lists read later come from one instance.
        return this;
    }
}
