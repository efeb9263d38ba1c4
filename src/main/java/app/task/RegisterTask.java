package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * 手机号注册；成功后以新账号登录。手机号已被使用时服务端返回 1008（界面弹框提示）。
 */
public class RegisterTask extends ApiTask {
    private final String phone;
    private final String passwordMd5;
    private final String captcha;
    private User user;

    public RegisterTask(Context context, String phone, String password, String captcha) {
        super(context);
        this.phone = phone;
        this.passwordMd5 = CodecUtils2.md5String(password);
        this.captcha = captcha;
        setShowLoading(true);
        addCodeMessage(1005, "短信验证码错误");
        addCodeMessage(1008, "该手机号已被使用");
    }

    @Override
    protected Object request() throws CustomException {
        user = CachedRequests.loadRequest(AccountApi.register(phone, passwordMd5, captcha));
        return 1;
    }

    /**
     * 新账号在主线程登录：它发出的登录事件由界面直接接收
     */
    @Override
    protected void onResult(Object result) {
        if (isSuccess(result)) {
            AccountManager.getInstance().loginWithPassword(user, passwordMd5);
        }
        super.onResult(result);
    }
}
