/*
 * A serializable page of oil-station search results together with the query that produced it. It
 * records city id, coordinates, sort key, page number and page size, a coupon marker, and counts
 * of new and total stations. The holder does no validation or computation. Each field keeps
 * whatever its setter received, and unset numbers stay 0 and unset references stay null.
 */
package cn.briletia.martin.model.poi;

import cn.briletia.martin.model.json.oil.OilStation;

import java.io.Serializable;
import java.util.ArrayList;

public class OilStations implements Serializable {
    /**
     * A fixed stream version. Changing it makes previously stored instances unreadable.
     */
    private static final long serialVersionUID = 1158882710438592357L;

    private int city_id;
    /**
     * Held as an int rather than a boolean. Its values are not interpreted here.
     */
    private int has_coupon;
    /**
     * A double that stays 0.0 if never set. No range check against valid latitudes is made.
     */
    private double latitude;
    private double longitude;
    private int new_oil_station_count;
    /**
     * The concrete ArrayList is Serializable. Default serialization of this object still fails
     * with NotSerializableException unless every element is serializable too.
     */
    private ArrayList<OilStation> oil_stations;
    /**
     * Page number and size are stored only. Nothing here checks that they match the length of
     * oil_stations.
     */
    private int page;
    private int page_size;
    private String sort;
    private int total_oil_station_count;

    public int getCity_id() {
        return city_id;
    }

    public int getHas_coupon() {
        return has_coupon;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNew_oil_station_count() {
        return new_oil_station_count;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object. It is null until
     * setOil_stations is called.
     */
    public ArrayList<OilStation> getOil_stations() {
        return oil_stations;
    }

    public int getPage() {
        return page;
    }

    public int getPage_size() {
        return page_size;
    }

    /**
     * Null unless set. The sort value is kept as free text and never checked.
     */
    public String getSort() {
        return sort;
    }

    public int getTotal_oil_station_count() {
        return total_oil_station_count;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setHas_coupon(int has_coupon) {
        this.has_coupon = has_coupon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNew_oil_station_count(int new_oil_station_count) {
        this.new_oil_station_count = new_oil_station_count;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through this
     * getter.
     */
    public void setOil_stations(ArrayList<OilStation> oil_stations) {
        this.oil_stations = oil_stations;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setTotal_oil_station_count(int total_oil_station_count) {
        this.total_oil_station_count = total_oil_station_count;
    }
}
