package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 余额充值的可选面额，getResult() 为 RechargeAmounts。
 */
public class RechargeAmountsTask extends BaseNetTask {

    public RechargeAmountsTask(Context context) {
        super(context, AccountApi.fetchRechargeAmounts());
    }
}
