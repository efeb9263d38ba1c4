/*
 * Lists all home services above an ad banner. Once initialization is done, it creates the loading
 * dialog, registers itself as the net-error listener, inflates the banner into its container,
 * starts loading and logs page-browse events. Each load hides the error view, requests the service
 * groups and then requests the ad group; a tap on the net-error view repeats both.
 */
package cn.briletia.martin.mvp.presenter;

import android.view.ViewGroup;

import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.core.R;
import cn.briletia.martin.model.beans.main.service.AllService;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.view.MoreServicesView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import app.ad.banner.AdBannerView;

import app.base.api.AdApi;

import rx.functions.Action1;

import java.util.List;

public class AllServiceActivity extends RewriteLifecycleActivity<MoreServicesView> implements MoreServicesView.NetErrorClickListener {

    private LoadingDialog loadingDialog;
    private AdBannerView serviceAdapter;

    @Override
    protected MoreServicesView getViewIns() {
        return new MoreServicesView(this);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> initializeResults) {
        super._onCreateAndInitialized(initializeResults);
        loadingDialog = new LoadingDialog(this);

        mViewIns.setNetErrorListener(this);
        // The banner has to exist before loadServices, because loadBidAds binds the ad response
        // into it.
        serviceAdapter = new AdBannerView(this, 30, true);
        serviceAdapter.onCreateView(getLayoutInflater(), (ViewGroup) mViewIns.getRootView().findViewById(R.id.fl_service_ad_container));
        loadServices();
        LogManager.getInstance(AppContext.getContext()).logEvent("1418");
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "全部服务页")
                .send();
    }

    private void loadServices() {
        // Hides the error view from a previous failure before the retry starts.
        mViewIns.hideErrorView();

        ApiJob<AllService> allServiceJob = new ApiJob<>(ApiRequests.getHomeAllServices());
        allServiceJob.setLoadingDialog(loadingDialog);
        // The job gets two loading indicators: the activity's LoadingDialog and a new
        // LoadingDialog as its status view.
        allServiceJob.getStatusConfig().setLoadingDialog(new LoadingDialog(this));
        allServiceJob.setOnNext(new Action1<AllService>() {
            @Override
            public void call(AllService allService) {
                // A null response, null groups or an empty list shows the net-error view, while a
                // request failure shows the data-error view instead.
                if (allService == null || allService.getService_groups() == null || allService.getService_groups().size() <= 0)
                    mViewIns.showNetError();
                else
                    mViewIns.showServices(allService.getService_groups());
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                mViewIns.showDataError();
            }
        }).execute();

        // Ads are requested again on every load, including retries.
        loadBidAds();
    }

    @Override
    public void onNetErrorClick() {
        loadServices();
    }

    private void loadBidAds() {
        ApiJob<SatelLinkGroupResponse> adJob = new ApiJob<>(AdApi.getAdGroup("685623802017"));
        adJob.setOnNext(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse response) {
                // A null response leaves the banner as it is; this job has no error handler.
                if (response == null) return;
                serviceAdapter.bindAdGroup(response.getBids());
            }
        }).execute();
    }
}
