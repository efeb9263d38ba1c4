/*
 * Models the list of a user's vehicles offered for violation payment, as an ArrayList of nested
 * per-vehicle records. Each record holds the plate, the unhandled violation count and fine,
 * whether payment is available, and links. For each of three uploaded documents (vehicle license
 * image, identity card, driving license image) it also holds a value, an integer status, a full
 * error message and a brief one. The series type is stored as an int and converted to and from
 * Vehicle.VehicleSeriesType in its getter and in one setter overload. Equality of the list follows
 * ArrayList, comparing records pairwise in order with the record's own equals, which covers every
 * field.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds no members of its own, so size, iteration, equals and hashCode all come from ArrayList; the
 * order in which vehicles are added is the order callers see and the order equality checks.
 */
public class ViolationPaymentVehicleList extends ArrayList<ViolationPaymentVehicleList.ViolationPaymentVehicle> {

    /**
     * Static nested class, so records need no enclosing list and can be built and serialized
     * alone; the record declares Serializable itself, while the list gets it from ArrayList.
     */
    public static class ViolationPaymentVehicle implements Serializable{


        /**
         * Fixed stream version for the record; changing it breaks reading records serialized under
         * the old value.
         */
        private static final long serialVersionUID = -1046483602048721065L;
        /**
         * Seeds the hash, so records that differ only in vehicle_id always hash differently: the
         * id ends up multiplied by a power of the odd number 31, and that mapping never sends two
         * different ints to the same result.
         */
        private int vehicle_id;
        private String license_plate_num;
        private int unhandled_violation_count;
        /**
         * A whole-number amount kept as an int; unlike the double fees in ViolationPaymentOrder,
         * it cannot hold a fraction.
         */
        private int unhandled_violation_fine;
        private String vehicle_img_url;
        /**
         * Compared directly in equals and hashed as 1 for true and 0 for false.
         */
        private boolean violation_payment_available;
        private String wish_url;
        private String vehicle_license_image_0;
        private String drive_license_image;
        /**
         * Each document has both a full error message and a brief one, and both take part in
         * equals and hashCode, so changing only the brief text makes two records unequal.
         */
        private String vehicle_license_image_error_message;
        private String identity_card;
        private String brief_drive_license_image_error_message;

        private String brief_vehicle_license_image_error_message;
        private String brief_identity_card_error_message;
        private String identity_card_error_message;
        private String drive_license_image_error_message;
        /**
         * Plain int codes with no range check in the setters; any value is stored, compared and
         * hashed as given.
         */
        private int vehicle_license_image_status;
        private int identity_card_status;

        /**
         * Stored as the raw int rather than the enum, so equals and hashCode work on the number,
         * and any int passed to the int setter is kept as it is.
         */
        private int vehicle_series_type;

        private int drive_license_image_status;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass() rather than instanceof means an instance of a subclass never equals a
            // ViolationPaymentVehicle, even with the same field values.
            if (o == null || getClass() != o.getClass()) return false;

            ViolationPaymentVehicle that = (ViolationPaymentVehicle) o;

