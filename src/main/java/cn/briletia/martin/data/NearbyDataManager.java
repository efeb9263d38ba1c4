package cn.briletia.martin.data;

import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.util.MapUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The nearby places last loaded, one list a type, with the position they were loaded around; a list
 * serves again while the user is within a kilometre of that position.
 */
public class NearbyDataManager {
    private static final double NEAR_KM = 1.0;
    private static NearbyDataManager instance;

    private final Map<MapUtils.POIType, Entry> entries = new EnumMap<>(MapUtils.POIType.class);

    private static class Entry {
        final double latitude;
        final double longitude;
        final List<NearbyCheckPoint> pois;

        Entry(double latitude, double longitude, List<NearbyCheckPoint> pois) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.pois = pois;
        }
    }

    public static synchronized NearbyDataManager getInstance() {
        if (instance == null) {
            instance = new NearbyDataManager();
        }
        return instance;
    }

    /**
     * The last list of the type, wherever it was loaded; null when none was.
     */
    public synchronized List<NearbyCheckPoint> getPois(MapUtils.POIType type) {
        Entry entry = entries.get(type);
        return entry == null ? null : entry.pois;
    }

    /**
     * The list of the type when it was loaded near this position, else null.
     */
    public synchronized List<NearbyCheckPoint> getPoisNear(MapUtils.POIType type, double latitude, double longitude) {
        Entry entry = entries.get(type);
        if (entry == null || MapUtils.getDistance(entry.latitude, entry.longitude, latitude, longitude) > NEAR_KM) {
            return null;
        }
        return entry.pois;
    }

    public synchronized void putPois(MapUtils.POIType type, double latitude, double longitude, List<NearbyCheckPoint> pois) {
        entries.put(type, new Entry(latitude, longitude, pois));
    }
}
