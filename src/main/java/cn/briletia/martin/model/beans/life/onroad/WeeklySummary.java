/*
 * Holds one week's trip statistics at three levels (the user, a city identified by city_id, and
 * the whole country), each with max speed, total distance and total time, plus a time value and
 * two double arrays. It is a mutable Serializable bean, and the fixed serialVersionUID ties the
 * field set to previously serialized data.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;

public class WeeklySummary implements Serializable {
	private static final long serialVersionUID = 4791631844859300989L;

	/**
	 * city_id is the only identifying field; the country figures carry no id.
	 */
	private int city_id;

	private double city_max_speed;
	private double city_total_distance;

	private double city_total_time;
	private double country_max_speed;
	private double country_total_distance;

	private double country_total_time;
	private int time;

	/**
	 * Nothing ties total_distances and total_times to equal lengths or to any fixed count; readers
	 * should check each array for null and length before indexing.
	 */
	private double[] total_distances;
	private double[] total_times;
	private double user_max_speed;
	private double user_total_distance;
	private double user_total_time;

	public int getCity_id() {
		return city_id;
	}

	public double getCity_max_speed() {
		return city_max_speed;
	}

	public double getCity_total_distance() {
		return city_total_distance;
	}

	public double getCity_total_time() {
		return city_total_time;
	}

	public double getCountry_max_speed() {
		return country_max_speed;
	}

	public double getCountry_total_distance() {
		return country_total_distance;
	}

	public double getCountry_total_time() {
		return country_total_time;
	}

	public int getTime() {
		return time;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes by a caller change this object's
	 * data.
	 */
	public double[] getTotal_distances() {
		return total_distances;
	}

	public double[] getTotal_times() {
		return total_times;
	}

	public double getUser_max_speed() {
		return user_max_speed;
	}

	public double getUser_total_distance() {
		return user_total_distance;
	}

	public double getUser_total_time() {
		return user_total_time;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setCity_max_speed(double city_max_speed) {
		this.city_max_speed = city_max_speed;
	}

	public void setCity_total_distance(double city_total_distance) {
		this.city_total_distance = city_total_distance;
	}

	public void setCity_total_time(double city_total_time) {
		this.city_total_time = city_total_time;
	}

	public void setCountry_max_speed(double country_max_speed) {
		this.country_max_speed = country_max_speed;
	}

	public void setCountry_total_distance(double country_total_distance) {
		this.country_total_distance = country_total_distance;
	}

	public void setCountry_total_time(double country_total_time) {
		this.country_total_time = country_total_time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Stores the caller's array by reference; later changes the caller makes to it show through
	 * the getter.
	 */
	public void setTotal_distances(double[] total_distances) {
		this.total_distances = total_distances;
	}

	public void setTotal_times(double[] total_times) {
		this.total_times = total_times;
	}

	public void setUser_max_speed(double user_max_speed) {
		this.user_max_speed = user_max_speed;
	}

	public void setUser_total_distance(double user_total_distance) {
		this.user_total_distance = user_total_distance;
	}

	public void setUser_total_time(double user_total_time) {
		this.user_total_time = user_total_time;
	}

}
