/*
 * Host screen that shows a login prompt fragment: the recall variant or RemindLoginFragment,
 * chosen by EXTRA_RECALL_REMIND_LOGIN. When a user is already logged in, it finishes straight away
 * through finishWithTarget. Otherwise it waits for onLoginSuccess, which it implements as the
 * fragments' LoginSuccessListener; that call sets RESULT_OK and finishes. finishWithTarget can
 * start the class in EXTRA_TARGET_CLASS with all extras forwarded, and always finishes. A back
 * press reports a cancel to the remind fragment when a source page is known, and posts a NewsStub
 * event.
 */
package cn.briletia.account.activity.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.news.model.NewsStub;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.violation.mvp.presenter.recall.ReCallRemindLoginFragment;

import org.greenrobot.eventbus.EventBus;

public class LoginDispatchActivity  extends BaseFrameActivity implements BaseRemindLoginFragment.LoginSuccessListener {
    public static final String EXTRA_TARGET_CLASS = "extra_target_class";
    public static final String EXTRA_SOURCE_PAGE = "extra_source_page";
    public static final String EXTRA_LOGIN_TEXT = "extra_login_text";
    public static final String EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN = "EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN";
    public static final String EXTRA_RECALL_REMIND_LOGIN = "extra_recall_remind_login";
    private RemindLoginFragment remindLoginFragment;
    private BaseRemindLoginFragment.Source sourcePage;

    /**
     * The fragment receives all launching extras as arguments. A non-blank EXTRA_LOGIN_TEXT
     * replaces the default prompt passed to setPhone. sourcePage is kept in a field so
     * onBackPressed can report the cancellation with the same source.
     */
    private void showRemindLoginFragment() {
        remindLoginFragment = (RemindLoginFragment) Fragment
                .instantiate(this, RemindLoginFragment.class.getName(),
                        getIntent().getExtras());
        String loginText = getIntent().getStringExtra(EXTRA_LOGIN_TEXT);
        if (StringUtils.isNotBlank(loginText)) {
            remindLoginFragment.setPhone(loginText);
        } else {
            remindLoginFragment.setPhone("一次注册，车辆信息永不丢失\n再享易行会员专属服务");
        }
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, remindLoginFragment).commit();
        sourcePage = (BaseRemindLoginFragment.Source) getIntent().getSerializableExtra(EXTRA_SOURCE_PAGE);
        remindLoginFragment.setSource(sourcePage);
    }

    /**
     * This fragment is not stored in a field, so onBackPressed sends no cancel action while it is
     * shown.
     */
    private void showRecallRemindFragment(){
        ReCallRemindLoginFragment reCallRemindLoginFragment = (ReCallRemindLoginFragment) Fragment
                .instantiate(this, ReCallRemindLoginFragment.class.getName(),
                        getIntent().getExtras());
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, reCallRemindLoginFragment).commit();
    }

    private void initContent() {
        Intent intent = getIntent();
        // Without an intent, no fragment is added and the container stays empty.
        if(intent == null) return;
        boolean isRecallRemindLogin = intent.getBooleanExtra(EXTRA_RECALL_REMIND_LOGIN, false);
        if (isRecallRemindLogin) {
            showRecallRemindFragment();
        } else {
            showRemindLoginFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (remindLoginFragment != null && sourcePage != null) {
            remindLoginFragment.handleLoginAction(sourcePage, BaseRemindLoginFragment.LoginAction.CANCEL_LOGIN);
        }
        EventBus.getDefault().post(new NewsStub());
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dispatch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已经登录时不再初始化，直接跳回
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if(isLoggedIn){
            finishWithTarget(true);
            return;
        }
        setTitle("开启易行生活");
        initContent();
    }

    // the base screens have no swipe-back; kept as the screen\'s choice
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finishWithTarget(getIntent().getBooleanExtra(EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, true));
    }

    /**
     * The target class is started only when the extra is present and isJump is true. MainActivity
     * gets SINGLE_TOP and CLEAR_TOP so an existing instance is reused. The activity finishes in
     * every case.
     */
    protected void finishWithTarget(boolean isJump) {
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_TARGET_CLASS) && isJump){
            Class clazz = (Class<?>) intent.getSerializableExtra(EXTRA_TARGET_CLASS);
            Intent active = new Intent(this, clazz);
            if(clazz == MainActivity.class){
                active.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                active.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            active.putExtras(intent.getExtras());
            startActivity(active);
        }
        finish();
    }
}
