/*
 * Callbacks for actions on a Vehicle: editing and confirming insurance and inspection, and
 * querying, reminding about, dismissing or showing recall state.
 */
package app.vehicle.listener;

import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

public interface VehicleActionListener {

    void onInsuranceEditClick(Vehicle car, boolean isSetInsurance);

    void onInsuranceConfirmClick(Vehicle car);

    void onInspectionEditClick(Vehicle car, boolean isSetInsurance);

    void onInspectionConfirmClick(Vehicle car);

    void onQueryOtherVehicleRecalledState(Vehicle car);

    void onAddRecallRemind(Vehicle car);

    void onNotRemindRecallState(Vehicle car);

    void onShowRecalledResult(Vehicle car);

}
