package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * Posted when a vehicle's data (violation counts, read time) was refreshed.
 */
public class VehicleUpdateEvent {

    public Vehicle vehicle;

    public VehicleUpdateEvent(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
