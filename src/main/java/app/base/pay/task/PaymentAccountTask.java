package app.base.pay.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 读取城市下的支付账户（余额、交易密码是否设置等），getResult() 为 PaymentAccount。
 * request() 公开，以便其他任务在自己的线程里直接调用。
 */
public class PaymentAccountTask extends BaseNetTask {

    public PaymentAccountTask(Context context, int cityId) {
        super(context, AccountApi.fetchPaymentAccount(cityId));
    }

    @Override
    public Object request() throws CustomException {
        return super.request();
    }
}
