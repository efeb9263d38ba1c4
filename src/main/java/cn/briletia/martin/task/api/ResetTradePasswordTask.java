package cn.briletia.martin.task.api;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 用原交易密码修改交易密码。
 */
public class ResetTradePasswordTask extends BaseNetTask {

    public ResetTradePasswordTask(Context context, String oldPassword, String newPassword) {
        super(context, AccountApi.changePaymentPassword(oldPassword, newPassword));
        setShowLoading(true);
        setShowErrorMessage(true);
    }
}
