/*
 * Holds per-vehicle records for violation payment as a plain list type:
 * ViolationPaymentVehicleList is an ArrayList of the nested ViolationPaymentVehicle bean, so
 * callers add, index and iterate entries with the ordinary list operations. Each entry is a
 * serializable bean of plain accessors. It holds a vehicle's plate, its unhandled violation count
 * and fine, and a payment-available flag. It also holds the image, status and error-message fields
 * for a vehicle license, an identity card and a drive license. The series type is kept as an int
 * and converted to and from Vehicle.VehicleSeriesType only at the accessors. Value equality and
 * hashing cover every field, so two entries match only when all twenty fields agree.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds no fields or methods, so capacity growth, ordering and duplicate handling are those of
 * ArrayList. The same entry may appear more than once, and equals on the list compares entries in
 * order using ViolationPaymentVehicle.equals.
 */
public class ViolationPaymentVehicleList extends ArrayList<ViolationPaymentVehicleList.ViolationPaymentVehicle> {

    /**
     * Static nested, so an entry carries no reference to an enclosing list and can be created and
     * serialized on its own.
     */
    public static class ViolationPaymentVehicle implements Serializable {
        /**
         * Explicit stream version, so compatible field changes do not alter a computed one and
         * break reading of earlier serialized entries.
         */
        private static final long serialVersionUID = -1046483602048721065L;
        // common
        private int vehicle_id;
        private String license_plate_num;
        /**
         * Count and total fine of unhandled violations are plain ints with no range check, so
         * whatever value is set, negative included, is stored as given.
         */
        private int unhandled_violation_count;
        private int unhandled_violation_fine;
        private String vehicle_img_url;
        /**
         * Stored exactly as set; nothing in this class derives it from the count or fine fields.
         */
        private boolean violation_payment_available;
        private String wish_url;

        // for vehicle
        private int vehicle_license_image_status;
        private String vehicle_license_image_0;
        private String vehicle_license_image_error_message;
        // for card
        private String identity_card;
        private int identity_card_status;
        private String identity_card_error_message;

        /**
         * Raw int code of the series type. The getter and the enum setter translate it through
         * Vehicle.VehicleSeriesType, while the int setter stores any value unchecked.
         */
        private int vehicle_series_type;
        private String drive_license_image;
        private String drive_license_image_error_message;
        private int drive_license_image_status;

        /**
         * Accessor pair for the brief drive license message declared further down; field order
         * does not matter in Java, so moving these methods next to the field changes nothing.
         */
        public String getBrief_drive_license_image_error_message() {
            return brief_drive_license_image_error_message;
        }

        public void setBrief_drive_license_image_error_message(String brief_drive_license_image_error_message) {
            this.brief_drive_license_image_error_message = brief_drive_license_image_error_message;
        }

        /**
         * Brief variants of the three error-message fields are separate strings, not derived from
         * the full messages, and each changes only through its own setter.
         */
        private String brief_vehicle_license_image_error_message;
        private String brief_identity_card_error_message;
        private String brief_drive_license_image_error_message;

        /**
         * Builds the enum on each call from the stored int via VehicleSeriesType.valueOf. No enum
         * instance is cached, so the int stays the single value shared with equals and hashCode.
         */
        public Vehicle.VehicleSeriesType getVehicle_series_type() {
            return Vehicle.VehicleSeriesType.valueOf(vehicle_series_type);
        }

        /**
         * Stores the raw code as is, for callers that already hold the int form.
         */
        public void setVehicle_series_type(int vehicle_series_type) {
            this.vehicle_series_type = vehicle_series_type;
        }

        /**
         * Stores the enum's getValue() code; a null argument throws NullPointerException before
         * the field is changed.
         */
        public void setVehicle_series_type(Vehicle.VehicleSeriesType vehicle_series_type) {
            this.vehicle_series_type = vehicle_series_type.getValue();
        }

        public String getDrive_license_image() {
            return drive_license_image;
        }

        public void setDrive_license_image(String drive_license_image) {
            this.drive_license_image = drive_license_image;
        }

        public String getDrive_license_image_error_message() {
            return drive_license_image_error_message;
        }

        public void setDrive_license_image_error_message(String drive_license_image_error_message) {
            this.drive_license_image_error_message = drive_license_image_error_message;
        }

        public int getDrive_license_image_status() {
            return drive_license_image_status;
        }

        public void setDrive_license_image_status(int drive_license_image_status) {
            this.drive_license_image_status = drive_license_image_status;
        }

        public String getBrief_vehicle_license_image_error_message() {
            return brief_vehicle_license_image_error_message;
        }

        public void setBrief_vehicle_license_image_error_message(String brief_vehicle_license_image_error_message) {
            this.brief_vehicle_license_image_error_message = brief_vehicle_license_image_error_message;
        }

