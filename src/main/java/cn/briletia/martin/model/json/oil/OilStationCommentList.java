/*
 * A list of OilStationComment beans filled through JSONArrayBean, naming OilStationComment as its
 * element class.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilStationCommentList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = -5971121277717269744L;

  @Override
  public boolean add(JSONBean object) {
    // The cast throws ClassCastException when the bean is not an OilStationComment.
    return super.add((OilStationComment)object);
  }

  @Override
  public Class getGenericClass() {
    return OilStationComment.class;
  }

}
