package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 重设交易密码：短信验证码发往账号的密保手机，故只带验证码和新密码。
 */
public class UserInfoTask extends BaseNetTask {

    public UserInfoTask(Context context, String smsCode, String password) {
        super(context, AccountApi.resetPaymentPassword(smsCode, password));
        setShowLoading(true);
    }
}
