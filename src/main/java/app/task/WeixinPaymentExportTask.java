package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 把微信账户的余额导入当前账号；checkPassword 为 true 时服务端校验微信账户的交易密码。
 */
public class WeixinPaymentExportTask extends BaseNetTask {

    public WeixinPaymentExportTask(Context context, String unionId, String password, double balance, boolean checkPassword) {
        super(context, AccountApi.exportWeixinBalance(unionId, password, balance, checkPassword));
        setShowLoading(true);
    }
}
