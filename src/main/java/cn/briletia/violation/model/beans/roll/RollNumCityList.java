/*
 * Wraps an array of RollNumCity and compares by content: Arrays.equals and Arrays.hashCode walk
 * the elements in order through each city's equals and hashCode. The same cities in another order
 * are unequal, and two null arrays are equal.
 */
package cn.briletia.violation.model.beans.roll;

import java.io.Serializable;
import java.util.Arrays;

public class RollNumCityList implements Serializable {
    /**
     * 城市列表, 每个城市的Id. 名称 等信息
     */
    private RollNumCity[] city_list;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RollNumCityList that = (RollNumCityList) o;

        return Arrays.equals(city_list, that.city_list);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(city_list);
    }

    public RollNumCity[] getCity_list() {
        return city_list;
    }

    public void setCity_list(RollNumCity[] city_list) {
        this.city_list = city_list;
    }
}
