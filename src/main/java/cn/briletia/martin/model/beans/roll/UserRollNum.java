/*
 * Holds one user's roll-number record: account id and name, comment, city, the roll code, energy
 * type, several int dates and counters, status flags, messages and a nested SeeNewCar. Every
 * accessor stores or returns its value unchanged, with no date formatting, range checks or derived
 * values. equals and hashCode cover every instance field, and the nested SeeNewCar is compared
 * with its own equals. Because all fields count, a change to any status, counter or message
 * produces an unequal object with a different hash.
 */
package cn.briletia.martin.model.beans.roll;

import cn.briletia.violation.model.beans.roll.SeeNewCar;
import java.io.Serializable;

public class UserRollNum implements Serializable{
	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = -3637280017571310249L;

	private int account_id;
	private String account;
	private String comment;
	private int city_id;
	private String roll_code;
	private int energy_type;
	/**
	 * Stored as a raw int, separate from code_publish_date; the two are set and compared
	 * independently.
	 */
	private int publish_date;
	private String publish_message;
	private int left_days;
	private int roll_status;
	private int roll_time;
	private int luck_roll_date;
	private int end_date;
	private int total_count;
	private int roll_days;
	private String message;
	private int start_roll_date;
	private int times;
	private int code_status;
	private int is_account;
	private int roll_id;
	/**
	 * Only the int is stored, and values other than 0 and 1 are neither rejected nor mapped.
	 */
	private int is_extend;//是否续签；0 不允许续签 1 允许续签
	/**
	 * A nested object; changing it after this record is stored in a hash-based collection also
	 * changes this record's hash.
	 */
	private SeeNewCar see_new_car;
	private int account_status;
	private String next_message;
	private int code_publish_date;

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getNext_message() {
		return next_message;
	}

	public void setNext_message(String next_message) {
		this.next_message = next_message;
	}

	public int getCode_publish_date() {
		return code_publish_date;
	}

