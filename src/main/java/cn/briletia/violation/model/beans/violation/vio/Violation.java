/*
 * Describes one violation record: vehicle, place with coordinates and an optional CheckPoint,
 * time, type, fine, points, a status text and color, and flags such as read, handled, modifiable
 * and acceptable. equals compares all eighteen instance fields and hashCode mixes the same
 * eighteen, so the two stay consistent. Every field has a setter, so any change, including
 * flipping is_read, changes equality and the hash. getViolation_status is the only getter that
 * alters its value, replacing null with an empty string.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.martin.model.json.CheckPoint;

import java.io.Serializable;

public class Violation implements Serializable {
    private static final long serialVersionUID = 6230589456524321926L;

    /**
     * acceptable and show_acceptable_tip are independent flags; nothing here keeps them in step.
     */
    private boolean acceptable;
    /**
     * Public, so it can be read and written directly as well as through getCheck_point and
     * setCheck_point.
     */
    public CheckPoint check_point;
    /**
     * Part of equals and hashCode, so marking a violation as read makes it unequal to an otherwise
     * identical unread copy.
     */
    private boolean is_read;
    private boolean modifiable;
    private boolean show_acceptable_tip;
    private int vehicle_id;
    private String violation_address;

    public int getViolation_count() {
        return violation_count;
    }

    public void setViolation_count(int violation_count) {
        this.violation_count = violation_count;
    }

    public boolean isShow_acceptable_tip() {
        return show_acceptable_tip;
    }

    public void setShow_acceptable_tip(boolean show_acceptable_tip) {
        this.show_acceptable_tip = show_acceptable_tip;
    }

    public boolean isAcceptable() {
        return acceptable;
    }

    public void setAcceptable(boolean acceptable) {
        this.acceptable = acceptable;
    }

    /**
     * Declared among the methods; like every other field it still takes part in equals and
     * hashCode.
     */
    private int violation_count;

    /**
     * The color is a plain int; the setter enforces no range.
     */
    public int getViolation_status_color() {
        return violation_status_color;
    }

    public void setViolation_status_color(int violation_status_color) {
        this.violation_status_color = violation_status_color;
    }

    private int violation_status_color;

    private boolean violation_handled; // 已处理

    public boolean isViolation_handled() {
        return violation_handled;
    }

    public void setViolation_handled(boolean violation_handled) {
        this.violation_handled = violation_handled;
    }

    /**
     * Coordinates are compared with Double.compare and hashed by their bits, so 0.0 and -0.0
     * differ and NaN matches NaN.
     */
    private double violation_latitude; // 纬度
    private double violation_longitude; // 经度
    private int violation_id;
    private int violation_time;
    private String violation_type;
    private int violation_fine;
    private int violation_points;
    /**
     * equals and hashCode use this raw field, while the getter below returns an empty string for
     * null.
     */
    private String violation_status; // 当前状态

    /**
     * Uses getClass, so an instance of a subclass never equals a Violation.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Violation violation = (Violation) o;

        // Any single differing field, even a display flag such as show_acceptable_tip, makes two
        // records unequal.
        if (violation_id != violation.violation_id) return false;
        if (vehicle_id != violation.vehicle_id) return false;
        if (violation_time != violation.violation_time) return false;
        if (violation_fine != violation.violation_fine) return false;
        if (violation_points != violation.violation_points) return false;
        if (is_read != violation.is_read) return false;
        if (Double.compare(violation.violation_latitude, violation_latitude) != 0) return false;
        if (Double.compare(violation.violation_longitude, violation_longitude) != 0) return false;
        if (modifiable != violation.modifiable) return false;
        if (violation_status_color != violation.violation_status_color) return false;
        if (violation_count != violation.violation_count) return false;
        if (acceptable != violation.acceptable) return false;
        if (violation_handled != violation.violation_handled) return false;
        if (show_acceptable_tip != violation.show_acceptable_tip) return false;
        // The point is compared through CheckPoint.equals; both null counts as equal.
        if (check_point != null ? !check_point.equals(violation.check_point) : violation.check_point != null)
            return false;
        if (violation_type != null ? !violation_type.equals(violation.violation_type) : violation.violation_type != null)
            return false;
        if (violation_status != null ? !violation_status.equals(violation.violation_status) : violation.violation_status != null)
            return false;
        return violation_address != null ? violation_address.equals(violation.violation_address) : violation.violation_address == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Fields are folded in a fixed order with multiplier 31; an all-default instance with null
        // objects hashes to 0.
        result = violation_id;
        result = 31 * result + vehicle_id;
        result = 31 * result + (check_point != null ? check_point.hashCode() : 0);
        result = 31 * result + (violation_type != null ? violation_type.hashCode() : 0);
        result = 31 * result + violation_time;
        result = 31 * result + violation_fine;
        result = 31 * result + violation_points;
        result = 31 * result + (is_read ? 1 : 0);
        result = 31 * result + (violation_status != null ? violation_status.hashCode() : 0);
        result = 31 * result + (violation_address != null ? violation_address.hashCode() : 0);
        // Each coordinate adds its raw bits with the high and low halves XORed, which matches the
        // Double.compare test in equals.
        temp = Double.doubleToLongBits(violation_latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(violation_longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (modifiable ? 1 : 0);
        result = 31 * result + violation_status_color;
        result = 31 * result + violation_count;
        result = 31 * result + (acceptable ? 1 : 0);
        result = 31 * result + (violation_handled ? 1 : 0);
        result = 31 * result + (show_acceptable_tip ? 1 : 0);
        return result;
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

    public int getViolation_time() {
        return violation_time;
    }

    public String getViolation_type() {
        return violation_type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * Keeps the reference as given, so if that CheckPoint changes later, this violation's equality
     * and hash change with it.
     */
    public void setCheck_point(CheckPoint check_point) {
        this.check_point = check_point;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setViolation_address(String violation_address) {
        this.violation_address = violation_address;
    }

    public void setViolation_fine(int violation_fine) {
        this.violation_fine = violation_fine;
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

    public void setViolation_time(int violation_time) {
        this.violation_time = violation_time;
    }

    public void setViolation_type(String violation_type) {
        this.violation_type = violation_type;
    }

    /**
     * Stores the value as given, null included; only the getter substitutes the empty string.
     */
    public void setViolation_status(String violation_status) {
        this.violation_status = violation_status;
    }

    public String getViolation_status() {
        // Callers always get a non-null string, and a status that was never set reads as an empty
        // string.
        return violation_status == null ? "" : violation_status;
    }
}
