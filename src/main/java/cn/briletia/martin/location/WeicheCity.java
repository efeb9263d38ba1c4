/*
 * Parcelable city value holding an id, name, spell, coordinates, province and district. Its
 * identity is the id alone: equals and hashCode look at nothing else. The protected constructors
 * chain into one another to fill whichever fields are given. Only some fields travel through a
 * Parcel, so province and district are lost when a city is passed that way.
 */
package cn.briletia.martin.location;

import android.os.Parcel;
import android.os.Parcelable;

public class WeicheCity implements ICity {

	private int id;
	String name;
	String spell;
	double latitude;
	double longitude;
	private String province;
	private String district;

	/**
	 * Chains through the two-argument form into the three-argument one, leaving name and spell
	 * null.
	 */
	protected WeicheCity(int id) {
		this(id, null);
	}

	protected WeicheCity(int id, String name) {
		this(id, name, null);
	}

	public WeicheCity(int id, String name, String spell) {
		super();
		this.id = id;
		this.name = name;
		this.spell = spell;
	}

	protected WeicheCity(int id, String name, String spell, double longitude,
                         double latitude) {
		this.id = id;
		this.name = name;
		this.spell = spell;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Copies id, name, spell and coordinates; province and district are not copied.
	 */
	protected WeicheCity(WeicheCity other) {
		this(other.id, other.name, other.spell, other.longitude, other.latitude);
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getSpell() {
		return spell;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public double getLatitude() {

		return latitude;
	}

	@Override
	public boolean equals(Object o) {
		// Two cities with the same id are equal even if their names differ, which matches hashCode
		// returning the id.
		return o != null && o instanceof WeicheCity && ((WeicheCity) o).getId() == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		// Returns the name, which is null for cities built with only an id.
		return name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order id, name, spell, latitude, longitude; WeicheCityCreator has to read
		// them back in that same order. Province and district are not written.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(spell);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<WeicheCity> CREATOR = new WeicheCityCreator();
}
