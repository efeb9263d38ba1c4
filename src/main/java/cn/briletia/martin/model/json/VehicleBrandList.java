/*
 * ArrayList of VehicleBrand with no added members; its type argument stays readable by reflection
 * on the superclass.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class VehicleBrandList extends ArrayList<VehicleBrand> {}
