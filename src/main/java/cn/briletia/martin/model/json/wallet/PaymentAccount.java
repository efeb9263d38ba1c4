/*
 * A serializable bean for a user's wallet account: VIP state, total spending, balance, coupon
 * count, payment and withdrawal flags, driver-info review status, and name, phone and avatar URL.
 * Every field is a plain value set through its setter. Two getters return enums instead of the
 * stored ints: getVip and getDriver_info_status convert the raw code on each call and cache
 * nothing. So a setter and its getter for those two fields use different types.
 */
package cn.briletia.martin.model.json.wallet;

import cn.briletia.martin.model.json.DriverInfoUserStatus;

import java.io.Serializable;

public class PaymentAccount implements Serializable {
    /**
     * Fixed stream version. Changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1478404343787417604L;

    /**
     * Raw VIP code as received. It is read back only as a VipStatus through getVip, never as the
     * int.
     */
    private int vip;
    /**
     * Not interpreted in this class. It is stored and returned unchanged as an int.
     */
    private int vip_due;
    private int vip_expire_time;

    private double expense;//累计消费
    private double balance;//账户余额
    private int balance_update_time;//余额更新时间
    private int coupon_count;//优惠券数目
    private boolean has_payment_password;
    private boolean has_withdrawal;//是否有过提现
    private boolean no_password_payment_available;
    /**
     * Raw status code, which getDriver_info_status converts through
     * DriverInfoUserStatus.findByValue on every read.
     */
    private int driver_info_status;//车主信息认证状态
    private int driver_info_status_update_time;//车主信息认证状态更新时间

    private String name;
    private String phone;
    private String head_img_url;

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
     * The conversion is redone on each call, so a later setDriver_info_status takes effect
     * immediately.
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
     * Maps the stored code on each call. For example, stored 2 gives EXPIRED, and stored 5 falls
     * to the default and gives NO.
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

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBalance_update_time(int balance_update_time) {
        this.balance_update_time = balance_update_time;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    /**
     * Takes the raw int although the getter returns an enum. Callers holding an enum must pass its
     * code.
     */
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
     * Accepts any int without checking it. A value outside 0 to 2 is kept as is, but getVip
     * reports it as NO, so setVip(getVip().getValue()) round-trips only for 0, 1 and 2.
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
