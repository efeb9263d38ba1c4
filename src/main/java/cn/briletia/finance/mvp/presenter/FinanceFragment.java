/*
 * Fills a finance home screen first from cached responses and then from the network.
 * requestInitialData runs four cache jobs, calls updateView(true) and then loadData(true); that
 * call starts the refresh layout's auto refresh, so onRefresh runs the four matching API jobs and
 * then calls updateView(false). Each job callback writes its response into one of four shared
 * fields, and updateView reads those fields to choose between placeholder, empty, error and
 * content states. hasLoadedData and hasRefreshSucceeded decide whether a failed load shows an
 * error message or the empty view. After content is laid out, a one-time guide activity is
 * launched with measured positions, but only while the page is still visible.
 */
package cn.briletia.finance.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.finance.api.FinanceApi;
import cn.briletia.finance.event.FinanceGuideInterruptEvent;
import cn.briletia.finance.model.beans.FinanceGuideLocationParams;
import cn.briletia.finance.model.beans.FinanceMainPageBannerListResponse;
import cn.briletia.finance.model.beans.FinanceMainPageTabListResponse;
import cn.briletia.finance.model.beans.FinancingRecordResponse;
import cn.briletia.finance.model.beans.SpecialColumn;
import cn.briletia.finance.model.beans.SpecialColumnListResponse;
import cn.briletia.finance.mvp.view.FinanceBannerView;
import cn.briletia.finance.mvp.view.FinanceMainView;
import cn.briletia.finance.mvp.view.ProGroupsView;
import cn.briletia.finance.widget.StickyNavLayout;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.util.analytics.sensors.SensorsEventKeys;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action0;
import rx.functions.Action1;

/***
 * 理财首页
 */
public class FinanceFragment extends RewriteLifecycleFragment implements BaseService.OnServiceClickListener, OnRefreshListener {
    /**
     * Same preference key that FinanceGuideActivity sets to true when it opens; the layout
     * callback in updateView reads it so the guide is launched only while it is still false.
     */
    private static final String financeGuideShownKey = PrefKeys.getKey("pref_key_has_show_finance_guide");
    
    /**
     * Latest response for each section, written by cache callbacks and by successful API
     * callbacks; a failed request leaves the previous value, so a failed refresh still shows older
     * data.
     */
    private FinanceMainPageBannerListResponse bannerResponse;
    private SpecialColumnListResponse specialColumnResponse;
    private FinanceMainPageTabListResponse tabListResponse;
    private FinancingRecordResponse recordResponse;

    /**
     * Section views created in _onViewCreated; updateView dereferences them, so it must not run
     * before the view is created.
     */
    private ProGroupsView proGroupAdapter;
    private FinanceBannerView bannerAdapter;

    private RefreshLayout refreshLayout;

    /**
     * True between _onResume and _onPause, and cleared early by a FinanceGuideInterruptEvent; the
     * posted guide check reads it so the guide does not open over a paused page.
     */
    private boolean isPageVisible;

    /**
     * 用来判断首次请求数据时，是否加载成功，
     * 用于刷新失败时显示提示还是显示空视图
     */
    private boolean hasLoadedData;

    /**
     * Set when any network request of the current refresh succeeds.
     */
    private boolean hasRefreshSucceeded;


    /**
     * Chooses the production or the test host with AppConfig.isTest(), then appends the same page
     * path to either one.
     */
    private String getLicaiUrl() {
        return (!AppConfig.isTest() ? "https://wx.autoapp.example" : "https://web-test.autoapp.example") + "/maserati/licai.html";
    }

    /**
     * The measured positions travel under "extra_location"; FinanceGuideActivity passes its Intent
     * to FinanceGuideView.initFromIntent to use them.
     */
    private void startGuideActivity(FinanceGuideLocationParams params) {
        Intent intent = new Intent(getActivity(), FinanceGuideActivity.class);
        intent.putExtra("extra_location", params);
        startActivity(intent);
    }

