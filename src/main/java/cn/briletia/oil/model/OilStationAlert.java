/*
 * Wraps one flag saying whether a station alert is waiting; as a primitive boolean it reads false
 * until it is set.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OilStationAlert implements Serializable{
    private static final long serialVersionUID = 2187862989658766890L;

    private boolean waiting_oil_station_alert;

    public OilStationAlert(){}

    public boolean isWaiting_oil_station_alert() {
        return waiting_oil_station_alert;
    }

    public void setWaiting_oil_station_alert(boolean waiting_oil_station_alert) {
        this.waiting_oil_station_alert = waiting_oil_station_alert;
    }

}
