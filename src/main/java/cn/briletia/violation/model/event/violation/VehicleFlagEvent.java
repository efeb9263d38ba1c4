package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * Posted after a vehicle's violations were queried again: flag tells whether the query succeeded,
 * vehicle is the vehicle as the server returned it (null when there is none).
 */
public class VehicleFlagEvent {

    public Vehicle vehicle;

    public boolean flag;

    public VehicleFlagEvent(Vehicle vehicle, boolean flag) {
        this.vehicle = vehicle;
        this.flag = flag;
    }
}
