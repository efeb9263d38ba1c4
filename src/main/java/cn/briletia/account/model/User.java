/*
 * Models the signed-in user's profile and account state and stores it as JSON in preferences under
 * one key, with a read and write pair shaped like LoginToken's. Most fields are private behind
 * snake_case getters and setters, while head_img_url, sex and phone_verified are also public.
 * getVip and getDriver_info_status turn raw int fields into enums on each read, and
 * getMemberStatusText combines those with timestamp fields to pick one display line. equals and
 * hashCode both cover all 25 instance fields, so two instances holding the same data compare equal
 * and hash alike.
 */
package cn.briletia.account.model;

import cn.briletia.account.model.beans.VipStatus;
import cn.briletia.account.model.beans.membership.DriverInfoUserStatus;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.TimeUtils3;

import java.io.Serializable;
import java.util.Objects;

public class User implements Serializable {

    /**
     * Shares the preference file label with LoginToken's key but uses its own name, so user and
     * token data sit under separate keys.
     */
    public static final String PREF_KEY_LOGINED_USER = PrefKeys.buildKey("PREF_KEY_LOGINED_USER", "preference_name_propertyarray");

    private static final long serialVersionUID = 6515451490287623660L;

    /**
     * Returns null if the data is missing or unparsable.
     */
    public static User readFromPref() {

        String sJson = PreferenceUtils.getString(PREF_KEY_LOGINED_USER);
        // Logged before parsing, so this message appears even when the parse then fails.
        Logger.infoWithTag("User", "data read from Pref");
        User result = null;
        try {
            result = JsonUtils2.fromJson(sJson, User.class);
        } catch (Exception e) {
            Logger.infoWithTag("User", "Exception:" + e);
        }
        return result;
    }

    public static void writeToPref(User user) {
        String sJson = JsonUtils2.toJson(user);
        // When serialization gives an empty string the key is removed, so nothing stale remains
        // for the next readFromPref.
        if (StringUtils.isEmpty(sJson)) {
            PreferenceUtils.remove(PREF_KEY_LOGINED_USER);
        } else {
            PreferenceUtils.putString(PREF_KEY_LOGINED_USER, sJson);
        }
    }

    private String user_phone;
    private String weixin_id;

    private String nickname;
    private String city;
    private String slogan;
    /**
     * Public as well as reachable through getters and setters, so other code can read or write
     * these three fields directly.
     */
    public String head_img_url;
    public int sex;
    public boolean phone_verified;

    private double balance;
    private int balance_update_time;

