package cn.briletia.map.util;

import android.content.Context;

import cn.briletia.location.geo.GeoDistance;
import cn.briletia.map.model.GeoPoint;
import cn.briletia.map.model.MarkerInfo;

import java.util.List;

/**
 * 地图中心与范围的计算。
 */
public class MapCalculator {
    /** 以当前位置为中心 */
    public static final int CENTER_CURRENT_LOCATION = 0;
    /** 以第一个标记为中心 */
    public static final int CENTER_FIRST_MARKER = 1;

    /**
     * 两点间的大圆距离，千米。
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return GeoDistance.distanceKm(lat1, lng1, lat2, lng2);
    }

    /**
     * mode 0：当前位置；1：第一个标记；其他：所有标记与当前位置外接矩形的中心。
     * 没有可用的点时返回 null。
     */
    public static GeoPoint calcCenter(Context context, int mode, List<MarkerInfo> markers, GeoPoint current) {
        if (mode == CENTER_CURRENT_LOCATION) {
            return current;
        }
        boolean hasMarkers = markers != null && !markers.isEmpty();
        if (mode == CENTER_FIRST_MARKER) {
            return hasMarkers ? markers.get(0).position : null;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        boolean any = false;
        if (hasMarkers) {
            for (MarkerInfo m : markers) {
                minLat = Math.min(minLat, m.position.latitude);
                maxLat = Math.max(maxLat, m.position.latitude);
                minLng = Math.min(minLng, m.position.longitude);
                maxLng = Math.max(maxLng, m.position.longitude);
                any = true;
            }
        }
        if (current != null) {
            minLat = Math.min(minLat, current.latitude);
            maxLat = Math.max(maxLat, current.latitude);
            minLng = Math.min(minLng, current.longitude);
            maxLng = Math.max(maxLng, current.longitude);
            any = true;
        }
        return any ? new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2) : null;
    }

    /**
     * 标记之间（含当前位置，除非 ignoreCurrent）最大的经度跨度，度。
     */
    public static double calcMaxDelta(List<MarkerInfo> markers, GeoPoint current, boolean ignoreCurrent) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        if (markers != null) {
            for (MarkerInfo m : markers) {
                min = Math.min(min, m.position.longitude);
                max = Math.max(max, m.position.longitude);
            }
        }
        if (current != null && !ignoreCurrent) {
            min = Math.min(min, current.longitude);
            max = Math.max(max, current.longitude);
        }
        return max < min ? 0 : max - min;
    }
}
