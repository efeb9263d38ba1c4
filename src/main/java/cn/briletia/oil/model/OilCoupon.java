package cn.briletia.oil.model;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * 油站优惠券：可用于 oil_stations 中的油站，discount 为可优惠的金额。
 */
public class OilCoupon implements Serializable {
    private static final long serialVersionUID = 1946224581361880744L;

    private int coupon_id;
    private int discount;
    private ArrayList<OilStation> oil_stations;

    public int getCoupon_id() {
        return coupon_id;
    }

    public int getDiscount() {
        return discount;
    }

    public ArrayList<OilStation> getOil_stations() {
        return oil_stations;
    }

    /**
     * 到最近一个可用油站的距离（米）；没有位置或没有油站时为 0
     */
    public long getNearestStationDistance(Location loc) {
        if (loc == null || oil_stations == null || oil_stations.isEmpty()) {
            return 0;
        }
        long minDistance = Long.MAX_VALUE;
        float[] results = new float[1];
        for (OilStation station : oil_stations) {
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), station.getLatitude(), station.getLongitude(), results);
            minDistance = Math.min(minDistance, (long) results[0]);
        }
        return minDistance;
    }

    /**
     * 按最近油站的距离升序排序；距离相同时优惠多的在前，再按 id 升序。
     */
    public static class CouponCmp implements Serializable, Comparator<OilCoupon> {
        private static final long serialVersionUID = -3921160378416937152L;
        private final transient Location location;

        public CouponCmp(Location location) {
            this.location = location;
        }

        @Override
        public int compare(OilCoupon a, OilCoupon b) {
            long distanceA = a.getNearestStationDistance(location);
            long distanceB = b.getNearestStationDistance(location);
            if (distanceA != distanceB) {
                return distanceA < distanceB ? -1 : 1;
            }
            if (a.getDiscount() != b.getDiscount()) {
                return a.getDiscount() > b.getDiscount() ? -1 : 1;
            }
            return Integer.compare(a.getCoupon_id(), b.getCoupon_id());
        }
    }
}