            // Primitive fields are checked first with cheap comparisons, before the string fields;
            // the method returns true only when all twenty fields match.
            if (vehicle_id != that.vehicle_id) return false;
            if (unhandled_violation_count != that.unhandled_violation_count) return false;
            if (unhandled_violation_fine != that.unhandled_violation_fine) return false;
            if (violation_payment_available != that.violation_payment_available) return false;
            if (vehicle_license_image_status != that.vehicle_license_image_status) return false;
            if (identity_card_status != that.identity_card_status) return false;
            if (vehicle_series_type != that.vehicle_series_type) return false;
            if (drive_license_image_status != that.drive_license_image_status) return false;
            // Each string check treats two nulls as equal and a null against a non-null as
            // different.
            if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
                return false;
            if (vehicle_img_url != null ? !vehicle_img_url.equals(that.vehicle_img_url) : that.vehicle_img_url != null)
                return false;
            if (wish_url != null ? !wish_url.equals(that.wish_url) : that.wish_url != null)
                return false;
            if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(that.vehicle_license_image_0) : that.vehicle_license_image_0 != null)
                return false;
            if (vehicle_license_image_error_message != null ? !vehicle_license_image_error_message.equals(that.vehicle_license_image_error_message) : that.vehicle_license_image_error_message != null)
                return false;
            if (brief_vehicle_license_image_error_message != null ? !brief_vehicle_license_image_error_message.equals(that.brief_vehicle_license_image_error_message) : that.brief_vehicle_license_image_error_message != null)
                return false;
            if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null)
                return false;
            if (identity_card_error_message != null ? !identity_card_error_message.equals(that.identity_card_error_message) : that.identity_card_error_message != null)
                return false;
            if (brief_identity_card_error_message != null ? !brief_identity_card_error_message.equals(that.brief_identity_card_error_message) : that.brief_identity_card_error_message != null)
                return false;
            if (drive_license_image != null ? !drive_license_image.equals(that.drive_license_image) : that.drive_license_image != null)
                return false;
            if (drive_license_image_error_message != null ? !drive_license_image_error_message.equals(that.drive_license_image_error_message) : that.drive_license_image_error_message != null)
                return false;
            // The result of this last check is the method's result, so reaching it means every
            // earlier field already matched.
            return brief_drive_license_image_error_message != null ? brief_drive_license_image_error_message.equals(that.brief_drive_license_image_error_message) : that.brief_drive_license_image_error_message == null;

        }

        public String getBrief_drive_license_image_error_message() {
            return brief_drive_license_image_error_message;
        }

        public String getBrief_identity_card_error_message() {
            return brief_identity_card_error_message;
        }

        public String getBrief_vehicle_license_image_error_message() {
            return brief_vehicle_license_image_error_message;
        }

        public String getDrive_license_image() {
            return drive_license_image;
        }

        public String getDrive_license_image_error_message() {
            return drive_license_image_error_message;
        }

        public int getDrive_license_image_status() {
            return drive_license_image_status;
        }

        public String getIdentity_card() {
            return identity_card;
        }

        public String getIdentity_card_error_message() {
            return identity_card_error_message;
        }

        public int getIdentity_card_status() {
            return identity_card_status;
        }

        public String getLicense_plate_num() {
            return license_plate_num;
        }

        public int getUnhandled_violation_count() {
            return unhandled_violation_count;
        }

        public int getUnhandled_violation_fine() {
            return unhandled_violation_fine;
        }

        public int getVehicle_id() {
            return vehicle_id;
        }

        public String getVehicle_img_url() {
            return vehicle_img_url;
        }

        public String getVehicle_license_image_0() {
            return vehicle_license_image_0;
        }

        public String getVehicle_license_image_error_message() {
            return vehicle_license_image_error_message;
        }

        public int getVehicle_license_image_status() {
            return vehicle_license_image_status;
        }

        public Vehicle.VehicleSeriesType getVehicle_series_type() {
            // Builds the enum on each call from the stored int through
            // VehicleSeriesType.valueOf(int); for a number with no matching constant, the result
            // is whatever that method returns.
            return Vehicle.VehicleSeriesType.valueOf(vehicle_series_type);
        }

        public String getWish_url() {
            return wish_url;
        }

        @Override
        public int hashCode() {
            // Hashes the same twenty fields as equals, in a different order, with 31 as the
            // multiplier and nulls adding 0; the order changes the value but not the contract,
            // since equal records still produce equal hashes.
            int result = vehicle_id;
            result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
            result = 31 * result + unhandled_violation_count;
            result = 31 * result + unhandled_violation_fine;
            result = 31 * result + (vehicle_img_url != null ? vehicle_img_url.hashCode() : 0);
            result = 31 * result + (violation_payment_available ? 1 : 0);
            result = 31 * result + (wish_url != null ? wish_url.hashCode() : 0);
            result = 31 * result + vehicle_license_image_status;
            result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
            result = 31 * result + (vehicle_license_image_error_message != null ? vehicle_license_image_error_message.hashCode() : 0);
            result = 31 * result + (brief_vehicle_license_image_error_message != null ? brief_vehicle_license_image_error_message.hashCode() : 0);
            result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
            result = 31 * result + (identity_card_error_message != null ? identity_card_error_message.hashCode() : 0);
            result = 31 * result + (brief_identity_card_error_message != null ? brief_identity_card_error_message.hashCode() : 0);
            result = 31 * result + identity_card_status;
            result = 31 * result + vehicle_series_type;
            result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
            result = 31 * result + (drive_license_image_error_message != null ? drive_license_image_error_message.hashCode() : 0);
            result = 31 * result + (brief_drive_license_image_error_message != null ? brief_drive_license_image_error_message.hashCode() : 0);
            result = 31 * result + drive_license_image_status;
            return result;
        }

        public boolean isViolation_payment_available() {
            return violation_payment_available;
        }

        public void setBrief_drive_license_image_error_message(String brief_drive_license_image_error_message) {
            this.brief_drive_license_image_error_message = brief_drive_license_image_error_message;
        }

        public void setBrief_identity_card_error_message(String brief_identity_card_error_message) {
            this.brief_identity_card_error_message = brief_identity_card_error_message;
        }

        public void setBrief_vehicle_license_image_error_message(String brief_vehicle_license_image_error_message) {
            this.brief_vehicle_license_image_error_message = brief_vehicle_license_image_error_message;
        }

        public void setDrive_license_image(String drive_license_image) {
            this.drive_license_image = drive_license_image;
        }

        public void setDrive_license_image_error_message(String drive_license_image_error_message) {
            this.drive_license_image_error_message = drive_license_image_error_message;
        }

        public void setDrive_license_image_status(int drive_license_image_status) {
            this.drive_license_image_status = drive_license_image_status;
        }

        public void setIdentity_card(String identity_card) {
            this.identity_card = identity_card;
        }

        public void setIdentity_card_error_message(String identity_card_error_message) {
            this.identity_card_error_message = identity_card_error_message;
        }

        public void setIdentity_card_status(int identity_card_status) {
            this.identity_card_status = identity_card_status;
        }

        public void setLicense_plate_num(String license_plate_num) {
            this.license_plate_num = license_plate_num;
        }

        public void setUnhandled_violation_count(int unhandled_violation_count) {
            this.unhandled_violation_count = unhandled_violation_count;
        }

        public void setUnhandled_violation_fine(int unhandled_violation_fine) {
            this.unhandled_violation_fine = unhandled_violation_fine;
        }

        public void setVehicle_id(int vehicle_id) {
            this.vehicle_id = vehicle_id;
        }

        public void setVehicle_img_url(String vehicle_img_url) {
            this.vehicle_img_url = vehicle_img_url;
        }

        public void setVehicle_license_image_0(String vehicle_license_image_0) {
            this.vehicle_license_image_0 = vehicle_license_image_0;
        }

        public void setVehicle_license_image_error_message(String vehicle_license_image_error_message) {
            this.vehicle_license_image_error_message = vehicle_license_image_error_message;
        }

        public void setVehicle_license_image_status(int vehicle_license_image_status) {
            this.vehicle_license_image_status = vehicle_license_image_status;
        }

        /**
         * Int overload; it takes any number as given, and the getter later maps that number
         * through valueOf.
         */
        public void setVehicle_series_type(int vehicle_series_type) {
            this.vehicle_series_type = vehicle_series_type;
        }

        /**
         * Enum overload; it stores getValue() of the argument, so passing null throws
         * NullPointerException and the field keeps its old value.
         */
        public void setVehicle_series_type(Vehicle.VehicleSeriesType vehicle_series_type) {
            this.vehicle_series_type = vehicle_series_type.getValue();
        }

        public void setViolation_payment_available(boolean violation_payment_available) {
            this.violation_payment_available = violation_payment_available;
        }

        public void setWish_url(String wish_url) {
            this.wish_url = wish_url;
        }
    }
}
