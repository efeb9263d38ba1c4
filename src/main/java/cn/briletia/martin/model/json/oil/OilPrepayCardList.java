/*
 * A list of OilPrepayCard beans whose getGenericClass reports OilPrepayCard as the element type.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilPrepayCardList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = 5950472744323051858L;

  @Override
  public boolean add(JSONBean object) {
    // A bean of another type fails here with ClassCastException.
    return super.add((OilPrepayCard)object);
  }

  @Override
  public Class getGenericClass() {
    return OilPrepayCard.class;
  }

}
