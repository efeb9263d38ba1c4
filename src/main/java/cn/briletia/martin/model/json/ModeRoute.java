/*
 * Holds a time span, with start_time and end_time as longs, and an int mode code.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ModeRoute implements Serializable {

  private static final long serialVersionUID = 496576203630750249L;

  private long start_time;

  private long end_time;

  private int mode;

  public ModeRoute() {
  }

  /**
   * Stores mode.getValue() rather than the TransMode itself, so a null mode throws
   * NullPointerException. The this() call runs the empty constructor first and adds nothing.
   */
  public ModeRoute(long start_time, long end_time, TransMode mode) {
    this();
    this.start_time = start_time;
    this.end_time = end_time;
    this.mode = mode.getValue();
  }

  public long getEnd_time() {
    return end_time;
  }

  public int getMode() {
    return mode;
  }

  public long getStart_time() {
    return start_time;
  }

  public void setEnd_time(long end_time) {
    this.end_time = end_time;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setStart_time(long start_time) {
    this.start_time = start_time;
  }

}
