/*
 * Pairs a display name with a Vehicle.VehicleSeriesType, so a wheel picker can show the name and
 * the caller can read back the series type of the chosen item.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.martin.widget.wheel.item.WheelItem;

public class VehicleSeriesItem implements WheelItem {
    /**
     * Both fields are set only here and there are no setters, so an item stays fixed after
     * construction.
     */
    public VehicleSeriesItem(String name, Vehicle.VehicleSeriesType seriesType) {
        this.name = name;
        this.seriesType = seriesType;
    }

    @Override
    public String getDisplayText() {
        return name;
    }

    public Vehicle.VehicleSeriesType getSeriesType() {
        return seriesType;
    }

    public String getName() {
        return name;
    }

    private Vehicle.VehicleSeriesType seriesType;
    private String name;
}
