/*
 * Runs a WeChat OAuth sign-in for an activity: it subscribes itself to EventBus, sends a SendAuth
 * request tagged with a fresh state, and waits for a WxRespEvent. The reply must echo that state;
 * a startAuthLogin caller receives the raw code, while startLogin exchanges the code through
 * LoginTask for a User and may then open the phone-binding screen. Only one request is tracked at
 * a time, because the state and both callbacks are fields that each start call overwrites.
 */
package cn.briletia.account.activity.login;

import android.app.Activity;
import android.content.Intent;

import cn.briletia.account.activity.login.BindOrAlterAccountActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.event.WxRespEvent;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.share.ShareApi;
import cn.briletia.share.ShareApiFactory;
import cn.briletia.share.ShareChannel;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.task.LoginTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微信登录的Helper类
 */
public class WeixinLoginHelper {
    /**
     * May be null; both start methods then return false without sending anything.
     */
    private Activity activity;
    private String state;
    private LoginCallback loginCallback;
    /**
     * Neither callback is ever cleared, so once startAuthLogin has been used, later successful
     * codes keep going to the auth callback even after a startLogin call.
     */
    private WeixinAuthCallback authCallback;

    public interface LoginCallback {
        void onLoginSuccess(User user);
        void onCancel();
        void onError();
    }
    public interface WeixinAuthCallback {
        void onCodeReceived(String weixinCode);
        void onCancel();
        void onError();
    }

    public WeixinLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the binding screen with request code 2 only when the server marks the user as needing
     * a phone; its result returns to the host activity's onActivityResult.
     */
    private void bindPhoneIfNeeded(User user) {
        if (user.isNeed_phone_bind()) {
            Intent intent = new Intent(activity, BindOrAlterAccountActivity.class);
            intent.putExtra("extra_bind_type", 1);
            intent.putExtra("extra_weixin_id", user.getWeixin_id());
            intent.putExtra("extra_new_weixin", true);
            activity.startActivityForResult(intent, 2);
        }
    }

    private boolean sendWeixinAuthRequest() {
        // Registers before sending so the reply event is received; the guard keeps EventBus from
        // rejecting a second registration of the same subscriber. The early false returns below
        // leave the registration in place until a reply or release.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state joins the activity's component name and the current millisecond time, so each
        // request gets a new value that the reply must echo.
        req.state = state = activity.getComponentName() + "." + System.currentTimeMillis();

        ShareApi wechatShareApi = ShareApiFactory.getInstance(activity).createShareApi(activity, ShareChannel.WEIXIN);
        if (wechatShareApi == null || !(wechatShareApi.getPayload() instanceof IWXAPI)){
            ToastUtils.makeText(activity, "微信注册失败").show();
            return false;
        }
        IWXAPI wxapi = (IWXAPI) wechatShareApi.getPayload();
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.makeText(activity, "您还未安装微信").show();
            return false;
        }
        // The result tells only whether the SDK accepted the request, not whether the login
        // succeeded.
        return wxapi.sendReq(req);
    }

    private void loginWithWeixinCode(String code) {
        final LoginTask task = new LoginTask(activity, code + "");
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                // The User is read from the task rather than the result argument; a null user is
                // reported as an error.
                User user = task.getUser();
                if (loginCallback != null) {
                    if (user != null) {
                        loginCallback.onLoginSuccess(user);
                        // The login callback fires before the binding screen is launched.
                        bindPhoneIfNeeded(user);
                    } else {
                        loginCallback.onError();
                    }
                }
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {
                if (loginCallback != null) {
                    loginCallback.onError();
                }
            }
        });
        task.execute();

    }

    public boolean startLogin(LoginCallback callback) {
        // Returns false when there is no activity or the request could not be sent; the callback
        // then hears nothing from this attempt.
        if (activity == null) return false;
        this.loginCallback = callback;
        return sendWeixinAuthRequest();
    }

    /**
     * Stops waiting for a reply that hasn't come, for a host that is going away.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean startAuthLogin(WeixinAuthCallback weixinCodeCallback) {
        if (activity == null) return false;
        this.authCallback = weixinCodeCallback;
        return sendWeixinAuthRequest();
    }

    @Subscribe
    public void onWeiXinLogin(WxRespEvent response) {
        // Unregisters on the first event whatever it holds, so each sent request is answered at
        // most once; the next start call registers again.
        EventBus.getDefault().unregister(this);
        if (response == null) return;
        String resultState = response.state;
        String code = response.code;
        int errorCode = response.errCode;
        if (errorCode == BaseResp.ErrCode.ERR_OK) {
            // On success, the auth callback takes priority over login when both are set. A state
            // mismatch or missing code reports an error to the same callback, with the same priority.
            if (state != null && state.equals(resultState) && code != null) {
                if (authCallback != null) {
                    authCallback.onCodeReceived(code);
                } else if (loginCallback != null) {
                    loginWithWeixinCode(code);
                }
            } else {
                if (authCallback != null) {
                    authCallback.onError();
                } else if (loginCallback != null) {
                    loginCallback.onError();
                }
            }
        } else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // On cancel and on other errors the login callback is tried first, the reverse of the
            // success branch.
            if (loginCallback != null) {
                loginCallback.onCancel();
            } else if (authCallback != null) {
                authCallback.onCancel();
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onError();
            } else if (authCallback != null) {
                authCallback.onError();
            }
        }
    }
}
