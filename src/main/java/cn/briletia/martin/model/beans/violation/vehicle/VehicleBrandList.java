/*
 * Gives a list of VehicleBrand its own class name, using ArrayList's behavior unchanged.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.util.ArrayList;

public class VehicleBrandList extends ArrayList<VehicleBrand> {

}
