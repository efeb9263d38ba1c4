/*
 * Builds the request body for adding a vehicle, either field by field through setters or in one
 * step from an existing Vehicle through the copying constructor. The copy takes plain values
 * straight across and unwraps the optional complete-type and source objects into ints with
 * getValue, keeping the -1 defaults when they are absent. The series type is kept as an int but
 * returned as a Vehicle.VehicleSeriesType through valueOf, and setters accept either form. equals
 * and hashCode give value semantics over the request fields, with mileage hashed as a double
 * before narrowing.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.List;

public class AddVehicleRequest implements Serializable {
    /**
     * Fixed serial version, so serialized requests stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 1722754923193064446L;
    private String license_plate_num;
    private String engine_num;
    private String body_num;
    private String document_num;
    private String comment;
    /**
     * The setter keeps the list reference it receives, so later changes to that list show up in
     * this request.
     */
    private List<Integer> driving_cities;
    private VehicleBrand vehicle_brand;
    private VehicleType vehicle_type;
    /**
     * Both default to -1 and keep it unless a non-null value from the source Vehicle or an
     * explicit setter call replaces it.
     */
    private int vehicle_complete_type = -1;
    private int vehicle_source = -1;

    private int registration_time;
    private String vehicle_license_image_0;
    /**
     * Stored as a plain int; getVehicle_series_type turns it back into the type object on every
     * call.
     */
    private int vehicle_series_type;
    private String identity_card;
    private String drive_license_image;
    private VehicleSubTypeList.VehicleSubType vehicle_sub_type;
    private double vehicle_mileage;
    private String vehicle_license_image;
    private String vehicle_license_info;

    public String getBody_num() {
        return body_num;
    }

    public String getComment() {
        return comment;
    }

    public String getDocument_num() {
        return document_num;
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

    public int getRegistration_time() {
        return registration_time;
    }

    public VehicleBrand getVehicle_brand() {
        return vehicle_brand;
    }

    public int getVehicle_complete_type() {
        return vehicle_complete_type;
    }

    public String getVehicle_license_image() {
        return vehicle_license_image;
    }

    public String getVehicle_license_image_0() {
        return vehicle_license_image_0;
    }

    public String getVehicle_license_info() {
        return vehicle_license_info;
    }

    public double getVehicle_mileage() {
        return vehicle_mileage;
    }

    public int getVehicle_source() {
        return vehicle_source;
    }

    public VehicleType getVehicle_type() {
        return vehicle_type;
    }

    public Vehicle.VehicleSeriesType getVehicle_series_type() {
        return Vehicle.VehicleSeriesType.valueOf(vehicle_series_type);
    }

    public VehicleSubTypeList.VehicleSubType getVehicle_sub_type() {
        return vehicle_sub_type;
    }

    /**
     * Copies the source Vehicle's values into a new request; with a null vehicle every field keeps
     * its default, so references are null, numbers 0 and the two type fields -1. identity_card is
     * not taken from the vehicle and must be set separately through its setter.
     */
    public AddVehicleRequest(Vehicle vehicle) {
        if (vehicle != null) {
            setLicense_plate_num(vehicle.getLicense_plate_num());
            setEngine_num(vehicle.getEngine_num());
            setBody_num(vehicle.getBody_num());
            setDocument_num(vehicle.getDocument_num());
            setComment(vehicle.getComment());
            setDriving_cities(vehicle.getDriving_cities());
            setVehicle_brand(vehicle.getVehicle_brand());
            setVehicle_type(vehicle.getVehicle_type());
            setRegistration_time(vehicle.getRegistration_time());
            setVehicle_license_image_0(vehicle.getVehicle_license_image_0());
            setVehicle_series_type(vehicle.getVehicle_series_type());
            setDrive_license_image(vehicle.getDrive_license_image());
            setVehicle_sub_type(vehicle.getVehicle_sub_type());
            setVehicle_mileage(vehicle.getVehicle_mileage());
            setVehicle_license_image(vehicle.getVehicle_license_image());
            setVehicle_license_info(vehicle.getVehicle_license_info());
            // Complete type and source are optional on the Vehicle; only a non-null value is
            // unwrapped with getValue, since calling it on null would throw NullPointerException.
            if (vehicle.getVehicle_complete_type() != null) {
                setVehicle_complete_type(vehicle.getVehicle_complete_type().getValue());
            }
            if (vehicle.getVehicle_source() != null) {
                setVehicle_source(vehicle.getVehicle_source().getValue());
            }
        }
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

    public void setRegistration_time(int registration_time) {
        this.registration_time = registration_time;
    }

    public void setVehicle_brand(VehicleBrand vehicle_brand) {
        this.vehicle_brand = vehicle_brand;
    }

    public void setVehicle_complete_type(int vehicle_complete_type) {
        this.vehicle_complete_type = vehicle_complete_type;
    }

    public void setVehicle_license_image(String vehicle_license_image) {
        this.vehicle_license_image = vehicle_license_image;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }

    public void setVehicle_license_info(String vehicle_license_info) {
        this.vehicle_license_info = vehicle_license_info;
    }

    public void setVehicle_mileage(double vehicle_mileage) {
        this.vehicle_mileage = vehicle_mileage;
    }

    public void setVehicle_series_type(int vehicle_series_type) {
        this.vehicle_series_type = vehicle_series_type;
    }

    public void setVehicle_source(int vehicle_source) {
        this.vehicle_source = vehicle_source;
    }

    public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type) {
        this.vehicle_sub_type = vehicle_sub_type;
    }

    public void setVehicle_type(VehicleType vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    /**
     * Stores the argument's int value; a null argument throws NullPointerException from getValue,
     * so pass a real value or use the int overload.
     */
    public void setVehicle_series_type(Vehicle.VehicleSeriesType vehicle_series_type) {
        this.vehicle_series_type = vehicle_series_type.getValue();
    }

    /**
     * Leaves every field at its default, ready to be filled through the setters by a serializer or
     * caller; vehicle_complete_type and vehicle_source start at -1.
     */
    public AddVehicleRequest() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A same reference returns true at once; null or a different runtime class, subclasses
        // included, returns false since getClass is compared.
        if (o == null || getClass() != o.getClass()) return false;

        AddVehicleRequest that = (AddVehicleRequest) o;

        // The int fields are compared first as cheap exits, then each reference field null-safely,
        // where two nulls match and a null never equals a value.
        if (registration_time != that.registration_time) return false;
        if (vehicle_series_type != that.vehicle_series_type) return false;
        if (vehicle_complete_type != that.vehicle_complete_type) return false;
        if (vehicle_source != that.vehicle_source) return false;
        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
            return false;
        if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null) return false;
        if (body_num != null ? !body_num.equals(that.body_num) : that.body_num != null) return false;
        if (document_num != null ? !document_num.equals(that.document_num) : that.document_num != null) return false;
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        // List equality is element by element in order, so the same cities in a different order
        // make the requests unequal.
        if (driving_cities != null ? !driving_cities.equals(that.driving_cities) : that.driving_cities != null)
            return false;
        if (vehicle_type != null ? !vehicle_type.equals(that.vehicle_type) : that.vehicle_type != null) return false;
        if (vehicle_brand != null ? !vehicle_brand.equals(that.vehicle_brand) : that.vehicle_brand != null)
            return false;
        if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(that.vehicle_license_image_0) : that.vehicle_license_image_0 != null)
            return false;
        if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null)
            return false;
        if (drive_license_image != null ? !drive_license_image.equals(that.drive_license_image) : that.drive_license_image != null)
            return false;
        // Mileage must match exactly as a double; 10.0 and 10.000001 are unequal.
        if (vehicle_mileage != that.vehicle_mileage) return false;
        return vehicle_sub_type != null ? vehicle_sub_type.equals(that.vehicle_sub_type) : that.vehicle_sub_type == null;

    }

    @Override
    public int hashCode() {
        // Folds fields in this fixed order with multiplier 31; nulls add 0 and int overflow wraps
        // silently.
        int result = license_plate_num != null ? license_plate_num.hashCode() : 0;
        result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
        result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
        result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (driving_cities != null ? driving_cities.hashCode() : 0);
        result = 31 * result + (vehicle_type != null ? vehicle_type.hashCode() : 0);
        result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
        result = 31 * result + vehicle_complete_type;
        result = 31 * result + vehicle_source;
        result = 31 * result + registration_time;
        result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
        result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
        result = 31 * result + vehicle_series_type;
        result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
        // After this term the sum so far is int, and the final step adds mileage as a double
        // before truncating, e.g. result 1 with mileage 2.7 gives 31 + 2.7 = 33.7, which becomes
        // 33; if mileage pushes the sum past int range, the cast clamps to Integer.MAX_VALUE or
        // MIN_VALUE instead of wrapping.
        result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
        // mileage is added as a double before narrowing back to int
        return (int) (31 * result + vehicle_mileage);
    }
}
