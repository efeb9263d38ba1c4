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
 * 登录：手机号加密码，或微信授权得到的 code。成功后保存会话，getUser() 为登录的用户。
 */
public class LoginTask extends ApiTask {
    private final String phone;
    private final String passwordMd5;
    private final String weixinCode;
    private User user;

    /**
     * 手机号加密码登录，密码以 md5 发送和保存
     */
    public LoginTask(Context context, String phone, String password) {
        super(context);
        this.phone = phone;
        this.passwordMd5 = CodecUtils2.md5String(password);
        this.weixinCode = null;
        init();
    }

    /**
     * 微信授权登录
     */
    public LoginTask(Context context, String weixinCode) {
        super(context);
        this.phone = null;
        this.passwordMd5 = null;
        this.weixinCode = weixinCode;
        init();
    }

    private void init() {
        setShowLoading(true);
        setShowErrorMessage(true);
        addCodeMessage(1003, "手机号或密码错误");
        addCodeMessage(1052, "用户不存在");
    }

    @Override
    protected Object request() throws CustomException {
        if (weixinCode != null) {
            user = CachedRequests.loadRequest(AccountApi.loginByWeixinCode(weixinCode));
        } else {
            user = CachedRequests.loadRequest(AccountApi.login(phone, passwordMd5));
        }
        return 1;
    }

    /**
     * 会话在主线程保存：它发出的登录事件由界面直接接收
     */
    @Override
    protected void onResult(Object result) {
        if (isSuccess(result)) {
            if (weixinCode != null) {
                AccountManager.getInstance().updateSession(user);
            } else {
                AccountManager.getInstance().loginWithPassword(user, passwordMd5);
            }
        }
        super.onResult(result);
    }

    public User getUser() {
        return user;
    }
}
