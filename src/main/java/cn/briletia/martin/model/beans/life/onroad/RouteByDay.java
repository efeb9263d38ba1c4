package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of routes. Its fields are public and also have accessors, so they can be written without
 * going through the setters.
 */
public class RouteByDay implements Serializable {
	private static final long serialVersionUID = 4756746527710291567L;

	public double distance;
	public List<Segment> segments;
	public long time;
	public double total_time;

	/**
	 * Creates the list on the first add, so callers need not check for null before adding.
	 */
	public void addSegment(Segment segment) {
		if (segments == null) {
			segments = new ArrayList<Segment>();
		}
		segments.add(segment);
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Returns null if nothing was added and no list was set. The live list is returned, not a
	 * copy.
	 */
	public List<Segment> getSegments() {
		return segments;
	}

	public long getTime() {
		return time;
	}

	public double getTotal_time() {
		return total_time;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTotal_time(double total_time) {
		this.total_time = total_time;
	}

}
