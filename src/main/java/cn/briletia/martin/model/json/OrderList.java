/*
 * Empty ArrayList subclass that gives a named, concrete list type for Order objects.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class OrderList extends ArrayList<Order> {

}
