/*
 * Gives a list of Vehicle objects its own type, adding no members.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.util.ArrayList;

public class VehicleList extends ArrayList<Vehicle> {

}
