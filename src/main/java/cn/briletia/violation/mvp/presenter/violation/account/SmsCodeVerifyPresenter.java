/*
 * Runs the step where the user confirms the account with an SMS captcha sent at registration.
 * Confirm validates the captcha and sends it with the vehicle id, and the resend button requests a
 * new code while a countdown runs. Each server reply replaces the vehicle's account and saves the
 * vehicle through VehicleManager. handleAccountStatus then either moves the dialog to the step the
 * status maps to, or leaves this step in place and shows the server's error text.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.View;

import app.vehicle.manager.VehicleManager;
import app.module.violation.ui.view.vehicle.account.SmsCodeView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;

import rx.functions.Action0;
import rx.functions.Action1;

public class SmsCodeVerifyPresenter extends AccountVerifyPresenter<SmsCodeView> {

    private Vehicle vehicle;

    public SmsCodeVerifyPresenter(int vehicleIndex) {
        super(vehicleIndex);
    }

    @Override
    protected void init(int vehicleIndex) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicleIndex);
        // set listeners
        view.setClickListeners(this, R.id.comfirm_button, R.id.resend_captcha);
    }

    @Override
    protected SmsCodeView createView() {
        return new SmsCodeView();
    }

    /**
     * Only checks that the captcha is non-blank; its content is left to the server.
     */
    private boolean validateCaptcha() {
        if (StringUtils.isBlank(view.getCaptcha())) {
            view.showMessage("请输入验证码");
            return false;
        }

        return true;
    }

    private void resendCaptcha() {
        // The countdown starts before the request is sent. The error callback and a handled step
        // change both reset the resend button.
        view.startResendCountdown();

        Web122Account account = vehicle.getWeb_122_account();
        // An error left from a wrong registration SMS code is cleared once a new code has been
        // requested.
        if (account != null && account.getWeb_122_account_status() == Web122AccountStatus.REGISTER_SMS_ERROR) {
            view.clearError();
        }

        ApiJob<Web122Account> call = new ApiJob<>(ApiRequests.resendRegisterCaptcha(vehicle.getVehicle_id()));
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

    private void submitCaptcha() {
        if (!validateCaptcha()) {
            return;
        }

        view.clearError();

        // The keyboard is hidden before the request, so the layout listener in the dialog also
        // sees the content grow back.
        view.hideKeyboard();

        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.verifyRegisterCaptcha(vehicle.getVehicle_id(), view.getCaptcha()));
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
                submitCaptcha();
                break;
            case R.id.resend_captcha:
                resendCaptcha();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
