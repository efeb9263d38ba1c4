/*
 * Runs the reset-password step: the user enters an SMS captcha and a new password for the
 * vehicle's account. Clicks route to submitting the reset, resending the captcha, or switching the
 * dialog to the VERIFY_PASSWORD step through the EventBus. Each server reply replaces the
 * vehicle's account and saves the vehicle through VehicleManager. handleAccountStatus then decides
 * between moving to another step and showing the server's error text.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.View;

import app.vehicle.manager.VehicleManager;
import app.module.violation.ui.view.vehicle.account.PasswordResetView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;

public class PasswordResetPresenter extends AccountVerifyPresenter<PasswordResetView> {

    private Vehicle vehicle;

    public PasswordResetPresenter(int vehicleIndex) {
        super(vehicleIndex);
    }

    @Override
    protected void init(int vehicleIndex) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicleIndex);
        // set listeners
        view.setClickListeners(this, R.id.comfirm_button, R.id.fogget_password, R.id.resend_captcha);
    }

    @Override
    protected PasswordResetView createView() {
        return new PasswordResetView();
    }

    /**
     * The captcha must be non-blank and the password must pass MartinStringUtils.isValidPassword.
     * The first failing check shows its message and stops.
     */
    private boolean validatePasswordInput() {
        if (StringUtils.isBlank(view.getCaptcha())) {
            view.showMessage("请输入验证码");
            return false;
        }

        if (!MartinStringUtils.isValidPassword(view.getPassword())) {
            view.showMessage("请输入正确的密码");
            return false;
        }

        return true;
    }

    private void resendCode() {
        // The countdown starts before the request is sent. The error callback and a handled step
        // change both reset the resend button.
        view.startResendCountdown();

        Web122Account account = vehicle.getWeb_122_account();
        // An error left from a wrong reset SMS code is cleared once a new code has been requested.
        if (account != null && account.getWeb_122_account_status() == Web122AccountStatus.RESET_PASSWORD_SMS_ERROR) {
            view.clearError();
        }

        ApiJob<Web122Account> call = new ApiJob<>(ApiRequests.resendResetPasswordCaptcha(vehicle.getVehicle_id()));
        call.setOnNext(new Action1<Web122Account>() {
            @Override
            public void call(Web122Account account) {
                if (account == null) {
                    return;
                }

                // The returned account replaces the vehicle's copy and is saved before its status
                // decides what the view shows.
                vehicle.setWeb_122_account(account);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                // True means another step was posted and this view is about to be replaced;
                // otherwise the server's error text is shown.
                if (handleAccountStatus(account)) {
                    view.resetResendButton();
                } else {
                    view.showMessage(account.getError_message());
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showMessage("获取验证码失败");
                view.resetResendButton();
            }
        }).execute();
    }

    private void submitReset() {
        if (!validatePasswordInput()) {
            return;
        }

        view.clearError();

        view.hideKeyboard();

        // Captcha and password are read from the view at submit time and sent with the vehicle id.
        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.resetWeb122Password(vehicle.getVehicle_id(), view.getCaptcha(), view.getPassword()));
        // Confirm is disabled from the start of the request until the error or next callback, and
        // both of those re-enable it.
        job.setOnStart(new Action0() {
            @Override
            public void call() {
                view.showLoading();
                view.setConfirmEnabled(false);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideLoading();
                view.setConfirmEnabled(true);
                // The job's error code goes through getErrorMessage, so unmapped codes show the
                // generic network text.
                view.showMessage(getErrorMessage(job.getErrorCode()));
            }
        }).setOnNext(new Action1<Web122Account>() {
            @Override
            public void call(Web122Account account) {
                view.hideLoading();
                view.setConfirmEnabled(true);
                if (account == null) {
                    return;
                }

                vehicle.setWeb_122_account(account);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                if (handleAccountStatus(account)) {
                    // handled
                } else {
                    view.showMessage(account.getError_message());
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comfirm_button:
                submitReset();
                break;
            case R.id.resend_captcha:
                resendCode();
                break;
            // This button moves the dialog to the VERIFY_PASSWORD step.
            case R.id.fogget_password:
                EventBus.getDefault().post(new VerifyStepEvent(DataSourceAccountVerifyDialog.VerifyStep.VERIFY_PASSWORD));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

}
