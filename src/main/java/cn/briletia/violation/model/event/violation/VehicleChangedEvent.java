package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * Posted after a vehicle was added or changed through the older add-vehicle screen.
 */
public class VehicleChangedEvent {

    public Vehicle vehicle;

    public VehicleChangedEvent(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
