package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

/**
 * Posted after a vehicle was deleted through the edit screen.
 */
public class VehicleDeletedEvent {

    public Vehicle vehicle;

    public VehicleDeletedEvent(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
