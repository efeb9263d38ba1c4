/*
 * Maps integer payment status codes to three constants and back through getValue.
 */
package cn.briletia.martin.model.json;

public enum PaymentStatus {

	PAID(1), NEW(0), FAILED(2);

	/**
	 * Every code other than 0 and 1 falls back to FAILED, so 2, -1 and 9 all give FAILED.
	 */
	private static PaymentStatus safeValueOf(int paymentStatus) {
		switch (paymentStatus) {
		case 0:
			return NEW;
		case 1:
			return PAID;
		default:
			return FAILED;
		}
	}
	private final int value;

	private PaymentStatus(int value) {
		this.value = value;
	}

	/**
	 * This overloads the built-in valueOf(String), and this int form never throws.
	 */
	public static PaymentStatus valueOf(int paymentStatus) {
		return safeValueOf(paymentStatus);
	}

	public int getValue() {
		return value;
	}

}
