/*
 * Keeps OilCoupon objects ordered by a location-based comparator, and supports lookup, removal and
 * ordered insertion by coupon id. Both sortByLocation and insert get their comparator from getCmp,
 * which reuses the last one built when the location equals the cached one.
 */
package cn.briletia.oil.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 优惠券列表。
 *
 * 实现了按位置排序，插入新排序项等功能。
 *
 * @see #sortByLocation(android.location.Location)
 */
public class OilCouponList extends ArrayList<OilCoupon> {
    /**
     * Marked transient, so the cached comparator and location are dropped when the list is
     * serialized and are rebuilt on the next getCmp call.
     */
    private transient Comparator<OilCoupon> mCachedCalcedCmp;
    private transient Location mCacheCalcedLocation;

    private Comparator<OilCoupon> getCmp(Location location) {
        // A null location never matches the cache, so each call with null builds a new comparator.
        Comparator<OilCoupon> cmp = (mCacheCalcedLocation != null && mCacheCalcedLocation.equals(location)) ? mCachedCalcedCmp : null;
        if (cmp == null) {
            cmp = new OilCoupon.CouponCmp(location);
        }
        mCacheCalcedLocation = location;
        mCachedCalcedCmp = cmp;
        return cmp;
    }

    public OilCoupon find(int coupon_id) {
        int ind = indexOf(coupon_id);
        return ind < 0 ? null : get(ind);
    }

    /**
     * Overload taking an int id. Passing an Integer object would instead resolve to the inherited
     * indexOf(Object).
     */
    public int indexOf(int coupon_id) {
        for (int i = 0; i < size(); ++i)
            if (get(i).getCoupon_id() == coupon_id)
                return i;

        return -1;
    }

    /**
     * 插入新优惠券至列表。
     * 如果列表中已经存在该优惠券，则不执行插入。
     *
     * @param coupon 新插入的优惠券
     * @param location 用来排序的位置信息
     *
     * @return 如果插入成功，则返回 0 ~ size() -1 之间；如果插入失败，则返回 -1
     */
    public int insert(OilCoupon coupon, Location location) {
        if (coupon == null)
            return -1;

        for (int i = 0; i < size(); ++i) {
            if (get(i).getCoupon_id() == coupon.getCoupon_id())
                return -1;
        }

        Comparator<OilCoupon> cmp = getCmp(location);
        int insert_ind = 0;
        // Stops at the first element ranked after the new coupon, so the coupon lands behind
        // existing ties. For example, comparisons of ≤, ≤, > put it at index 2. The list stays
        // sorted only if it was already sorted under the same location.
        for(; insert_ind < size(); ++insert_ind) {
            if (cmp.compare(get(insert_ind), coupon) > 0)
                break;
        }

        add(insert_ind, coupon);
        return insert_ind;
    }

    public OilCoupon delete(int coupon_id) {
        int ind = indexOf(coupon_id);
        // ind is an int, so remove(int) deletes by position and returns the removed coupon.
        return ind < 0 ? null : remove(ind);
    }

    public void sortByLocation(Location location) {
        if (location == null) {
            return;
        }

        Collections.sort(this, getCmp(location));
    }
}
