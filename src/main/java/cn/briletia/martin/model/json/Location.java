/*
 * Holds one location record: an id, an address, a remark and latitude/longitude coordinates, as a
 * plain mutable bean with no logic or validation.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class Location implements Serializable {

  private static final long serialVersionUID = 8793862452590479023L;

  private String address;

  private double latitude;

  /**
   * Defaults to 0 until set, and nothing here tells an unset id apart from a real one with that
   * value.
   */
  private int location_id;

  private double longitude;

  private String remark;

  public String getAddress() {
    return address;
  }

  public double getLatitude() {
    return latitude;
  }

  public int getLocation_id() {
    return location_id;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getRemark() {
    return remark;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLocation_id(int location_id) {
    this.location_id = location_id;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }
}
