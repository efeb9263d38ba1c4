package cn.briletia.violation.model.beans.violation.vehicle;

import java.util.ArrayList;

/**
 * 车辆品牌列表
 */
public class VehicleBrandList extends ArrayList<VehicleBrand>{

}
