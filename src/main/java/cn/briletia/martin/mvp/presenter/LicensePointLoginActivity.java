/*
 * Login gate for the license points feature that sets which page the base login dispatcher opens
 * next: the create page when no license is cached, otherwise the inquiry page. A user who is
 * already logged in gets the target set before super.onCreate runs; after a fresh login, the
 * license point info is requested first, with TimeView handling success and StatusView handling
 * failure.
 */
package cn.briletia.martin.mvp.presenter;

import android.os.Bundle;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.activity.account.login.LoginDispatchActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.widget.dialog.LoadingDialog;

public class LicensePointLoginActivity extends LoginDispatchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (UserRepository.getInstance().isLoggedIn()) {
            dispatchIntent();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginFinished() {
        DialogHelper toastManager = new DialogHelper(this);
        ApiRequest request = ApiRequests.getLicensePointInfo();
        ApiJob licenseRequest = new ApiJob<>(request);
        licenseRequest.getOptions().setShowToast(true).setLoadingDialog(new LoadingDialog(this), new boolean[]{true});

        toastManager.addRequest(licenseRequest);
        licenseRequest
                .onSuccess(new TimeView(this))
                .onFailure(new StatusView(this, toastManager))
                .execute();
    }

    final void dispatchIntent() {
        // A null cached license list and an empty one both lead to the create page.
        if (RemoteConfig.getInstance().getConfig().getDrive_license() == null || RemoteConfig.getInstance().getConfig().getDrive_license().size() == 0) {
            getIntent().putExtra("extra_target_class", CollectDriverLicenseActivity.class);
        } else {
            getIntent().putExtra("extra_target_class", DriverLicenseInquiryPointActivity.class);
        }
    }
}
