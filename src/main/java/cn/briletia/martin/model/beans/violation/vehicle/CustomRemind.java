/*
 * Holds one reminder for a vehicle: its id, the owning vehicle id, a theme, a long time value and
 * a calendar id string. The accessors are plain, and value equality covers all five fields.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;

public class CustomRemind implements Serializable {
	private static final long serialVersionUID = 4921236905295115981L;

	private int reminder_id;
	private int vehicle_id;
	private String theme;
	/**
	 * A 64-bit long, unlike the int time fields elsewhere; no unit is applied here.
	 */
	private long time;
	private String calendar_id;

	public int getReminder_id() {
		return reminder_id;
	}

	public void setReminder_id(int reminder_id) {
		this.reminder_id = reminder_id;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getCalendar_id() {
		return calendar_id;
	}

	public void setCalendar_id(String calendar_id) {
		this.calendar_id = calendar_id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CustomRemind that = (CustomRemind) o;

		if (reminder_id != that.reminder_id) {
			return false;
		}
		if (vehicle_id != that.vehicle_id) {
			return false;
		}
		if (time != that.time) {
			return false;
		}
		if (theme != null ? !theme.equals(that.theme) : that.theme != null) {
			return false;
		}
		return calendar_id != null ? calendar_id.equals(that.calendar_id) : that.calendar_id == null;
	}

	@Override
	public int hashCode() {
		int result = reminder_id;
		result = 31 * result + vehicle_id;
		result = 31 * result + (theme != null ? theme.hashCode() : 0);
		// Folds the long into an int by XOR-ing its high and low halves, the same mix
		// Long.hashCode uses. For time = 1L << 32 the shifted value is 1, the XOR is (1L << 32) |
		// 1, and the cast keeps the low 32 bits, which gives 1.
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + (calendar_id != null ? calendar_id.hashCode() : 0);
		return result;
	}
}
