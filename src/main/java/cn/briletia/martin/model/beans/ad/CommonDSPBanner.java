/*
 * Bundles the banner lists for fourteen named page positions into one serializable object:
 * thirteen hold ServiceWithDsp items and home_banners holds HomeBanner items. Each getter returns
 * the stored list itself and each setter stores the given reference without copying, so the caller
 * and this object share one list. Unset lists stay null, and equals and hashCode are inherited
 * from Object, so two instances match only when they are the same object.
 */
package cn.briletia.martin.model.beans.ad;

import cn.briletia.martin.model.beans.main.HomeBanner;
import cn.briletia.martin.model.beans.main.service.ServiceWithDsp;

import java.io.Serializable;
import java.util.List;

public class CommonDSPBanner implements Serializable {
    /**
     * Pinned so the serialized form keeps one class identity; changing it makes previously
     * serialized instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 3594364018727187944L;

    /**
     * Default serialization records field names, so renaming any field, including this spelling,
     * leaves it null when older serialized data is read back.
     */
    private List<ServiceWithDsp> vio_datail_banner;
    private List<ServiceWithDsp> car_list_banner;
    private List<ServiceWithDsp> new_car_detail_banner;
    private List<ServiceWithDsp> new_car_query_price_banner;
    private List<ServiceWithDsp> my_bottom_banner;
    private List<ServiceWithDsp> all_services_banner;
    private List<ServiceWithDsp> new_car_banner;
    private List<ServiceWithDsp> vio_banners;
    /**
     * The one list whose elements are HomeBanner rather than ServiceWithDsp; serializing a
     * non-empty list needs its element class to be Serializable, or a NotSerializableException is
     * thrown.
     */
    private List<HomeBanner> home_banners;
    private List<ServiceWithDsp> drive_license_banner;
    private List<ServiceWithDsp> oil_stations_banner;
    private List<ServiceWithDsp> ticket_home_banner;
    private List<ServiceWithDsp> tail_limit_banner;
    private List<ServiceWithDsp> roll_num_banner;

    /**
     * Returns null when the list was never set, so callers must check before iterating.
     */
    public List<ServiceWithDsp> getAll_services_banner() {
        return all_services_banner;
    }

    public List<ServiceWithDsp> getCar_list_banner() {
        return car_list_banner;
    }

    public List<ServiceWithDsp> getDrive_license_banner() {
        return drive_license_banner;
    }

    public List<HomeBanner> getHome_banners() {
        return home_banners;
    }

    public List<ServiceWithDsp> getMy_bottom_banner() {
        return my_bottom_banner;
    }

    public List<ServiceWithDsp> getNew_car_banner() {
        return new_car_banner;
    }

    public List<ServiceWithDsp> getNew_car_detail_banner() {
        return new_car_detail_banner;
    }

    public List<ServiceWithDsp> getNew_car_query_price_banner() {
        return new_car_query_price_banner;
    }

    public List<ServiceWithDsp> getOil_stations_banner() {
        return oil_stations_banner;
    }

    public List<ServiceWithDsp> getRoll_num_banner() {
        return roll_num_banner;
    }

    public List<ServiceWithDsp> getTail_limit_banner() {
        return tail_limit_banner;
    }

    public List<ServiceWithDsp> getTicket_home_banner() {
        return ticket_home_banner;
    }

    public List<ServiceWithDsp> getVio_banners() {
        return vio_banners;
    }

    public List<ServiceWithDsp> getVio_datail_banner() {
        return vio_datail_banner;
    }

    /**
     * Stores the caller's list as is, so later edits through either reference show up in both;
     * passing null clears the position.
     */
    public void setAll_services_banner(List<ServiceWithDsp> all_services_banner) {
        this.all_services_banner = all_services_banner;
    }

    public void setCar_list_banner(List<ServiceWithDsp> car_list_banner) {
        this.car_list_banner = car_list_banner;
    }

    public void setDrive_license_banner(List<ServiceWithDsp> drive_license_banner) {
        this.drive_license_banner = drive_license_banner;
    }

    public void setHome_banners(List<HomeBanner> home_banners) {
        this.home_banners = home_banners;
    }

    public void setMy_bottom_banner(List<ServiceWithDsp> my_bottom_banner) {
        this.my_bottom_banner = my_bottom_banner;
    }

    public void setNew_car_banner(List<ServiceWithDsp> new_car_banner) {
        this.new_car_banner = new_car_banner;
    }

    public void setNew_car_detail_banner(List<ServiceWithDsp> new_car_detail_banner) {
        this.new_car_detail_banner = new_car_detail_banner;
    }

    public void setNew_car_query_price_banner(List<ServiceWithDsp> new_car_query_price_banner) {
        this.new_car_query_price_banner = new_car_query_price_banner;
    }

    public void setOil_stations_banner(List<ServiceWithDsp> oil_stations_banner) {
        this.oil_stations_banner = oil_stations_banner;
    }

    public void setRoll_num_banner(List<ServiceWithDsp> roll_num_banner) {
        this.roll_num_banner = roll_num_banner;
    }

    public void setTail_limit_banner(List<ServiceWithDsp> tail_limit_banner) {
        this.tail_limit_banner = tail_limit_banner;
    }

    public void setTicket_home_banner(List<ServiceWithDsp> ticket_home_banner) {
        this.ticket_home_banner = ticket_home_banner;
    }

    public void setVio_banners(List<ServiceWithDsp> vio_banners) {
        this.vio_banners = vio_banners;
    }

    /**
     * Like the other setters, keeps no copy, so replacing a list here never affects lists already
     * handed out by the getter.
     */
    public void setVio_datail_banner(List<ServiceWithDsp> vio_datail_banner) {
        this.vio_datail_banner = vio_datail_banner;
    }

}
