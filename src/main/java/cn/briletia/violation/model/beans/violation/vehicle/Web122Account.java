/*
 * Serializable account record holding an id, a user name, an identity card number, a phone, an
 * error message and a status. The status is stored as a raw int and exposed as the
 * Web122AccountStatus enum. The getter and setter convert between the two, while equals and
 * hashCode work on the raw int.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class Web122Account implements Serializable {
    private static final long serialVersionUID = -6381734654383786563L;

    private int web_122_account_id;
    private String user_name;
    private String identity_card;
    private String phone;
    /**
     * The raw status code. A fresh object holds 0, which the getter reports as BASE_INFO_UNKNOWN.
     */
    private int web_122_account_status;
    private String error_message;

    public int getWeb_122_account_id() {
        return web_122_account_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Converts the raw code through Web122AccountStatus.valueOf. Any code with no matching
     * constant, for example 13, comes back as UNKNOWN.
     */
    public Web122AccountStatus getWeb_122_account_status() {
        return Web122AccountStatus.valueOf(web_122_account_status);
    }

    public String getError_message() {
        return error_message;
    }

    public void setWeb_122_account_id(int web_122_account_id) {
        this.web_122_account_id = web_122_account_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stores the enum's numeric value. A null argument throws NullPointerException.
     */
    public void setWeb_122_account_status(Web122AccountStatus web_122_account_status) {
        this.web_122_account_status = web_122_account_status.getValue();
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    /**
     * Compares the raw int status, not the enum. Two accounts holding the codes 13 and 14 are
     * therefore unequal even though both read as UNKNOWN.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Web122Account that = (Web122Account) o;

        if (web_122_account_id != that.web_122_account_id) return false;
        if (web_122_account_status != that.web_122_account_status) return false;
        if (user_name != null ? !user_name.equals(that.user_name) : that.user_name != null) return false;
        if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null)
            return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        return error_message != null ? error_message.equals(that.error_message) : that.error_message == null;

    }

    /**
     * Mixes the same six fields as equals, using the raw status int. Example: id 1 with everything
     * else null or 0 gives 1, 31, 961, 29791, 923521 and then 28629151.
     */
    @Override
    public int hashCode() {
        int result = web_122_account_id;
        result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
        result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + web_122_account_status;
        result = 31 * result + (error_message != null ? error_message.hashCode() : 0);
        return result;
    }
}
