/*
 * Holds a borough's id, sort position, names and coordinates, and flattens them into an Android
 * Parcel in a fixed order that CREATOR must read back identically. The nested key wraps either a
 * borough or a city so both sort together by latitude, keeping the source id and a flag for its
 * kind.
 */
package cn.briletia.martin.location;

import android.os.Parcel;
import android.os.Parcelable;

public class Borough implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: two ints, two strings, then two doubles.
		dest.writeInt(boroughId);
		dest.writeInt(sortIndex);
		dest.writeString(name);
		dest.writeString(shortName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
	
	public static final Parcelable.Creator<Borough> CREATOR = new BoroughCreator();

	String name;
	String shortName;
	double latitude;
	double longitude;

	private int boroughId;
	private int sortIndex;
	
	/**
	 * Names stay null and coordinates 0.0 until their setters run.
	 */
	public Borough(int boroughId, int sortIndex) {
		super();
		this.boroughId = boroughId;
		this.sortIndex = sortIndex;
	}
	
	public int getBoroughId() {
		return boroughId;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	/** Sortable key for a borough or a city, ordered by latitude. */
	public static class SortKey implements Comparable {
		public int index;
		public double sortValue;
		public double weight;
		public boolean fromCity;

		public SortKey(Borough b) {
			index = b.getBoroughId();
			sortValue = b.getLatitude();
			// Longitude is carried as weight, but compareValue ignores it.
			weight = b.getLongitude();
			fromCity = false;
		}

		public SortKey(WeicheCity c) {
			index = c.getId();
			weight = c.getLongitude();
			sortValue = c.getLatitude();
			fromCity = true;
		}

		public int compareValue(SortKey another) {
			// Only the sign counts: latitude 31.2 against 30.9 gives 1; a NaN latitude gives 0.
			double dif = sortValue - another.sortValue;
			if (dif > 0)
				return 1;
			else if (dif < 0)
				return -1;
			else
				return 0;
		}

		@Override
		public int compareTo(Object another) {
			// Any argument that is not a SortKey throws ClassCastException here.
			return compareValue((SortKey) another);
		}
	}
}
