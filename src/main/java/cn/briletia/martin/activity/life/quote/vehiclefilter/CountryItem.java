/*
 * Country filter entry whose blank names, null included, all count as one "any country" item shown
 * with a fixed label.
 */
package cn.briletia.martin.activity.life.quote.vehiclefilter;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.DropDownMenu;

public class CountryItem implements DropDownMenu.NamedItem {

    public final String name;

    public CountryItem(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CountryItem.class != o.getClass()) return false;

        CountryItem that = (CountryItem) o;
        // Two blank names are equal even if one is null and the other empty; otherwise the names
        // must match exactly.
        if (StringUtils.isBlank(name) && StringUtils.isBlank(that.name)) {
            return true;
        }

        return name != null && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Blank names, null included, share one hash code since equals treats them as equal.
        return StringUtils.isBlank(name) ? 0 : name.hashCode();
    }

    @Override
    public String name() {
        return StringUtils.isBlank(name) ? "不限国别" : name;
    }
}
