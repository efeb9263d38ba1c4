/*
 * Holds an array of suggested addresses and hands out a new List copy on every call, empty when
 * the array is null, so edits to the list never reach the array.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestAddresses implements Serializable {
	private static final long serialVersionUID = -6377543745198704973L;

	private String[] suggest_addresses;

	public List<String> getSuggest_addresses() {
		List<String> addresses = new ArrayList<String>();
		if (suggest_addresses == null)
			return addresses;

		for (String info : suggest_addresses) {
			addresses.add(info);
		}
		return addresses;
	}
}
