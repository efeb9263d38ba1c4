/*
 * Decides where a login screen sends the user next, based on whether a driver license is already
 * stored in the shared remote config. If the user is already logged in when the screen is created,
 * the target is chosen from the cached config before the base login screen starts. After a fresh
 * login, the license is fetched from the server behind a loading dialog and written into the
 * shared config. The target is then chosen from that updated config, RESULT_OK is set, and the
 * screen finishes toward that target.
 */
package cn.briletia.violation.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;

import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicenseResp;

import rx.functions.Action1;

public class LicensePointLoginActivity extends LoginDispatchActivity {

    /**
     * Writes the chosen screen class into this activity's own intent under "extra_target_class",
     * replacing any earlier value. A null or empty drive_license list goes to
     * CollectDriverLicenseActivity, and any non-empty list goes to
     * DriverLicenseInquiryPointActivity. It reads the config at call time, so callers must update
     * the config first.
     */
    private void updateTargetClass() {
        //执行跳转时调用此方法更新 targetClass
        if (RemoteConfig.getInstance().getConfig().getDrive_license() == null || RemoteConfig.getInstance().getConfig().getDrive_license().size() == 0) {
            //未添加驾驶证
            getIntent().putExtra("extra_target_class", CollectDriverLicenseActivity.class);
        } else {
            //已添加驾驶证
            getIntent().putExtra("extra_target_class", DriverLicenseInquiryPointActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Already logged in: the target extra is set before super.onCreate runs, so the base
        // screen starts with it in place. Not logged in: the target is set later in
        // onLoginSuccess.
        if (AccountManager.getInstance().isLoggedIn()) {
            //已登录时更新 targetClass
            updateTargetClass();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginSuccess() {
        // The helper is bound to the job below, so the LoadingDialog configured on the job's
        // status options is shown while the request runs.
        final DialogHelper loadingDialog = new DialogHelper(this);
        ApiRequest request = ApiRequests.getDriverLicense();
        ApiJob<DriverLicenseResp> controller = new ApiJob<>(request);
        DialogOptions statusConfig = controller.getStatusConfig();
        statusConfig.setShowing(true).setDialog(new LoadingDialog(this), true);
        loadingDialog.bindJob(controller);

        controller.setOnNext(new Action1<DriverLicenseResp>() {
            @Override
            public void call(DriverLicenseResp driverLicenseResp) {
                // A null response does nothing: no result is set and the screen stays open.
                if (driverLicenseResp != null) {
                    GlobalConfig config = RemoteConfig.getInstance().getConfig();
                    // Copies the fetched list into the shared config and applies it.
                    // updateTargetClass then reads the new list, so an empty list fetched here
                    // sends the user to the collect screen.
                    config.setDrive_license(driverLicenseResp.getDrive_license());
                    RemoteConfig.getInstance().applyConfig(config, false);

                    updateTargetClass();

                    setResult(Activity.RESULT_OK);
                    // When the caller did not supply this extra, it defaults to true.
                    boolean jump = getIntent().getBooleanExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", true);
                    finishWithTarget(jump);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure only a message is shown. The config, result and target are left
                // unchanged, and the screen does not finish.
                loadingDialog.showMessage("", true);
            }
        }).execute();
    }
}
