package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * Posted after a vehicle was added.
 */
public class VehicleEvent {

    public Vehicle vehicle;

    public VehicleEvent(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
