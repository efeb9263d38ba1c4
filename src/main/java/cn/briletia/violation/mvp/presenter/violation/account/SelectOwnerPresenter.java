/*
 * Runs the step where the user picks which account owns the vehicle. It lists a new-owner entry
 * followed by the vehicle's available accounts, and records the tapped item. On confirm it either
 * moves the dialog to identity entry for a new owner, or sends the chosen account id to the
 * server. The reply is stored on the vehicle and saved, then handleAccountStatus decides between
 * another step and showing the error text.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.content.Context;
import android.view.View;

import app.vehicle.manager.VehicleManager;
import app.module.violation.ui.view.vehicle.account.SelectOwnerView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.SelectableListAdapter;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class SelectOwnerPresenter extends AccountVerifyPresenter<SelectOwnerView> {

    private Vehicle vehicle;

    private Web122Account selectedAccount;

    private AccountAdapter accountAdapter;

    private Context context;

    /**
     * context is assigned only after super(), whose init cannot use it, so the list is built here
     * once both vehicle and context are set.
     */
    public SelectOwnerPresenter(int vehicleIndex, Context context) {
        super(vehicleIndex);
        this.context = context;

        initAccounts();
    }

    /**
     * An inner class, so a selection writes the presenter's selectedAccount, which submit reads.
     */
    public class AccountAdapter extends SelectableListAdapter<Web122Account> {

        public AccountAdapter(Context context) {
            super(context);
        }

        @Override
        public void onItemSelected(Web122Account item) {
            selectedAccount = item;
        }

        @Override
        public void bindView(int position, SelectableListAdapter<Web122Account>.ViewHolder holder, Web122Account item) {
            holder.titleView.setText(item.getUser_name());
        }
    }

    private void initAccounts() {
        accountAdapter = new AccountAdapter(context);
        view.setAdapter(accountAdapter);

        List<Web122Account> items = new ArrayList<>();
        // A placeholder with id -100 heads the list for a user who is the new owner. submit
        // recognises it by that id and does not send it to the server.
        Web122Account brandNewCarAccount = new Web122Account();
        brandNewCarAccount.setWeb_122_account_id(-100);
        brandNewCarAccount.setUser_name("我是新车主");
        items.add(brandNewCarAccount);
        items.addAll(vehicle.getAvaliable_web_122_accounts());

        accountAdapter.setItems(items, 0);
    }

    private void submit() {
        // Nothing is sent until an item has been selected through the adapter.
        if (selectedAccount == null) {
            return;
        }

        if (selectedAccount.getWeb_122_account_id() == -100) {
            // 我是新车主，所以需要先填本人信息
            EventBus.getDefault().post(new VerifyStepEvent(DataSourceAccountVerifyDialog.VerifyStep.VERIFY_IDENTITY_INFO));

            return;
        }

        view.clearError();
        // Binds the chosen existing account to the vehicle by its account id.
        final ApiJob<Web122Account> job = new ApiJob<>(ApiRequests.updateWeb122Account(vehicle.getVehicle_id(), selectedAccount.getWeb_122_account_id()));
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
                // The job's error code goes through getErrorMessage, with the generic network text
                // for unmapped codes.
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

                // The returned account replaces the vehicle's copy and is saved before its status
                // is checked.
                vehicle.setWeb_122_account(account);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                if (handleAccountStatus(account)) {
                    // 已经使用 event 进行了跳转处理
                } else {
                    view.showMessage(account.getError_message());
                }
            }
        }).execute();
    }

    @Override
    protected void init(int vehicleIndex) {
        vehicle = VehicleManager.getInstance().findVehicle(vehicleIndex);
        view.setClickListeners(this, R.id.comfirm_button);
    }

    @Override
    protected SelectOwnerView createView() {
        return new SelectOwnerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comfirm_button:
                submit();
                break;
            default:
                super.onClick(v);
        }
    }
}
