/*
 * Wraps a list of OilStation objects from the oil subpackage. The getter returns the stored list
 * itself, which stays null until the setter is called.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.model.json.oil.OilStation;

import java.io.Serializable;
import java.util.ArrayList;

public class OilStationResp implements Serializable {

  private static final long serialVersionUID = 7087508957075844487L;

  private ArrayList<OilStation> oil_stations;

  public ArrayList<OilStation> getOil_stations() {
    return oil_stations;
  }

  public void setOil_stations(ArrayList<OilStation> oil_stations) {
    this.oil_stations = oil_stations;
  }

}
