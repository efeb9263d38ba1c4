/*
 * Network task that loads the violation payment config for a config type, with error messages on
 * and loading left at the base class setting.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentConfig;

public class PaymentConfigTask extends BaseNetTask {
    public PaymentConfigTask(Context context, String config_type) {
        this(context, ApiRequests.getViolationPaymentConfig(config_type));
    }

    public PaymentConfigTask(Context context, ApiRequest apiRequest) {
        super(context, apiRequest);
        setShowErrorMessage(true);
    }

    /**
     * Typed accessor over the base result, so callers need no cast.
     */
    public ViolationPaymentConfig getPaymentConfig() {
        return getResultAs(ViolationPaymentConfig.class);
    }
}
