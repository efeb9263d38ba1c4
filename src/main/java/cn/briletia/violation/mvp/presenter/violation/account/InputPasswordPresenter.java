/*
 * Drives the step where the owner enters an existing 122 account password for one vehicle. init
 * loads the vehicle, registers the next and reset-password buttons, and sets a title from the
 * stored account status. The next button checks the password format, sends it with
 * ApiRequests.setWeb122Password, stores the returned account on the vehicle and saves it, then
 * shows the response's message when handleAccountStatus returns false. The reset button only posts
 * a VerifyStepEvent for RESET_PASSWORD on the default EventBus and sends no request.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;
import app.vehicle.manager.VehicleManager;
import app.core.violation.mvp.view.page.account.InputPasswordView;
import org.greenrobot.eventbus.EventBus;
import rx.functions.Action0;
import rx.functions.Action1;

public class InputPasswordPresenter extends AccountVerifyPresenter<InputPasswordView> {
    private Vehicle vehicle;

    public InputPasswordPresenter(int vehicle_id) {
        super(vehicle_id);
    }

    @Override
    protected void init(int vehicle_id) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicle_id);
        // Both ids are routed to onClick below.
        view.setClickListeners(this, R.id.next_button, R.id.reset_password);

        showPasswordHint(vehicle.getWeb_122_account());
    }

    @Override
    protected InputPasswordView createView() {
        return new InputPasswordView();
    }

    private boolean validatePassword() {
        if (!MartinStringUtils.isValidPassword(view.getPassword())) {
            view.showError("密码格式不正确");
            return false;
        }

        return true;
    }

    /**
     * Only PASSWORD_CHANGED and PASSWORD_EMPTY change the title; a null account or any other
     * status leaves the title as the view set it.
     */
    private void showPasswordHint(Web122Account account) {
        if (account == null) {
            return;
        }

        if (account.getWeb_122_account_status() == Web122AccountStatus.PASSWORD_CHANGED) {
            view.setTitle("您已更改密码，请重新输入");
        } else if (account.getWeb_122_account_status() == Web122AccountStatus.PASSWORD_EMPTY) {
            view.setTitle("您已有交管平台122账号，请输入密码");
        }
    }

    private void submitPassword() {
        if (!validatePassword()) {
            return;
        }

        // The keyboard is hidden before the request starts, so neither callback needs to hide it.
        view.hideKeyboard();
        view.prepareForSubmit();
        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.setWeb122Password(
                vehicle.getVehicle_id(), view.getPassword()));
        job.setOnStart(new Action0() {
            @Override
            public void call() {
                view.showLoading();
                view.setSubmitEnabled(false);
            }
        });
        job.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideLoading();
                view.setSubmitEnabled(true);
                view.showError(getErrorMessage(job.getErrorCode()));
            }
        }).onSuccess(new Action1<Web122Account>() {
            @Override
            public void call(Web122Account web122Account) {
                // Re-enabled before the null check so a null response still frees the button.
                view.setSubmitEnabled(true);
                view.hideLoading();
                if (web122Account == null) {
                    return;
                }
                // A null body has already returned, so the stored account is replaced only by a
                // real response, and it is saved before handleAccountStatus runs.
                vehicle.setWeb_122_account(web122Account);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                // Unlike the owner-information step, no field is flagged here; only the message is
                // shown.
                if (!handleAccountStatus(web122Account)) {
                    view.showError(web122Account.getError_message());
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                submitPassword();
                break;
            case R.id.reset_password:
                // Hands control to whatever listens for VerifyStepEvent; this presenter's own
                // state does not change.
                EventBus.getDefault().post(new VerifyStepEvent(DataSourceAccountVerifyDialog.VerifyStep.RESET_PASSWORD));
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
