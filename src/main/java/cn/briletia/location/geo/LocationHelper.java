/*
 * Computes the haversine great-circle distance in kilometres between two latitude/longitude points
 * given in degrees, on a sphere of radius 6378.137 km.
 */
package cn.briletia.location.geo;

import android.location.Location;

public class LocationHelper {
    public static String formatLocation(Location location) {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }

    /**
     单位：千米
     */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double EARTH_RADIUS = 6378.137;
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lon1 - lon2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
        }
}
