/*
 * Holds one check point record as plain serializable data: an id, name and address, a speed limit,
 * a rate, coordinates, two violation counts and an added time. Besides the getters and setters it
 * offers a copy constructor that fills a new instance from another one field by field.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class CheckPoint implements Serializable {

	private static final long serialVersionUID = -4354098054843684995L;
	private int check_point_id;
	private String name;
	private String address;
	private double speed_limit;
	private double dangerous_rate;
	private double latitude;
	private double longitude;
	private int recent_violation_count;
	private int total_violation_count;
	private int added_time;

	public CheckPoint() {
	}

	/**
	 * Copies all ten fields through the getters, and a null source leaves every field at its
	 * default (0, 0.0 or null). Because getSpeed_limit returns an int, the copy gets the truncated
	 * speed limit: a source holding 60.5 yields a copy holding 60.0.
	 */
	public CheckPoint(CheckPoint p) {
		if (p != null) {
			setCheck_point_id(p.getCheck_point_id());
			setAdded_time(p.getAdded_time());
			setAddress(p.getAddress());
			setLatitude(p.getLatitude());
			setLongitude(p.getLongitude());
			setName(p.getName());
			setRecent_violation_count(p.getRecent_violation_count());
			setTotal_violation_count(p.getTotal_violation_count());
			setDangerous_rate(p.getDangerous_rate());
			setSpeed_limit(p.getSpeed_limit());
		}
	}

	public int getAdded_time() {
		return added_time;
	}

	public String getAddress() {
		return address;
	}

	public int getCheck_point_id() {
		return check_point_id;
	}

	public double getDangerous_rate() {
		return dangerous_rate;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public int getRecent_violation_count() {
		return recent_violation_count;
	}

	/**
	 * The int cast drops the fraction toward zero, so a stored 59.9 reads back as 59 even though
	 * the setter accepts and keeps 59.9.
	 */
	public int getSpeed_limit() {
		return (int) speed_limit;
	}

	public int getTotal_violation_count() {
		return total_violation_count;
	}

	public void setAdded_time(int added_time) {
		this.added_time = added_time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCheck_point_id(int check_point_id) {
		this.check_point_id = check_point_id;
	}

	public void setDangerous_rate(double dangerous_rate) {
		this.dangerous_rate = dangerous_rate;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecent_violation_count(int recent_violation_count) {
		this.recent_violation_count = recent_violation_count;
	}

	public void setSpeed_limit(double speed_limit) {
		this.speed_limit = speed_limit;
	}

	public void setTotal_violation_count(int total_violation_count) {
		this.total_violation_count = total_violation_count;
	}
}
