/*
 * Wraps a Segment to present either its start or its end as one display point: address text, icon
 * resource and clock time. The flag chosen at construction selects which end every getter reads.
 */
package cn.briletia.martin.model.beans.life.onroad;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Location;
import cn.briletia.common.util.TimeUtils3;

public class SegmentEndPoint extends Segment {

	private static final long serialVersionUID = 1L;

	public Segment mSegment;
	public boolean isStartPoint;

	private Location startLoc;

	private Location endLoc;

	/**
	 * Locations are copied from the segment once here, while mode and times are read from mSegment
	 * on each call; a null segment throws NullPointerException.
	 */
	public SegmentEndPoint(Segment mSegment, boolean isStartPoint) {
		this.mSegment = mSegment;
		this.isStartPoint = isStartPoint;
		startLoc = mSegment.getStart_point();
		endLoc = mSegment.getEnd_point();
	}

	public String getAddress() {
		String result = null;
		if (isStartPoint) {
			result = getAddress(startLoc);
		} else {
			result = getAddress(endLoc);
		}
		return result;
	}

	// 驾车与其他交通方式使用不同的起点、终点图标
	public int getIconId() {
		boolean isDrive = TransMode.Car.getValue() == mSegment.getMode();
		if (isDrive) {
			return this.isStartPoint ? R.drawable.segment_start_car : R.drawable.segment_end_car;
		} else {
			return this.isStartPoint ? R.drawable.segment_start_other : R.drawable.segment_end_other;
		}
	}

	public String getTime() {
		int timeInSecond = isStartPoint ? mSegment.getStart_time() : mSegment.getEnd_time();
		// Multiplying by 1000L widens to long first; 3,000,000 seconds times an int 1000 would
		// pass the int limit of 2,147,483,647.
		long time = timeInSecond * 1000L;
		return TimeUtils3.formatHourMinute(time);
	}

	public String getAddress(Location loc) {
		if (loc == null)
			return "";

		// Prefers a non-empty remark; otherwise returns the address as stored, which may be null.
		if (loc.getRemark() != null && loc.getRemark().length() != 0)
			return loc.getRemark();
		else
			return loc.getAddress();
	}
}
