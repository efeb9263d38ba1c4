package cn.briletia.violation.model.event.violation;

/**
 * Posted after violations were marked read, so the tab's new-violation count is read again.
 */
public class ViolationRefreshEvent {
}
