/*
 * Login dispatch screen that refreshes the remote configuration after a successful login before
 * finishing, acting as its own callback for that refresh. A failed refresh is retried once. After
 * a second failure it still finishes, but without jumping to the target.
 */
package cn.briletia.account.activity.login;

import android.os.Bundle;

import cn.briletia.common.rx.Result;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.util.RemoteConfig;

import rx.functions.Action1;

// 登录完成后，再次加载一次全局信息，再跳回目标页面
public class LoginAndRefreshGlobalActivity extends LoginDispatchActivity implements Action1<Result> {
    private LoadingDialog loadingDialog;
    private int refreshCount;

    /**
     * Example: the first callback fails with refreshCount 0, so a retry starts and the count
     * becomes 1; a second failure finishes with isJump false.
     */
    private void handleRefreshResult(boolean success) {
        if (success || refreshCount > 0) {
            loadingDialog.dismissIfShowing();
            setResult(RESULT_OK);
            finishWithTarget(success && getIntent().getBooleanExtra(EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN, true));
        } else {
            RemoteConfig.getInstance().refreshWithCallback(this);
            refreshCount++;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate because the base class may finish at once when already
        // logged in, and onDestroy then dismisses this dialog.
        loadingDialog = new LoadingDialog(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismissIfShowing();
        super.onDestroy();
    }

    @Override public void onLoginSuccess() {
        loadingDialog.setCancelable(true);
        loadingDialog.showIfHidden();
        RemoteConfig.getInstance().refreshWithCallback(this);
    }

    @Override public void call(Result result) {
        handleRefreshResult(result.hasValue() && result.getError() == null);
    }
}
