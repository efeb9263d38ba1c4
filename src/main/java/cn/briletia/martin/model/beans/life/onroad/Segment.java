/*
 * Describes one leg of a trip: start and end places and times, distance, speeds, fuel use, a
 * driving score, rank values for several of these, and a transport mode code. It is a mutable
 * Serializable bean with a fixed serialVersionUID; serializing it also serializes the two Location
 * fields, which fails at run time if Location is not Serializable. SegmentEndPoint extends it and
 * reads a wrapped Segment's mode, times and points.
 */
package cn.briletia.martin.model.beans.life.onroad;

import cn.briletia.martin.model.json.Location;
import java.io.Serializable;

public class Segment implements Serializable {

	private static final long serialVersionUID = 3467128837432638645L;

	// 平均速度
	private double avg_speed;
	// 平均速度排名
	private double avg_speed_rank;
	// 距离
	private double distance;
	// 驾驶习惯得分排名
	private double driving_rank;
	// 驾驶习惯得分
	private double driving_score;
	// 结束地点
	private Location end_point;
	// 结束时间
	private int end_time;
	// 最大速度
	private double max_speed;
	// 最大速度排名
	private double max_speed_rank;
	// 交通方式，取值见 TransMode
	private int mode;
	// 耗油量
	private double oil_wear;
	// 耗油量排名
	private double oil_wear_rank;
	// 路径id
	private int segment_id;
	// 开始地点
	private Location start_point;
	// 开始时间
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

	/**
	 * Returns the raw code; TransMode.findByValue converts it and yields null for codes outside 0
	 * to 6, while SegmentEndPoint.getIconId compares the integers directly.
	 */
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

	/**
	 * start_time and end_time are ints that SegmentEndPoint.getTime treats as seconds, multiplying
	 * them by 1000 before formatting.
	 */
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

	/**
	 * Points are stored by reference; a SegmentEndPoint built earlier keeps the Location objects
	 * it captured at construction, so replacing a point here does not change that end point's
	 * address.
	 */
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
