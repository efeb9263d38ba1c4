package cn.briletia.violation.model.event.violation;

/**
 * Posted when the violation tab's label text was worked out again.
 */
public class ViolationSyncEvent {
}
