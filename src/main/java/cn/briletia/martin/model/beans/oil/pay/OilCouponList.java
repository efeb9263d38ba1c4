/*
 * An ArrayList of OilCoupon ordered by the location-dependent comparator OilCoupon.CouponCmp.
 * insert keeps that order, and find, indexOf and delete look coupons up by id. The comparator is
 * cached for the last location in transient fields, which a serialised copy drops.
 */
package cn.briletia.martin.model.beans.oil.pay;

import cn.briletia.martin.model.json.oil.OilCoupon;
import cn.briletia.map.location.AddressedLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OilCouponList extends ArrayList<OilCoupon> {
	private transient AddressedLocation mCacheCalcedLocation;
	private transient Comparator<OilCoupon> mCachedCalcedCmp;

	public void sortByLocation(AddressedLocation location) {
		if (location != null) {
			Collections.sort(this, getCmp(location));
		}
	}

	/**
	 * Reuses the cached comparator when the location equals the last one, and otherwise builds a
	 * new one. Either way the cache is overwritten with this location.
	 */
	private Comparator<OilCoupon> getCmp(AddressedLocation location) {
		Comparator<OilCoupon> cmp = null;
		if (mCacheCalcedLocation != null && mCacheCalcedLocation.equals(location)) {
			cmp = mCachedCalcedCmp;
		}

		if (cmp == null) {
			cmp = new OilCoupon.CouponCmp(location);
		}

		mCacheCalcedLocation = location;
		mCachedCalcedCmp = cmp;
		return cmp;
	}

	/**
	 * Returns -1 for a null coupon or a coupon id already in the list. Otherwise it inserts before
	 * the first element that compares greater, so equal elements land after the existing ones, and
	 * returns that index.
	 */
	public int insert(OilCoupon coupon, AddressedLocation location) {
		if (coupon == null)
			return -1;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getCoupon_id() == coupon.getCoupon_id()) {
				return -1;
			}
		}

		Comparator<OilCoupon> cmp = getCmp(location);

		for (int i = 0; i < this.size(); i++) {
			if (cmp.compare(this.get(i), coupon) > 0) {
				this.add(i, coupon);
				return i;
			}
		}
		this.add(coupon);

		// Appends when nothing compares greater, which covers the empty list.
		return this.size() - 1;
	}

	public OilCoupon find(int couponId) {
		int position = indexOf(couponId);
		return position < 0 ? null : this.get(position);
	}

	public int indexOf(int couponId) {
		int position = -1;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getCoupon_id() == couponId) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Removes only the first match and returns it, or returns null when the id is absent.
	 */
	public OilCoupon delete(int couponId) {
		int ret = -1;
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).getCoupon_id() == couponId) {
				ret = i;
				break;
			}
		}
		return ret == -1 ? null : this.remove(ret);
	}
}
