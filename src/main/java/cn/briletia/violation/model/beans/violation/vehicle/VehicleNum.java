/*
 * Three constants, each holding a fixed display label that getName returns unchanged.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

public enum VehicleNum {
	LICENCE_PLATE("车牌号"),
	BODY("车架号"),
	ENGINE("发动机号");

	private final String name;

	VehicleNum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
