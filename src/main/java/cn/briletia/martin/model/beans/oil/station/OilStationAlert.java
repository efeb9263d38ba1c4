/*
 * Wraps one boolean flag, waiting_oil_station_alert, in a serializable bean with a plain getter
 * and setter; the flag defaults to false.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;

public class OilStationAlert implements Serializable {
    private static final long serialVersionUID = 2187862989658766890L;
    private boolean waiting_oil_station_alert;

    public boolean isWaiting_oil_station_alert() {
        return waiting_oil_station_alert;
    }

    public void setWaiting_oil_station_alert(boolean waiting_oil_station_alert) {
        this.waiting_oil_station_alert = waiting_oil_station_alert;
    }
}
