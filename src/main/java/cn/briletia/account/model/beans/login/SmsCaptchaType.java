/*
 * Lists the kinds of SMS captcha, each with a fixed int code that getValue returns. The codes have
 * a gap: they run 0 through 5 and then jump to 12.
 */
package cn.briletia.account.model.beans.login;

public enum SmsCaptchaType{
	REGISTER(0),
	@SuppressWarnings("unused")
	PAYMENT_ACCOUNT_SET_PASSWORD(1),
	@SuppressWarnings("unused")
	PAYMENT_ACCOUNT_RESET_PASSWORD(2),
	@SuppressWarnings("unused")
	WEIXIN_ACCOUNT_VERIFY(3),
	PHONE_BIND(4),
	@SuppressWarnings("unused")
	ACCOUNT_MODIFICATION(5),
	STRAIGHT_LOGIN(12);
	
	private final int value;
	SmsCaptchaType(int value){
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}
