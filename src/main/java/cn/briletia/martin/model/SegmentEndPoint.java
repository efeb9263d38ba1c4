/*
 * Shows one end of a Segment as a single point, either the start or the end as chosen by
 * isStartPoint. Its time, address and icon all come from the wrapped segment.
 */
package cn.briletia.martin.model;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Location;
import cn.briletia.martin.model.json.Segment;
import cn.briletia.martin.model.json.TransMode;
import cn.briletia.martin.util.TimeUtils;

public class SegmentEndPoint extends Segment {
	
	private static final long serialVersionUID = 1L;

	public Segment mSegment;
	
	public boolean isStartPoint;
	
	/**
	 * Both locations are read once, in the constructor.
	 */
	private Location startLoc;
	
	private Location endLoc;
	
	public SegmentEndPoint(Segment mSegment, boolean isStartPoint) {
		super();
		this.mSegment = mSegment;
		this.isStartPoint = isStartPoint;
		
		startLoc = mSegment.getStart_point();
		endLoc = mSegment.getEnd_point();
	}
	
	/**
	 * The segment times are multiplied by 1000 before formatting, so they are taken as seconds.
	 */
	public String getTime() {
		return TimeUtils.formatTime(
				isStartPoint ? mSegment.getStart_time() * 1000L : mSegment.getEnd_time() * 1000L);
	}
	
	public String getAddress() {
		return isStartPoint ? getAddress(startLoc) : getAddress(endLoc);
	}
	
	/**
	 * Uses the remark when it is non-empty and falls back to the address otherwise; a null
	 * location gives "".
	 */
	public String getAddress(Location loc) {
		if (loc == null)
			return "";
		else if (loc.getRemark() == null || loc.getRemark().length() == 0) {
			return loc.getAddress();
		} else {
			return loc.getRemark();
		}
	}
	
	/**
	 * Car mode gets the car icons, and every other mode gets the walk icons.
	 */
	public int getIconId() {
		boolean car = TransMode.Car.getValue() == mSegment.getMode();
		if (car) {
			return isStartPoint ? 
					R.drawable.bg_pathline_carstart : R.drawable.bg_pathline_carend;
		} else {
			return isStartPoint ? 
					R.drawable.bg_pathline_walkstart : R.drawable.bg_pathline_walkend;
		}
	}

}
