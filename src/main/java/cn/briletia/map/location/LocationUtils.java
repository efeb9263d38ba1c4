package cn.briletia.map.location;

import com.amap.api.location.AMapLocation;

public class LocationUtils {

    /**
     * 定位成功（错误码 0）且坐标不是 (0, 0)。
     */
    public static boolean isValid(AMapLocation location) {
        return location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS
                && !(Math.abs(location.getLatitude()) < 0.0001 && Math.abs(location.getLongitude()) < 0.0001);
    }
}
