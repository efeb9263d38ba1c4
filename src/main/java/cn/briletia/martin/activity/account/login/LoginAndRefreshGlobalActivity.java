/*
 * Adds a remote-config refresh between a finished login and the dispatch to the target screen.
 * onLoginFinished shows a loading dialog and asks RemoteConfig to refresh, passing this activity
 * as the Action1 callback. call casts the value to Result, and handleRefresh retries once before
 * it closes the dialog and calls jumpToTarget.
 */
package cn.briletia.martin.activity.account.login;

import android.os.Bundle;

import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.util.RemoteConfig;
import rx.functions.Action1;

/**
 * Refreshes the remote config after login, retrying once on failure, before dispatching.
 */
public class LoginAndRefreshGlobalActivity extends LoginDispatchActivity implements Action1 {

    private DialogHelper progressDialog;
    private cn.briletia.martin.widget.dialog.LoadingDialog refreshDialog;
    /**
     * Starts at 0, so only the first failure triggers a retry and the next result, good or bad,
     * ends the flow.
     */
    private int retryCount;

    @Override
    public void call(Object loginResult) {
        onRefreshResult((Result)loginResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        progressDialog = new DialogHelper(this);
        refreshDialog = new cn.briletia.martin.widget.dialog.LoadingDialog(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        progressDialog.release();
        super.onDestroy();
    }

    @Override
    public void onLoginFinished() {
        progressDialog.showDialog(refreshDialog, true);
        RemoteConfig.getInstance().refresh(this);
    }

    public void onRefreshResult(Result result) {
        // A refresh counts as successful only if the Result reports success and carries no error.
        handleRefresh(result.isSuccess() && result.getError() == null);
    }

    private void handleRefresh(boolean isSuccess) {
        if (!isSuccess && retryCount == 0) {
            RemoteConfig.getInstance().refresh(this);
            retryCount++;
        } else {
            progressDialog.dismissDialog();
            setResult(RESULT_OK);
            boolean shouldJump = getIntent().getBooleanExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", true);
            // A refresh that fails twice still returns RESULT_OK but only finishes without opening
            // the target: fail, retry, fail ends in jumpToTarget(false).
            jumpToTarget(isSuccess && shouldJump);
        }
    }

}
