/*
 * Holds one page of Message objects together with a count, a max_time value and a message type
 * code, as a plain bean with no logic.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagePage implements Serializable {

  private static final long serialVersionUID = 2080629998082293561L;

  private int count;

  private int max_time;

  private int message_type;

  /**
   * getMessages returns this list itself, so changes made through it affect the page; it stays
   * null until setMessages is called.
   */
  private ArrayList<Message> messages;

  public int getCount() {
    return count;
  }

  public int getMax_time() {
    return max_time;
  }

  public int getMessage_type() {
    return message_type;
  }

  public ArrayList<Message> getMessages() {
    return messages;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setMax_time(int max_time) {
    this.max_time = max_time;
  }

  public void setMessage_type(int message_type) {
    this.message_type = message_type;
  }

  public void setMessages(ArrayList<Message> messages) {
    this.messages = messages;
  }
}
