/*
 * Describes one city as mutable properties: ints, several strings and one nested RollBanner, each
 * exposed through a getter and setter. equals and hashCode cover all thirteen instance fields.
 * equals compares the primitives first as a cheap early exit, then the references with null-safe
 * checks. Because roll_banner goes through RollBanner.equals, two cities are equal only when their
 * banners are equal field for field as well. RollNumCityList stores these in an array and relies
 * on these two methods for its own equality.
 */
package cn.briletia.violation.model.beans.roll;

import java.io.Serializable;

public class RollNumCity implements Serializable {
    /**
     * Serialization stream identity; changing it makes previously serialized cities unreadable,
     * while keeping it lets compatible field changes still load.
     */
    private static final long serialVersionUID = 6996801157757658470L;

    private int city_id;
    private String city_name;
    private String logo_url;
    private String website_url;
    private int next_publish_date;
    private String info;
    private int left_days;
    /**
     * Compared and hashed by value, so mutating the banner after this city sits in a hash-based
     * collection changes this city's hash too.
     */
    private RollBanner roll_banner;
    /**
     * Held as int, not boolean, so every integer value is kept and compared exactly.
     */
    private int is_login;
    private String login_info;
    private int code_duration;
    private int duration;
    private int renew_duration;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RollNumCity that = (RollNumCity) o;

        // All seven int fields are checked before any reference, so a mismatch on a cheap
        // comparison returns before any String.equals call.
        if (city_id != that.city_id) return false;
        if (next_publish_date != that.next_publish_date) return false;
        if (left_days != that.left_days) return false;
        if (is_login != that.is_login) return false;
        if (code_duration != that.code_duration) return false;
        if (duration != that.duration) return false;
        if (renew_duration != that.renew_duration) return false;
        if (city_name != null ? !city_name.equals(that.city_name) : that.city_name != null)
            return false;
        if (website_url != null ? !website_url.equals(that.website_url) : that.website_url != null)
            return false;
        if (logo_url != null ? !logo_url.equals(that.logo_url) : that.logo_url != null)
            return false;
        if (info != null ? !info.equals(that.info) : that.info != null) return false;
        // Delegates to RollBanner.equals; a null banner equals only another null banner.
        if (roll_banner != null ? !roll_banner.equals(that.roll_banner) : that.roll_banner != null)
            return false;
        return !(login_info != null ? !login_info.equals(that.login_info) : that.login_info != null);

    }

    @Override
    public int hashCode() {
        // Folds fields in declaration order rather than the order equals uses, which only changes
        // the hash value: both methods cover the same fields, so equal cities still hash alike. A
        // null reference adds 0, so a city whose fields are all zero or null hashes to 0.
        int result = city_id;
        result = 31 * result + (city_name != null ? city_name.hashCode() : 0);
        result = 31 * result + (website_url != null ? website_url.hashCode() : 0);
        result = 31 * result + (logo_url != null ? logo_url.hashCode() : 0);
        result = 31 * result + next_publish_date;
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + left_days;
        result = 31 * result + (roll_banner != null ? roll_banner.hashCode() : 0);
        result = 31 * result + is_login;
        result = 31 * result + (login_info != null ? login_info.hashCode() : 0);
        result = 31 * result + code_duration;
        result = 31 * result + duration;
        result = 31 * result + renew_duration;
        return result;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }

    public int getNext_publish_date() {
        return next_publish_date;
    }

    public void setNext_publish_date(int next_publish_date) {
        this.next_publish_date = next_publish_date;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getLeft_days() {
        return left_days;
    }

    public void setLeft_days(int left_days) {
        this.left_days = left_days;
    }

    public RollBanner getRoll_banner() {
        return roll_banner;
    }

    public void setRoll_banner(RollBanner roll_banner) {
        this.roll_banner = roll_banner;
    }

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public String getLogin_info() {
        return login_info;
    }

    public void setLogin_info(String login_info) {
        this.login_info = login_info;
    }

    public int getCode_duration() {
        return code_duration;
    }

    public void setCode_duration(int code_duration) {
        this.code_duration = code_duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRenew_duration() {
        return renew_duration;
    }

    public void setRenew_duration(int renew_duration) {
        this.renew_duration = renew_duration;
    }
}
