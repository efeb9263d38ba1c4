/*
 * ArrayList of Order that adds no members of its own.
 */
package cn.briletia.martin.model.beans;

import java.util.ArrayList;

public class OrderList extends ArrayList<Order> {

}
