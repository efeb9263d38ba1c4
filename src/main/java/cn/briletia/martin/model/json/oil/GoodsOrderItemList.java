/*
 * A list of GoodsOrderItem beans whose getGenericClass names GoodsOrderItem as the element type.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class GoodsOrderItemList extends ArrayList implements JSONArrayBean {

  private static final long serialVersionUID = 2249445072276640353L;

  @Override
  public boolean add(JSONBean object) {
    // Beans of any other type fail the cast with ClassCastException.
    return super.add((GoodsOrderItem)object);
  }

  @Override
  public Class getGenericClass() {
    return GoodsOrderItem.class;
  }
}
