package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.login.GetSmsCaptchaResponse;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 发送短信验证码。需要图形验证码时服务端返回 1025，调用方显示图形验证码后带上 captcha 和 token 重发；
 * 成功时 getResult() 为 GetSmsCaptchaResponse。
 */
public class SmsCaptchaTask extends BaseNetTask {

    public SmsCaptchaTask(Context context, String phone, String captcha, String captchaToken, int type, String weixinId) {
        super(context, AccountApi.requestSmsCaptcha(phone, captcha, captchaToken, type, weixinId));
        addCodeMessage(1010, "请输入正确的手机号");
        addCodeMessage(1023, "获取短信验证码失败，请重试");
        addCodeMessage(1024, "图形验证码错误");
        addCodeMessage(1026, "图形验证码已失效，请重新输入");
        addCodeMessage(1050, "短信发送过于频繁，请稍后再试");
    }
}
