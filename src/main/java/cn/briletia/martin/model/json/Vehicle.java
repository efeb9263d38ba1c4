/*
 * Vehicle record that groups identity numbers, brand and type, violation totals, the list of
 * violations, payment and document-check status, and driving cities. VehicleBrand, VehicleType and
 * Violation supply the nested parts. Apart from creating the driving-city list on demand, every
 * member only stores or returns a value. So nothing here validates input or keeps the totals in
 * step with the violations list. An instance comes either from the no-argument constructor, filled
 * by setters or by direct writes to the public fields, or from a ViolationPaymentVehicle, which
 * copies only some of the fields.
 */
package cn.briletia.martin.model.json;

import cn.briletia.violation.model.beans.violation.vio.ViolationListAd;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vehicle implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized Vehicle objects readable after
     * compatible edits; changing it makes them fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 318088957227169445L;

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_SERVICE_UNAVAILABLE = 2;

    public static final int INFO_STATUS_OK = 0;
    public static final int INFO_STATUS_ERROR = 1;
    public static final int INFO_STATUS_REQUIRED = 2;
    public static final int INFO_STATUS_NOT_REQUIRED = 3;

    /**
     * Starts as an empty string rather than null, and neither constructor touches it, so
     * getComment returns a non-null value until setComment is called; setComment(null) does make
     * it null.
     */
    private String comment = "";

    private int vehicle_id;

    private String license_plate_num;

    private String body_num;

    private String engine_num;

    /**
     * Public fields such as this one can be assigned directly, skipping the setter; each setter is
     * a bare assignment, so both paths have the same effect.
     */
    public VehicleBrand vehicle_brand;

    public VehicleType vehicle_type;

    private int vehicle_info_ok;

    /**
     * insertTime is a long while the other time fields here are int; the class converts none of
     * them.
     */
    public long insertTime;

    /**
     * Left null until first needed; getDriving_cities creates it on demand.
     */
    private List<Integer> driving_cities;

    public int registration_time;

    /**
     * The unhandled, total and unread counts, fines and points are stored exactly as set and none
     * is recomputed from violations. For example, setting total_violation_count to 3 while
     * violations holds 5 entries leaves both values as they are.
     */
    private int unhandled_violation_count;

    private int unhandled_violation_fine;

    private int total_violation_count;

    /**
     * Unlike driving_cities this list is not created on demand, so getViolations returns null
     * until setViolations is called or the field is assigned.
     */
    public ArrayList<Violation> violations;

    private int total_violation_fine;

    private int violation_update_time;

    /**
     * Defaults to false; besides its setter, only the payment-vehicle constructor assigns it.
     */
    private boolean violation_payment_available;

    private String good_driver_no;

    private int good_driver_no_color;

    public String wish_url;

    private ViolationListAd violation_list_ad;

    public int new_violation_count;

    private int violation_ticket_count;

    private int total_violation_points;

    private int unhandled_violation_points;

    private int unread_violation_count;

    private int unread_violation_fine;

    private int unread_violation_points;

    private String document_num;

    private boolean has_blocked_order;

    /**
     * The two license image strings are separate fields, copied one by one by the payment
     * constructor, and either may be null.
     */
    private String vehicle_license_image_0;

    private String vehicle_license_image_1;

    private int vehicle_license_image_status;

    private String vehicle_license_image_error_message;

    private String identity_card;

    private String identity_card_error_message;

    private int identity_card_status;

    private String brief_identity_card_error_message;

    private String brief_vehicle_license_image_error_message;

    /**
     * Leaves every field at its default: ints 0, booleans false, references null, and comment
     * empty.
     */
    public Vehicle() {
    }

    /**
     * Copies fifteen fields from a payment-list vehicle: id, plate, unhandled count and fine,
     * payment availability, wish URL, and the license-image and identity-card fields. Everything
     * else keeps its default, so a source with id 7 and 2 unhandled violations yields a Vehicle
     * with total_violation_count 0, violations null and vehicle_brand null. The argument must not
     * be null, since its getters are called at once.
     */
    public Vehicle(ViolationPaymentVehicleList.ViolationPaymentVehicle vehicle) {
        this.vehicle_id = vehicle.getVehicle_id();
        this.license_plate_num = vehicle.getLicense_plate_num();
        this.unhandled_violation_count = vehicle.getUnhandled_violation_count();
        this.unhandled_violation_fine = vehicle.getUnhandled_violation_fine();
        this.violation_payment_available = vehicle.isViolation_payment_available();
        this.wish_url = vehicle.getWish_url();
        this.vehicle_license_image_0 = vehicle.getVehicle_license_image_0();
        this.vehicle_license_image_1 = vehicle.getVehicle_license_image_1();
        this.vehicle_license_image_status = vehicle.getVehicle_license_image_status();
        this.vehicle_license_image_error_message = vehicle.getVehicle_license_image_error_message();
        this.identity_card = vehicle.getIdentity_card();
        this.identity_card_error_message = vehicle.getIdentity_card_error_message();
        this.identity_card_status = vehicle.getIdentity_card_status();
        this.brief_identity_card_error_message = vehicle.getBrief_identity_card_error_message();
        this.brief_vehicle_license_image_error_message = vehicle.getBrief_vehicle_license_image_error_message();
    }

    /**
     * Goes through getDriving_cities instead of the field, so a fresh Vehicle, or one whose list
     * was set to null, gets an empty list before the add instead of a NullPointerException. No
     * duplicate check is made.
     */
    public void addToDriving_cities(int city) {
        getDriving_cities().add(city);
    }

    public String getBody_num() {
        return body_num;
    }

    public String getBrief_identity_card_error_message() {
        return brief_identity_card_error_message;
    }

    public String getBrief_vehicle_license_image_error_message() {
        return brief_vehicle_license_image_error_message;
    }

    public String getComment() {
        return comment;
    }

    public String getDocument_num() {
        return document_num;
    }

    /**
     * Returns the live list, not a copy, so callers' additions and removals change this Vehicle.
     * If a list passed to setDriving_cities does not support add, addToDriving_cities fails with
     * that list's exception.
     */
    public List<Integer> getDriving_cities() {
        if (driving_cities == null) {
            driving_cities = new ArrayList<Integer>();
        }
        return driving_cities;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public String getGood_driver_no() {
        return good_driver_no;
    }

    public int getGood_driver_no_color() {
        return good_driver_no_color;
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

    public long getInsertTime() {
        return insertTime;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public int getNew_violation_count() {
        return new_violation_count;
    }

    public int getRegistration_time() {
        return registration_time;
    }

    public int getTotal_violation_count() {
        return total_violation_count;
    }

    public int getTotal_violation_fine() {
        return total_violation_fine;
    }

    public int getTotal_violation_points() {
        return total_violation_points;
    }

    public int getUnhandled_violation_count() {
        return unhandled_violation_count;
    }

    public int getUnhandled_violation_fine() {
        return unhandled_violation_fine;
    }

    public int getUnhandled_violation_points() {
        return unhandled_violation_points;
    }

    public int getUnread_violation_count() {
        return unread_violation_count;
    }

    public int getUnread_violation_fine() {
        return unread_violation_fine;
    }

    public int getUnread_violation_points() {
        return unread_violation_points;
    }

    /**
     * Returns the same object held in the public field, so changes made to it show through this
     * Vehicle.
     */
    public VehicleBrand getVehicle_brand() {
        return vehicle_brand;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public int getVehicle_info_ok() {
        return vehicle_info_ok;
    }

    public String getVehicle_license_image_0() {
        return vehicle_license_image_0;
    }

    public String getVehicle_license_image_1() {
        return vehicle_license_image_1;
    }

    public String getVehicle_license_image_error_message() {
        return vehicle_license_image_error_message;
    }

    public int getVehicle_license_image_status() {
        return vehicle_license_image_status;
    }

    public VehicleType getVehicle_type() {
        return vehicle_type;
    }

    public ViolationListAd getViolation_list_ad() {
        return violation_list_ad;
    }

    public int getViolation_ticket_count() {
        return violation_ticket_count;
    }

    public int getViolation_update_time() {
        return violation_update_time;
    }

    /**
     * May return null; see the violations field.
     */
    public ArrayList<Violation> getViolations() {
        return violations;
    }

    public String getWish_url() {
        return wish_url;
    }

    public boolean isHas_blocked_order() {
        return has_blocked_order;
    }

    public boolean isViolation_payment_available() {
        return violation_payment_available;
    }

    public void setBody_num(String body_num) {
        this.body_num = body_num;
    }

    public void setBrief_identity_card_error_message(String brief_identity_card_error_message) {
        this.brief_identity_card_error_message = brief_identity_card_error_message;
    }

    public void setBrief_vehicle_license_image_error_message(String brief_vehicle_license_image_error_message) {
        this.brief_vehicle_license_image_error_message = brief_vehicle_license_image_error_message;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    /**
     * Stores the caller's list by reference, so later changes through either side are shared.
     * Passing null is allowed and makes the next getDriving_cities call create a new empty list.
     */
    public void setDriving_cities(List<Integer> driving_cities) {
        this.driving_cities = driving_cities;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setGood_driver_no(String good_driver_no) {
        this.good_driver_no = good_driver_no;
    }

    public void setGood_driver_no_color(int good_driver_no_color) {
        this.good_driver_no_color = good_driver_no_color;
    }

    public void setHas_blocked_order(boolean has_blocked_order) {
        this.has_blocked_order = has_blocked_order;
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

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setNew_violation_count(int new_violation_count) {
        this.new_violation_count = new_violation_count;
    }

    public void setRegistration_time(int registration_time) {
        this.registration_time = registration_time;
    }

    public void setTotal_violation_count(int total_violation_count) {
        this.total_violation_count = total_violation_count;
    }

    public void setTotal_violation_fine(int total_violation_fine) {
        this.total_violation_fine = total_violation_fine;
    }

    public void setTotal_violation_points(int total_violation_points) {
        this.total_violation_points = total_violation_points;
    }

    public void setUnhandled_violation_count(int unhandled_violation_count) {
        this.unhandled_violation_count = unhandled_violation_count;
    }

    public void setUnhandled_violation_fine(int unhandled_violation_fine) {
        this.unhandled_violation_fine = unhandled_violation_fine;
    }

    public void setUnhandled_violation_points(int unhandled_violation_points) {
        this.unhandled_violation_points = unhandled_violation_points;
    }

    public void setUnread_violation_count(int unread_violation_count) {
        this.unread_violation_count = unread_violation_count;
    }

    public void setUnread_violation_fine(int unread_violation_fine) {
        this.unread_violation_fine = unread_violation_fine;
    }

    public void setUnread_violation_points(int unread_violation_points) {
        this.unread_violation_points = unread_violation_points;
    }

    public void setVehicle_brand(VehicleBrand vehicle_brand) {
        this.vehicle_brand = vehicle_brand;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setVehicle_info_ok(int vehicle_info_ok) {
        this.vehicle_info_ok = vehicle_info_ok;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }

    public void setVehicle_license_image_1(String vehicle_license_image_1) {
        this.vehicle_license_image_1 = vehicle_license_image_1;
    }

    public void setVehicle_license_image_error_message(String vehicle_license_image_error_message) {
        this.vehicle_license_image_error_message = vehicle_license_image_error_message;
    }

    public void setVehicle_license_image_status(int vehicle_license_image_status) {
        this.vehicle_license_image_status = vehicle_license_image_status;
    }

    public void setVehicle_type(VehicleType vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setViolation_list_ad(ViolationListAd violation_list_ad) {
        this.violation_list_ad = violation_list_ad;
    }

    public void setViolation_payment_available(boolean violation_payment_available) {
        this.violation_payment_available = violation_payment_available;
    }

    public void setViolation_ticket_count(int violation_ticket_count) {
        this.violation_ticket_count = violation_ticket_count;
    }

    public void setViolation_update_time(int violation_update_time) {
        this.violation_update_time = violation_update_time;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setViolations(ArrayList<Violation> violations) {
        this.violations = violations;
    }

    public void setWish_url(String wish_url) {
        this.wish_url = wish_url;
    }
}
