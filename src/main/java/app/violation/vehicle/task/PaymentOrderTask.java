/*
 * Creates a violation payment order and then loads the payment account for the selected city, both
 * in one task run, and keeps both results for the caller.
 */
package app.violation.vehicle.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.common.exception.CustomException;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;

public class PaymentOrderTask extends ApiTask {
    /**
     * Starts as the order to submit, and request replaces it with the order the server returns.
     */
    private ViolationPaymentOrder paymentOrder;
    private boolean payByBalance;
    private boolean useCoupons;
    private PaymentAccount paymentAccount;

    public PaymentOrderTask(Context context, ViolationPaymentOrder paymentOrder, boolean payByBalance, boolean useCoupons) {
        super(context);
        addCodeMessage(1011, "订单金额错误");
        addCodeMessage(1012, "订单不支持");
        addCodeMessage(1014, "");
        setShowErrorMessage(true);
        setShowLoading(true);
        this.paymentOrder = paymentOrder;
        this.payByBalance = payByBalance;
        this.useCoupons = useCoupons;
    }

    @Override
    protected Object request() throws CustomException {
        // Order creation goes first. If it throws, the account is not loaded and the exception
        // leaves request.
        this.paymentOrder = (ViolationPaymentOrder) CachedRequests.loadRequest(ApiRequests.createViolationPaymentOrder(paymentOrder, payByBalance, useCoupons));
        // Uses the id of the city selected in LocationManager2 at the moment the task runs.
        this.paymentAccount = (PaymentAccount) CachedRequests.loadRequest(AccountApi.fetchPaymentAccount(LocationManager2.getInstance().getSelectedCity().getId()));
        // The return value is only a marker; callers read the real results through the two
        // getters.
        return 1;
    }

    public ViolationPaymentOrder getPaymentOrder() {
        return paymentOrder;
    }

    public PaymentAccount getPaymentAccount() {
        return paymentAccount;
    }
}
