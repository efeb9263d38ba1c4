/*
 * Holds the phone status returned by an SMS captcha check. isBindNewPhone is true only when that
 * status equals PHONE_STATUS_NEW (0), which is also the value of a fresh object.
 */
package cn.briletia.account.model.beans.login;

import java.io.Serializable;

public class VerifySmsCaptchaResponse implements Serializable {
	private static final long serialVersionUID = 3835086346511941177L;
	public static final int PHONE_STATUS_NEW = 0;
	private int phone_status;
	public int getPhone_status() {
		return phone_status;
	}
	public boolean isBindNewPhone() {
		return getPhone_status() == PHONE_STATUS_NEW;
	}
	public void setPhone_status(int phone_status) {
		this.phone_status = phone_status;
	}
}
