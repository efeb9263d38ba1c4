/*
 * Loads the payment account for a channel by running two inner tasks one after the other within a
 * single request call. A vehicle-list load runs first when the vehicle manager has none, then the
 * account request from the shared payment module.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import app.violation.vehicle.task.SaveViolationListTask;
import app.vehicle.manager.VehicleManager;

import java.util.List;

public class PaymentAccountTask extends ApiTask {
    private PaymentAccount paymentAccount;

    private app.violation.vehicle.task.SaveViolationListTask vehicleTask;
    private app.base.pay.task.PaymentAccountTask accountTask;


    public PaymentAccountTask(Context context, int channel) {
        super(context);
        vehicleTask = new SaveViolationListTask(context);
        accountTask = new app.base.pay.task.PaymentAccountTask(context, channel);
    }

    @Override
    protected Object request() throws CustomException {
        // Vehicles are fetched only when the manager holds none or returns null, so an already
        // filled list skips that call.
        List<Vehicle> mVehicles = VehicleManager.getInstance().getVehicles();
        if (mVehicles == null || mVehicles.isEmpty()) {
            vehicleTask.request();
        }
        accountTask.request();
        paymentAccount = (PaymentAccount) accountTask.getResult();
        // The fixed 1 only means both calls returned; the account is read through
        // getPaymentAccount and is whatever the inner task's result holds.
        return 1;
    }

    public PaymentAccount getPaymentAccount() {
        return paymentAccount;
    }
}
