/*
 * Maps three message kinds to int codes 0, 1 and 2 and provides lookup in both directions.
 */
package cn.briletia.martin.model.json;

public enum MessageType {
  NOTIFICATION (0),
  EVENT (1),
  READING (2);

  private final int value;

  private MessageType(int value) {
    this.value = value;
  }

  /**
   * Any code other than 0, 1 or 2 gives null; for example, valueOf(3) returns null.
   */
  public static MessageType valueOf(int value) {
    switch (value) {
      case 0:
        return NOTIFICATION;
      case 1:
        return EVENT;
      case 2:
        return READING;
    }
    return null;
  }

  public int getValue() {
    return value;
  }
}
