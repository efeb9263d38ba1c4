/*
 * Holds a time window and reports whether the current clock falls inside it.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class JinritoutiaoAdConfig implements Serializable {

  private static final long serialVersionUID = -6590133355423670038L;

  private int end_time;

  private int start_time;

  public int getEnd_time() {
    return end_time;
  }

  public int getStart_time() {
    return start_time;
  }

  /**
   * Compares epoch seconds inclusively. With start 100 and end 200, a now of 100 or 200 gives true
   * and 201 gives false; with both left at 0, any later clock gives false.
   */
  public boolean isAvailable() {
    int now = (int) (System.currentTimeMillis() / 1000);
    return start_time <= now && now <= end_time;
  }

  public void setEnd_time(int end_time) {
    this.end_time = end_time;
  }

  public void setStart_time(int start_time) {
    this.start_time = start_time;
  }
}
