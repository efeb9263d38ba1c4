/*
 * A list of OilStation beans whose getGenericClass gives OilStation as the element type.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilStationList extends ArrayList implements JSONArrayBean {
  private static final long serialVersionUID = 1L;

  @Override
  public boolean add(JSONBean object) {
    // The cast rejects other bean types with ClassCastException.
    return super.add((OilStation)object);
  }

  @Override
  public Class getGenericClass() {
    return OilStation.class;
  }
}
