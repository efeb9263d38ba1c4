/*
 * Violation record with the ids of the violation and its vehicle, type and status text with a
 * status color, and time and count. It also holds an address with latitude and longitude, fine and
 * points, flags for handled, read, acceptable, tip display and modifiability, and a CheckPoint.
 * Every method is a plain getter or setter, so nothing checks the values or keeps them consistent
 * with the Vehicle whose violations list holds the record. It implements Serializable and
 * JSONBean.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONBean;

import java.io.Serializable;

public class Violation implements Serializable, JSONBean {
    private static final long serialVersionUID = 6230589456524321926L;

    private int violation_id;

    /**
     * Holds the owning vehicle's id as a plain int. No link is checked, so a Violation in one
     * Vehicle's list may carry another vehicle_id.
     */
    private int vehicle_id;

    private String violation_type;

    private String violation_status;

    private int violation_status_color;

    private int violation_time;

    private int violation_count;

    private String violation_address;

    /**
     * Latitude and longitude default to 0.0 when never set, which cannot be told apart from a real
     * point at 0, 0.
     */
    private double violation_latitude;

    private double violation_longitude;

    /**
     * Fine and points belong to this one record. Adding records with fines 100 and 200 to a
     * Vehicle's violations does not change its total_violation_fine, which stays whatever was set.
     */
    private int violation_fine;

    private int violation_points;

    private boolean violation_handled;

    /**
     * The getter is named isIs_read because the field name already starts with "is".
     */
    private boolean is_read;

    /**
     * acceptable and show_acceptable_tip are independent flags; setting one never changes the
     * other.
     */
    private boolean acceptable;

    private boolean show_acceptable_tip;

    private boolean modifiable;

    /**
     * Public, so it can be read or replaced directly as well as through the accessors.
     */
    public CheckPoint check_point;

    public int getViolation_status_color() {
        return violation_status_color;
    }

    public CheckPoint getCheck_point() {
        return check_point;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public String getViolation_address() {
        return violation_address;
    }

    public int getViolation_count() {
        return violation_count;
    }

    public int getViolation_fine() {
        return violation_fine;
    }

    public int getViolation_id() {
        return violation_id;
    }

    public double getViolation_latitude() {
        return violation_latitude;
    }

    public double getViolation_longitude() {
        return violation_longitude;
    }

    public int getViolation_points() {
        return violation_points;
    }

    public String getViolation_status() {
        return violation_status;
    }

    public int getViolation_time() {
        return violation_time;
    }

    public String getViolation_type() {
        return violation_type;
    }

    public boolean isAcceptable() {
        return acceptable;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public boolean isShow_acceptable_tip() {
        return show_acceptable_tip;
    }

    public boolean isViolation_handled() {
        return violation_handled;
    }

    public void setAcceptable(boolean acceptable) {
        this.acceptable = acceptable;
    }

    public void setCheck_point(CheckPoint check_point) {
        this.check_point = check_point;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public void setShow_acceptable_tip(boolean show_acceptable_tip) {
        this.show_acceptable_tip = show_acceptable_tip;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setViolation_address(String violation_address) {
        this.violation_address = violation_address;
    }

    public void setViolation_count(int violation_count) {
        this.violation_count = violation_count;
    }

    public void setViolation_fine(int violation_fine) {
        this.violation_fine = violation_fine;
    }

    public void setViolation_handled(boolean violation_handled) {
        this.violation_handled = violation_handled;
    }

    public void setViolation_id(int violation_id) {
        this.violation_id = violation_id;
    }

    public void setViolation_latitude(double violation_latitude) {
        this.violation_latitude = violation_latitude;
    }

    public void setViolation_longitude(double violation_longitude) {
        this.violation_longitude = violation_longitude;
    }

    public void setViolation_points(int violation_points) {
        this.violation_points = violation_points;
    }

    public void setViolation_status(String violation_status) {
        this.violation_status = violation_status;
    }

    public void setViolation_status_color(int violation_status_color) {
        this.violation_status_color = violation_status_color;
    }

    public void setViolation_time(int violation_time) {
        this.violation_time = violation_time;
    }

    public void setViolation_type(String violation_type) {
        this.violation_type = violation_type;
    }
}
