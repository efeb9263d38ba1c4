/*
 * Serializable bean for a user's payment account: balance and total spending, profile details, VIP
 * and driver-info states, coupon counts and payment flags. It holds no logic beyond accessors. The
 * vip and driver_info_status fields store raw int codes that only their getters decode, through
 * VipStatus.findByValue and DriverInfoUserStatus.findByValue, so their setters take codes while
 * the getters return constants.
 */
package cn.briletia.account.model.beans;

import cn.briletia.account.model.beans.membership.DriverInfoUserStatus;

import java.io.Serializable;

public class PaymentAccount implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading of previously serialized accounts.
     */
    private static final long serialVersionUID = 1478404343787417604L;

    private double balance;
    private int balance_update_time; // 最后一次更新余额的时机
    private double expense;// 总消费
    private String head_img_url;
    private String name;
    private String phone;
    /**
     * Raw VIP code; getVip reads 1 as YES, 2 as EXPIRED and anything else, including the default
     * 0, as NO.
     */
    private int vip;
    /**
     * vip_due and vip_expire_time are independent ints; nothing here relates them to the vip code.
     */
    private int vip_due;
    private int vip_expire_time;
    /**
     * Raw code decoded by DriverInfoUserStatus.findByValue in getDriver_info_status.
     */
    private int driver_info_status;
    private int driver_info_status_update_time;//司机信息提交时间
    private boolean has_payment_password;//是否设置过支付密码
    private boolean has_withdrawal;//是否有过提现成功的记录
    /**
     * Counts are stored as sent and are not derived from any coupon list here.
     */
    private int coupon_count;//用户的现金券的个数
    private int available_task_coupon_count;//用户可用的车务优惠券
    private boolean no_password_payment_available;//是否允许小额免密支付

    public int getAvailable_task_coupon_count() {
        return available_task_coupon_count;
    }

    public double getBalance() {
        return balance;
    }

    public int getBalance_update_time() {
        return balance_update_time;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    /**
     * Decodes on every call; DriverInfoUserStatus decides how unknown codes map.
     */
    public DriverInfoUserStatus getDriver_info_status() {
        return DriverInfoUserStatus.findByValue(driver_info_status);
    }

    public int getDriver_info_status_update_time() {
        return driver_info_status_update_time;
    }

    public double getExpense() {
        return expense;
    }

    public String getHead_img_url() {
        return head_img_url;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns an enum even though setVip takes an int, so callers compare against VipStatus
     * constants rather than codes.
     */
    public VipStatus getVip() {
        return VipStatus.findByValue(vip);
    }

    public int getVip_due() {
        return vip_due;
    }

    public int getVip_expire_time() {
        return vip_expire_time;
    }

    public boolean isHas_payment_password() {
        return has_payment_password;
    }

    public boolean isHas_withdrawal() {
        return has_withdrawal;
    }

    public boolean isNo_password_payment_available() {
        return no_password_payment_available;
    }

    public void setAvailable_task_coupon_count(int available_task_coupon_count) {
        this.available_task_coupon_count = available_task_coupon_count;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBalance_update_time(int balance_update_time) {
        this.balance_update_time = balance_update_time;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public void setDriver_info_status(int driver_info_status) {
        this.driver_info_status = driver_info_status;
    }

    public void setDriver_info_status_update_time(int driver_info_status_update_time) {
        this.driver_info_status_update_time = driver_info_status_update_time;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setHas_payment_password(boolean has_payment_password) {
        this.has_payment_password = has_payment_password;
    }

    public void setHas_withdrawal(boolean has_withdrawal) {
        this.has_withdrawal = has_withdrawal;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNo_password_payment_available(boolean no_password_payment_available) {
        this.no_password_payment_available = no_password_payment_available;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Takes the raw code; pass VipStatus.getValue() rather than an enum.
     */
    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVip_due(int vip_due) {
        this.vip_due = vip_due;
    }

    public void setVip_expire_time(int vip_expire_time) {
        this.vip_expire_time = vip_expire_time;
    }
}
