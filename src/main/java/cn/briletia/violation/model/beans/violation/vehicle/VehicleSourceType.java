/*
 * Five page constants, each with a fixed int code 0 to 4 that matches its declaration order.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

// 车辆来源页面

public enum VehicleSourceType {
	HOME_PAGE(0),
	RECALL_PAGE(1),
	VIOLATION_CORNER_PAGE(2),
	VIOLATION_TAB_PAGE(3),
	NEW_INTRODUCE_PAGE(4);

	private final int value;

	VehicleSourceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
