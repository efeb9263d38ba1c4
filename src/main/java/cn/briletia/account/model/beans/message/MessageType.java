package cn.briletia.account.model.beans.message;

/**
 * 消息类型，每个常量带有数据中使用的整数编码；ALL 只用于请求全部类型的消息。
 */
public enum MessageType {
  NOTIFICATION (0),
  EVENT (1),
  READING (2),
  ALL (-1);

  private final int value;

  private MessageType(int value) {
    this.value = value;
  }

  /**
   * 未知编码（例如 3 或 -1）返回 null。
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
