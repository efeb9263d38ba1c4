/*
 * Purposes for SMS captcha requests, each with a fixed int code from 0 to 4 read through getValue.
 * There is no reverse lookup from a code to a constant.
 */
package cn.briletia.martin.model.json;

public enum SmsCaptchaType {
	REGISTER(0), PAYMENT_ACCOUNT_SET_PASSWORD(1), PAYMENT_ACCOUNT_RESET_PASSWORD(
			2), WEIXIN_ACCOUNT_VERIFY(3), PHONE_BIND(4);

	private final int value;

	SmsCaptchaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