	public void setCode_publish_date(int code_publish_date) {
		this.code_publish_date = code_publish_date;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getRoll_code() {
		return roll_code;
	}
	public void setRoll_code(String roll_code) {
		this.roll_code = roll_code;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getEnergy_type() {
		return energy_type;
	}
	public void setEnergy_type(int energy_type) {
		this.energy_type = energy_type;
	}
	public int getPublish_date() {
		return publish_date;
	}
	public void setPublish_date(int publish_date) {
		this.publish_date = publish_date;
	}
	public String getPublish_message() {
		return publish_message;
	}
	public void setPublish_message(String publish_message) {
		this.publish_message = publish_message;
	}
	public int getLeft_days() {
		return left_days;
	}
	public void setLeft_days(int left_days) {
		this.left_days = left_days;
	}
	public int getRoll_status() {
		return roll_status;
	}
	public void setRoll_status(int roll_status) {
		this.roll_status = roll_status;
	}
	public int getRoll_time() {
		return roll_time;
	}
	public void setRoll_time(int roll_time) {
		this.roll_time = roll_time;
	}
	public int getLuck_roll_date() {
		return luck_roll_date;
	}
	public void setLuck_roll_date(int luck_roll_date) {
		this.luck_roll_date = luck_roll_date;
	}
	public int getEnd_date() {
		return end_date;
	}
	public void setEnd_date(int end_date) {
		this.end_date = end_date;
	}
	public int getTotal_count() {
		return total_count;
	}
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
	public int getRoll_days() {
		return roll_days;
	}
	public void setRoll_days(int roll_days) {
		this.roll_days = roll_days;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getStart_roll_date() {
		return start_roll_date;
	}
	public void setStart_roll_date(int start_roll_date) {
		this.start_roll_date = start_roll_date;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getCode_status() {
		return code_status;
	}
	public void setCode_status(int code_status) {
		this.code_status = code_status;
	}
	public int getIs_account() {
		return is_account;
	}
	public void setIs_account(int is_account) {
		this.is_account = is_account;
	}
	public int getRoll_id() {
		return roll_id;
	}
	public void setRoll_id(int roll_id) {
		this.roll_id = roll_id;
	}
	public int getIs_extend() {
		return is_extend;
	}
	public void setIs_extend(int is_extend) {
		this.is_extend = is_extend;
	}
	public SeeNewCar getSee_new_car() {
		return see_new_car;
	}
	public void setSee_new_car(SeeNewCar see_new_car) {
		this.see_new_car = see_new_car;
	}
	public int getAccount_status() {
		return account_status;
	}
	public void setAccount_status(int account_status) {
		this.account_status = account_status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact same runtime class, so an instance of a subclass never equals an
		// instance of this class.
		if (o == null || getClass() != o.getClass()) return false;

		UserRollNum that = (UserRollNum) o;

		// All nineteen int fields are checked before the seven object fields; the order only
		// affects how soon a mismatch is found.
		if (city_id != that.city_id) return false;
		if (energy_type != that.energy_type) return false;
		if (publish_date != that.publish_date) return false;
		if (left_days != that.left_days) return false;
		if (roll_status != that.roll_status) return false;
		if (roll_time != that.roll_time) return false;
		if (luck_roll_date != that.luck_roll_date) return false;
		if (end_date != that.end_date) return false;
		if (total_count != that.total_count) return false;
		if (roll_days != that.roll_days) return false;
		if (start_roll_date != that.start_roll_date) return false;
		if (times != that.times) return false;
		if (code_status != that.code_status) return false;
		if (is_account != that.is_account) return false;
		if (roll_id != that.roll_id) return false;
		if (is_extend != that.is_extend) return false;
		if (account_id != that.account_id) return false;
		if (account_status != that.account_status) return false;
		if (code_publish_date != that.code_publish_date) return false;
		if (roll_code != null ? !roll_code.equals(that.roll_code) : that.roll_code != null) return false;
		if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
		if (publish_message != null ? !publish_message.equals(that.publish_message) : that.publish_message != null)
			return false;
		if (message != null ? !message.equals(that.message) : that.message != null) return false;
		if (see_new_car != null ? !see_new_car.equals(that.see_new_car) : that.see_new_car != null) return false;
		if (account != null ? !account.equals(that.account) : that.account != null) return false;
		return !(next_message != null ? !next_message.equals(that.next_message) : that.next_message != null);

	}

	@Override
	public int hashCode() {
		// The fields appear in a different order than in equals, but the set is identical, which
		// is what keeps equal records hashing to the same value.
		int result = city_id;
		result = 31 * result + (roll_code != null ? roll_code.hashCode() : 0);
		result = 31 * result + (comment != null ? comment.hashCode() : 0);
		result = 31 * result + energy_type;
		result = 31 * result + publish_date;
		result = 31 * result + (publish_message != null ? publish_message.hashCode() : 0);
		result = 31 * result + left_days;
		result = 31 * result + roll_status;
		result = 31 * result + roll_time;
		result = 31 * result + luck_roll_date;
		result = 31 * result + end_date;
		result = 31 * result + total_count;
		result = 31 * result + roll_days;
		result = 31 * result + (message != null ? message.hashCode() : 0);
		result = 31 * result + start_roll_date;
		result = 31 * result + times;
		result = 31 * result + code_status;
		result = 31 * result + is_account;
		result = 31 * result + roll_id;
		result = 31 * result + is_extend;
		result = 31 * result + (see_new_car != null ? see_new_car.hashCode() : 0);
		result = 31 * result + (account != null ? account.hashCode() : 0);
		// The fields folded in last still affect the result, since each step multiplies everything
		// before it by 31 and adds the next value, with int overflow wrapping around.
		result = 31 * result + account_id;
		result = 31 * result + account_status;
		result = 31 * result + (next_message != null ? next_message.hashCode() : 0);
		result = 31 * result + code_publish_date;
		return result;
	}
}
