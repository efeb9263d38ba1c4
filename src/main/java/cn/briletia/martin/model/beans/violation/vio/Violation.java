/*
 * A serializable record of one violation entry tied to a vehicle id: type, int time, fine, points,
 * status text, address, coordinates, a CheckPoint and several boolean flags such as read,
 * modifiable, acceptable and handled. The accessors store and return values unchanged, except
 * getViolation_status, which turns null into "". equals and hashCode use the same eighteen
 * instance fields, so equal objects hash alike. A change to any field after an instance is put in
 * a hash-based collection changes its hash.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.martin.model.json.CheckPoint;

import java.io.Serializable;

//违法记录
public class Violation implements Serializable{

	/**
	 * check_point is public, so callers can read or replace it without the accessors. It is still
	 * part of equals and hashCode, so replacing it changes both.
	 */
	public CheckPoint check_point;
	private static final long serialVersionUID = 6230589456524321926L;
	private int violation_id;
	private int vehicle_id;
	private String violation_type;
	private int violation_time;
	private int violation_fine;
	private int violation_points;
	private boolean is_read;
	private String violation_status;
	private String violation_address;
	/**
	 * Latitude and longitude are plain doubles with no range check here; they default to 0.0.
	 */
	private double violation_latitude;
	private double violation_longitude;
	private boolean modifiable;
	private int violation_status_color;
	private int violation_count;
	private boolean acceptable;

	public boolean isShow_acceptable_tip() {
		return show_acceptable_tip;
	}

	public void setShow_acceptable_tip(boolean show_acceptable_tip) {
		this.show_acceptable_tip = show_acceptable_tip;
	}

	/**
	 * Like violation_handled below, this field is declared after its accessors, which Java allows.
	 */
	private boolean show_acceptable_tip;

	public boolean isViolation_handled() {
		return violation_handled;
	}

	public void setViolation_handled(boolean violation_handled) {
		this.violation_handled = violation_handled;
	}

	private boolean violation_handled;

	public boolean isAcceptable() {
		return acceptable;
	}

	public void setAcceptable(boolean acceptable) {
		this.acceptable = acceptable;
	}

	public int getViolation_count() {
		return violation_count;
	}

	public void setViolation_count(int violation_count) {
		this.violation_count = violation_count;
	}

	public int getViolation_status_color() {
		return violation_status_color;
	}

	public void setViolation_status_color(int violation_status_color) {
		this.violation_status_color = violation_status_color;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public int getViolation_id() {
		return violation_id;
	}

	public void setViolation_id(int violation_id) {
		this.violation_id = violation_id;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public CheckPoint getCheck_point() {
		return check_point;
	}

	public void setCheck_point(CheckPoint check_point) {
		this.check_point = check_point;
	}

	public String getViolation_type() {
		return violation_type;
	}

	public void setViolation_type(String violation_type) {
		this.violation_type = violation_type;
	}

	public int getViolation_time() {
		return violation_time;
	}

	public void setViolation_time(int violation_time) {
		this.violation_time = violation_time;
	}

	public int getViolation_fine() {
		return violation_fine;
	}

	public void setViolation_fine(int violation_fine) {
		this.violation_fine = violation_fine;
	}

	public int getViolation_points() {
		return violation_points;
	}

	public void setViolation_points(int violation_points) {
		this.violation_points = violation_points;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

	/**
	 * The getter returns "" for null, but equals and hashCode use the raw field. So one instance
	 * with a null status and another with "" read the same through this getter yet are not equal.
	 */
	public String getViolation_status() {
		return violation_status == null ? "" : violation_status;
	}

	public void setViolation_status(String violation_status) {
		this.violation_status = violation_status;
	}


	public String getViolation_address() {
		return violation_address;
	}

	public void setViolation_address(String violation_address) {
		this.violation_address = violation_address;
	}

	public double getViolation_latitude() {
		return violation_latitude;
	}

	public void setViolation_latitude(double violation_latitude) {
		this.violation_latitude = violation_latitude;
	}

	public double getViolation_longitude() {
		return violation_longitude;
	}

	public void setViolation_longitude(double violation_longitude) {
		this.violation_longitude = violation_longitude;
	}

	/**
	 * The flags and primitive fields are checked first, before the object fields, so those
	 * null-safe comparisons run only when every primitive already matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Violation violation = (Violation) o;

		if (violation_id != violation.violation_id)
			return false;
		if (vehicle_id != violation.vehicle_id)
			return false;
		if (violation_time != violation.violation_time)
			return false;
		if (violation_fine != violation.violation_fine)
			return false;
		if (violation_points != violation.violation_points)
			return false;
		if (is_read != violation.is_read)
			return false;
		// Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
		// matches the doubleToLongBits hashing below, keeping equals and hashCode consistent.
		if (Double.compare(violation.violation_latitude, violation_latitude) != 0)
			return false;
		if (Double.compare(violation.violation_longitude, violation_longitude) != 0)
			return false;
		if (modifiable != violation.modifiable)
			return false;
		if (violation_status_color != violation.violation_status_color)
			return false;
		if (violation_count != violation.violation_count)
			return false;
		if (acceptable != violation.acceptable) {
			return false;
		}
		if (violation_handled != violation.violation_handled) {
			return false;
		}
		if (show_acceptable_tip != violation.show_acceptable_tip) {
			return false;
		}
		// This is the null-safe pattern: if both sides are null they match, if only one is null
		// they differ, and otherwise the field's own equals decides.
		if (check_point != null ? !check_point.equals(violation.check_point) : violation.check_point != null) {
			return false;
		}
		if (violation_type != null ? !violation_type.equals(violation.violation_type) : violation.violation_type != null) {
			return false;
		}
		if (violation_status != null ? !violation_status.equals(violation.violation_status) : violation.violation_status != null) {
			return false;
		}
		return !(violation_address != null ? !violation_address.equals(violation.violation_address) : violation.violation_address != null);
	}

	/**
	 * The fields are visited in a different order than equals uses, but the set of fields is the
	 * same, which is what keeps the two consistent.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = violation_id;
		result = 31 * result + vehicle_id;
		result = 31 * result + (check_point != null ? check_point.hashCode() : 0);
		result = 31 * result + (violation_type != null ? violation_type.hashCode() : 0);
		result = 31 * result + violation_time;
		result = 31 * result + violation_fine;
		result = 31 * result + violation_points;
		result = 31 * result + (is_read ? 1 : 0);
		result = 31 * result + (violation_status != null ? violation_status.hashCode() : 0);
		result = 31 * result + (violation_address != null ? violation_address.hashCode() : 0);
		// doubleToLongBits gives a 64-bit pattern, and XORing its high and low halves folds it
		// into an int, the same way Double.hashCode does.
		temp = Double.doubleToLongBits(violation_latitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(violation_longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (modifiable ? 1 : 0);
		result = 31 * result + violation_status_color;
		result = 31 * result + violation_count;
		result = 31 * result + (acceptable ? 1 : 0);
		result = 31 * result + (violation_handled ? 1 : 0);
		result = 31 * result + (show_acceptable_tip ? 1 : 0);
		return result;
	}

}
