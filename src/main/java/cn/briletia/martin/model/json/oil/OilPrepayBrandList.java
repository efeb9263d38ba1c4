/*
 * A list of OilPrepayBrand beans that a JSONArrayBean user fills through add, with OilPrepayBrand
 * as the element class.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilPrepayBrandList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = -5846293420783578628L;

  @Override
  public boolean add(JSONBean object) {
    // Adding a bean of another type throws ClassCastException.
    return super.add((OilPrepayBrand)object);
  }

  @Override
  public Class getGenericClass() {
    return OilPrepayBrand.class;
  }

}
