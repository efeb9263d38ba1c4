/*
 * Lists error kinds, each with a fixed int code in the groups 0 to 1, 10 to 14 and 30 to 31; only
 * the constant-to-code direction is provided.
 */
package cn.briletia.martin.model.json;

public enum OnroadErrorType {
  NO_DATA_OCCASIONALLY(0),
  NO_DATA_ALWAYS(1),

  ERROR_DATA_DISTANCE(10),
  ERROR_DATA_AVERAGE_SPEED(11),
  ERROR_DATA_MAX_SPEED(12),
  ERROR_DATA_START_END_TIME(13),
  ERROR_DATA_START_END_LOCATION(14),

  ERROR_STATUS_MOTION(30),
  ERROR_STATUS_STAY(31),;

  private final int value;

  private OnroadErrorType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
