/*
 * Empty marker event that VehicleManager posts after switching to the current account's vehicles.
 */
package app.event.notify;

public class UserChangedEvent {
}
