/*
 * Lists kinds of trip-data problems, each with a fixed integer code; getValue returns that code,
 * not the ordinal, and the codes come in gapped groups 0–1, 10–14 and 30–31.
 */
package cn.briletia.martin.model.beans.life.onroad;

public enum OnroadErrorType {

	NO_DATA_OCCASIONALLY(0), // 偶尔没有数据
	NO_DATA_ALWAYS(1), // 一直没有数据
	ERROR_DATA_DISTANCE(10), // 行驶里程错误
	ERROR_DATA_AVERAGE_SPEED(11), // 平均速度错误
	ERROR_DATA_MAX_SPEED(12), // 最大速度错误
	ERROR_DATA_START_END_TIME(13), // 上下时间错误
	ERROR_DATA_START_END_LOCATION(14), // 上下车地点错误
	ERROR_STATUS_MOTION(30), // 总是处于运动状态
	ERROR_STATUS_STAY(31); // 总是处于静止状态

	private final int value;

	private OnroadErrorType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
