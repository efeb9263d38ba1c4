/*
 * Drives the owner-information step of 122 account verification for one vehicle. It loads the
 * vehicle from VehicleManager, sets the title, and fills any stored name, phone and ID card into
 * the view. On the next button it checks the inputs locally, then sends them with
 * ApiRequests.verifyWeb122Account. The returned account is stored on the vehicle, saved, and
 * passed to handleAccountStatus; when that returns false, the response's message is shown and the
 * field named by its status is flagged. A delayed tip is posted while the request runs and
 * cancelled when it ends.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;
import app.vehicle.manager.VehicleManager;
import app.core.violation.mvp.view.page.account.AccountInfoView;
import rx.functions.Action0;
import rx.functions.Action1;

public class AccountInfoPresenter extends AccountVerifyPresenter<AccountInfoView> {
    /**
     * Looked up once in init and read again by every request and save, so submitVerification
     * depends on init having run first.
     */
    private Vehicle vehicle;

    /**
     * Delay in milliseconds before timeoutRunnable fires; a request answered within 6000 ms never
     * shows the tip.
     */
    private final int timeoutMillis = 6000;
    // Shown when the request is still running after timeoutMillis
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            view.showTip("连接122官网可能需要30s，请耐心等待～");
        }
    };

    public AccountInfoPresenter(int vehicle_id) {
        super(vehicle_id);
    }

    @Override
    protected void init(int vehicle_id) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicle_id);
        view.setClickListeners(this, R.id.next_button);

        // Runs after the vehicle is found, because showAccountInfo reads the vehicle's plate and
        // count even when the stored account is null.
        showAccountInfo(vehicle.getWeb_122_account());
    }

    @Override
    protected AccountInfoView createView() {
        return new AccountInfoView();
    }

    /**
     * Checks name, then phone, then ID card, and stops at the first failure, so at most one field
     * is flagged and one message shown per attempt; returns true only when all three pass.
     */
    private boolean validateInputs() {
        if (StringUtils.isEmpty(view.getUserName())) {
            view.setUserNameError(true);
            view.showError("请输入车主姓名");
            return false;
        }

        if (!StringUtils.isMobileNumber(view.getPhone())) {
            view.setPhoneError(true);
            view.showError("请输入正确手机号码");
            return false;
        }

        if (!MartinStringUtils.isValidIdCard(view.getIdentityCard())) {
            view.setIdentityCardError(true);
            view.showError("请输入正确身份证号");
            return false;
        }

        return true;
    }

    private void showAccountInfo(Web122Account account) {
        // For example, a count of 3 builds the plate followed by " 有3条未处理违章"; a count of 0 or less
        // picks the second pair of texts.
        int unhandled_count = vehicle.getWeb_122_unhandled_violation_count();
        if (unhandled_count > 0) {
            view.setTitle(vehicle.getLicense_plate_num() + " 有" + unhandled_count + "条未处理违章");
            view.setSubtitle("查看详情，交管局需核实车主信息");
        } else {
            view.setTitle(vehicle.getLicense_plate_num() + " 无未处理违章");
            view.setSubtitle("查看历史违章，交管局需核实车主信息");
        }

        // The title is set before this check, so a vehicle with no stored account still gets it,
        // and the input fields keep whatever they already hold.
        if (account == null) {
            return;
        }

        // Empty stored values are skipped so they do not overwrite what the field already holds.
        if (StringUtils.isNotEmpty(account.getUser_name())) {
            view.setUserName(account.getUser_name());
        }

        if (StringUtils.isNotEmpty(account.getPhone())) {
            view.setPhone(account.getPhone());
        }

        if (StringUtils.isNotEmpty(account.getIdentity_card())) {
            view.setIdentityCard(account.getIdentity_card());
        }

        // Restores the highlight and message from the last stored response, so a reopened page
        // shows which field was rejected.
        markStatusError(account.getWeb_122_account_status());
        view.showError(account.getError_message());
    }

    /**
     * Only the three base-info statuses map to a field; null and every other status leave the view
     * unchanged.
     */
    private void markStatusError(Web122AccountStatus status) {
        if (status == null) {
            return;
        }

        switch (status) {
            case BASE_INFO_USER_NAME_ERROR:
                view.setUserNameError(true);
                break;
            case BASE_INFO_IDENTIFY_CARD_ERROR:
                view.setIdentityCardError(true);
                break;
            case BASE_INFO_PHONE_ERROR:
                view.setPhoneError(true);
                break;
            default:
                break;
        }
    }

    private void submitVerification() {
        if (!validateInputs()) {
            return;
        }

        view.prepareForSubmit();
        // Posted before the job is built; both callbacks remove it, so the tip appears only if no
        // answer arrives within timeoutMillis.
        view.getContentView().postDelayed(timeoutRunnable, timeoutMillis);
        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.verifyWeb122Account(
                vehicle.getVehicle_id(), view.getUserName(),
                view.getPhone(), view.getIdentityCard()));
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
                view.getContentView().removeCallbacks(timeoutRunnable);
                view.hideKeyboard();
                view.showError(getErrorMessage(job.getErrorCode()));
            }
        }).onSuccess(new Action1<Web122Account>() {
            @Override
            public void call(Web122Account web122Account) {
                view.hideLoading();
                view.setSubmitEnabled(true);
                // Removed before the null check so that an empty response still cancels the
                // pending tip.
                view.getContentView().removeCallbacks(timeoutRunnable);
                view.hideKeyboard();
                // A null body leaves the stored account and the shown message untouched.
                if (web122Account == null) {
                    return;
                }
                vehicle.setWeb_122_account(web122Account);
                // Saved before the status is handled, so the new account is kept whatever
                // handleAccountStatus returns.
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                // When handleAccountStatus returns false, the response's own message is shown and
                // its status flags the matching field.
                if (!handleAccountStatus(web122Account)) {
                    view.showError(web122Account.getError_message());
                    markStatusError(web122Account.getWeb_122_account_status());
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        // The parameter shadows the presenter's view field, so getId() here reads the clicked
        // widget; unknown ids fall through to the base class.
        switch (view.getId()) {
            case R.id.next_button:
                submitVerification();
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
