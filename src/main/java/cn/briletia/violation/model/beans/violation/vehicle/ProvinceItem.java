/*
 * Holds one province as a wheel-picker entry with a name, a code and a list of nested City
 * entries; City is itself a wheel entry that shows only its name.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.martin.widget.wheel.item.WheelItem;

import java.util.ArrayList;

public class ProvinceItem implements WheelItem {
    private String name;
    private ArrayList<City> cities;
    private String code;

    /**
     * The wheel label is the code, not the name, so a province shows as its code and getName is
     * the way to read the name.
     */
    @Override
    public String getDisplayText() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public static class City implements WheelItem {
        private String name;

        @Override
        public String getDisplayText() {
            return name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
