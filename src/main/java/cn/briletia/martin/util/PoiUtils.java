package cn.briletia.martin.util;

import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.martin.model.NearbyCheckPoint;

/**
 * Map markers of nearby places: the pin of the place's type, its name and address in the info
 * window, the place itself as the marker's data.
 */
public class PoiUtils {

    /**
     * listener gets the place when its info window is tapped; null shows the window only.
     */
    public static MarkerInfo toMarkerItem(NearbyCheckPoint point, MarkerInfo.Listener listener) {
        MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.949f, 0.364f, 0);
        int index = MapUtils.PoiTypeConfig.indexOfType(point.getType());
        int resId = index >= 0 ? MapUtils.PoiTypeConfig.normalIcons[index] : 0;
        return new MarkerInfo(point.getLatitude(), point.getLongitude(), resId, null, null, anchor, point,
                point.getName(), point.getAddress(), true, false, false, listener);
    }
}
