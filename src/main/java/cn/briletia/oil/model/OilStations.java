package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页附近的油站，以及城市内油站的总数和新上线的油站数。
 */
public class OilStations implements Serializable {
    private static final long serialVersionUID = -2513357880326918802L;

    private ArrayList<OilStation> oil_stations;
    private int total_oil_station_count;
    private int online_oil_station_count;

    public ArrayList<OilStation> getOil_stations() {
        return oil_stations;
    }

    public int getTotal_oil_station_count() {
        return total_oil_station_count;
    }

    public int getOnline_oil_station_count() {
        return online_oil_station_count;
    }
}
