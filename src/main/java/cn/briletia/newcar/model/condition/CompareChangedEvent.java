/*
 * Empty event object; the compare manager posts it after every change.
 */
package cn.briletia.newcar.model.condition;

public class CompareChangedEvent { //比较组改变

}
