/*
 * Holds the editable owner and vehicle document fields as a serializable value object, filled
 * either one field at a time through setters or in one step from a Vehicle. Equality and hashing
 * cover all ten data fields. As a result, a request built from a vehicle equals any other request
 * holding the same ten values.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.List;

public class EditOwnerInfoRequest implements Serializable {
    /**
     * Fixed stream identifier; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -2508940547454815163L;

    private String license_plate_num;
    private String engine_num;
    private String body_num;
    private String document_num;
    private String comment;
    /**
     * The setter stores the list reference it is given, so later changes to that list show through
     * this object and change its equals and hashCode results.
     */
    private List<Integer> driving_cities;
    private String vehicle_license_image_0;
    private String identity_card;
    private String drive_license_image;
    private String drive_license_bar_code;

    /**
     * Leaves every field null so callers can fill it through the setters.
     */
    public EditOwnerInfoRequest() {
    }

    /**
     * Copies nine fields from the given vehicle; identity_card is not read from the vehicle and
     * stays null until setIdentity_card is called. A null vehicle gives a request with every field
     * null instead of an exception.
     */
    public EditOwnerInfoRequest(Vehicle vehicle) {
        if (vehicle != null) {
            setLicense_plate_num(vehicle.getLicense_plate_num());
            setEngine_num(vehicle.getEngine_num());
            setBody_num(vehicle.getBody_num());
            setDocument_num(vehicle.getDocument_num());
            setComment(vehicle.getComment());
            setDriving_cities(vehicle.getDriving_cities());
            setVehicle_license_image_0(vehicle.getVehicle_license_image_0());
            setDrive_license_image(vehicle.getDrive_license_image());
            setDrive_license_bar_code(vehicle.getDrive_license_bar_code());
        }
    }

    /**
     * Compares the ten data fields one by one with null-safe checks, where two nulls match and a
     * null against a non-null does not. Subclass instances never match because getClass must be
     * identical. driving_cities uses List.equals, so both element order and values count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditOwnerInfoRequest that = (EditOwnerInfoRequest) o;

        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
            return false;
        if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null)
            return false;
        if (body_num != null ? !body_num.equals(that.body_num) : that.body_num != null)
            return false;
        if (document_num != null ? !document_num.equals(that.document_num) : that.document_num != null)
            return false;
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (driving_cities != null ? !driving_cities.equals(that.driving_cities) : that.driving_cities != null)
            return false;
        if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(that.vehicle_license_image_0) : that.vehicle_license_image_0 != null)
            return false;
        if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null)
            return false;
        if (drive_license_bar_code != null ? !drive_license_bar_code.equals(that.drive_license_bar_code) : that.drive_license_bar_code != null)
            return false;
        return drive_license_image != null ? drive_license_image.equals(that.drive_license_image) : that.drive_license_image == null;

    }

    public String getBody_num() {
        return body_num;
    }

    public String getComment() {
        return comment;
    }

    public String getDocument_num() {
        return document_num;
    }

    public String getDrive_license_bar_code() {
        return drive_license_bar_code;
    }

    public String getDrive_license_image() {
        return drive_license_image;
    }

    public List<Integer> getDriving_cities() {
        return driving_cities;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public String getVehicle_license_image_0() {
        return vehicle_license_image_0;
    }

    /**
     * Folds every field that equals compares into one value with the 31 multiplier, a null field
     * adding 0, so equal requests always hash alike. For example, with only license_plate_num set
     * to a string with hash h, result starts at h and is multiplied by 31 nine more times, giving
     * h*31^9 with int overflow wrapping silently.
     */
    @Override
    public int hashCode() {
        int result = license_plate_num != null ? license_plate_num.hashCode() : 0;
        result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
        result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
        result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (driving_cities != null ? driving_cities.hashCode() : 0);
        result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
        result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
        result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
        result = 31 * result + (drive_license_bar_code != null ? drive_license_bar_code.hashCode() : 0);
        return result;
    }

    public void setBody_num(String body_num) {
        this.body_num = body_num;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public void setDrive_license_bar_code(String drive_license_bar_code) {
        this.drive_license_bar_code = drive_license_bar_code;
    }

    public void setDrive_license_image(String drive_license_image) {
        this.drive_license_image = drive_license_image;
    }

    public void setDriving_cities(List<Integer> driving_cities) {
        this.driving_cities = driving_cities;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }
}
