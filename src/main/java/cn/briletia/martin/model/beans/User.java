/*
 * Holds the logged-in user's profile, wallet, membership and driver-review fields, and stores the
 * whole object as JSON in preferences. readFromPref and writeToPref use the same key,
 * PREF_KEY_LOGINED_USER, so what one writes is what the other parses, and a failed parse gives
 * null rather than an exception. Membership and review state are kept as raw ints and turned into
 * VipStatus and DriverInfoUserStatus only when read. getMemberStatusText combines both into one
 * display string. equals and hashCode cover every instance field, so two copies compare equal only
 * when all stored values match.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.model.beans.account.VipStatus;
import cn.briletia.martin.model.json.DriverInfoUserStatus;
import cn.briletia.martin.util.DebugLog;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Fixes the Java serialization version; changing it makes streams written with the old value
     * fail to deserialize into this class.
     */
    private static final long serialVersionUID = 6515451490287623660L;

    /**
     * Preference key under which writeToPref stores, and readFromPref reads, the JSON form of the
     * user.
     */
    public static final String PREF_KEY_LOGINED_USER = PrefKeys.getKey("PREF_KEY_LOGINED_USER", "preference_name_propertyarray");

    private String account_name;
    private double balance;
    private boolean has_payment_password;
    private int balance_update_time;
    private int coupon_count;
    private boolean no_password_payment_available;
    /**
     * Raw membership code; getVip maps 1 to YES, 2 to EXPIRED, and 0 or any other value to NO.
     */
    private int vip;
    private int vip_expire_time;
    private double expense;
    /**
     * Raw review code, exposed only after DriverInfoUserStatus.findByValue decodes it in
     * getDriver_info_status.
     */
    private int driver_info_status;
    private boolean has_withdrawal;
    private int driver_info_status_update_time;
    /**
     * Multiplied by 1000 in getMemberStatusText before it is passed to TimeUtils.formatDate.
     */
    private int vip_due;
    private String dialog_content;
    private boolean need_phone_bind;

    public String getDialog_content() {
		return dialog_content;
	}

	public void setDialog_content(String dialog_content) {
		this.dialog_content = dialog_content;
	}

	public boolean isNeed_phone_bind() {
		return need_phone_bind;
	}

	public void setNeed_phone_bind(boolean need_phone_bind) {
		this.need_phone_bind = need_phone_bind;
	}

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
	 * Unknown codes fall back to NO, so this getter never returns null.
	 */
	public VipStatus getVip() {
		return VipStatus.findByValue(vip);
	}

	/**
	 * Takes the raw int code, while getVip hands readers the enum, so a round trip through both
	 * loses any code that findByValue does not know.
	 */
	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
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

    public boolean isNo_password_payment_available() {
        return no_password_payment_available;
    }

    public void setNo_password_payment_available(boolean no_password_payment_available) {
        this.no_password_payment_available = no_password_payment_available;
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

    /**
     * Decoded from the stored int on each call; the setter below takes the raw code.
     */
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

    public boolean isPhone_verified() {
		return phone_verified;
	}

	public void setPhone_verified(boolean phone_verified) {
		this.phone_verified = phone_verified;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getWeixin_id() {
		return weixin_id;
	}

	public void setWeixin_id(String weixin_id) {
		this.weixin_id = weixin_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_img_url() {
		return head_img_url;
	}

	public void setHead_img_url(String head_img_url) {
		this.head_img_url = head_img_url;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUser_uuid() {
		return user_uuid;
	}

	public void setUser_uuid(String user_uuid) {
		this.user_uuid = user_uuid;
	}

	private String user_phone;//用户手机号。可能为空
    private String weixin_id;//微信号。可能为空
    private String nickname;//用户昵称
    /**
     * Public, like sex and phone_verified, so callers can change it directly without the setter.
     */
    public String head_img_url;//用户头像
    public int sex;//用户性别
    public boolean phone_verified;//用户是否已验证手机
    private String user_uuid;//用户的UUID



    /**
     * True only when StringUtils.isNotEmpty rejects both user_phone and weixin_id; a user with
     * either identifier set counts as non-empty.
     */
    public boolean isEmpty() {
        return !StringUtils.isNotEmpty(user_phone) && !StringUtils.isNotEmpty(weixin_id);
    }

    private static final String TAG = "User";
    /**
     * Parses the stored JSON back into a User. Any exception during parsing is logged and not
     * rethrown, which leaves the result null, so callers must handle null.
     */
    public static User readFromPref() {
        String readValue = PreferenceUtils.getString(PREF_KEY_LOGINED_USER);
        DebugLog.d(TAG, "data read from Pref");
        User user = null;
        try {
            user = JsonUtils2.fromJson(readValue, User.class);
        } catch (Exception e) {
            DebugLog.d(TAG, "Exception:" + e);
        }
        return user;
    }

    /**
     * Serializes the user and stores it under the shared key. When the JSON text is empty
     * according to StringUtils2.isEmpty, the key is removed instead, so no earlier entry stays
     * behind for readFromPref.
     */
    public static void writeToPref(User user) {
        String write = JsonUtils2.toJson(user);
        if (StringUtils2.isEmpty(write)) {
            PreferenceUtils.remove(PREF_KEY_LOGINED_USER);
        } else {
            PreferenceUtils.putString(PREF_KEY_LOGINED_USER, write);
        }
    }

    /**
     * 获取用户的状态文本
     */
    public String getMemberStatusText(int today) {
        // Review status is checked first and takes precedence over membership. A RESERVED review,
        // or a FAILED review whose update time is later than today, sets the text. Only when
        // neither applies does the VIP branch run.
        String memberStatusText = null;

        if (getDriver_info_status() == DriverInfoUserStatus.RESERVED) {
            memberStatusText = "资料审核中，请耐心等待";
        } else if (getDriver_info_status() == DriverInfoUserStatus.FAILED && getDriver_info_status_update_time() > today) {
            memberStatusText = "资料审核失败，请重新提交";
        }

        // Only YES shows the due date; NO and EXPIRED both get the upgrade prompt.
        if (StringUtils2.isEmpty(memberStatusText)) {
            if (getVip() == VipStatus.YES) {
                // Multiplying by 1000L makes the product a long, so a value such as 1,700,000,000
                // becomes 1,700,000,000,000 instead of overflowing int.
                memberStatusText = "有效期至" + TimeUtils.formatDate(getVip_due() * 1000L);
            } else {
                memberStatusText = "升级金卡，加油折上折";
            }
        }

        return memberStatusText;
    }

    /**
     * Compares all twenty-two instance fields. vip and driver_info_status are compared as raw
     * ints, so users with different unknown vip codes, such as 5 and 7, are unequal even though
     * getVip returns NO for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (sex != user.sex) return false;
        if (phone_verified != user.phone_verified) return false;
        if (vip != user.vip) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashing of these doubles in hashCode.
        if (Double.compare(user.balance, balance) != 0) return false;
        if (has_payment_password != user.has_payment_password) return false;
        if (balance_update_time != user.balance_update_time) return false;
        if (coupon_count != user.coupon_count) return false;
        if (no_password_payment_available != user.no_password_payment_available)
            return false;
        if (vip_expire_time != user.vip_expire_time) return false;
        if (Double.compare(user.expense, expense) != 0) return false;
        if (driver_info_status != user.driver_info_status) return false;
        if (has_withdrawal != user.has_withdrawal) return false;
        if (driver_info_status_update_time != user.driver_info_status_update_time)
            return false;
        if (vip_due != user.vip_due) return false;
        if (need_phone_bind != user.need_phone_bind) return false;
        if (user_phone != null ? !user_phone.equals(user.user_phone) : user.user_phone != null)
            return false;
        if (weixin_id != null ? !weixin_id.equals(user.weixin_id) : user.weixin_id != null)
            return false;
        if (nickname != null ? !nickname.equals(user.nickname) : user.nickname != null)
            return false;
        if (head_img_url != null ? !head_img_url.equals(user.head_img_url) : user.head_img_url != null)
            return false;
        if (account_name != null ? !account_name.equals(user.account_name) : user.account_name != null)
            return false;
        if (dialog_content != null ? !dialog_content.equals(user.dialog_content) : user.dialog_content != null)
            return false;
        return !(user_uuid != null ? !user_uuid.equals(user.user_uuid) : user.user_uuid != null);

    }

    /**
     * Combines the same fields as equals with a multiply-by-31 chain, so equal users always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = user_phone != null ? user_phone.hashCode() : 0;
        result = 31 * result + (weixin_id != null ? weixin_id.hashCode() : 0);
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (head_img_url != null ? head_img_url.hashCode() : 0);
        result = 31 * result + sex;
        result = 31 * result + (phone_verified ? 1 : 0);
        result = 31 * result + vip;
        result = 31 * result + (account_name != null ? account_name.hashCode() : 0);
        // Folds the double to 32 bits by XORing the high and low halves of its IEEE bit pattern.
        temp = Double.doubleToLongBits(balance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (has_payment_password ? 1 : 0);
        result = 31 * result + balance_update_time;
        result = 31 * result + coupon_count;
        result = 31 * result + (no_password_payment_available ? 1 : 0);
        result = 31 * result + vip_expire_time;
        temp = Double.doubleToLongBits(expense);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + driver_info_status;
        result = 31 * result + (has_withdrawal ? 1 : 0);
        result = 31 * result + driver_info_status_update_time;
        result = 31 * result + vip_due;
        result = 31 * result + (dialog_content != null ? dialog_content.hashCode() : 0);
        result = 31 * result + (need_phone_bind ? 1 : 0);
        result = 31 * result + (user_uuid != null ? user_uuid.hashCode() : 0);
        return result;
    }

    /**
     * Lists only identity and profile fields; balances, membership and review state are left out
     * of the text.
     */
    @Override
    public String toString() {
        return "User [user_phone=" + user_phone + ", weixin_id=" + weixin_id + ", nickname=" + nickname + ", head_img_url=" + head_img_url + ", sex=" + sex + ","
                + "phone_verified=" + phone_verified + "" + "]";
    }
}
