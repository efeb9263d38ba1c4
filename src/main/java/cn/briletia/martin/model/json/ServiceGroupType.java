/*
 * Maps group type codes -1 to 2 to constants, with NONE as the fallback.
 */
package cn.briletia.martin.model.json;

import java.util.EnumSet;

public enum ServiceGroupType {
	NONE(-1),
	HOT(0), NORMAL(1), LIFE_SERVICE(2);

	/**
	 * Scans the constants in declaration order and returns the one whose value matches. Any other
	 * code, such as 5, yields NONE.
	 */
	public static ServiceGroupType from(int value) {
		EnumSet<ServiceGroupType> enumSet = EnumSet
				.allOf(ServiceGroupType.class);
		for (ServiceGroupType t : enumSet) {
			if (t.getValue() == value) {
				return t;
			}
		}
		return NONE;
	}

	private final int value;

	private ServiceGroupType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
