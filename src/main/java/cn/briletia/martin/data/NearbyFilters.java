package cn.briletia.martin.data;

import cn.briletia.martin.R;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MapUtils.PoiTypeConfig;

/**
 * The type buttons of the nearby map's filter panel: button i shows PoiTypeConfig.types[i] with its
 * name and icons.
 */
public class NearbyFilters {
    public static final int[] filterIds = new int[]{
            R.id.nearby_filter_camera,
            R.id.nearby_filter_park,
            R.id.nearby_filter_pay,
            R.id.nearby_filter_petrol,
            R.id.nearby_filter_station};
    public static final String[] titles = PoiTypeConfig.typeNames;
    public static final int[] icons = PoiTypeConfig.markerIcons;
    public static final int[] normalIcons = PoiTypeConfig.normalIcons;
    public static final int[] selectedIcons = PoiTypeConfig.selectedIcons;

    /**
     * The index of a type ("type") or of a button's view id ("filter_id"); -1 when none has it.
     */
    public static int indexOf(String key, Object value) {
        if ("type".equals(key)) {
            return value instanceof MapUtils.POIType ? PoiTypeConfig.indexOfType((MapUtils.POIType) value) : -1;
        }
        if ("filter_id".equals(key) && value instanceof Integer) {
            for (int i = 0; i < filterIds.length; i++) {
                if (filterIds[i] == (Integer) value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int buttonIdForIndex(int index) {
        return filterIds[index];
    }

    public static MapUtils.POIType poiTypeAt(int index) {
        return PoiTypeConfig.types[index];
    }
}
