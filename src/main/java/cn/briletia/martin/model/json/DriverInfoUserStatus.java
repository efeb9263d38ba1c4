/*
 * Maps the status codes 0 to 3 to named values, and getValue gives the code back.
 */
package cn.briletia.martin.model.json;

public enum DriverInfoUserStatus {
	
	UNKNOWN(0),
	RESERVED(1),
	VERIFIED(2),
	FAILED(3);
	
	private final int value;
	private DriverInfoUserStatus(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Codes other than 1, 2 or 3 fall back to UNKNOWN.
	 */
	public static DriverInfoUserStatus findByValue(int i) {
		switch(i) {
		case 1: return RESERVED;
		case 2: return VERIFIED;
		case 3: return FAILED;
		default: return UNKNOWN;
		}
	}
}
