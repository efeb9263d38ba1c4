package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 尾号限行所涉及到的车辆信息.
 * 
 */
public class TailLimitVehicle implements Serializable {

	private static final long serialVersionUID = -3565957313409263354L;

	/**
	 * 车牌号
	 */
	public String license_plate_num;

	/**
	 * 车辆所在城市
	 */
	private int[] city_ids;

	/**
	 * Cache rebuilt from city_ids by getCity_ids; the size and isSet queries read the array, not
	 * this set.
	 */
	private Set<Integer> ids;

	/**
	 * Adds to city_ids as well as to the cached set, so the next getCity_ids call keeps values
	 * added this way; an id already there is not added again.
	 */
	public void addToCity_ids(int val) {
		if (this.ids == null) {
			this.ids = new HashSet<Integer>();
		}

		if (getCity_ids().add(val)) {
			int size = getCity_idsSize();
			this.city_ids = Arrays.copyOf(isSetCity_ids() ? this.city_ids : new int[0], size + 1);
			this.city_ids[size] = val;
		}
	}

	public void clear() {
		this.license_plate_num = null;
		this.city_ids = null;
		this.ids = null;
	}

	/**
	 * Clears and refills the same set on every call, so a previously returned set changes under
	 * its holder; duplicate ids in the array collapse to one entry.
	 */
	public Set<Integer> getCity_ids() {
		if (this.ids == null) {
			this.ids = new HashSet<Integer>();
		}

		this.ids.clear();

		if (city_ids != null) {
			for (int cityId : city_ids) {
				this.ids.add(cityId);
			}
		}

		return this.ids;
	}

	/**
	 * Returns the number of elements in city_ids (or 0 if city_ids is not set).
	 */
	public int getCity_idsSize() {
		return (this.city_ids == null) ? 0 : this.city_ids.length;
	}

	public String getLicense_plate_num() {
		return this.license_plate_num;
	}

	/**
	 * Returns true if field city_ids is set (has been assigned a value) and
	 * false otherwise
	 */
	public boolean isSetCity_ids() {
		return this.city_ids != null;
	}

	/**
	 * Returns true if field license_plate_num is set (has been assigned a
	 * value) and false otherwise
	 */
	public boolean isSetLicense_plate_num() {
		return this.license_plate_num != null;
	}

	public void setCity_ids(int[] val) {
		this.city_ids = val;
	}

	/**
	 * Passing true does nothing; only false changes state, by dropping city_ids and the cache.
	 */
	public void setCity_idsIsSet(boolean value) {
		if (!value) {
			this.city_ids = null;
			this.ids = null;
		}
	}

	public void setLicense_plate_num(String val) {
		this.license_plate_num = val;
	}

	public void setLicense_plate_numIsSet(boolean value) {
		if (!value) {
			this.license_plate_num = null;
		}
	}

	public void unsetCity_ids() {
		this.city_ids = null;
		this.ids = null;
	}

	public void unsetLicense_plate_num() {
		this.license_plate_num = null;
	}

}
