/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees. It
 * uses the haversine formula on a sphere of radius 6378.137 km and returns the result in
 * kilometres, or in metres rounded to the nearest whole metre.
 */
package cn.briletia.location.geo;

public class GeoDistance {


    /**
     单位：千米
     */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double EARTH_RADIUS = 6378.137;
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lon1 - lon2) * Math.PI / 180.0;
        // a and b are the latitude and longitude differences in radians. For two points one degree
        // of longitude apart on the equator, a = 0 and s = π/180 × 6378.137, about 111.32 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        return s;
        }

    /** The same as distanceKm, but meter base. */
    public static long distanceMeters(double latA, double lonA, double latB, double lonB) {
        // The distance is never negative, so adding 0.5 before truncating rounds it to the nearest
        // metre. One degree of longitude along the equator is about 111.3194908 km, which becomes
        // 111319.99 after the addition and 111319 after truncation.
        return (long) (distanceKm(latA, lonA, latB, lonB) * 1000 + 0.5);
    }
}
