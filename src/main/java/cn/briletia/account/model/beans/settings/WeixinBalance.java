/*
 * Serializable bean carrying a balance, a flag for whether a payment password is set, and a
 * unionid string.
 */
package cn.briletia.account.model.beans.settings;

import java.io.Serializable;

public class WeixinBalance implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double balance;
	private boolean has_payment_password;
	/**
	 * Exposed only through getUnionid; this class offers no setter for it.
	 */
	private String unionid;

	public double getBalance()
	{
		return balance;
	}

	public String getUnionid()
	{
		return unionid;
	}

	public boolean isHas_payment_password()
	{
		return has_payment_password;
	}

	public void setBalance(double balance)
	{
		this.balance = balance;
	}

	public void setHas_payment_password(boolean has_payment_password)
	{
		this.has_payment_password = has_payment_password;
	}
}
