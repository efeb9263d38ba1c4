/*
 * Holds a list of OilStation entries behind a getter and setter; it defines no equals or hashCode,
 * so two instances compare by identity only.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;
import java.util.ArrayList;

public class OilStationResp implements Serializable {
    private static final long serialVersionUID = 7087508957075844487L;
    private ArrayList<OilStation> oil_stations;

    public ArrayList<OilStation> getOil_stations() {
        return oil_stations;
    }

    public void setOil_stations(ArrayList<OilStation> oil_stations) {
        this.oil_stations = oil_stations;
    }
}
