package cn.briletia.violation.model.event.violation;

/**
 * Posted when a vehicle's reminders (insurance, inspection, recall) were updated.
 */
public class ViolationNoticeEvent {
}
