/*
 * Holds one city's roll-number information: its id and name, website and logo links, next publish
 * date, info text, days left, a nested RollBanner, a login flag with its text, and three duration
 * values. Every accessor stores or returns its value unchanged; unlike RecallNews, nothing here
 * converts the int date into text. equals and hashCode include all thirteen fields, and the banner
 * is compared with RollBanner.equals, so equality goes down into the nested object.
 */
package cn.briletia.martin.model.beans.roll;

import java.io.Serializable;

public class RollNumCity implements Serializable{
	private static final long serialVersionUID = 6996801157757658470L;
	private int city_id;
	private String city_name;
	private String website_url;
	private String logo_url;
	/**
	 * Kept as a raw int; no unit or formatting is applied in this class.
	 */
	private int next_publish_date;
	private String info;
	private int left_days;
	/**
	 * A nested banner; changing it after this city is placed in a hash-based collection also
	 * changes this city's hash.
	 */
	private RollBanner roll_banner;
	/**
	 * Stored as an int and compared by number; this class gives no meaning to values other than
	 * what callers set.
	 */
	private int is_login;
	private String login_info;
	private int code_duration;
	private int duration;
	private int renew_duration;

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

	public int getIs_login() {
		return is_login;
	}
	public void setIs_login(int is_login) {
		this.is_login = is_login;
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
	public String getWebsite_url() {
		return website_url;
	}
	public void setWebsite_url(String website_url) {
		this.website_url = website_url;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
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

	public String getLogin_info() {
		return login_info;
	}
	public void setLogin_info(String login_info) {
		this.login_info = login_info;
	}

	@Override
	public boolean equals(Object o) {
		// The int fields are checked before the object fields, so mismatches are found cheaply;
		// the order does not change the result.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RollNumCity that = (RollNumCity) o;

		if (city_id != that.city_id) return false;
		if (next_publish_date != that.next_publish_date) return false;
		if (left_days != that.left_days) return false;
		if (is_login != that.is_login) return false;
		if (code_duration != that.code_duration) return false;
		if (duration != that.duration) return false;
		if (renew_duration != that.renew_duration) return false;
		if (city_name != null ? !city_name.equals(that.city_name) : that.city_name != null) return false;
		if (website_url != null ? !website_url.equals(that.website_url) : that.website_url != null) return false;
		if (logo_url != null ? !logo_url.equals(that.logo_url) : that.logo_url != null) return false;
		if (info != null ? !info.equals(that.info) : that.info != null) return false;
		if (roll_banner != null ? !roll_banner.equals(that.roll_banner) : that.roll_banner != null) return false;
		return !(login_info != null ? !login_info.equals(that.login_info) : that.login_info != null);

	}

	@Override
	public int hashCode() {
		// Combines the same thirteen fields as equals, with a missing banner or string adding 0.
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
}
