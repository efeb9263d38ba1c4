/*
 * Event with no fields, distinguished from others solely by its class.
 */
package cn.briletia.account.model.event;

public class EmptySignalEvent {
}
