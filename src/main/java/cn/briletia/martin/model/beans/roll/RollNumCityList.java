/*
 * Wraps an array of RollNumCity, and its equality and hash depend on the elements rather than on
 * the array reference.
 */
package cn.briletia.martin.model.beans.roll;

import java.io.Serializable;
import java.util.Arrays;

public class RollNumCityList implements Serializable {
	private RollNumCity[] city_list;

	public RollNumCity[] getCity_list() {
		return city_list;
	}

	public void setCity_list(RollNumCity[] city_list) {
		this.city_list = city_list;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RollNumCityList that = (RollNumCityList) o;

		// Element-by-element comparison in order using RollNumCity.equals; two null arrays are
		// equal, and the same cities in a different order are not.
		return Arrays.equals(city_list, that.city_list);

	}

	@Override
	public int hashCode() {
		// A null array hashes to 0, which matches equals treating two null arrays as equal.
		return city_list != null ? Arrays.hashCode(city_list) : 0;
	}
}
