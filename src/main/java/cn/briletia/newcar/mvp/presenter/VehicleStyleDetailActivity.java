/*
 * Shows the detail page for one car series, identified by a csid, and loads that series' data for
 * the current city into a CarDetailView. The csid comes either from a serialized CarSeries extra
 * or from a plain id extra. The city comes from a saved preference or, if none is saved, from the
 * located city. After both are set, refresh fetches the detail and a satellite link group, and
 * taps are routed to sharing, following, comparison, price inquiry and city picking. A city change
 * from the picker result, or one found when onResume re-reads the preference, triggers a reload.
 * The activity is registered on the default EventBus between _onCreate and _onDestroy so that
 * compare rows and the compare count follow CompareListManager.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.newcar.mvp.view.CarDetailView;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.FollowVehicleResult;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.ShareData;
import cn.briletia.newcar.model.VehicleStyleDetailModel;
import cn.briletia.newcar.model.VehicleStyleShare;
import cn.briletia.newcar.model.condition.CompareChangedEvent;
import cn.briletia.newcar.model.condition.NoOpModel;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.model.selection.HistoryListManager;
import cn.briletia.newcar.widget.price.QueryPriceDialog;
import cn.briletia.share.ShareChannel;
import app.base.api.AdApi;
import app.newcar.api.NewCarApi;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class VehicleStyleDetailActivity extends RewriteLifecycleActivity<CarDetailView> implements
        OnTabSelectedListener,
        QueryPriceDialog.OnQueryPriceListener,
        CarDetailView.CarDetailListener {
    public static final String EXTRA_CAR_SERIES = "extra_car_series";
    public static final String EXTRA_VEHICLE_CSID = "extra_vehicle_csid";
    /**
     * This preference key is shared with VehicleStyleListActivity, so both pages read the same
     * last-chosen city id. A stored value of -1 or a missing entry means no city has been chosen.
     */
    public static final String PRE_KEY_NEW_CAR_LAST_SELECT_CITY = PrefKeys.createKey("pre_key_new_car_last_select_city");
    private LoadingDialog loadingView;
    private String csid;
    private VehicleStyleDetailModel model;
    private WeicheCity city;
    /**
     * Set only by a failed detail load, so the retry tap reloads once per failure.
     */
    private boolean refreshPending;
    /**
     * While this is true, refreshCity only records and shows the city and never reloads. It is
     * cleared at the end of each _onResume.
     */
    private boolean firstResume = true;
    /**
     * Set when the page is opened with a bare csid, so that the first successful load writes a
     * history entry built from the fetched name and cover.
     */
    private boolean openedByVehicleId;
    private String channel;

    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create().add(CompareListManager.getInstance().getLoadJob())
                .add(HistoryListManager.getInstance().getLoadJob());
    }

    private void openCityPicker() {
        Intent intent = new Intent(this, ChooseCityActivity.class);
        intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", false);
        // Request code 10001 is matched in onActivityResult. The extra passes false for
        // EXTRA_NEED_UPDATE_LOCATED_CITY to the picker.
        startActivityForResult(intent, 10001);
    }

    private void openPicList() {
        // Nothing opens until a detail load has succeeded. A series with zero pictures also opens
        // nothing.
        if (model == null) {
            return;
        }
        if (model.getPicNum() > 0) {
            Intent intent = new Intent(this, VehicleStylePicListActivity.class);
            intent.putExtra("extra_car_series_name", model.getName());
            intent.putExtra("extra_price_range", model.getGuidePriceRange());
            intent.putExtra("extra_csid", csid);
            intent.putExtra("extra_channel", channel);
            startActivity(intent);
        }
    }

    private void trackElementClick(String elementName, String remarks) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型详情页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, remarks)
                .send();
    }

    @Override
    protected void _onClick(View v) {
        // Every click on a handled view is tracked before its action runs. The ids handled here
        // are the ones registered in _onCreateAndInitialized.
        switch (v.getId()) {
            case R.id.iv_vehicle_icon:
                //主图
                trackElementClick("新车-车型详情页-操作项", "大图");
                openPicList();
                break;
            case R.id.iv_vehicle_share:
                trackElementClick("新车-车型详情页-操作项", "分享");
                shareToWeixin();
                break;
            case R.id.tv_compare:
                trackElementClick("新车-车型详情页-操作项", "配置");
                openCompareResult();
                break;
            case R.id.iv_collect:
                // The label is read from the current follow state before followVehicle flips it.
                // For example, a followed series is tracked as the unfollow label.
                trackElementClick("新车-车型详情页-操作项", mViewIns.isFollowed() ? "取消关注" : "关注");
                followVehicle();
                break;
            case R.id.tv_ask_price:
                String title = model.getTitle();
                // The channel is appended with "&", so the ask-price URL is expected to carry a
                // query string already. A blank title is passed as null.
                RedirectUtils.openUrl(this, model.getAskPrice() + "&channel=" + channel, StringUtils.isBlank(title) ? null : title);
                trackBottomPriceClick("新车-车型详情页-底部询底价按钮", model.getName(), "");
                break;
            case R.id.iv_pain_error:
                //点击重试
                if (refreshPending) {
                    refreshPending = false;
                    mViewIns.hideErrorView();
                    refresh();
                }
                break;
            case R.id.bt_add_compare:
                trackElementClick("新车-车型详情页-操作项", "对比悬浮窗");
                openModelCompare();
                break;
            case R.id.city:
                trackElementClick("新车-车型详情页-操作项", "城市");
                openCityPicker();
                break;
            case R.id.special_ad:
                // Position 0 is reported as 1 by trackAdClick.
                trackAdClick(0, "新车-车型详情页-悬浮icon", model.getFloatIcon().getTarget(), "icon图片");
                RedirectUtils.openUrl(this, model.getFloatIcon().getTarget());
                break;
            default:
                break;
        }
        super._onClick(v);
    }

    private void shareToWeixin() {
        // Shares only when the loaded detail carries share data. Otherwise the tap does nothing
        // beyond tracking.
        if (model != null && model.getShare() != null && model.getShare().getData() != null) {
            VehicleStyleShare vehicleStyleShare = model.getShare();
            ShareData data = vehicleStyleShare.getData();
            ShareContent shareContent = new ShareContent();
            shareContent.setTitle(data.getTitle())
                    .setSummary(data.getDesc())
                    .setUrl(data.getWebpage())
                    .setPath(data.getPath())
                    .setUserName(data.getAppId())
                    .setType(vehicleStyleShare.getShareType())
                    .setShareImageUrl(data.getThumb());
            ShareUtils.shareContent(this, shareContent, ShareChannel.WEIXIN, null);
        }
    }

    private void followVehicle() {
        // The same call serves follow and unfollow. On success the view flips its own state and a
        // NoOpModel event is posted to other subscribers. Any error shows a fixed toast and leaves
        // the state unchanged.
        new ApiJob<FollowVehicleResult>(NewCarApi.followVehicle(csid))
                .onSuccess(new Action1<FollowVehicleResult>() {
                    @Override
                    public void call(FollowVehicleResult followVehicleResult) {
                        mViewIns.toggleFollow();
                        EventBus.getDefault().post(new NoOpModel());
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("暂无网络，请稍后重试");
                    }
                })
                .execute();
    }

    private void onCitiesSelected(List<Integer> cities) {
        // A null or empty picker result leaves the city unchanged.
        if (cities == null || cities.size() == 0) {
            return;
        }
        // Only the first id is used. It is saved so that later resumes and the list page resolve
        // the same city.
        PreferenceUtils.putInt(PRE_KEY_NEW_CAR_LAST_SELECT_CITY, cities.get(0));
        city = CityManager.getInstance().getWeicheCityById(cities.get(0));
        mViewIns.setCity(city);
    }

    private void refreshCity() {
        // A value of -1 means no saved choice, so the located city is used instead.
        int intPreference = PreferenceUtils.getInt(PRE_KEY_NEW_CAR_LAST_SELECT_CITY, -1);
        WeicheCity currentCity;
        if (intPreference != -1) {
            currentCity = CityManager.getInstance().getWeicheCityById(intPreference);
        } else {
            currentCity = LocationManager2.getInstance().getLocatedCity();
        }
        // Reloads only on a later resume whose resolved city differs from the one shown. For
        // example, with saved id 2 and shown id 1, city becomes 2 before refresh runs, because
        // refresh reads it.
        if (!firstResume && city != null && currentCity.getId() != city.getId()) {
            city = currentCity;
            refresh();
        }
        city = currentCity;
        mViewIns.setCity(city);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> jobResults) {
        super._onCreateAndInitialized(jobResults);
        // A CarSeries extra takes priority over the csid extra. Only that path writes history
        // immediately, because the name and thumb are already known.
        Serializable series = getIntent().getSerializableExtra(EXTRA_CAR_SERIES);
        String vehicleCsid = getIntent().getStringExtra(EXTRA_VEHICLE_CSID);
        channel = getIntent().getStringExtra("extra_channel");
        if (StringUtils.isBlank(channel)) {
            channel = "xinchetab";
        }
        if (series instanceof CarSeries) {
            CarSeries carSeries = (CarSeries) series;
            csid = carSeries.getCsid();
            HistoryListManager.getInstance().addHistory(carSeries);
        } else {
            if (StringUtils.isNotBlank(vehicleCsid)) {
                openedByVehicleId = true;
                csid = vehicleCsid;
            } else {
                // With neither extra present, the page closes before any request is made.
                finish();
                return;
            }
        }
        // The city and loadingView are set before refresh, so the first request carries the city
        // id and shows the dialog.
        refreshCity();
        loadingView = new LoadingDialog(this);
        mViewIns.setDialogPriceInfo(this);
        mViewIns.setClickListeners(this, R.id.iv_vehicle_icon,
                R.id.iv_vehicle_share, R.id.tv_compare, R.id.iv_collect, R.id.tv_ask_price);
        mViewIns.setClickListeners(this, R.id.iv_pain_error, R.id.bt_add_compare,
                R.id.city, R.id.special_ad);
        // This sets the initial badge count. Later counts come from CompareChangedEvent.
        mViewIns.setCount(CompareListManager.getInstance().getCompareCount());
        refresh();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void _onResume() {
        super._onResume();
        refreshCity();
        // Cleared after refreshCity, so the first resume never triggers a reload.
        firstResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker usually returns no data, and then nothing happens. A returned
        // result always reloads, even if the list was empty or the city is unchanged.
        if (requestCode == 10001 && data != null) {
            onCitiesSelected(data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES"));
            refresh();
        }
    }

    private void showToast(String text) {
        if (StringUtils.isNotBlank(text)) {
            ToastUtils.makeText(this, text).show();
        }
    }

    private void openModelCompare() {
        Intent intent = new Intent(this, ModelCompareActivity.class);
        startActivity(intent);
    }

    private void openCompareResult() {
        Intent intent = new Intent(this, ModelCompareResultActivity.class);
        // The cast needs the list returned by getCarModels to be Serializable at runtime, or it
        // throws ClassCastException.
        intent.putExtra("extra_models", (Serializable) mViewIns.getCarModels());
        intent.putExtra("extra_series_model_compare", true);
        intent.putExtra("extra_channel", channel);
        startActivity(intent);
    }

    @Subscribe
    public void onModelCompareDataChangedEvent(CompareChangedEvent event) {
        //通知符合条件的车型刷新state
        mViewIns.notifyListChanged();
        mViewIns.setCount(CompareListManager.getInstance().getCompareCount());
    }

    @Override
    public void onQueryPrice(String name, String phoneNumber, String smsCode) {
        // Fills the query parameters held by the view. The channel is fixed here and does not use
        // this.channel.
        mViewIns.getQueryParams().setMobile(phoneNumber);
        mViewIns.getQueryParams().setName(name);
        mViewIns.getQueryParams().setSmsCode(smsCode);
        mViewIns.getQueryParams().setCsid(csid);
        mViewIns.getQueryParams().setChannel("xinchetab-tc");
        ApiJob<QueryVehiclePriceResult> job = new ApiJob<QueryVehiclePriceResult>(NewCarApi.queryVehiclePrice(mViewIns.getQueryParams()));
        job.setLoadingDialog(loadingView);
        job.addCallback(new DialogHelper(this));
        job.onSuccess(new Action1<QueryVehiclePriceResult>() {
                    @Override
                    public void call(QueryVehiclePriceResult queryVehiclePriceResult) {
                        mViewIns.dismissAskPrice();
                        mViewIns.showQuoteSuccess();
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof APIException) {
                            ErrorResp error = ((APIException) throwable).getError();
                            // Codes 10011 and 10020 only show the server detail. Code 10010 also
                            // stores the current time under the verify-code timestamp key and
                            // closes the ask-price dialog. Any other code, or any non-API error,
                            // shows a generic toast.
                            switch (error.code) {
                                case 10011:
                                case 10020:
                                    showToast(error.getDetail());
                                    break;
                                case 10010:
                                    PreferenceUtils.putLong(
                                            NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY, System.currentTimeMillis());
                                    mViewIns.hideAskPriceDialog();
                                    showToast(error.getDetail());
                                    break;
                                default:
                                    showToast("网络异常，请稍后重试");
                            }
                        } else {
                            showToast("网络异常，请稍后重试");
                        }
                    }
                })
                .execute();
    }

    public void refresh() {
        // Without a city, the request is sent with a null city id.
        String cityId = city != null ? city.getId() + "" : null;
        ApiJob<VehicleStyleDetailModel> job = new ApiJob<VehicleStyleDetailModel>(NewCarApi.getSeriesDetail(csid, cityId));
        job.setLoadingDialog(loadingView);
        job.addCallback(new DialogHelper(this));
        job.onSuccess(new Action1<VehicleStyleDetailModel>() {
                    @Override
                    public void call(VehicleStyleDetailModel model) {
                        // The result is stored and bound even if it is null. History and tracking
                        // are then skipped.
                        VehicleStyleDetailActivity.this.model = model;
                        mViewIns.bindDetail(VehicleStyleDetailActivity.this.model);
                        if (model != null) {
                            // The flag is cleared on first use, so an id-opened page writes
                            // history once, not on each reload.
                            if (openedByVehicleId) {
                                openedByVehicleId = false;
                                saveRecentSeries(model);
                            }
                            trackPageBrowse(model.getName());
                        }
                    }
                })
                .setOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Together with refreshPending, the error view enables the retry tap in
                        // _onClick.
                        mViewIns.showErrorView();
                        refreshPending = true;
                    }
                })
                .execute();
        // Satellite links are requested on every refresh, alongside the detail request, not after
        // it.
        loadSatelLinks();
    }

    private void saveRecentSeries(VehicleStyleDetailModel model) {
        // Builds a minimal CarSeries from the fetched detail for the history list, with csid, name
        // and cover as thumb.
        CarSeries carSeries = new CarSeries();
        carSeries.setCsid(csid);
        carSeries.setName(model.getName());
        carSeries.setThumb(model.getCover());
        HistoryListManager.getInstance().addHistory(carSeries);
    }

    private void trackPageBrowse(String remarks) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型详情页")
                .putString(AnalyticsEventKeys.Common.reMarks, remarks)
                .send();
    }

    @Override
    protected CarDetailView getViewIns() {
        // Passes this activity as the view's listeners.
        return new CarDetailView(this, this, this);
    }

    private void trackBottomPriceClick(String position, String carModels, String carDetail) {
        SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型详情页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition, position)
                .putString(AnalyticsEventKeys.NewCar.carModels, carModels)
                .putString(AnalyticsEventKeys.NewCar.carDetail, carDetail)
                .send();
    }

    @Override
    public void onCarSeriesDetailClicked(CarSeries series) {
        // A special entry opens its target URL directly, with no tracking and no new detail page.
        if (series.getSpecial() == 1) {
            RedirectUtils.openUrl(this, series.getTarget());
            return;
        }
        trackElementClick("新车-车型详情页-相似车型", series.getName());
        // Opens another instance of this activity on the CarSeries path, so that series is added
        // to history at once.
        Intent intent = new Intent(this, VehicleStyleDetailActivity.class);
        intent.putExtra(VehicleStyleDetailActivity.EXTRA_CAR_SERIES, series);
        startActivity(intent);
    }

    @Override
    public void onQuoteClicked(CarModel carModel) {
        String title = carModel.getTitle();
        RedirectUtils.openUrl(this, carModel.getAsk(), StringUtils.isBlank(title) ? null : title);
        // Does the same redirect as onCarModelClicked and differs only in the tracked position.
        // The series name comes from the loaded detail.
        trackBottomPriceClick("新车-车型详情页-车款信息区域询底价按钮", model.getName(), carModel.getName());
    }

    @Override
    public void onCarModelClicked(CarModel carModel) {
        String title = carModel.getTitle();
        RedirectUtils.openUrl(this, carModel.getAsk(), StringUtils.isBlank(title) ? null : title);
        trackBottomPriceClick("新车-车型详情页-车款信息区域", model.getName(), carModel.getName());
    }

    @Override
    public boolean onTabSelected(TabItem tabItem) {
        mViewIns.selectTab(tabItem.getPosition());
        return true;
    }

    private void loadSatelLinks() {
        // Uses a fixed group id. A null response is ignored, and no error handler is set.
        new ApiJob<SatelLinkGroupResponse>(AdApi.INSTANCE.getSatelLinkGroup("685623802015")).onSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse linkGroupResponse) {
                if (linkGroupResponse == null) {
                    return;
                }
                mViewIns.getAdFooter().bindAdGroup(linkGroupResponse.getBids());
            }
        })
                .execute();
    }

    /**
     * The position is zero-based and reported plus one.
     */
    private void trackAdClick(int position, String modular, String link, String type) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-车型详情页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, modular)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, type)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }
}
