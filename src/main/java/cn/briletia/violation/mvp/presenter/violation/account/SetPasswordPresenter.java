/*
 * Drives the step where the owner creates a 122 account password for one vehicle. The next button
 * checks that the two entries match and have a valid format. It then sends the password with
 * ApiRequests.setWeb122Password, stores the returned account on the vehicle, saves it through
 * VehicleManager, and shows the response's message when handleAccountStatus returns false.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import app.vehicle.manager.VehicleManager;
import app.core.violation.mvp.view.page.account.SetPasswordView;
import rx.functions.Action0;
import rx.functions.Action1;

public class SetPasswordPresenter extends AccountVerifyPresenter<SetPasswordView> {
    /**
     * Set in init and read when building the request and when saving the result.
     */
    private Vehicle vehicle;

    public SetPasswordPresenter(int vehicle_id) {
        super(vehicle_id);
    }

    @Override
    protected void init(int vehicle_id) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicle_id);
        view.setClickListeners(this, R.id.next_button);
    }

    @Override
    protected SetPasswordView createView() {
        return new SetPasswordView();
    }

    /**
     * Match is checked before format, so two different entries report a mismatch even if neither
     * is valid; format is checked once because both strings are equal by then.
     */
    private boolean validatePasswords() {
        String password_1 = view.getPassword();
        String password_2 = view.getConfirmPassword();

        if (!password_1.equals(password_2)) {
            view.showError("两次密码输入不一致");
            return false;
        }

        if (!MartinStringUtils.isValidPassword(password_1)) {
            view.showError("请设置正确格式的密码");
            return false;
        }

        return true;
    }

    private void submitPasswordSetting() {
        if (!validatePasswords()) {
            return;
        }

        view.hideKeyboard();
        view.prepareForSubmit();
        // Only the first entry is sent; after validation it equals the confirmation.
        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.setWeb122Password(
                vehicle.getVehicle_id(), view.getPassword()));
        // Shows loading and disables the button while the request runs; each callback undoes both.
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
                // Runs only for a non-null body and before handleAccountStatus, so the saved
                // account always matches the latest real response.
                vehicle.setWeb_122_account(web122Account);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                if (!handleAccountStatus(web122Account)) {
                    view.showError(web122Account.getError_message());
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        // The parameter shadows the presenter's view field, so getId() reads the clicked widget;
        // other ids go to the base class.
        switch (view.getId()) {
            case R.id.next_button:
                submitPasswordSetting();
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
