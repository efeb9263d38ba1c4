/*
 * Guide screen whose only control starts a login through WeixinLoginHelper; a touch anywhere else
 * closes it with a fade. The helper is created in onCreate and released in onDestroy, and a
 * successful login also closes the screen.
 */
package cn.briletia.martin.activity.butterfly;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.account.activity.login.WeixinLoginHelper;
import cn.briletia.account.model.User;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.base.BaseActivity;

public class ButterflyGuideActivity extends BaseActivity implements View.OnClickListener {
    private WeixinLoginHelper loginHelper;
    /**
     * Holds the activity so the anonymous login callback can pass it to the toasts.
     */
    Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_butterfly_guide;
    }

    @Override
    protected void initViews() {
        ImageView weixinLogin = findViewById(R.id.weixin_login);
        weixinLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weixin_login) {
            startWeixinLogin();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginHelper = new WeixinLoginHelper(this);

        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        loginHelper.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isFinishing keeps repeated touch events from calling finish more than once, but the
        // fade-out transition is set on every touch.
        if (!isFinishing()) {
            finish();
        }
        overridePendingTransition(0, R.anim.fade_out);
        return super.onTouchEvent(event);
    }

    private void startWeixinLogin() {
        loginHelper.startLogin(new WeixinLoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel and error only show a message and leave the screen open, so the user can
                // try again or touch to close.
                ToastUtils.makeText(context, "您已取消微信登录").show();
            }

            @Override
            public void onError() {
                ToastUtils.makeText(context, "登录失败").show();
            }
        });
    }
}
