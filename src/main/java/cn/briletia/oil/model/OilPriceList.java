/*
 * An ArrayList of OilPrice whose lookup returns the first item with an exactly matching full name,
 * not the short name, or null if none matches.
 */
package cn.briletia.oil.model;

import java.util.ArrayList;

public class OilPriceList extends ArrayList<OilPrice> {
    private static final long serialVersionUID = -7637649104349693145L;

    public OilPrice findOilPriceByName(String name) {
        for (int i = 0; i < size(); ++i) {
            OilPrice item = get(i);
            if (item.getFull_oil_name().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
