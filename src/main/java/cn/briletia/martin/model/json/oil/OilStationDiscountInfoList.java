/*
 * A list of OilStationDiscountInfo beans that reports OilStationDiscountInfo as its element class
 * through getGenericClass.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilStationDiscountInfoList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = 7018635174973796333L;

  @Override
  public boolean add(JSONBean object) {
    // Adding any other bean type throws ClassCastException at this cast.
    return super.add((OilStationDiscountInfo)object);
  }

  @Override
  public Class getGenericClass() {
    return OilStationDiscountInfo.class;
  }

}
