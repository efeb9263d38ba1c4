/*
 * A list of OilStationImage beans that uses JSONArrayBean, with OilStationImage as the element
 * class.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilStationImageList extends ArrayList implements JSONArrayBean {
  private static final long serialVersionUID = 1L;

  @Override
  public boolean add(JSONBean object) {
    // Beans of other types make the cast throw ClassCastException.
    return super.add((OilStationImage)object);
  }

  @Override
  public Class getGenericClass() {
    return OilStationImage.class;
  }
}
