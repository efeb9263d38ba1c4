/*
 * Gives a list of VehicleType its own named type and adds nothing to ArrayList.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.util.ArrayList;

public class VehicleTypeList extends ArrayList<VehicleType> {
    public VehicleTypeList() {
        super();
    }
}