    //-------------------------------------traffic data------------------------------------

    private void trackElementClick(String elementName) {
        // Sends one appElementClick event that carries this page's name and the given element
        // label.
        SensorsEventBuilder.create("appElementClick")
                .addProperty(SensorsEventKeys.Common.pageName, "理财首页页面")
                .addProperty(SensorsEventKeys.Common.elementName, elementName)
                .send();
    }
    //-------------------------------------traffic data------------------------------------

    public FinanceMainView createPresenter() {
        // createView delegates here, so the fragment's view layer is a FinanceMainView bound to
        // this fragment, which is what the mvpView casts below expect.
        return new FinanceMainView(this);
    }

    // a screen setting the base screens do not read
    public boolean useRewriteLifecycle() {
        return true;
    }


    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // These ids are registered in _onCreateAndInitialized; retry calls loadData(true) and so
        // reuses the pull-to-refresh path.
        switch (v.getId()) {
            case R.id.iv_back: {
                if (getActivity() != null) getActivity().finish();
                break;
            }
            case R.id.top_img: {
                openLicaiWebPage();
                trackElementClick("理财首页页面-头图");
                break;
            }
            case R.id.iv_me: {
                openMyFinance();
                trackElementClick("理财首页页面-我的入口点击");
                break;
            }
            case R.id.retry: {
                loadData(true);
                break;
            }
        }
    }

    @Override
    public void _onPause() {
        super._onPause();
        // Clearing this makes a guide check that was posted before the pause skip launching the
        // guide.
        isPageVisible = false;
    }

    @Override
    public void _onResume() {
        super._onResume();
        isPageVisible = true;

        // Logs a page-browsing event on every resume, not only the first.
        SensorsEventBuilder.create("appPageBrowsing")
                .addProperty(SensorsEventKeys.Common.pageName, "理财首页页面")
                .addProperty(SensorsEventKeys.Common.subordinateChannel, "乐行理财频道")
                .send();
    }

    private void openMyFinance() {
        // Goes through LoginDispatchActivity with TransactionRecordActivity passed as the target
        // class, rather than opening the record screen directly.
        Intent intent = new Intent(getActivity(), LoginDispatchActivity.class);
        intent.putExtra("extra_target_class", TransactionRecordActivity.class);
        startActivity(intent);
    }

    private void openLicaiWebPage() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("extra_url", getLicaiUrl());
        startActivity(intent);
    }

    @Override
    public void _onViewCreated(View rootView, Bundle savedInstanceState) {
        super._onViewCreated(rootView, savedInstanceState);
        // The "is_in_second_page" argument is optional; without arguments the view keeps whatever
        // default it has.
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean isInSecondPage = arguments.getBoolean("is_in_second_page", false);
            ((FinanceMainView) mvpView).setInSecondPage(isInSecondPage);
        }

        // The listener must be set before requestInitialData runs, because its completion calls
        // loadData(true), and the autoRefresh there reaches this fragment only through onRefresh.
        refreshLayout = ((FinanceMainView) mvpView).getRefreshLayout();
        refreshLayout.setOnRefreshListener(this);

        // Both section views bind to child views of the main content view and report item clicks
        // back to onServiceItemClick.
        proGroupAdapter = new ProGroupsView(this);
        proGroupAdapter.bindRootViewById(R.id.view_pro_groups, ((FinanceMainView) mvpView).getContentView());
        proGroupAdapter.setListener(this);

        bannerAdapter = new FinanceBannerView();
        bannerAdapter.bindRootViewById(R.id.view_banner, ((FinanceMainView) mvpView).getContentView());
        bannerAdapter.setListener(this);

        requestInitialData();
    }

    @Override
    public void onServiceItemClick(BaseService service) {
        // Each service item decides for itself what a click does, given the hosting activity.
        service.onServiceClick(getActivity());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        ((FinanceMainView) mvpView).setClickListeners(this, R.id.top_img, R.id.iv_me, R.id.retry, R.id.iv_back);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reset before the jobs run; every API success callback sets it, so once all four finish
        // it is still false only if every request failed.
        hasRefreshSucceeded = false;
        new JobSet()
                .add((IJob) buildBannerRequest())
                .add((IJob) buildSpecialColumnRequest())
                .add((IJob) buildTabListRequest())
                .add((IJob) buildRecordRequest())
                .setOrderExpression("A|B|C|D")
                .setCallbacks(new Action0() {
                    @Override
                    public void call() {
                    }
                }, new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        // Ends the refresh animation before updating views, whether or not any
                        // request succeeded.
                        FinanceFragment.this.refreshLayout.finishRefresh();
                        updateView(false);
                        // Example: the cache had content, so hasLoadedData is true, and all four
                        // requests fail; updateView(false) keeps the cached content and this adds
                        // the error message. With an empty cache, updateView has already shown the
                        // empty view and no message is added.
                        if (!hasRefreshSucceeded && hasLoadedData) {
                            ((FinanceMainView) mvpView).showErrorMessage("网络加载异常，请稍后重试！");
                        }
                    }
                })
                .execute();
    }

    /**
     * With isRefresh the work is handed to the refresh layout: autoRefresh leads to onRefresh, and
     * the state check avoids starting a second refresh while one is running. Without it, the same
     * four requests run directly, with no refresh animation and no failure message.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            if (refreshLayout.getState() == RefreshState.None) {
                ((FinanceMainView) mvpView).showLoading();
                refreshLayout.autoRefresh();
            }
        } else {
            ((FinanceMainView) mvpView).showLoading();
            new JobSet()
                    .add((IJob) buildBannerRequest())
                    .add((IJob) buildSpecialColumnRequest())
                    .add((IJob) buildTabListRequest())
                    .add((IJob) buildRecordRequest())
                    .setOrderExpression("A|B|C|D")
                    .setCallbacks(new Action0() {
                        @Override
                        public void call() {
                        }
                    }, new Action1<PersistList<Result>>() {
                        @Override
                        public void call(PersistList<Result> results) {
                            updateView(false);
                        }
                    })
                    .execute();
        }
    }

    /**
     * Only the banner, special column and tab responses count as content; records alone leave the
     * screen empty. Example: all three null after the cache read gives the placeholder and resets
     * hasLoadedData; all three null after the network gives the error message if cached content
     * was loaded, otherwise the empty view.
     */
    private void updateView(boolean isFromCache) {
        if (bannerResponse == null && specialColumnResponse == null && tabListResponse == null) {
            if (isFromCache) {
                hasLoadedData = false;
                ((FinanceMainView) mvpView).showPlaceholderView();
            } else {
                if (hasLoadedData) {
                    ((FinanceMainView) mvpView).showErrorMessage("网络加载异常，请稍后重试！");
                } else {
                    ((FinanceMainView) mvpView).showEmptyView();
                }
            }
        } else {
            ((FinanceMainView) mvpView).showContentView();

            // Only a cache fill marks data as loaded; network results leave the flag as the cache
            // read set it.
            if (isFromCache) {
                hasLoadedData = true;
            }

            proGroupAdapter.setTitle("理财专业团队");
            if (specialColumnResponse == null) {
                // Passing null clears the section instead of leaving items from an earlier update.
                proGroupAdapter.setData((List) null);
            } else {
                List<SpecialColumn> specialColumnList = specialColumnResponse.getSpecial_columns();
                proGroupAdapter.setData(specialColumnList);
            }

            if (bannerResponse == null) {
                bannerAdapter.setData((List) null);
            } else {
                bannerAdapter.setData(bannerResponse.getBanners());
            }

            if (tabListResponse == null) {
                ((FinanceMainView) mvpView).setTabs((List) null);
            } else {
                ((FinanceMainView) mvpView).setTabs(tabListResponse.getTabs());
            }

            if (recordResponse == null) {
                ((FinanceMainView) mvpView).setRecords((List) null);
            } else {
                ((FinanceMainView) mvpView).setRecords(recordResponse.getNew_records());
            }

            //当首页内容加载完后，显示引导栏
            ((FinanceMainView) mvpView).setOnLayoutCompleteListener(new StickyNavLayout.OnLayoutCompleteListener() {
                @Override
                public void onLayoutComplete() {
                    boolean isShown = PreferenceUtils.getBoolean(financeGuideShownKey, false);
                    if (!isShown) showGuideIfNeeded();
                }
            });
        }
    }

    /**
     * The network load starts in this job set's completion callback, so cached content is shown
     * first and the network callbacks then overwrite the same fields.
     */
    private void requestInitialData() { //第一次申请优先读取缓存
        new JobSet()
                .add(buildBannerCacheJob())
                .add(buildSpecialColumnCacheJob())
                .add(buildTabListCacheJob())
                .add(buildRecordCacheJob())
                .setOrderExpression("A|B|C|D")
                .setCallbacks(new Action0() {
                    @Override
                    public void call() {
                    }
                }, new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> results) {
                        updateView(true);

                        //无论缓存读取是否成功，均请求网络数据
                        loadData(true);
                    }
                })
                .execute();
    }

    /**
     * API jobs mark hasRefreshSucceeded on success, and the cache jobs below only fill the field,
     * so a cache hit never counts as a refresh success.
     */
    private ApiJob buildBannerRequest() {
        return new ApiJob<FinanceMainPageBannerListResponse>(FinanceApi.getBanners())
                .setOnSuccess(new Action1<FinanceMainPageBannerListResponse>() {
                    @Override
                    public void call(FinanceMainPageBannerListResponse info) {
                        bannerResponse = info;
                        hasRefreshSucceeded = true;
                    }
                });
    }

    private IJob buildBannerCacheJob() {
        return new CacheJob<FinanceMainPageBannerListResponse>(FinanceApi.getBanners())
                .setCacheCallback(new Action1<FinanceMainPageBannerListResponse>() {
                    @Override
                    public void call(FinanceMainPageBannerListResponse info) {
                        bannerResponse = info;
                    }
                });
    }

    private ApiJob buildSpecialColumnRequest() {
        return new ApiJob<SpecialColumnListResponse>(FinanceApi.getSpecialColumns())
                .setOnSuccess(new Action1<SpecialColumnListResponse>() {
                    @Override
                    public void call(SpecialColumnListResponse response) {
                        specialColumnResponse = response;
                        hasRefreshSucceeded = true;
                    }
                });
    }

    private IJob buildSpecialColumnCacheJob() {
        return new CacheJob<SpecialColumnListResponse>(FinanceApi.getSpecialColumns())
                .setCacheCallback(new Action1<SpecialColumnListResponse>() {
                    @Override
                    public void call(SpecialColumnListResponse response) {
                        specialColumnResponse = response;
                    }
                });
    }

    private ApiJob buildTabListRequest() {
        return new ApiJob<FinanceMainPageTabListResponse>(FinanceApi.getTabs())
                .setOnSuccess(new Action1<FinanceMainPageTabListResponse>() {
                    @Override
                    public void call(FinanceMainPageTabListResponse response) {
                        tabListResponse = response;
                        hasRefreshSucceeded = true;
                    }
                });
    }

    private IJob buildTabListCacheJob() {
        return new CacheJob<FinanceMainPageTabListResponse>(FinanceApi.getTabs())
                .setCacheCallback(new Action1<FinanceMainPageTabListResponse>() {
                    @Override
                    public void call(FinanceMainPageTabListResponse response) {
                        tabListResponse = response;
                    }
                });
    }

    /**
     * Record count passed to both the network request and the cache job for financing records.
     */
    private final int pageSize = 50;

    private ApiJob buildRecordRequest() {
        return new ApiJob<FinancingRecordResponse>(FinanceApi.getFinancingRecords(pageSize))
                .setOnSuccess(new Action1<FinancingRecordResponse>() {
                    @Override
                    public void call(FinancingRecordResponse response) {
                        recordResponse = response;
                        hasRefreshSucceeded = true;
                    }
                });
    }

    private IJob buildRecordCacheJob() {
        return new CacheJob<FinancingRecordResponse>(FinanceApi.getFinancingRecords(pageSize))
                .setCacheCallback(new Action1<FinancingRecordResponse>() {
                    @Override
                    public void call(FinancingRecordResponse response) {
                        recordResponse = response;
                    }
                });
    }

    private void showGuideIfNeeded() {
        ((FinanceMainView) mvpView).getContentView().post(new Runnable() {
            @Override
            public void run() {
                FinanceGuideLocationParams locationParams = collectGuideLocationParams();
                // Besides the zero checks, isPageVisible must still be true, so a pause or an
                // interrupt event between posting and running cancels the launch; if any value is
                // still zero, the guide is skipped until a later content update retries.
                if (locationParams.getStep1HollowViewHeight() != 0 //判断是否为0是确保所有滑动距离已被测量到
                        && locationParams.getStep2HollowViewHeight() != 0
                        && locationParams.getStep3HollowViewHeight() != 0
                        && locationParams.getStep4Radius() != 0
                        && isPageVisible) {
                    startGuideActivity(locationParams);
                }
            }
        });
    }

    /**
     * Copies nine measured values from the main view into the params object: a baseline and a
     * hollow height for each of steps 1 to 3, and a circle centre and radius for step 4.
     */
    private FinanceGuideLocationParams collectGuideLocationParams() {
        int step1BaseLine = ((FinanceMainView) mvpView).getStep1BaseLine();
        int step1HollowViewHeight = ((FinanceMainView) mvpView).getStep1HollowViewHeight();
        int step2BaseLine = ((FinanceMainView) mvpView).getStep2BaseLine();
        int step2HollowViewHeight = ((FinanceMainView) mvpView).getStep2HollowViewHeight();
        int step3BaseLine = ((FinanceMainView) mvpView).getStep3BaseLine();
        int step3HollowViewHeight = ((FinanceMainView) mvpView).getStep3HollowViewHeight();
        int step4CenterX = ((FinanceMainView) mvpView).getStep4CenterX();
        int step4CenterY = ((FinanceMainView) mvpView).getStep4CenterY();
        int step4Radius = ((FinanceMainView) mvpView).getStep4Radius();

        FinanceGuideLocationParams locationParams = new FinanceGuideLocationParams();
        locationParams.setStep1BaseLine(step1BaseLine);
        locationParams.setStep1HollowViewHeight(step1HollowViewHeight);
        locationParams.setStep2BaseLine(step2BaseLine);
        locationParams.setStep2HollowViewHeight(step2HollowViewHeight);
        locationParams.setStep3BaseLine(step3BaseLine);
        locationParams.setStep3HollowViewHeight(step3HollowViewHeight);

        locationParams.setStep4CenterX(step4CenterX);
        locationParams.setStep4CenterY(step4CenterY);
        locationParams.setStep4Radius(step4Radius);

        return locationParams;
    }

    @Override
    public BaseView createView() {
        return createPresenter();
    }

    @Subscribe
    public void interruptFinanceGuide(FinanceGuideInterruptEvent event) {
        isPageVisible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

        // Releases both section views and the main view; it assumes _onViewCreated ran, since
        // these fields are set only there.
        proGroupAdapter.release();
        bannerAdapter.release();
        ((FinanceMainView) mvpView).release();
    }
}
