/*
 * Carries the logged-in user's profile, wallet, coupon, VIP and driver-info data, and stores one
 * instance as JSON in preferences under PREF_KEY_LOGINED_USER. writeToPref serializes with
 * JsonUtils2 and removes the key when the result is empty, and readFromPref parses the stored text
 * back. getVip and getDriver_info_status turn raw int fields into enums on each call. equals and
 * hashCode use the same sixteen fields, and both leave out need_phone_bind, dialog_content, vip,
 * vip_due and driver_info_status_update_time.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.model.json.wallet.VipStatus;
import cn.briletia.martin.util.AppLogger;

import java.io.Serializable;

/**
 * 登录用户信息，以 JSON 形式保存在偏好设置中。
 */
public class User implements Serializable {
	/**
	 * Both readFromPref and writeToPref use this one key, so each write replaces the user stored
	 * before.
	 */
	public static final String PREF_KEY_LOGINED_USER = "PREF_KEY_LOGINED_USER";

	private static final long serialVersionUID = 6515451490287623660L;
	public String user_phone;
	public String weixin_id;
	public String nickname;
	public String head_img_url;
	public int sex;
	public boolean phone_verified;
	private String account_name;

	// money usage
	private double balance;
	private boolean has_payment_password;
	private boolean need_phone_bind;
	private boolean has_withdrawal;
	private int balance_update_time;
	// 卡券
	private int coupon_count;
	// 小额免密支付
	private boolean no_password_payment_available;
	private String dialog_content;
	// vip及司机信息
	private int vip;
	private int vip_due;
	private int vip_expire_time;
	private double expense;
	private int driver_info_status;
	private int driver_info_status_update_time;

	/**
	 * Returns null on missing or unparseable data since parse exceptions are only logged; the raw
	 * stored JSON is not written to the debug log.
	 */
	public static User readFromPref() {
		String data = PreferenceUtils.get(PREF_KEY_LOGINED_USER);
		AppLogger.debug("User", "data read from Pref, length:" + (data == null ? 0 : data.length()));
		User user = null;
		try {
			user = JsonUtils2.fromJson(data, User.class);
		} catch (Exception e) {
			AppLogger.debug("User", "Exception:" + e);
		}
		return user;
	}

	public static void writeToPref(User user) {
		String data = JsonUtils2.toJson(user);
		// An empty serialization deletes the stored entry instead of saving a blank string.
		// Otherwise the new JSON replaces any earlier user under the same key.
		if (StringUtils.isEmpty(data)) {
			PreferenceUtils.remove(User.PREF_KEY_LOGINED_USER);
		} else {
			PreferenceUtils.put(PREF_KEY_LOGINED_USER, data);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		User user = (User) obj;

		if (sex != user.sex)
			return false;
		if (phone_verified != user.phone_verified)
			return false;
		// Unlike ==, Double.compare treats two NaN values as equal and treats 0.0 as different
		// from -0.0. This matches the doubleToLongBits values used in hashCode.
		if (Double.compare(user.balance, balance) != 0)
			return false;
		if (has_payment_password != user.has_payment_password)
			return false;
		if (balance_update_time != user.balance_update_time)
			return false;
		if (coupon_count != user.coupon_count)
			return false;
		if (Double.compare(user.expense, expense) != 0)
			return false;
		if (driver_info_status != user.driver_info_status)
			return false;

		// Strings are compared null-safely: two nulls are equal, and a null and a non-null differ.
		if (account_name != null ? !account_name.equals(user.account_name)
				: user.account_name != null)
			return false;
		if (has_withdrawal != user.has_withdrawal)
			return false;

		if (no_password_payment_available != user.no_password_payment_available)
			return false;

		if (vip_expire_time != user.vip_expire_time)
			return false;

		if (user_phone != null ? !user_phone.equals(user.user_phone)
				: user.user_phone != null)
			return false;
		if (weixin_id != null ? !weixin_id.equals(user.weixin_id)
				: user.weixin_id != null)
			return false;
		if (nickname != null ? !nickname.equals(user.nickname)
				: user.nickname != null)
			return false;
		// The last string comparison is returned directly: it is true when both head_img_url
		// values are null or both hold equal text.
		return head_img_url != null ? head_img_url.equals(user.head_img_url)
				: user.head_img_url == null;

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

	public int getCoupon_count() {
		return coupon_count;
	}

	public String getDialog_content() {
		return dialog_content;
	}

	/**
	 * The field stays a raw int, and DriverInfoUserStatus.findByValue converts it on every call.
	 * For that reason setDriver_info_status takes the int code, not the enum.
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

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getUser_phone() {
		return user_phone;
	}

	/**
	 * Works like getDriver_info_status: vip is kept as an int and converted through
	 * VipStatus.findByValue each time, and setVip takes the int.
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

	public String getWeixin_id() {
		return weixin_id;
	}

	@Override
	public int hashCode() {
		// A standard chain with the multiplier 31 runs over the same fields that equals checks.
		// Null strings add 0 and booleans add 1 or 0, so equal users always get equal hash codes.
		int result = user_phone != null ? user_phone.hashCode() : 0;
		result = 31 * result + (weixin_id != null ? weixin_id.hashCode() : 0);
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 31 * result
				+ (head_img_url != null ? head_img_url.hashCode() : 0);
		result = 31 * result + sex;
		result = 31 * result + (phone_verified ? 1 : 0);
		result = 31 * result + (account_name != null ? account_name.hashCode()
				: 0);
		long temp = Double.doubleToLongBits(balance);
		// The double's 64-bit pattern is folded into an int by XORing its upper and lower halves.
		// For example, the bits 0x00000001_00000002 give 3.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (has_payment_password ? 1 : 0);
		result = 31 * result + balance_update_time;
		result = 31 * result + coupon_count;
		result = 31 * result + (no_password_payment_available ? 1 : 0);
		result = 31 * result + vip_expire_time;
		temp = Double.doubleToLongBits(expense);
		// Even without parentheses this works the same as the balance line, because >>> binds
		// tighter than ^ in Java.
		result = 31 * result + (int) (temp ^ temp >>> 32);
		result = 31 * result + driver_info_status;
		result = 31 * result + (has_withdrawal ? 1 : 0);
		return result;
	}

	/**
	 * True only when user_phone and weixin_id both lack text according to StringUtils.isNotEmpty.
	 * A user with either a phone or a weixin_id counts as present.
	 */
	public boolean isEmpty() {
		return !StringUtils.isNotEmpty(this.user_phone)
				&& !StringUtils.isNotEmpty(this.weixin_id);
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

	public void setCoupon_count(int coupon_count) {
		this.coupon_count = coupon_count;
	}

	public void setDialog_content(String dialog_content) {
		this.dialog_content = dialog_content;
	}

	public void setDriver_info_status(int driver_info_status) {
		this.driver_info_status = driver_info_status;
	}

	public void setDriver_info_status_update_time(
			int driver_info_status_update_time) {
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

	public void setNo_password_payment_available(
			boolean no_password_payment_available) {
		this.no_password_payment_available = no_password_payment_available;
	}

	public void setPhone_verified(boolean phone_verified) {
		this.phone_verified = phone_verified;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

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
		// Prints only the six profile fields and leaves out the wallet, VIP and driver fields, so
		// two unequal users can print the same text.
		return "User [user_phone=" + user_phone + ", weixin_id=" + weixin_id
				+ ", nickname=" + nickname + ", head_img_url=" + head_img_url
				+ ", sex=" + sex + ",phone_verified=" + phone_verified + "]";
	}

}
