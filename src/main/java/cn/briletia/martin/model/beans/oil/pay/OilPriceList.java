/*
 * A list of OilPrice entries with a linear lookup by full name.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.util.ArrayList;

public class OilPriceList extends ArrayList<OilPrice> {
	private static final long serialVersionUID = -7637649104349693145L;

	/**
	 * Matches full_oil_name exactly and case-sensitively, and returns the first match or null.
	 */
	public OilPrice findOilPriceByName(String name) {
		for (int i = 0; i < this.size(); i++) {
			OilPrice price = this.get(i);
			if (price.getFull_oil_name().equals(name)) {
				return price;
			}
		}
		return null;
	}
}
