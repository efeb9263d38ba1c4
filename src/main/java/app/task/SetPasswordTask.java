package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 设置六位交易密码，需要手机号和短信验证码。
 */
public class SetPasswordTask extends BaseNetTask {

    public SetPasswordTask(Context context, String phone, String password, String smsCode) {
        super(context, AccountApi.setPaymentPassword(phone, password, smsCode));
        setShowLoading(true);
    }
}
