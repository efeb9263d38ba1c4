package cn.briletia.martin.model.json;

import java.util.ArrayList;

/**
 * 尾号限行所涉及到的车辆的列表.
 * 
 */
public class TailLimitVehicleList extends ArrayList<TailLimitVehicle> {

}
