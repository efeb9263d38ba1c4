package cn.briletia.violation.model.event.violation;

/**
 * Posted when an unpaid violation order was created, cancelled or failed, so the lists reload it.
 */
public class ViolationAlertEvent {
}
