/*
 * A list of OilPrice with a lookup that returns the first entry whose name equals the given one,
 * or null.
 */
package cn.briletia.martin.model.json.oil;

import java.util.ArrayList;

public class OilPriceList extends ArrayList<OilPrice> {
	public OilPrice findOilPriceByName(String name) {
		for (int i = 0; i< size(); i ++) {
			OilPrice op = get(i);
			if (op.getOil_name().equals(name)) {
				return op;
			}
		}

		return null;
	}
}
