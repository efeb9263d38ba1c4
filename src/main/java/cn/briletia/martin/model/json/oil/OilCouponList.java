/*
 * Keeps coupons ordered by CouponCmp for a location, with lookup and removal by coupon_id. getCmp
 * caches one comparator for the last location used, and sortByLocation and insert both draw on it.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OilCouponList extends ArrayList<OilCoupon> {
	private transient Location mCacheCalcedLocation;
	private transient Comparator<OilCoupon> mCachedCalcedCmp;
	/**
	 * Reuses the cached comparator only when loc equals the last location; otherwise it builds a
	 * new one, and either way it records loc and the comparator.
	 */
	private Comparator<OilCoupon> getCmp(Location loc) {
		Comparator<OilCoupon> result = null;
		if (mCacheCalcedLocation != null && mCacheCalcedLocation.equals(loc)) {
			result = mCachedCalcedCmp;
		}
		if (result == null) {
			result = new OilCoupon.CouponCmp(loc);
		}
		mCacheCalcedLocation = loc;
		mCachedCalcedCmp = result;
		return mCachedCalcedCmp;
	}

	/**
	 * 找到要删除的项并删除
	 */
	public OilCoupon delete(int coupon_id) {
		int index = -1;
		for (int i = 0; i < size(); i++) {
			if (get(i).getCoupon_id() == coupon_id) {
				index = i;
				break;
			}
		}
		return index == -1 ? null : remove(index);
	}
	/**
	 * 找到这个券
	 */
	public OilCoupon find(int coupon_id) {
		// An int argument binds to indexOf(int) below rather than to ArrayList.indexOf(Object).
		int index = indexOf(coupon_id);
		return index < 0 ? null : get(index);
	}
	/**
	 * 在券列表中找到对应 id的下标
	 */
	public int indexOf(int coupon_id) {
		int index = -1;
		for (int i = 0; i < size(); i++) {
			if (get(i).getCoupon_id() == coupon_id) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns -1 for a null coupon or an id already present. Otherwise it walks forward to the
	 * first element that sorts after the coupon. With distances 100 and 300 (discount 10) and a
	 * new coupon at 300 with discount 20, the walk stops at index 1.
	 */
	public int insert(OilCoupon coupon, Location loc) {
		int insertIndex = 0;
		if (coupon != null) {
			for (int i = 0; i < size(); i++) { // 要插入的对象已经存在，不插入
				if (get(i).getCoupon_id() == coupon.getCoupon_id()) {
					return -1;
				}
			}
			Comparator<OilCoupon> cmp = getCmp(loc);
			for (int i = 0; i < size(); i++) {
				if (cmp.compare(get(i), coupon) > 0) {
					break;
				}
				insertIndex += 1;
			}
			add(insertIndex, coupon);
			return insertIndex;
		}

		return -1;
	}

	public void sortByLocation(Location loc) {
		if (loc != null) {
			Collections.sort(this, getCmp(loc));
		}
	}

}
