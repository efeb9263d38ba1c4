/*
 * Loads the coupons for an oil order and serves them to the coupon screen as its data source, with
 * this task as the task the screen runs. After the request, the available and unavailable lists
 * are read from the parsed result and narrowed by the filter mode passed at construction.
 */
package cn.briletia.oil.task;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.OilCoupons;

import java.util.ArrayList;
import java.util.List;

public class OilCouponListTask extends BaseNetTask implements BaseCouponActivity.CouponDataSource {

    /**
     * Filter mode: 1 keeps coupons that are not VIP_OIL_ORDER, 2 keeps only VIP_OIL_ORDER coupons,
     * and any other value keeps all. The request-only constructor leaves it at 0.
     */
    private int couponFilter;

    public OilCouponListTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheFlags(false, false);
    }

    public OilCouponListTask(Context context, String oilNumber, double amount, int type, int couponId, boolean onlyValid, int couponFilter) {
        this(context, ApiRequests.getOilCoupons(oilNumber, amount, type, couponId, onlyValid));
        this.couponFilter = couponFilter;
    }

    /**
     * Returns a new list each time rather than the server's list. Example: types [VIP_OIL_ORDER,
     * other, other] give two coupons for mode 1 and one for mode 2.
     */
    private List<Coupon> filterCoupons(int couponFilter, List<Coupon> coupons) {
        List<Coupon> ret = new ArrayList<>();
        if (couponFilter == 1) { // 只返回普通优惠券
            for (Coupon coupon : coupons) {
                if (coupon.getCoupon_type() != Coupon.CouponType.VIP_OIL_ORDER) {
                    ret.add(coupon);
                }
            }
        } else if (couponFilter == 2) { // 只返回会员价优惠券
            for (Coupon coupon : coupons) {
                if (coupon.getCoupon_type() == Coupon.CouponType.VIP_OIL_ORDER) {
                    ret.add(coupon);
                }
            }
        } else {
            ret.addAll(coupons);
        }
        return ret;
    }

    @NonNull
    @Override
    public List<Coupon> getAvailableCoupons2() {
        // A null result or a missing list yields an empty list, which keeps the non-null contract.
        OilCoupons oilCoupons = (OilCoupons) getResult();
        List<Coupon> coupons = new ArrayList<>();
        if (oilCoupons == null || oilCoupons.getAvailable_coupons() == null) return coupons;
        return filterCoupons(couponFilter, oilCoupons.getAvailable_coupons());
    }

    @NonNull
    @Override
    public List<Coupon> getUnavailableCoupons2() {
        OilCoupons oilCoupons = (OilCoupons) getResult();
        if (oilCoupons == null || oilCoupons.getUnavailable_coupons() == null) return new ArrayList<>();
        return filterCoupons(couponFilter, oilCoupons.getUnavailable_coupons());
    }

    @NonNull
    @Override
    public ApiTask createTask() {
        return this;
    }
}
