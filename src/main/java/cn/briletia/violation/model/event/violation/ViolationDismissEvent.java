package cn.briletia.violation.model.event.violation;

/**
 * Posted after a violation payment succeeded, so the payment screens close and the lists reload.
 */
public class ViolationDismissEvent {
}
