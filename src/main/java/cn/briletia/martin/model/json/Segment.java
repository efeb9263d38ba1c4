/*
 * Describes one driving segment: start and end points and times, distance, speeds, oil wear, a
 * driving score and several rank values, each with a plain getter and setter. No method computes
 * or cross-checks any value. For example, end_time can be set earlier than start_time and nothing
 * rejects it.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class Segment implements Serializable {

	private static final long serialVersionUID = 3467128837432638645L;

	/**
	 * The rank and score fields are doubles, while start_time, end_time, mode and segment_id are
	 * ints. Keep these types when changing the setters, since callers pass values of exactly these
	 * types.
	 */
	private double avg_speed;
	private double avg_speed_rank;
	private double distance;
	private double driving_rank;
	private double driving_score;
	/**
	 * The getters return this same Location object, not a copy. Changes made through the object
	 * from getEnd_point or getStart_point therefore show up in this segment.
	 */
	private Location end_point;
	private int end_time;
	private double max_speed;
	private double max_speed_rank;
	/**
	 * Mode is stored only as an int, and this class maps the codes to no meaning.
	 */
	private int mode;
	private double oil_wear;
	private double oil_wear_rank;
	private int segment_id;
	private Location start_point;
	private int start_time;
	public double getAvg_speed() {
		return avg_speed;
	}
	public double getAvg_speed_rank() {
		return avg_speed_rank;
	}
	public double getDistance() {
		return distance;
	}
	public double getDriving_rank() {
		return driving_rank;
	}
	public double getDriving_score() {
		return driving_score;
	}
	public Location getEnd_point() {
		return end_point;
	}
	public int getEnd_time() {
		return end_time;
	}
	public double getMax_speed() {
		return max_speed;
	}
	public double getMax_speed_rank() {
		return max_speed_rank;
	}
	public int getMode() {
		return mode;
	}
	public double getOil_wear() {
		return oil_wear;
	}
	public double getOil_wear_rank() {
		return oil_wear_rank;
	}
	public int getSegment_id() {
		return segment_id;
	}
	public Location getStart_point() {
		return start_point;
	}
	public int getStart_time() {
		return start_time;
	}
	public void setAvg_speed(double avg_speed) {
		this.avg_speed = avg_speed;
	}
	public void setAvg_speed_rank(double avg_speed_rank) {
		this.avg_speed_rank = avg_speed_rank;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setDriving_rank(double driving_rank) {
		this.driving_rank = driving_rank;
	}
	public void setDriving_score(double driving_score) {
		this.driving_score = driving_score;
	}
	public void setEnd_point(Location end_point) {
		this.end_point = end_point;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	public void setMax_speed(double max_speed) {
		this.max_speed = max_speed;
	}
	public void setMax_speed_rank(double max_speed_rank) {
		this.max_speed_rank = max_speed_rank;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setOil_wear(double oil_wear) {
		this.oil_wear = oil_wear;
	}
	public void setOil_wear_rank(double oil_wear_rank) {
		this.oil_wear_rank = oil_wear_rank;
	}
	public void setSegment_id(int segment_id) {
		this.segment_id = segment_id;
	}
	public void setStart_point(Location start_point) {
		this.start_point = start_point;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	
	
}
