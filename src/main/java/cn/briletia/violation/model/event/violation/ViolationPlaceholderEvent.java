package cn.briletia.violation.model.event.violation;

/**
 * Posted when the count of new violations changed, so the violation lists reload.
 */
public class ViolationPlaceholderEvent {
}