        public String getBrief_identity_card_error_message() {
            return brief_identity_card_error_message;
        }

        public void setBrief_identity_card_error_message(String brief_identity_card_error_message) {
            this.brief_identity_card_error_message = brief_identity_card_error_message;
        }

        public int getVehicle_license_image_status() {
            return vehicle_license_image_status;
        }

        public void setVehicle_license_image_status(int vehicle_license_image_status) {
            this.vehicle_license_image_status = vehicle_license_image_status;
        }

        public String getVehicle_license_image_0() {
            return vehicle_license_image_0;
        }

        public void setVehicle_license_image_0(String vehicle_license_image_0) {
            this.vehicle_license_image_0 = vehicle_license_image_0;
        }

        public String getVehicle_license_image_error_message() {
            return vehicle_license_image_error_message;
        }

        public void setVehicle_license_image_error_message(String vehicle_license_image_error_message) {
            this.vehicle_license_image_error_message = vehicle_license_image_error_message;
        }

        public String getIdentity_card() {
            return identity_card;
        }

        public void setIdentity_card(String identity_card) {
            this.identity_card = identity_card;
        }

        public String getIdentity_card_error_message() {
            return identity_card_error_message;
        }

        public void setIdentity_card_error_message(String identity_card_error_message) {
            this.identity_card_error_message = identity_card_error_message;
        }

        public int getIdentity_card_status() {
            return identity_card_status;
        }

        public void setIdentity_card_status(int identity_card_status) {
            this.identity_card_status = identity_card_status;
        }


        public int getVehicle_id() {
            return vehicle_id;
        }

        public void setVehicle_id(int vehicle_id) {
            this.vehicle_id = vehicle_id;
        }

        public String getLicense_plate_num() {
            return license_plate_num;
        }

        public void setLicense_plate_num(String license_plate_num) {
            this.license_plate_num = license_plate_num;
        }

        public int getUnhandled_violation_count() {
            return unhandled_violation_count;
        }

        public void setUnhandled_violation_count(int unhandled_violation_count) {
            this.unhandled_violation_count = unhandled_violation_count;
        }

        public int getUnhandled_violation_fine() {
            return unhandled_violation_fine;
        }

        public void setUnhandled_violation_fine(int unhandled_violation_fine) {
            this.unhandled_violation_fine = unhandled_violation_fine;
        }

        public String getVehicle_img_url() {
            return vehicle_img_url;
        }

        public void setVehicle_img_url(String vehicle_img_url) {
            this.vehicle_img_url = vehicle_img_url;
        }

        public boolean isViolation_payment_available() {
            return violation_payment_available;
        }

        public void setViolation_payment_available(boolean violation_payment_available) {
            this.violation_payment_available = violation_payment_available;
        }

        public String getWish_url() {
            return wish_url;
        }

        public void setWish_url(String wish_url) {
            this.wish_url = wish_url;
        }

        /**
         * Requires the exact same runtime class, so a subclass instance is never equal to a plain
         * entry. Primitive fields are compared first with !=, then each string null-safely: two
         * nulls match, while a null and a non-null never do. The series type is compared as its
         * stored int, not through the enum.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ViolationPaymentVehicle that = (ViolationPaymentVehicle) o;

            if (vehicle_id != that.vehicle_id) return false;
            if (unhandled_violation_count != that.unhandled_violation_count) return false;
            if (unhandled_violation_fine != that.unhandled_violation_fine) return false;
            if (violation_payment_available != that.violation_payment_available) return false;
            if (vehicle_license_image_status != that.vehicle_license_image_status) return false;
            if (identity_card_status != that.identity_card_status) return false;
            if (vehicle_series_type != that.vehicle_series_type) return false;
            if (drive_license_image_status != that.drive_license_image_status) return false;
            if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
                return false;
            if (vehicle_img_url != null ? !vehicle_img_url.equals(that.vehicle_img_url) : that.vehicle_img_url != null)
                return false;
            if (wish_url != null ? !wish_url.equals(that.wish_url) : that.wish_url != null) return false;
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
            // The last check is written as a negated mismatch test; it yields true exactly when
            // both brief drive messages are null or equal.
            return !(brief_drive_license_image_error_message != null ? !brief_drive_license_image_error_message.equals(that.brief_drive_license_image_error_message) : that.brief_drive_license_image_error_message != null);

        }

        /**
         * Folds in the same twenty fields that equals reads, so equal entries always hash alike.
         * Each step multiplies the running value by 31 and adds the next field's share: null
         * strings add 0 and the boolean adds 1 or 0. For example, vehicle_id 2 with a null plate
         * gives 31*2+0=62, then an unhandled count of 3 gives 31*62+3=1925. Overflow wraps as int
         * arithmetic does, and reordering steps changes every hash value though not equality.
         */
        @Override
        public int hashCode() {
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
    }
}
