/*
 * Holds one vehicle's tail-number restriction for each of the seven weekdays as strings, and
 * answers which string applies on a given day. getLimitByDate turns a timestamp into a day index
 * through TimeUtils.getDayOfWeek and hands it to weekToNumLimitaion, which picks the matching
 * field. Every day starts as UNSET, so isValid can tell whether any day was ever given a value.
 * equals and hashCode compare all seven fields.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.util.TimeUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 某车牌某日限行规则.
 * 
 */
public class TailLimitNum implements Serializable {
	private static final long serialVersionUID = -8406409994106128867L;

	/**
	 * Marks a day with no rule. It is compared by value with equals, so a string read from JSON
	 * with this same text also counts as unset.
	 */
	public static final String UNSET = "unset";

	private String monday = UNSET;
	private String tuesday = UNSET;
	private String wednesday = UNSET;
	private String thursday = UNSET;
	private String friday = UNSET;
	private String saturday = UNSET;
	private String sunday = UNSET;

	public String getFriday() {
		return friday;
	}

	/**
	 * 根据指定日期获取限行尾号。
	 */
	public String getLimitByDate(long timestamp) {
		return weekToNumLimitaion(TimeUtils.getDayOfWeek(timestamp));
	}

	public String getMonday() {
		return monday;
	}

	public String getSaturday() {
		return saturday;
	}

	public String getSunday() {
		return sunday;
	}

	public String getThursday() {
		return thursday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public boolean isValid() {
		// Returns true as soon as one day differs from UNSET. A null day also counts as set,
		// because UNSET.equals(null) is false. For example, a fresh instance with only friday set
		// to "4,9" gives true, while a fresh instance with nothing set gives false.
		boolean valid = false;
		final String[] all = new String[] { monday, tuesday, wednesday,
				thursday, friday, saturday, sunday };
		for (int i = 0; i < all.length; i++) {
			if (!UNSET.equals(all[i])) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	/**
	 * 0 为星期日，1 到 6 为星期一到星期六。
	 */
	public String weekToNumLimitaion(int week) {
		// An index outside 0 to 6 falls through to default and returns this empty string. It
		// differs from UNSET, so callers can tell a bad index apart from an unset day.
		String result = "";
		switch (week) {
		case 0:
			result = this.sunday;
			break;
		case 1:
			result = this.monday;
			break;
		case 2:
			result = this.tuesday;
			break;
		case 3:
			result = this.wednesday;
			break;
		case 4:
			result = this.thursday;
			break;
		case 5:
			result = this.friday;
			break;
		case 6:
			result = this.saturday;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Compares all seven days and treats null as equal only to null; hashCode covers the same
	 * seven days, so equal instances hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TailLimitNum other = (TailLimitNum) obj;
		if (friday == null) {
			if (other.friday != null)
				return false;
		} else if (!friday.equals(other.friday))
			return false;
		if (monday == null) {
			if (other.monday != null)
				return false;
		} else if (!monday.equals(other.monday))
			return false;
		if (saturday == null) {
			if (other.saturday != null)
				return false;
		} else if (!saturday.equals(other.saturday))
			return false;
		if (sunday == null) {
			if (other.sunday != null)
				return false;
		} else if (!sunday.equals(other.sunday))
			return false;
		if (thursday == null) {
			if (other.thursday != null)
				return false;
		} else if (!thursday.equals(other.thursday))
			return false;
		if (tuesday == null) {
			if (other.tuesday != null)
				return false;
		} else if (!tuesday.equals(other.tuesday))
			return false;
		if (wednesday == null) {
			if (other.wednesday != null)
				return false;
		} else if (!wednesday.equals(other.wednesday))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode counts null entries as 0, which fits equals letting two null days
		// compare equal.
		return Arrays.hashCode(new Object[] { friday, monday, saturday,
				sunday, thursday, tuesday, wednesday });
	}

}
