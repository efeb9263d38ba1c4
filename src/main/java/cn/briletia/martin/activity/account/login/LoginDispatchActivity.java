/*
 * Serves as the entry screen for login. A logged-in user is forwarded straight to the target;
 * otherwise the screen shows a login fragment and waits for its LoginCallback. The
 * "extra_recall_remind_login" extra picks between a RecallRemindFragment and a LoginFragment that
 * gets a login text and a source page. When the fragment reports onLoginFinished, the screen sets
 * RESULT_OK and calls jumpToTarget, which starts the class in "extra_target_class" with the same
 * extras and then finishes. Back presses track a cancel for the source page and post a
 * LoginCancelEvent on EventBus.
 */
package cn.briletia.martin.activity.account.login;

import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.event.login.LoginCancelEvent;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.recall.RecallRemindFragment;
import cn.briletia.martin.util.StringUtils2;

public class LoginDispatchActivity extends BaseActivity implements BaseRemindLoginFragment.LoginCallback {
    private LoginFragment remindFragment;
    /**
     * Read from "extra_source_page"; it stays null on the recall path, so back presses there track
     * nothing.
     */
    private BaseRemindLoginFragment.Source sourcePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserRepository.getInstance().isLoggedIn()) {
            jumpToTarget(true);
        } else {
            setTitle("开启乐行生活");
            dispatchIntent();
        }
    }

    private void dispatchIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("extra_recall_remind_login", false)) {
                showRecallFragment();
            } else {
                showRemindFragment();
            }
        }
    }

    private void showRemindFragment() {
        // The fragment receives all launch extras as its arguments.
        remindFragment = (LoginFragment)LoginFragment
                .instantiate(this, LoginFragment.class.getName(), getIntent().getExtras());

        String str = getIntent().getStringExtra("extra_login_text");
        if (StringUtils2.isNotEmpty(str)) {
            remindFragment.setLoginText(str);
        } else {
            remindFragment.setLoginText("一次注册，车辆信息永不丢失\n再享乐行会员专属服务");
        }

        getSupportFragmentManager().a().b(R.id.fragment_stub, remindFragment).a();

        sourcePage = (BaseRemindLoginFragment.Source) getIntent().getSerializableExtra("extra_source_page");
        remindFragment.setSource(sourcePage);
    }

    private void showRecallFragment() {
        RecallRemindFragment recallFragment = (RecallRemindFragment)LoginFragment
                .instantiate(this, RecallRemindFragment.class.getName(), getIntent().getExtras());

        getSupportFragmentManager().a().b(R.id.fragment_stub, recallFragment).a();
    }

    public void jumpToTarget(boolean should) {
        Intent intent = getIntent();
        // Without a target class, or when should is false, the screen only finishes.
        if (intent.hasExtra("extra_target_class") && should) {
            Class targetClass = (Class) intent.getSerializableExtra("extra_target_class");
            Intent targetIntent = new Intent(this, targetClass);
            // For MainActivity these flags bring an existing instance to the top and clear the
            // screens above it instead of stacking a new one.
            if (targetClass == MainActivity.class) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // All launch extras, including the target class itself, are passed on to the target.
            targetIntent.putExtras(intent.getExtras());
            startActivity(targetIntent);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dispatch;
    }

    @Override
    public void onLoginFinished() {
        setResult(RESULT_OK);

        // Jumping is the default when the extra is absent.
        boolean shouldJump = getIntent().getBooleanExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", true);
        jumpToTarget(shouldJump);
    }

    @Override
    public void onBackPressed() {
        if (remindFragment != null && sourcePage != null) {
            remindFragment.trackLoginAction(sourcePage, BaseRemindLoginFragment.LoginAction.CANCEL_LOGIN);
        }
        // Posted on every back press, even when no fragment was shown.
        EventBus.getDefault().post(new LoginCancelEvent());
        super.onBackPressed();
    }

    @Override
    protected boolean isTransitionEnabled() {
        return false;
    }
}
