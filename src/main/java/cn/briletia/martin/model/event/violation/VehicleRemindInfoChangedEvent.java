/*
 * Event naming a vehicle whose reminder settings changed and, optionally, which reminder kind; the
 * one-argument constructor leaves remindKind null, so subscribers must handle a missing kind.
 */
package cn.briletia.martin.model.event.violation;

public class VehicleRemindInfoChangedEvent {

    public enum RemindKind {
        INSURANCE(0), INSPECTION(1), CUSTOM(2);
        RemindKind(int value) {
            this.value = value;
        }
        int value;
    }

    public int vehicleId;

    public RemindKind remindKind;

    public VehicleRemindInfoChangedEvent(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public VehicleRemindInfoChangedEvent(int vehicleId, RemindKind remindKind) {
        this.vehicleId = vehicleId;
        this.remindKind = remindKind;
    }
}
