/*
 * States which documents a payment needs through five boolean flags, together with a license plate
 * prefix string. All six fields feed equals and hashCode, and a new instance requires nothing and
 * has a null prefix.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationPaymentConfig implements Serializable {

    private static final long serialVersionUID = -3315509044451839590L;

    /**
     * The only object field; equals compares it null-safely and the hash counts it as 0 when null.
     */
    private String license_plate_num_prefix;

    public boolean isNeed_document_num() {
        return need_document_num;
    }

    /**
     * The five flags are independent and no combination is enforced here, so callers must read
     * each one.
     */
    private boolean need_identity_card;  // 身份证
    private boolean need_vehicle_license_images;  // 行驶证
    private boolean need_drive_license_image; // 驾驶证
    private boolean need_drive_license_id;  // 驾驶证号
    private boolean need_document_num;  // 证件号

    /**
     * Uses getClass, so an instance of a subclass never equals a ViolationPaymentConfig.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationPaymentConfig that = (ViolationPaymentConfig) o;

        // The flags are checked before the prefix string, and any single differing flag makes two
        // configs unequal.
        if (need_identity_card != that.need_identity_card) return false;
        if (need_vehicle_license_images != that.need_vehicle_license_images) return false;
        if (need_drive_license_image != that.need_drive_license_image) return false;
        if (need_drive_license_id != that.need_drive_license_id) return false;
        if (need_document_num != that.need_document_num) return false;
        return license_plate_num_prefix != null ? license_plate_num_prefix.equals(that.license_plate_num_prefix) : that.license_plate_num_prefix == null;

    }

    public String getLicense_plate_num_prefix() {
        return license_plate_num_prefix;
    }

    @Override
    public int hashCode() {
        // Hashing starts from the prefix. With a null prefix and only need_identity_card set, the
        // steps give 0, 1, 31, 961, 29791 and 923521.
        int result = license_plate_num_prefix != null ? license_plate_num_prefix.hashCode() : 0;
        result = 31 * result + (need_identity_card ? 1 : 0);
        result = 31 * result + (need_vehicle_license_images ? 1 : 0);
        result = 31 * result + (need_drive_license_image ? 1 : 0);
        result = 31 * result + (need_drive_license_id ? 1 : 0);
        result = 31 * result + (need_document_num ? 1 : 0);
        return result;
    }

    public boolean isNeed_drive_license_id() {
        return need_drive_license_id;
    }

    public boolean isNeed_drive_license_image() {
        return need_drive_license_image;
    }

    public boolean isNeed_identity_card() {
        return need_identity_card;
    }

    public boolean isNeed_vehicle_license_images() {
        return need_vehicle_license_images;
    }

    /**
     * Stored as given, null included; nothing here trims or checks the prefix.
     */
    public void setLicense_plate_num_prefix(String license_plate_num_prefix) {
        this.license_plate_num_prefix = license_plate_num_prefix;
    }

    public void setNeed_drive_license_id(boolean need_drive_license_id) {
        this.need_drive_license_id = need_drive_license_id;
    }

    public void setNeed_drive_license_image(boolean need_drive_license_image) {
        this.need_drive_license_image = need_drive_license_image;
    }

    public void setNeed_identity_card(boolean need_identity_card) {
        this.need_identity_card = need_identity_card;
    }

    public void setNeed_vehicle_license_images(boolean need_vehicle_license_images) {
        this.need_vehicle_license_images = need_vehicle_license_images;
    }

    public void setNeed_document_num(boolean need_document_num) {
        this.need_document_num = need_document_num;
    }
}
