package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 用短信验证码确认要导入余额的微信账户。
 */
public class WechatBindTask extends BaseNetTask {

    public WechatBindTask(Context context, String unionId, String phone, String smsCode) {
        super(context, AccountApi.bindWeixinAccount(unionId, phone, smsCode));
        setShowLoading(true);
    }
}
