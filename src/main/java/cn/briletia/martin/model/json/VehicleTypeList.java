/*
 * ArrayList of VehicleType with no added members; its type argument stays readable by reflection
 * on the superclass.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class VehicleTypeList extends ArrayList<VehicleType> {}
