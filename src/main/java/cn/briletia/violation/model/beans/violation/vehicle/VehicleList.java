/*
 * Gives ArrayList<Vehicle> its own class name without adding any members.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.util.ArrayList;

public class VehicleList extends ArrayList<Vehicle> {

}
