/*
 * Groups an IllegalParkingAddressList, an int count named new_ipa_count and a list of Road objects
 * into one bean with no logic.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.model.beans.life.ticketsmap.Road;
import java.io.Serializable;
import java.util.ArrayList;

public class NearbyIllegalParkingInfo implements Serializable {

  private static final long serialVersionUID = 5889415259199729333L;

  private IllegalParkingAddressList illegal_parking_addresses;

  private int new_ipa_count;

  private ArrayList<Road> roads;

  /**
   * Returns the field typed as the general ArrayList. This works because IllegalParkingAddressList
   * extends ArrayList<IllegalParkingAddress>, while the setter still requires the subclass.
   */
  public ArrayList<IllegalParkingAddress> getIllegal_parking_addresses() {
    return illegal_parking_addresses;
  }

  public int getNew_ipa_count() {
    return new_ipa_count;
  }

  public ArrayList<Road> getRoads() {
    return roads;
  }

  public void setIllegal_parking_addresses(
      IllegalParkingAddressList illegal_parking_addresses) {
    this.illegal_parking_addresses = illegal_parking_addresses;
  }

  public void setNew_ipa_count(int new_ipa_count) {
    this.new_ipa_count = new_ipa_count;
  }

  public void setRoads(ArrayList<Road> roads) {
    this.roads = roads;
  }
}
