/*
 * Payment settings: whether an identity card is needed, whether vehicle license images are needed,
 * and a license plate prefix string. Members only store and return values.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure. Adding or removing
 * members changes it, and earlier serialized instances then no longer deserialize.
 */
public class ViolationPaymentConfig implements Serializable {
    private boolean need_identity_card;

    private boolean need_vehicle_license_images;

    private String license_plate_num_prefix;

    public String getLicense_plate_num_prefix() {
        return license_plate_num_prefix;
    }

    public boolean isNeed_identity_card() {
        return need_identity_card;
    }

    public boolean isNeed_vehicle_license_images() {
        return need_vehicle_license_images;
    }

    public void setLicense_plate_num_prefix(String license_plate_num_prefix) {
        this.license_plate_num_prefix = license_plate_num_prefix;
    }

    public void setNeed_identity_card(boolean need_identity_card) {
        this.need_identity_card = need_identity_card;
    }

    public void setNeed_vehicle_license_images(boolean need_vehicle_license_images) {
        this.need_vehicle_license_images = need_vehicle_license_images;
    }
}
