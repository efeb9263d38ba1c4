/*
 * Bundles the lists one result carries: vehicles, vehicle services, and two lists of SimpleService
 * ads for insurance and inspection. The ad getters create and keep an empty list on first read, so
 * callers can add to them without a null check. The vehicle and service getters return whatever
 * was set, which may be null.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.main.service.SimpleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleLatestInfo implements Serializable {

    private static final long serialVersionUID = 4719881931594341784L;

    private List<Vehicle> vehicles;
    private List<VehicleService> vehicle_services;
    private List<SimpleService> insurance_ads;
    private List<SimpleService> inspection_ads;

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public List<VehicleService> getVehicle_services() {
        return vehicle_services;
    }

    public void setVehicle_services(List<VehicleService> vehicle_services) {
        this.vehicle_services = vehicle_services;
    }

    public List<SimpleService> getInsurance_ads() {
        // Stores the new list in the field, so items added to the returned list stay in this
        // object; inspection_ads works the same way.
        if (insurance_ads == null) {
            insurance_ads = new ArrayList<>();
        }
        return insurance_ads;
    }

    public void setInsurance_ads(List<SimpleService> insurance_ads) {
        this.insurance_ads = insurance_ads;
    }

    public List<SimpleService> getInspection_ads() {
        if (inspection_ads == null) {
            inspection_ads = new ArrayList<>();
        }
        return inspection_ads;
    }

    public void setInspection_ads(List<SimpleService> inspection_ads) {
        this.inspection_ads = inspection_ads;
    }

    /**
     * Reads the fields directly rather than through the getters, so an object whose ad list is
     * still null and one whose getter already created an empty list compare unequal until both
     * getters run.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        VehicleLatestInfo that = (VehicleLatestInfo) other;

        if (vehicles != null ? !vehicles.equals(that.vehicles) : that.vehicles != null) return false;
        if (vehicle_services != null ? !vehicle_services.equals(that.vehicle_services) : that.vehicle_services != null)
            return false;
        if (insurance_ads != null ? !insurance_ads.equals(that.insurance_ads) : that.insurance_ads != null)
            return false;
        return inspection_ads != null ? inspection_ads.equals(that.inspection_ads) : that.inspection_ads == null;

    }

    @Override
    public int hashCode() {
        // A null field adds 0 while an empty list adds 1, matching the null-versus-empty split in
        // equals.
        int result = vehicles != null ? vehicles.hashCode() : 0;
        result = 31 * result + (vehicle_services != null ? vehicle_services.hashCode() : 0);
        result = 31 * result + (insurance_ads != null ? insurance_ads.hashCode() : 0);
        result = 31 * result + (inspection_ads != null ? inspection_ads.hashCode() : 0);
        return result;
    }
}
