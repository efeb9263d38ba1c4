/*
 * Holds a per-type update summary (type code, count, title, time) and orders instances newest
 * first by time.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class MessageUpdate implements Serializable, Comparable<MessageUpdate>{

  private static final long serialVersionUID = 2961688343336800574L;

  private int message_type;

  private int count;

  private String title;

  private int time;

  public MessageUpdate() {
  }

  public MessageUpdate(int message_type, int count, String title, int time) {
    this.message_type = message_type;
    this.count = count;
    this.title = title;
    this.time = time;
  }

  /**
   * Sorts newest first. With times 200 and 100, the 200 entry compares as less and sorts before
   * the other; equal times give 0.
   */
  @Override
  public int compareTo(MessageUpdate other) {
    if (this.getTime() > other.getTime()) {
      return -1;
    } else if (this.getTime() < other.getTime()) {
      return 1;
    } else {
      return 0;
    }
  }

  public int getCount() {
    return count;
  }

  /**
   * Converts the stored int through MessageType.valueOf, so codes outside 0 to 2 come back as null
   * even though the setter accepts any int.
   */
  public MessageType getMessage_type() {
    return MessageType.valueOf(message_type);
  }

  public int getTime() {
    return time;
  }

  public String getTitle() {
    return title;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setMessage_type(int message_type) {
    this.message_type = message_type;
  }

  public void setTime(int time) {
    this.time = time;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
