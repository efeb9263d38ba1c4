/*
 * Holds an array of suggested addresses and hands it out as a list.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestAddresses implements Serializable {
	private static final long serialVersionUID = -6377543745198704973L;
	/**
	 * No method here assigns the array, so it stays null unless something fills it through
	 * reflection or deserialization.
	 */
	private String[] suggest_addresses;

	/**
	 * Builds a new list on every call, copying each element with nulls included, so ["a", null]
	 * gives a list of two. A null array gives an empty list, and changing the returned list leaves
	 * the array untouched.
	 */
	public List<String> getSuggest_addresses() {
		List<String> list = new ArrayList<String>();
		if (suggest_addresses != null) {
			for (String s : suggest_addresses) {
				list.add(s);
			}
		}
		return list;
	}
}
