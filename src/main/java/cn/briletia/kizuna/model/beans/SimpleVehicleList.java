/*
 * Named serializable list type for SimpleVehicle entries, with no members of its own.
 */
package cn.briletia.kizuna.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleVehicleList extends ArrayList<SimpleVehicle> implements Serializable {
}
