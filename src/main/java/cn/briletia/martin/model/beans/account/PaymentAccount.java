/*
 * Carries a payment account's balance, coupon count and payment-password flags, plus the same
 * membership and driver-review fields found on User, as a plain Serializable bean. Membership and
 * review state are stored as raw ints and decoded into VipStatus and DriverInfoUserStatus only in
 * their getters, while their setters take the raw code. It defines no equals, hashCode or
 * persistence of its own, so instances compare by identity.
 */
package cn.briletia.martin.model.beans.account;

import cn.briletia.martin.model.json.DriverInfoUserStatus;

import java.io.Serializable;

public class PaymentAccount implements Serializable {

    /**
     * Serialization version; changing it breaks reading instances serialized with the previous
     * value.
     */
    private static final long serialVersionUID = 1478404343787417604L;

    private double balance;
    private boolean has_payment_password;
    private int balance_update_time;
    private int coupon_count;
    private String name;
    private String head_img_url;
    private String phone;
    private boolean no_password_payment_available;
    /**
     * Raw code read back through VipStatus.findByValue, where any value other than 1 or 2 becomes
     * NO.
     */
    private int vip;
    private int vip_expire_time;
    private double expense;
    /**
     * Raw code decoded by DriverInfoUserStatus.findByValue in getDriver_info_status.
     */
    private int driver_info_status;
    private boolean has_withdrawal;
    private int driver_info_status_update_time;
    private int vip_due;

    public int getVip_due() {
		return vip_due;
	}

	public void setVip_due(int vip_due) {
		this.vip_due = vip_due;
	}

	public int getDriver_info_status_update_time() {
		return driver_info_status_update_time;
	}

	public void setDriver_info_status_update_time(int driver_info_status_update_time) {
		this.driver_info_status_update_time = driver_info_status_update_time;
	}

	/**
	 * Never null, because unknown codes map to NO; for example, a stored 5 reads back as NO, not
	 * EXPIRED.
	 */
	public VipStatus getVip() {
		return VipStatus.findByValue(vip);
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getVip_expire_time() {
		return vip_expire_time;
	}

	public void setVip_expire_time(int vip_expire_time) {
		this.vip_expire_time = vip_expire_time;
	}

	public double getExpense() {
		return expense;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public DriverInfoUserStatus getDriver_info_status() {
		return DriverInfoUserStatus.findByValue(driver_info_status);
	}

	public void setDriver_info_status(int driver_info_status) {
		this.driver_info_status = driver_info_status;
	}

	public boolean isHas_withdrawal() {
		return has_withdrawal;
	}

	public void setHas_withdrawal(boolean has_withdrawal) {
		this.has_withdrawal = has_withdrawal;
	}

	public boolean isNo_password_payment_available() {
        return no_password_payment_available;
    }

    public void setNo_password_payment_available(boolean no_password_payment_available) {
        this.no_password_payment_available = no_password_payment_available;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean isHas_payment_password() {
        return has_payment_password;
    }

    public void setHas_payment_password(boolean has_payment_password) {
        this.has_payment_password = has_payment_password;
    }

    public int getBalance_update_time() {
        return balance_update_time;
    }

    public void setBalance_update_time(int balance_update_time) {
        this.balance_update_time = balance_update_time;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_img_url() {
        return head_img_url;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }
}
