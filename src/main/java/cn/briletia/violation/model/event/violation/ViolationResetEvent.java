package cn.briletia.violation.model.event.violation;

/**
 * Posted when a web page changed the user's vehicles, so the vehicle lists reload.
 */
public class ViolationResetEvent {
}
