/*
 * Describes one vehicle service entry on top of BaseService: its own int id, a summary, an image
 * URL, an advertising flag and an ad tip URL. It holds data only; each accessor just reads or
 * writes its field. It declares no equals or hashCode of its own.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class VehicleService extends BaseService implements Serializable {
    private static final long serialVersionUID = 5560375086072839056L;

    private int vehicle_service_id;
    private String summary;
    private String image_url;
    private boolean advertising;
    private String ad_tip_url;


    public String getAd_tip_url() {
        return ad_tip_url;
    }

    public void setAd_tip_url(String ad_tip_url) {
        this.ad_tip_url = ad_tip_url;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public int getVehicle_service_id() {
        return vehicle_service_id;
    }

    public void setVehicle_service_id(int vehicle_service_id) {
        this.vehicle_service_id = vehicle_service_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
