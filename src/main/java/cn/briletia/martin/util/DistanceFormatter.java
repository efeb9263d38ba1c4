/*
 * Turns distances into short display strings and builds MarkerInfo objects for the map from
 * checkpoints, illegal-parking addresses and POI items. formatDistance takes metres and buckets
 * them, and formatDistanceBetween feeds it a point-to-point distance from the inherited
 * distanceKm. PoiTypeConfig holds parallel arrays keyed by POI type, and createPoiMarker looks its
 * icon up there.
 */
package cn.briletia.martin.util;

import android.graphics.Bitmap;

import cn.briletia.location.geo.LocationHelper;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.util.MapUtils.POIType;
import cn.briletia.martin.util.MapUtils.PoiItemInfo;

/**
 * 距离格式化
 */

public class DistanceFormatter extends LocationHelper {
    /**
     * 距离格式化，返回离散化的可读字符串
     */
    public static String formatDistance(double distance) {
        // Each bucket includes its lower bound. Examples: 999.9 gives "999m" because the cast truncates, and
        // 1234 gives "1.2km". String.format uses the default locale, so the decimal separator can
        // be a comma.
        if (distance < 10)
            return "<10m";
        else if (distance >= 10 && distance < 1000)
            return String.valueOf((int) distance) + "m";
        else if (distance >= 1000 && distance < 1000 * 1000)
            return String.format("%.1f", distance / 1000) + "km";
        else if (distance >= 1000 * 1000)
            return ">1000km";
        // Reached only for NaN, so callers can get null.
        return null;
    }

    /**
     * 根据两点计算距离，同上
     */
    public static String formatDistanceBetween(double lat1, double lng1, double lat2, double lng2) {
        // distanceKm's result is scaled by 1000 because formatDistance's buckets are in metres;
        // for example 0.0053 becomes 5.3 and formats as "<10m".
        double distance = distanceKm(lat1, lng1, lat2, lng2) * 1000;
        return formatDistance(distance);
    }

    /**
     * The title is the checkpoint name and the snippet its address; the checkpoint itself is also
     * handed to MarkerInfo, along with the icon resource, bitmap, anchor and the add, centre and
     * click options.
     */
    public static MarkerInfo createCheckPointMarker(CheckPoint checkPoint,
                                                       int iconRes, Bitmap iconBitmap,
                                                       MarkerAnchor iconAnchor, boolean addToMap,
                                                       boolean moveToCenter, MarkerInfo.Listener clickListener) {
        String title = checkPoint.getName();
        String snippet = checkPoint.getAddress();
        MarkerInfo markerInfo = new MarkerInfo(checkPoint.getLatitude(), checkPoint.getLongitude(),
                iconRes, iconBitmap, null, iconAnchor,
                checkPoint, title, snippet, addToMap, false, moveToCenter, clickListener);
        return markerInfo;
    }

    public static MarkerInfo createCheckPointMarkerWithoutBitmap(CheckPoint checkPoint,
                                                       int iconRes,
                                                       MarkerAnchor iconAnchor, boolean addToMap,
                                                       boolean moveToCenter, MarkerInfo.Listener clickListener) {
        // Same as createCheckPointMarker with a null bitmap, so only the icon resource is given
        // for the marker.
        return createCheckPointMarker(checkPoint, iconRes,
                null, iconAnchor, addToMap, moveToCenter, clickListener);

    }

    public static MarkerInfo createIllegalParkingMarker(IllegalParkingAddress checkPoint,
                                                        int iconRes, Bitmap iconBitmap,
                                                       MarkerAnchor iconAnchor, boolean addToMap,
                                                       boolean moveToCenter, MarkerInfo.Listener clickListener) {
        // Uses the violation type as the title instead of a name; otherwise it is built like a
        // checkpoint marker.
        String title = checkPoint.getViolation_type();
        String snippet = checkPoint.getAddress();
        MarkerInfo markerInfo = new MarkerInfo(checkPoint.getLatitude(), checkPoint.getLongitude(),
                iconRes, iconBitmap, null, iconAnchor,
                checkPoint, title, snippet, addToMap, false, moveToCenter, clickListener);
        return markerInfo;
    }

    public static MarkerInfo createPoiMarker(PoiItemInfo info, boolean addToMap,
                                                boolean moveToCenter, MarkerInfo.Listener clickListener) {
        String title = info.getName();
        String snippet = info.getAddress();
        // Fixed anchor shared by every POI marker, whatever the POI type.
        MarkerAnchor iconAnchor = new MarkerAnchor(0.5f, 94.9f / 100, 36.4f / 100, 0);
        // A type not listed in PoiTypeConfig gives -1, so the bounds check below leaves the icon
        // resource at 0.
        int poiIconIndex = PoiTypeConfig.indexOfPoiType(info.getPoiType());
        int poiIconRes = 0;
        if (poiIconIndex >= 0 && poiIconIndex < PoiTypeConfig.poiIconActiveResIds.length) {
            poiIconRes = PoiTypeConfig.poiIconActiveResIds[poiIconIndex];
        }
        MarkerInfo markerInfo = new MarkerInfo(
                info.getLatitude(), info.getLongitude(), poiIconRes,
                null, null, iconAnchor, info, title, snippet, addToMap, false, moveToCenter,
                clickListener);
        return markerInfo;
    }

    /**
     * Five parallel arrays: index i of poiIconResIds, poiNames, poiIconActiveResIds and
     * poiIconInactiveResIds all describe poiTypes[i], so entries must be added or reordered in
     * every array together, or lookups return another type's icon or name.
     */
    public static class PoiTypeConfig {
        public static final POIType[] poiTypes = new POIType[]{
                POIType.CAMERA, POIType.PARK, POIType.PAYMENT,
                POIType.PETROL, POIType.STATION
        };

        public static final int[] poiIconResIds = new int[] {
                R.drawable.ic_map_poi_camera_nomal,
                R.drawable.ic_map_poi_park_normal,
                R.drawable.ic_map_poi_bank_normal,
                R.drawable.ic_map_poi_petrol_station_normal,
                R.drawable.ic_map_poi_passengerway_normal
        };

        public static final String[] poiNames = new String[] {
                "摄像头","停车场","银行","加油站","交通队"
        };

        /**
         * Icons used on map markers by createPoiMarker; the other two icon arrays are not read in
         * this file.
         */
        public static final int[] poiIconActiveResIds = new int[] {
                R.drawable.map_poi_camera_normal,
                R.drawable.map_poi_park_normal,
                R.drawable.map_poi_bank_normal,
                R.drawable.map_poi_petrol_station_nomal,
                R.drawable.map_poi_passengerway_normal
        };

        public static final int[] poiIconInactiveResIds = new int[] {
                R.drawable.map_poi_camera_unselected,
                R.drawable.map_poi_park_unselected,
                R.drawable.map_poi_bank_unselected,
                R.drawable.map_poi_petrol_station_unselected,
                R.drawable.map_poi_passengerway_unselected
        };

        /**
         * Linear scan comparing with ==, returning the first matching position, so POIType.PETROL
         * gives 3; the result is -1 when the type is absent, including for null.
         */
        public static int indexOfPoiType(POIType poiType) {
            for (int i = 0; i < poiTypes.length; i++) {
                if (poiTypes[i] == poiType) {
                    return i;
                }
            }
            return -1;
        }
    }
}
