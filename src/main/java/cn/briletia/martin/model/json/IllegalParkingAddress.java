/*
 * Holds one record of a place where parking violations are logged: address, coordinates, road id,
 * violation counts, fine, points, time fields and a flag for user-provided entries. It is a plain
 * mutable bean with no logic. Each getter returns what its setter last stored, and unset fields
 * keep Java defaults (null, 0, 0.0, false). IllegalParkingAddressList and NearbyIllegalParkingInfo
 * group these records.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class IllegalParkingAddress implements Serializable {

  /**
   * Fixed version id for Java serialization; if it is changed, instances serialized under the old
   * value fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 2697658738296021916L;

  private String address;

  private int illegal_parking_address_id;

  /**
   * Stored as an int, unlike violation_start_time and violation_end_time, which are strings;
   * nothing here converts between the two forms.
   */
  private int last_violation_time;

  /**
   * Latitude and longitude are separate doubles with no range check, and 0.0 is both the default
   * and a valid coordinate, so an unset position looks the same as one at zero.
   */
  private double latitude;

  private double longitude;

  private boolean provided_by_user;

  private int recent_violation_count;

  private int road_id;

  private String violation_end_time;

  private int violation_fine;
  private int violation_points;

  private String violation_start_time;

  private String violation_type;

  public String getAddress() {
    return address;
  }

  public int getIllegal_parking_address_id() {
    return illegal_parking_address_id;
  }

  public int getLast_violation_time() {
    return last_violation_time;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public int getRecent_violation_count() {
    return recent_violation_count;
  }

  public int getRoad_id() {
    return road_id;
  }

  public String getViolation_end_time() {
    return violation_end_time;
  }

  public int getViolation_fine() {
    return violation_fine;
  }

  public int getViolation_points() {
    return violation_points;
  }

  public String getViolation_start_time() {
    return violation_start_time;
  }

  public String getViolation_type() {
    return violation_type;
  }

  public boolean isProvided_by_user() {
    return provided_by_user;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setIllegal_parking_address_id(int illegal_parking_address_id) {
    this.illegal_parking_address_id = illegal_parking_address_id;
  }

  public void setLast_violation_time(int last_violation_time) {
    this.last_violation_time = last_violation_time;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setProvided_by_user(boolean provided_by_user) {
    this.provided_by_user = provided_by_user;
  }

  public void setRecent_violation_count(int recent_violation_count) {
    this.recent_violation_count = recent_violation_count;
  }

  public void setRoad_id(int road_id) {
    this.road_id = road_id;
  }

  public void setViolation_end_time(String violation_end_time) {
    this.violation_end_time = violation_end_time;
  }

  public void setViolation_fine(int violation_fine) {
    this.violation_fine = violation_fine;
  }

  public void setViolation_points(int violation_points) {
    this.violation_points = violation_points;
  }

  public void setViolation_start_time(String violation_start_time) {
    this.violation_start_time = violation_start_time;
  }

  public void setViolation_type(String violation_type) {
    this.violation_type = violation_type;
  }
}
