/*
 * A list of OilPrepayCardBanner beans exposed through JSONArrayBean, with OilPrepayCardBanner
 * given as its element class.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class OilPrepayCardBannerList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = 3799028227435836213L;

  @Override
  public boolean add(JSONBean object) {
    // Any other bean type makes this cast throw ClassCastException.
    return super.add((OilPrepayCardBanner)object);
  }

  @Override
  public Class getGenericClass() {
    return OilPrepayCardBanner.class;
  }

}
