package cn.briletia.martin.model;

import cn.briletia.martin.util.MapUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A place near the user (a camera, car park, bank, petrol or traffic police station) as the
 * server lists it: its name, address and position, with extra name/value rows for the detail table.
 */
public class NearbyCheckPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private int poi_id;
    private MapUtils.POIType type;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private List<String> extra_names;
    private List<String> extra_values;

    public int getPoi_id() {
        return poi_id;
    }

    public MapUtils.POIType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<String> getExtraNames() {
        return extra_names;
    }

    public List<String> getExtraValues() {
        return extra_values;
    }
}
