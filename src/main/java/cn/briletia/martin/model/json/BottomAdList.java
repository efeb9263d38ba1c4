/*
 * A list of BottomAd beans filled through the JSONArrayBean methods, with a check for whether any
 * entry is still within its time.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class BottomAdList extends ArrayList implements JSONArrayBean {
  private static final long serialVersionUID = 1L;

  @Override
  public boolean add(JSONBean object) {
    return super.add((BottomAd)object);
  }

  @Override
  public Class getGenericClass() {
    return BottomAd.class;
  }

  /**
   * 判断是否存在广告页，并且广告时间没过期。
   */
  public boolean isValid() {
    // Returns true at the first entry whose isTimeValid is true; an empty list, or one where every
    // entry has expired, gives false.
    if (!this.isEmpty()) {
      for (int i = 0; i < this.size(); ++i) {
        if (((BottomAd)this.get(i)).isTimeValid()) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
}