    /**
     * Raw value; getVip converts it through VipStatus.findByValue on every call.
     */
    private int vip;
    private String account_name;
    private boolean has_payment_password;
    private int coupon_count;
    private boolean no_password_payment_available;
    private int vip_expire_time;
    private double expense;
    /**
     * Raw value; getDriver_info_status converts it through DriverInfoUserStatus.findByValue on
     * every call, and the setter takes the int, not the enum.
     */
    private int driver_info_status;
    private boolean has_withdrawal;
    private int driver_info_status_update_time;
    /**
     * Read as seconds, since getMemberStatusText multiplies it by 1000 before formatting it as a
     * date.
     */
    private int vip_due;
    private boolean need_phone_bind;
    private String dialog_content;
    private String user_uuid;
    private int user_id;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        User user = (User) o;
        // The doubles use Double.compare, unlike ==, so NaN equals NaN while 0.0 differs from
        // -0.0.
        return sex == user.sex &&
                phone_verified == user.phone_verified && vip == user.vip &&
                Double.compare(user.balance, balance) == 0 &&
                has_payment_password == user.has_payment_password &&
                balance_update_time == user.balance_update_time &&
                coupon_count == user.coupon_count &&
                no_password_payment_available == user.no_password_payment_available &&
                vip_expire_time == user.vip_expire_time &&
                Double.compare(user.expense, expense) == 0 &&
                driver_info_status == user.driver_info_status &&
                has_withdrawal == user.has_withdrawal &&
                driver_info_status_update_time == user.driver_info_status_update_time &&
                vip_due == user.vip_due && need_phone_bind == user.need_phone_bind
                 && user_id == user.user_id &&
                Objects.equals(user_phone, user.user_phone) &&
                Objects.equals(weixin_id, user.weixin_id) &&
                Objects.equals(nickname, user.nickname) &&
                Objects.equals(city, user.city) && Objects.equals(slogan, user.slogan) &&
                Objects.equals(head_img_url, user.head_img_url) &&
                Objects.equals(account_name, user.account_name) && Objects.equals(dialog_content, user.dialog_content) && Objects.equals(user_uuid, user.user_uuid);
    }

    public String getAccount_name() {
        return account_name;
    }

    public double getBalance() {
        return balance;
    }

    public int getBalance_update_time() {
        return balance_update_time;
    }

    public String getCity() {
        return city;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public String getDialog_content() {
        return dialog_content;
    }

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

    /**
     * Review states win over VIP text. RESERVED always shows the pending message. FAILED shows the
     * failure message only when its update time is later than vipExpireThreshold: an update time
     * of 1000 with a threshold of 900 shows it, but a threshold of 1000 does not. Otherwise a VIP
     * user sees an expiry date built from vip_due, and every other user sees the upgrade prompt.
     */
    public String getMemberStatusText(int vipExpireThreshold) {
        String back = null;
        if (getDriver_info_status() == DriverInfoUserStatus.RESERVED) {
            back = "资料审核中，请耐心等待";
        } else if (getDriver_info_status() == DriverInfoUserStatus.FAILED && getDriver_info_status_update_time() > vipExpireThreshold) {
            back = "资料审核失败，请重新提交";
        }
        // back is still null here unless a review message was chosen, and both branches below
        // assign it, so the method never returns null.
        if (StringUtils.isEmpty(back)) {
            if (getVip() == VipStatus.YES) {
                // The long cast comes before multiplying by 1000, which keeps the product out of
                // int overflow: 1,700,000,000 seconds becomes 1,700,000,000,000 milliseconds.
                back = "有效期至" + TimeUtils3.formatDate(((long) getVip_due()) * 1000L);
            } else {
                back = "升级金卡，加油折上折";
            }
        }
        return back;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getSlogan() {
        return slogan;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public VipStatus getVip() {
        return VipStatus.findByValue(vip);
    }

    public int getVip_due() {
        return vip_due;
    }

    public int getVip_expire_time() {
        return vip_expire_time;
    }

    public String getWeixin_id() {
        return weixin_id;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the doubles, and Double.hashCode agrees with Double.compare, so
        // values that equals treats as equal also hash alike.
        return Objects.hash(user_phone, weixin_id, nickname, city, slogan, head_img_url, sex, phone_verified, vip,
                account_name, balance, has_payment_password, balance_update_time, coupon_count, no_password_payment_available,
                vip_expire_time, expense, driver_info_status, has_withdrawal, driver_info_status_update_time,
                vip_due, dialog_content, need_phone_bind, user_uuid, user_id);
    }

    /**
     * Only user_phone and weixin_id decide emptiness, so a user with a nickname but neither id
     * still counts as empty.
     */
    public boolean isEmpty() {
        if (StringUtils.isNotEmpty(user_phone))
            return false;
        if (StringUtils.isNotEmpty(weixin_id))
            return false;
        return true;
    }

    public boolean isHas_payment_password() {
        return has_payment_password;
    }

    public boolean isHas_withdrawal() {
        return has_withdrawal;
    }

    public boolean isNeed_phone_bind() {
        return need_phone_bind;
    }

    public boolean isNo_password_payment_available() {
        return no_password_payment_available;
    }

    public boolean isPhone_verified() {
        return phone_verified;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBalance_update_time(int balance_update_time) {
        this.balance_update_time = balance_update_time;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public void setDialog_content(String dialog_content) {
        this.dialog_content = dialog_content;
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

    public void setNeed_phone_bind(boolean need_phone_bind) {
        this.need_phone_bind = need_phone_bind;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNo_password_payment_available(boolean no_password_payment_available) {
        this.no_password_payment_available = no_password_payment_available;
    }

    public void setPhone_verified(boolean phone_verified) {
        this.phone_verified = phone_verified;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    /**
     * Takes the raw int, which getVip later maps to a VipStatus.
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

    public void setWeixin_id(String weixin_id) {
        this.weixin_id = weixin_id;
    }

    @Override
    public String toString() {
        // Prints identity and a few profile fields only; balance, VIP and status fields are left
        // out.
        return "User [user_phone=" + user_phone + ", weixin_id=" + weixin_id
                + ", nickname=" + nickname + ", head_img_url=" + head_img_url
                + ", sex=" + sex+ ",phone_verified=" +phone_verified+ "]";
    }

}
