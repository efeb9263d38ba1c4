/*
 * Shows a pull-to-refresh, pageable list of fuel stations under a banner header and a filter
 * header, with extra widgets for an order-record ticker, a lottery entry, a novice-task popup and
 * a pay entry. A full reload (refresh, loadStations, requestStations) first gets a location, then
 * runs a city-label request, the first station page and a latest-info request as one JobSet kept
 * in rxTask, with each result handed to a callback object held in a field. Paging (onLoadMore,
 * loadMore, loadNextPage) runs a separate OilStationsTask and is turned away while rxTask is busy,
 * and a full reload cancels any page load, so the two never overlap. The oil-type and sort menus
 * supply the query parameters and the price label, and the last location fix stored in location is
 * read by the list rows for their distance text. Lifecycle callbacks start and stop the repeating
 * order-record task, the rotation runnable on the main handler and the novice-task request, and
 * EventBus delivers alert changes and tab intents.
 */
package cn.briletia.martin.activity.oil.station;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.DateUtil;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.model.ICity;
import cn.briletia.map.city.model.WeicheCity;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.account.login.LoginAndRefreshGlobalActivity;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.activity.oil.pay.EasyPayPromotionDialog;
import cn.briletia.martin.activity.oil.pay.OilEasyPayActivity;
import app.api.AccountApi;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.oil.pay.Gasoline;
import cn.briletia.martin.model.beans.oil.pay.OilPrice;
import cn.briletia.martin.model.beans.oil.pay.OilPriceList;
import cn.briletia.martin.model.beans.oil.station.CityOilLabel;
import cn.briletia.oil.model.LotteryConfig;
import cn.briletia.martin.model.json.NoviceTaskInfo;
import cn.briletia.martin.model.beans.oil.station.OilBanner;
import cn.briletia.martin.model.beans.oil.station.OilLatestInfo;
import cn.briletia.martin.model.beans.oil.station.OilOderRecordsResp;
import cn.briletia.martin.model.beans.oil.station.OilOrderRecord;
import cn.briletia.martin.model.beans.oil.station.OilStation;
import cn.briletia.oil.model.OilStationPromotion;
import cn.briletia.martin.model.poi.OilStations;
import cn.briletia.martin.model.event.oil.WaitingStationAlertEvent;
import cn.briletia.martin.model.event.violation.NewIntentEvent;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.base.RepeatingTask;
import cn.briletia.martin.task.oil.OilStationsTask;
import cn.briletia.martin.util.ColorUtils;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.PartnerAdReporter;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.DropDownMenu;
import cn.briletia.martin.widget.EasyPayEntryView;
import cn.briletia.martin.widget.LoopImageBanner;
import cn.briletia.martin.widget.pageableview.DefaultFooterView;
import cn.briletia.martin.widget.pageableview.adapter.PageableAdapter;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.decorator.LoadingFooterDecorator;
import cn.briletia.martin.widget.pageableview.decorator.PageableListController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class OilListInnerFragment extends BaseFragment implements IPageableDecorator.PageListener {

    /**
     * Preference key used to show the pay promotion dialog at most once; it is written as soon as
     * the dialog is shown, not when it is dismissed.
     */
    private static final String easyPayPromotionKey = PrefKeys.buildKey("key_easy_pay_promotion_showed");
    View netErrorView;
    View filterHeaderView;
    TextView mainFilterRight;
    private WaitingStationAlertDialog stationAlertDialog;
    TextView mainFilterLeft;
    PageableListController pageController;
    Activity activity;
    private EasyPayEntryView easyPayEntry;
    ViewGroup stickyHeader;
    PullRefreshLayout refreshLayout;
    ServiceLogger serviceLogger;
    TextView headerFilterLeft;
    LoopImageBanner banner;
    TextView headerFilterRight;
    private View customizeDivider;
    private View customizeDividerFilter;
    private TextSwitcher filterSwitcher;
    private TextView marketPriceTextFilter;
    PullableListView listView;
    private TextSwitcher headerSwitcher;
    private ViewGroup customizeContainer;

    private ViewGroup customizeContainerFilter;

    private TextView marketPriceText;
    private TextView statusText;

    private LoadingDialog loadingManager;
    private DropDownMenu dropDownMenu;
    private OilFilterMenu oilTypeMenu;
    private OilFilterMenu sortMenu;

    private TextView lotteryTextHeader;
    private TextView lotteryTextFilter;

    /**
     * Last location fix, refreshed by getCurrentLatLng on every request and read by
     * StationViewHolder.bindPriceInfo to compute row distances; it stays null until a fix exists.
     */
    private AddressedLocation location;
    private float density;

    View emptyView;
    private PopupWindow noviceTaskPopup;

    /**
     * Milliseconds each order record stays on screen before rotateOrderRecord moves on; set from
     * latest info with a floor of 1000.
     */
    private long recordShowDuration;
    /**
     * Stations per request; both the page-index math in countPages and the hasMore test depend on
     * this one value.
     */
    private final int pageSize = 30;
    private OilOrderRecordsTask recordsTask;
    JobSet rxTask;
    private Handler handler;
    private ApiJob<NoviceTaskInfo> noviceTaskRequest;
    /**
     * Which message the pay entry shows; updateCouponInfo advances it through DEFAULT, PROMOTION
     * and COUPON.
     */
    private InfoType infoType = InfoType.DEFAULT;
    /**
     * Mirrors onHiddenChanged so the novice popup and banner exposure reports are skipped while
     * another tab covers this fragment.
     */
    private boolean hidden = false;
    private ViewStub netErrorStub;
    StationAdapter adapter;
    /**
     * Records shown by the ticker, replaced in place on each successful poll so the iterator in
     * rotateOrderRecord always reads the latest list.
     */
    private final ArrayList<OilOrderRecord> orderRecords = new ArrayList<>();
    /**
     * Position of the next record to show, wrapped to 0 after the last one and clamped when a
     * shorter list arrives.
     */
    private int recordIndex;
    /**
     * Set outside this class's own methods; onFragmentResume consumes it and performs a non-user
     * refresh that clears the list first.
     */
    boolean pendingRefresh = false;
    boolean loading = false;
    /**
     * Keeps the lottery exposure log to one entry per fragment instance, however often latest info
     * is reloaded.
     */
    private boolean lotteryShown = false;
    OilLatestInfo latestInfo;
    NoviceTaskInfo noviceTask;
    OilPriceList oilPriceList;

    /**
     * Finds the row for the station whose alert changed and flips its flag so the row shows the
     * alert text again on redraw.
     */
    @org.greenrobot.eventbus.Subscribe
    public void waitingOilStationAlertChanged(WaitingStationAlertEvent event) {
        int len = adapter.getCount();
        if (len > 0) {
            // Scans from the end and stops at the first match, so only one row is updated and the
            // adapter is notified only when a match exists.
            for (int i = len - 1; i >= 0; --i) {
                if (adapter.getItem(i).getOil_station_id() == event.getStationId()) {
                    adapter.getItem((int)i).setWaiting_oil_station_alert(event.isAlertOn());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onNewIntent(NewIntentEvent event){
        // Only an intent that targets this tab triggers a refresh; passing true keeps the current
        // rows visible until new data arrives, because loadStations clears the adapter only for
        // non-user reloads.
        String tabIndex = event.intent.getStringExtra("extra_tab_index");
        if ("tag_oil".equals(tabIndex)) {
            refresh(true);
        }
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        handler = Application.getMainHandler();
    }

    @Override
    public void onInitFinished(List<Result> results) {
        super.onInitFinished(results);
        serviceLogger = ServiceLogger.getInstance(Application.getAppContext());
        // First run only: the flag is stored right after the dialog is shown, so a process kill
        // before dismissal still counts as shown.
        if (!PreferenceUtils.getBoolean(easyPayPromotionKey, false)) {
            EasyPayPromotionDialog dialog = new EasyPayPromotionDialog();
            dialog.setListener(new EasyPayPromotionListener(this));
            dialog.showDialog(getChildFragmentManager(), "easy_pay_promotion");
            PreferenceUtils.putBoolean(easyPayPromotionKey, true);
        }
    }

    @Override
    public void onContentViewCreated(View contentView,Bundle savedInstanceState){
        super.onContentViewCreated(contentView,savedInstanceState);
        loadingManager = new LoadingDialog(getActivity());
        easyPayEntry = (EasyPayEntryView) findView(R.id.easy_pay_entry);
        easyPayEntry.setOnClickListener(this);
        stickyHeader = (ViewGroup) findView(R.id.sticky_header);
        customizeContainer = (ViewGroup) findView(R.id.customize);
        customizeDivider = findView(R.id.customize_divider);
        statusText = (TextView) findView(R.id.tv_status);
        marketPriceText = (TextView) findView(R.id.tv_market_price);
        // activity was set in onAttach, which runs before the content view exists, so the density
        // is read from a live context here.
        density = ScreenUtils.getDensity(activity);
        mainFilterLeft = (TextView) findView(R.id.tv_filter_left);
        mainFilterRight = (TextView) findView(R.id.tv_filter_right);
        dropDownMenu = (DropDownMenu) findView(R.id.drop_down_menu);
        dropDownMenu.setFragmentManager(getChildFragmentManager());
        oilTypeMenu = new OilFilterMenu();
        sortMenu = new OilFilterMenu();
        // Each drop-down menu takes a third of the screen width, for example 360 for a
        // 1080-pixel-wide screen.
        int width = ScreenUtils.getScreenWidth(Application.getAppContext()) / 3;
        oilTypeMenu.setWidth(width);
        sortMenu.setWidth(width);
        // Sort keys sent to the server; the first is the default that getSelectedSortType falls
        // back to when nothing is chosen.
        OilFilterMenu.FilterOption[] options = new OilFilterMenu.FilterOption[]{
                new OilFilterMenu.FilterOption("distance", "离我最近"),
                new OilFilterMenu.FilterOption("price", "油价最低")
        };
        sortMenu.setOptions(Arrays.asList(options));
        findView(R.id.ll_filter_container).setOnClickListener(this);
        dropDownMenu.addMenu(mainFilterLeft, oilTypeMenu);
        dropDownMenu.addMenu(mainFilterRight, sortMenu);
        // The drop-down menu owns the two title views in the sticky header; the copies inside the
        // list header are wired separately in initListView.
        dropDownMenu.setOnFilterSelectedListener(new FilterSelectedListener(this));
        dropDownMenu.setOnTitleClickListener(new FilterTitleClickListener(this));
        dropDownMenu.setOnMenuCloseListener(new FilterMenuCloseListener(this));
        netErrorStub = (ViewStub) findView(R.id.net_error_stub);
        netErrorStub.setOnInflateListener(new NetErrorInflateListener(this));
        initListView();
    }

    /**
     * Moves the list down by the given pixel count and asks for a new layout so the change takes
     * effect.
     */
    private void updateListTopMargin(int top) {
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        layoutParam.topMargin = top;
        listView.requestLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registers with the default EventBus for the two subscriber methods; onDetach
        // unregisters, so events are only delivered while attached.
        org.greenrobot.eventbus.EventBus.getDefault().a(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        org.greenrobot.eventbus.EventBus.getDefault().c(this);
    }

    /**
     * Builds the list with two header views, the banner and a filter bar that mirrors the sticky
     * header, then attaches the pageable controller and starts the first load.
     */
    private void initListView() {
        refreshLayout = (PullRefreshLayout) findView(R.id.pull_to_refresh_container);
        listView = (PullableListView) findView(R.id.listview);
        emptyView = View.inflate(getContext(), R.layout.view_oilstation_list_empty,null);
        View header = View.inflate(getActivity(),R.layout.widget_header_station_banner, null);
        banner = (LoopImageBanner) header.findViewById(R.id.image_banner);
        banner.setOnImageBannerClickCallback(new BannerClickCallback(this));
        banner.setOnIndexChangedListener(new BannerIndexChangedListener(this));
        listView.addHeaderView(header);
        banner.setVisibility(View.GONE);

        // Falls back to the application context when the fragment has no activity yet, so the
        // inflate never receives a null context.
        filterHeaderView = View.inflate(getActivity() == null ? Application.getAppContext() : getActivity(), R.layout.widget_oil_station_filter, null);

        customizeContainerFilter = (ViewGroup) filterHeaderView.findViewById(R.id.customize);
        customizeDividerFilter = filterHeaderView.findViewById(R.id.customize_divider);
        marketPriceTextFilter = (TextView) filterHeaderView.findViewById(R.id.tv_market_price);
        headerFilterLeft = (TextView) filterHeaderView.findViewById(R.id.tv_filter_left);
        headerFilterLeft.setOnClickListener(new HeaderFilterLeftClickListener(this));
        headerFilterRight = (TextView) filterHeaderView.findViewById(R.id.tv_filter_right);
        headerFilterRight.setOnClickListener(new HeaderFilterRightClickListener(this));
        listView.addHeaderView(filterHeaderView);
        refreshLayout.setPullRefreshListener(new StationPullRefreshListener(this));

        // The controller drives paging: it calls back into onLoadMore and hasMore through the
        // PageListener set below and shows the loading footer.
        pageController = new PageableListController(listView);
        adapter = new StationAdapter();
        pageController.setAdapter(adapter);
        pageController.setPageListener(this);

        DefaultFooterView footerView = new DefaultFooterView(activity);
        LoadingFooterDecorator decorator = new LoadingFooterDecorator(listView, footerView);
        pageController.setDecorator(decorator);
        pageController.setPageStateListener(new StationPageStateListener(this));
        // First load is a non-user load, so the adapter is cleared before requesting.
        loadStations(false);
    }

    /**
     * Ignored until initListView has created the adapter and list; otherwise scrolls to the top
     * first so the new first page is in view.
     */
    public void refresh(boolean userAction) {
        if (adapter == null || listView == null) return;
        if (adapter.getCount() > 0) listView.setSelection(0);
        loadStations(userAction);
    }

    /**
     * Asks for novice task info for the default city; the result goes to NoviceTaskCallback, and
     * toasts are off so a failure stays silent.
     */
    private void loadNoviceTask() {
        ApiRequest apiRequest = ApiRequests.noviceTaskInfo(450, CityManager.getInstance().getDefaultCity().getId());
        noviceTaskRequest = new ApiJob<NoviceTaskInfo>(apiRequest).setCallback(new NoviceTaskCallback(this));
        noviceTaskRequest.getOptions().setToastEnabled(false);
        loadingManager.attach(noviceTaskRequest);
        noviceTaskRequest.execute();
    }

    /**
     * Cancels or stops everything that could update views while paused; onFragmentResume restarts
     * the records task and requests the novice task again.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (noviceTaskRequest != null) noviceTaskRequest.cancel();
        if (recordsTask != null) recordsTask.stop();
        handler.removeCallbacks(rotateRunnable);
        dropDownMenu.closeMenu();
    }

    /**
     * Builds a fresh popup holding the task's entrance icon and shows it at once unless the
     * fragment is hidden; it returns early when no task info has arrived.
     */
    final void showNoviceTaskPopup() {
        if (noviceTask == null) return;
        String iconUrl = noviceTask.getEntrance_icon();
        AsyncImageView iconView =
                (AsyncImageView) LayoutInflater.from(activity).inflate(R.layout.view_popup_novice_task_entry, null);
        iconView.setImageUrl(iconUrl);
        // The popup is 80×60 dp, converted with the screen density. It is anchored through
        // refreshLayout only to reach a window token, at the right edge, 110 dp below center.
        noviceTaskPopup = new PopupWindow(iconView, (int)(80.f * density), (int)(60.f * density));
        noviceTaskPopup.setFocusable(false);
        noviceTaskPopup.setOutsideTouchable(true);
        showNoviceTaskEntry();
        iconView.setOnClickListener(new NoviceTaskEntryClickListener(this));
    }

    /**
     * Opens the task screen with the whole info object as an extra; it does nothing until novice
     * task info has been loaded.
     */
    final void openNoviceTask() {
        if (noviceTask == null) return;
        Intent intent = new Intent(activity, NoviceTaskActivity.class);
        intent.putExtra("extra_task_info", noviceTask);
        startActivity(intent);
    }

    public void showNoviceTaskEntry() {
        // Returns early while hidden or already showing, so repeated calls never stack popups.
        if (noviceTaskPopup == null || noviceTaskPopup.isShowing() || hidden) return;
        noviceTaskPopup.showAtLocation(refreshLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, (int)(110.f * density));
    }

    /**
     * Dismisses only a popup that exists and is showing; the popup object is kept for a later
     * showNoviceTaskEntry.
     */
    public void hideNoviceTaskEntry() {
        if (noviceTaskPopup == null || !noviceTaskPopup.isShowing()) return;
        noviceTaskPopup.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refuel_list_inner;
    }

    /**
     * Handles the pay entry click here and passes every other view to the base class.
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.easy_pay_entry:
                ServiceLogger.getInstance(activity).log("1094");
                openEasyPay();
                break;
            default:
                super.onViewClick(v);
        }
    }

    /**
     * Starts the login activity with the safe-point and pay screen classes as extras, so the pay
     * screen is reached through those two screens in turn.
     */
    private void openEasyPay() {
        Intent intent = new Intent(getActivity(), LoginAndRefreshGlobalActivity.class);
        intent.putExtra("extra_target_class", SafePointActivity.class);
        intent.putExtra("extra_intent_class", OilEasyPayActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The popup is hidden before the novice task is re-requested, so an outdated entry is not
        // left on screen.
        hideNoviceTaskEntry();
        loadNoviceTask();
        if (recordsTask != null) recordsTask.start();
        // Clears the flag before refreshing so a refresh that fails does not repeat on every
        // resume.
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh(false);
        }
        // Exposure is reported on each visible resume, using whatever latest info is already
        // loaded.
        if (!hidden) reportBannerExposure();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before branching so showNoviceTaskEntry and onFragmentResume see the new state.
        this.hidden = hidden;
        if (hidden) {
            hideNoviceTaskEntry();
            dropDownMenu.closeMenu();
        } else {
            loadNoviceTask();
            reportBannerExposure();
        }
    }

    /**
     * Rebuilds the oil-type menu with a leading "all grades" entry whose key is null, followed by
     * one entry per server-supplied type using the type as both key and label.
     */
    private void setOilTypeOptions(List<String> oilTypes) {
        List<OilFilterMenu.FilterOption> options = new ArrayList<>();
        options.add(new OilFilterMenu.FilterOption(null, "全部油号"));
        for (String type : oilTypes){
            options.add(new OilFilterMenu.FilterOption(type, type));
        }
        oilTypeMenu.setOptions(options);
    }

    /**
     * Writes the same market price text to the sticky header label and to the list header label,
     * so both always agree.
     */
    final void updatePriceText() {
        String oilName = getSelectedOilType();
        // With no grade selected (the null-key "all" entry or no selection) the label shows the
        // 92# price.
        if (StringUtils2.isEmpty(oilName)) oilName = "92#";
        CharSequence text = "";
        // Leaves both labels empty when no price list has loaded or the chosen grade is absent
        // from it.
        if (oilPriceList != null && oilPriceList.findOilPriceByName(oilName) != null){
            OilPrice price = oilPriceList.findOilPriceByName(oilName);
            StringBuilder sb = new StringBuilder();
            // Builds "name, non-breaking space, ￥, price, /, unit"; the non-breaking space keeps
            // the grade and price together when the text wraps.
            sb.append(price.getOil_name()).append("\u00A0")
                    .append("￥").append(StringUtils2.format(price.getMarket_price(), 2))
                    .append("/").append(price.getUnit());
            text = sb;
        }
        marketPriceText.setText(text);
        marketPriceTextFilter.setText(text);
    }

    /**
     * Returns the selected key, which is null for the "all" entry and empty when nothing is
     * selected; callers test it with StringUtils2.isEmpty.
     */
    private String getSelectedOilType() {
        OilFilterMenu.FilterOption option = (OilFilterMenu.FilterOption) oilTypeMenu.getSelectedOption();
        return option != null ? option.key : "";
    }

    /**
     * Defaults to the distance sort when the menu has no selection yet.
     */
    private String getSelectedSortType() {
        OilFilterMenu.FilterOption option = (OilFilterMenu.FilterOption) sortMenu.getSelectedOption();
        return option != null ? option.key : "distance";
    }

    /**
     * Prefers the last device fix; with none, fromCityCenter chooses between returning null and
     * returning the selected or default city's coordinates.
     */
    private LatLng getCurrentLatLng(boolean fromCityCenter) {
        // Side effect: also refreshes the location field, so distances in list rows follow the
        // same fix used for the request.
        location = LocationManager.getInstance().getLastLocation();
        LatLng latlng = null;
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            latlng = new LatLng(lat, lng);
        } else if (fromCityCenter){
            WeicheCity city = CityManager.getInstance().getSelectedCity();
            if (city == null) city = CityManager.getInstance().getDefaultCity();
            double lat = 0.0;
            double lng = 0.0;
            // A city that is missing or of another type yields coordinates (0, 0) rather than
            // null.
            if (city != null && city instanceof WeicheCity) {
                lat = ((WeicheCity) city).getLatitude();
                lng = ((WeicheCity) city).getLongitude();
            }
            latlng = new LatLng(lat, lng);
        }
        return latlng;
    }

    /**
     * Selected city first, then the default city, then 0 when neither exists.
     */
    private int getCityId() {
        ICity city = CityManager.getInstance().getSelectedCity();
        if (city == null) city = CityManager.getInstance().getDefaultCity();
        return city != null ? city.getId() : 0;
    }

    /**
     * Starts a full reload unless one is already running; the location lookup can finish later, so
     * requestStations checks again that rxTask is idle.
     */
    private void loadStations(boolean userAction) {
        // Only non-user reloads clear the rows; a pull or tab refresh keeps the old rows on screen
        // until results arrive.
        if (!userAction) adapter.clear();
        // Any page load in progress is cancelled so its results cannot be appended to the list
        // being reloaded.
        TaskUtil.cancel(oilStationTask);
        if (TaskUtil.isIdle(rxTask)) {
            pageController.setPageState(IPageableDecorator.PageState.IDLE);
            refreshLayout.setRefreshing(true);
            LatLng latlng = getCurrentLatLng(false);
            // Without a cached fix the location manager is asked for one, and
            // StationsLocationCallback resumes the load.
            if (latlng != null) {
                requestStations(latlng);
            } else {
                LocationManager.getInstance().requestLocation(new StationsLocationCallback(this), 7000);
            }
        }
    }

    /**
     * Builds the three first-page requests, attaches each to the loading dialog with toasts off,
     * and runs them together as rxTask.
     */
    private void requestStations(LatLng latlng) {
        if (TaskUtil.isIdle(rxTask)) {
            ApiJob<CityOilLabel> cityLabelRequest = new ApiJob<CityOilLabel>(
                    ApiRequests.cityOilLabels(getCityId())).setCallback(cityLabelCallback);

            // First page is page 0 of pageSize rows, filtered by the current sort key and oil
            // type.
            OilStationsTask stationsTask = new OilStationsTask(getCityId(), latlng.latitude, latlng.longitude, 0, pageSize, getSelectedSortType(), getSelectedOilType(), "weiche", null);
            stationsTask.setCallback(stationsCallback);

            ApiJob<OilLatestInfo> latestInfoRequest = new ApiJob<OilLatestInfo>(ApiRequests.oilLatestInfo(getCityId()))
                    .setCallback(latestCallback);

            cityLabelRequest.getOptions().setToastEnabled(false);
            stationsTask.setToastEnabled(false);
            latestInfoRequest.getOptions().setToastEnabled(false);

            loadingManager.attach(cityLabelRequest);
            loadingManager.attach(stationsTask);
            loadingManager.attach(latestInfoRequest);

            // The jobs are added in the order city labels, stations, latest info; the rule string
            // refers to them by that order, and StationsJobCallback receives the combined outcome.
            rxTask = JobSet.create()
                    .add((IJob) cityLabelRequest)
                    .add((IJob) stationsTask)
                    .add((IJob) latestInfoRequest)
                    .setRule("A+(B|C)")
                    .setCallback(new StationsJobCallback(this));
            rxTask.execute();
        }
    }

    /**
     * These callback objects are created with the fragment and reused by every requestStations
     * call.
     */
    private rx.a.b<CityOilLabel> cityLabelCallback = new CityOilLabelCallback(this);
    private rx.a.b<OilStations> stationsCallback = new OilStationsCallback(this);

    private rx.a.b<OilLatestInfo> latestCallback = new OilLatestInfoCallback(this);

    /**
     * Compares the station count with the count stored for the default city and shows a tip only
     * when the stored count is positive and the new one is larger, then always stores the new
     * count.
     */
    private void showNewStationCount(int newCount) {
        if (activity == null) return;
        String key = PrefKeys.buildKey("key_last_total_oil_stations_count_" + CityManager.getInstance().getDefaultCity().getId());
        int lastCount = PreferenceUtils.getInt(key,0);
        // The first visit stores the count without a tip; for example stored 120 and new 125 shows
        // a tip for 5 new stations.
        if (lastCount > 0 && newCount > lastCount) {
            int delta = newCount - lastCount;
            DialogUtils.showTip(activity, statusText, "新上线" + delta + "家油站", 3000L);
        }
        PreferenceUtils.putInt(key,newCount);
    }

    /**
     * Applies the latest info to the header: banner, order-record ticker, lottery entry and the
     * parent fragment's message refresh interval.
     */
    final void updateAdInfo() {
        if (latestInfo == null) return;
        // The banner stays hidden when the list is null or empty.
        if (latestInfo.getBanners() != null
                && !latestInfo.getBanners().isEmpty()) {
            banner.setImage(latestInfo.getBanners());
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }

        if (latestInfo.isOil_order_record_on()) {
            // Seconds from the server converted to milliseconds with a floor of one second; 0
            // gives 1000 and 5 gives 5000.
            recordShowDuration = Math.max(1000L, latestInfo.getRecord_show_seconds() * 1000L);
            showOrderRecordSwitchers();
        } else {
            hideOrderRecordSwitchers();
        }

        if (latestInfo.getLottery_config() != null) {
            // The exposure log is written only the first time a lottery config appears for this
            // fragment.
            if (!lotteryShown) {
                serviceLogger.log("1172");
                lotteryShown = true;
            }
            showLotteryEntry(latestInfo.getLottery_config());
        } else {
            hideLotteryEntry();
        }

        // The ticker and the lottery entry share the same containers; whichever creates its views
        // later removes what is already there.
        Fragment parentFragment = getParentFragment();
        if (parentFragment !=null && parentFragment instanceof StationListFragment) {
            int seconds = latestInfo.getOil_station_message_update_time();
            ((StationListFragment) parentFragment).setMessageUpdateTime(seconds);
        }
    }

    /**
     * With init true the current message is shown again; otherwise it first advances to the next
     * message that the coupon state allows.
     */
    private void updateCouponInfo(boolean init) {
        if (latestInfo == null) return;
        double couponAmount = latestInfo.getUser_coupon_amount();
        long endTime = latestInfo.getUser_coupon_end_time();
        boolean isNewUser = latestInfo.isNew_user_coupon();

        if (!init) {
            if (couponAmount > 0 && isNewUser) {
                // With both a coupon and new-user status it cycles 0, 1, 2, 0, that is DEFAULT,
                // PROMOTION, COUPON and back, and the modulo keeps the value in range.
                infoType = InfoType.from((infoType.getValue()+1)%3);
            } else if (couponAmount > 0) {
                // With a coupon only it toggles DEFAULT and COUPON; with new-user status only it
                // toggles DEFAULT and PROMOTION.
                infoType = infoType == InfoType.DEFAULT ? InfoType.COUPON : InfoType.DEFAULT;
            } else if (isNewUser) {
                infoType = infoType == InfoType.DEFAULT ? InfoType.PROMOTION : InfoType.DEFAULT;
            } else {
                infoType = InfoType.DEFAULT;
            }
        }

        switch (infoType) {
            case COUPON:
                // The end time is in seconds and is multiplied by 1000 for the date helper; a
                // result of 0 or less shows "expires today".
                int days = DateUtil.daysBetween(endTime * 1000, System.currentTimeMillis());
                String daysLeft = days > 0 ? days + "天后到期" : "今天到期";
                String format = "您有一张" + StringUtils2.format(couponAmount, 2) + "元优惠券" + daysLeft;
                easyPayEntry.showInfo(format);
                break;
            case PROMOTION:
                easyPayEntry.showInfo("首单立减5-10元\n先到先得");
                break;
            default:
                easyPayEntry.showInfo("微车加油不下车\n1亿车主的选择");
                break;
        }
    }

    /**
     * Shows the record at recordIndex in both switchers and schedules the next rotation; it
     * returns early unless both switchers exist.
     */
    final void rotateOrderRecord() {
        if (headerSwitcher == null || filterSwitcher == null) return;
        Iterator<OilOrderRecord> recordIterator = orderRecords.iterator();

        // Skips recordIndex records by iteration, so the record shown is the one at that position
        // in orderRecords.
        for (int i=recordIndex; recordIterator.hasNext() && i>0; -- i) {
            recordIterator.next();
        }

        OilOrderRecord record = recordIterator.next();
        // Creation time is in seconds and is multiplied by 1000 to match currentTimeMillis.
        int minutes = (int) DateUtil.minutesBetween(System.currentTimeMillis(), record.getCreate_time() * 1000L);

        // Ages under one minute are shown as one minute; at 60 or more the age switches to whole
        // hours by integer division, so 135 minutes shows 2 hours.
        if (minutes <= 1) minutes = 1;
        String timeText = minutes >= 60 ? (minutes / 60) + "小时前，" : minutes + "分钟前，";
        String format = record.getLicense_plate_num() + " " + timeText
                + "在微车加油￥" + (int) record.getOriginal_total_fee()
                + "<font color=\"#ff5f5f\">节省￥" + (int)record.getDiscount_amount() + "</font>";
        Spanned span = Html.fromHtml(format);
        headerSwitcher.setText(span);
        filterSwitcher.setText(span);

        // Advances and wraps the index, then reposts only when there is more than one record, so a
        // single record stays on screen without animating.
        ++ recordIndex;
        if (recordIndex >= orderRecords.size()) recordIndex = 0;
        if (orderRecords.size() > 1) handler.postDelayed(rotateRunnable, recordShowDuration);
    }

    /**
     * Creates new switchers for both containers, replacing any earlier views, then restarts
     * polling of order records for the location city.
     */
    private void showOrderRecordSwitchers() {
        headerSwitcher = createSwitcher();
        filterSwitcher = createSwitcher();
        customizeContainer.removeAllViews();
        customizeContainer.addView(headerSwitcher);
        customizeDivider.setVisibility(View.VISIBLE);
        customizeContainerFilter.removeAllViews();
        customizeContainerFilter.addView(filterSwitcher);
        // The old task is stopped first so only one poller ever updates orderRecords.
        if (recordsTask != null) recordsTask.stop();
        recordsTask = new OilOrderRecordsTask(CityManager.getInstance().getLocationCity().getId());
        recordsTask.start();
    }

    /**
     * A TextSwitcher alternates between exactly two child TextViews, so two children are added;
     * the first setText then fills one of them.
     */
    private TextSwitcher createSwitcher() {
        TextSwitcher switcher = new TextSwitcher(getActivity());
        switcher.setBackgroundResource(R.drawable.bkg_refuel_list_switcher);
        switcher.setInAnimation(Application.getAppContext(), R.anim.slide_in_from_bottom);
        switcher.setOutAnimation(Application.getAppContext(), R.anim.slide_out_to_top);
        for (int i=0; i<2; ++i) {
            switcher.addView(createSwitcherText(), i, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        switcher.setOnClickListener(new OrderRecordClickListener(this));
        return switcher;
    }

    /**
     * Text view for one ticker line: centered, single line, 11sp, with 5dp of vertical padding
     * scaled by density.
     */
    private TextView createSwitcherText() {
        TextView textView = new TextView(getActivity());
        textView.setBackgroundColor(getResources().getColor(R.color.background_color_switcher));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (ScreenUtils.getDensity(Application.getAppContext()) * 5);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextColor(getResources().getColor(R.color.text_color_switcher));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setSingleLine();
        return textView;
    }

    /**
     * Stops the rotation and polling, then removes whichever switchers exist and nulls them so
     * rotateOrderRecord returns early.
     */
    private void hideOrderRecordSwitchers() {
        handler.removeCallbacks(rotateRunnable);
        if (recordsTask != null) recordsTask.stop();
        if (headerSwitcher != null) {
            customizeContainer.removeView(headerSwitcher);
            customizeDivider.setVisibility(View.GONE);
            headerSwitcher = null;
        }
        if (filterSwitcher != null) {
            customizeContainerFilter.removeView(filterSwitcher);
            customizeDividerFilter.setVisibility(View.GONE);
            filterSwitcher = null;
        }
    }

    /**
     * Creates each lottery text view only once, then on every call updates its title and click
     * listener to the new config.
     */
    private void showLotteryEntry(final LotteryConfig config) {
        if (lotteryTextHeader == null){
            lotteryTextHeader = createLotteryText();
            customizeContainer.removeAllViews();
            customizeContainer.addView(lotteryTextHeader);
            customizeDivider.setVisibility(View.VISIBLE);
        }
        if (lotteryTextFilter == null){
            lotteryTextFilter = createLotteryText();
            customizeContainerFilter.removeAllViews();
            customizeContainerFilter.addView(lotteryTextFilter);
            customizeDividerFilter.setVisibility(View.VISIBLE);
        }
        // The share image is prefetched so it is ready before the user taps the entry.
        ShareHelper.prefetchImage(getActivity(), config.getShare_image_url());
        View.OnClickListener onClickListener = new LotteryClickListener(this, config);
        lotteryTextHeader.setOnClickListener(onClickListener);
        lotteryTextFilter.setOnClickListener(onClickListener);
        lotteryTextHeader.setText(config.getTitle());
        lotteryTextFilter.setText(config.getTitle());
    }

    private TextView createLotteryText() {
        TextView textView = new TextView(getActivity());
        float density = ScreenUtils.getDensity(Application.getAppContext());
        int paddingVertical = (int) (density * 10);
        int paddingHorizontal = (int) (density * 15);
        textView.setBackgroundColor(0xFFD7FBD1);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_green, 0);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setTextColor(getResources().getColor(R.color.text_color_green));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setSingleLine();
        return textView;
    }

    /**
     * Removes each lottery view that exists and nulls it, so a later showLotteryEntry creates and
     * adds a fresh one.
     */
    private void hideLotteryEntry() {
        if (lotteryTextHeader != null) {
            customizeContainer.removeView(lotteryTextHeader);
            customizeDivider.setVisibility(View.GONE);
            lotteryTextHeader = null;
        }
        if (lotteryTextFilter != null) {
            customizeContainerFilter.removeView(lotteryTextFilter);
            customizeDividerFilter.setVisibility(View.GONE);
            lotteryTextFilter = null;
        }
    }

    private OilStationsTask oilStationTask;
    /**
     * Number of loaded pages, counting only station rows; for example 60 rows give 2 and 45 rows
     * give 2 because a partial page counts as one.
     */
    private int countPages(int pageSize) {
        // Header and footer views are subtracted because the list count includes the banner and
        // filter headers and the loading footer.
        int count = listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
        if (pageSize == 0 || count == 0) return 0;
        return count / pageSize + (count % pageSize != 0 ? 1 : 0);
    }

    /**
     * Loads the next page unless a full reload is running, in which case the footer is reset to
     * idle so the controller can ask again later.
     */
    private void loadMore() {
        if (!TaskUtil.isIdle(rxTask)){
            pageController.setPageState(IPageableDecorator.PageState.IDLE);
            return;
        }
        // A page request already in flight makes further calls do nothing.
        if (TaskUtil.isIdle(oilStationTask)) {
            LatLng location = getCurrentLatLng(false);
            if (location != null) {
                loadNextPage(location);
            } else {
                LocationManager.getInstance().requestLocation(new LoadMoreLocationCallback(this), 7000);
            }
        }
    }

    /**
     * The page index is the count of pages already shown, so with 30 rows loaded it asks for page
     * 1, following the first request's page 0.
     */
    private void loadNextPage(LatLng location) {
        oilStationTask = new OilStationsTask(getCityId(), location.latitude, location.longitude, countPages(pageSize), pageSize, getSelectedSortType(), getSelectedOilType(), "weiche", null);
        loadingManager.attach(oilStationTask);
        oilStationTask.setCallback(new LoadMoreStationsCallback(this))
                .addListener(new LoadMoreErrorListener(this))
                .addListener(new LoadMoreCompleteListener(this))
                .execute();
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById calls.
     */
    private class StationViewHolder {
        ImageView stationIcon;
        TextView titleText;
        ImageView groceryIcon;
        TextView shortAddress;

        TextView distanceText;
        TextView detailText;
        TextView priceDiscountText;
        TextView oilDiscountText;

        TextView orderCountText;
        View promotionContainer;
        View promotionView1;
        View promotionView2;

        ImageView newStationIcon;
        ImageView comingStationIcon;

        public StationViewHolder(View root) {
            stationIcon = (ImageView) root.findViewById(R.id.station_icon);
            titleText = (TextView) root.findViewById(R.id.title);
            groceryIcon = (ImageView) root.findViewById(R.id.tv_grocery);
            shortAddress = (TextView) root.findViewById(R.id.short_address);
            distanceText = (TextView) root.findViewById(R.id.distance);
            detailText = (TextView) root.findViewById(R.id.detail);
            priceDiscountText = (TextView) root.findViewById(R.id.tv_price_discount);
            oilDiscountText = (TextView) root.findViewById(R.id.tv_oil_discount);
            orderCountText = (TextView) root.findViewById(R.id.tv_order_counts);
            promotionContainer = root.findViewById(R.id.promotion_container);
            promotionView1 = root.findViewById(R.id.promotion1);
            promotionView2 = root.findViewById(R.id.promotion2);
            newStationIcon = (ImageView) root.findViewById(R.id.new_station);
            comingStationIcon = (ImageView) root.findViewById(R.id.coming_station);
        }

        /**
         * Fills one row; INVISIBLE rather than GONE keeps the icon slots in the layout so rows
         * line up.
         */
        public void bind(OilStation station) {
            ImageLoader.loadUrl(getContext(),station.getIcon_url())
                    .error(R.drawable.ic_we_gray)
                    .placeholder(R.drawable.ic_we_gray)
                    .into(stationIcon);
            titleText.setText(station.getName());
            groceryIcon.setVisibility(station.isHas_grocery() ? View.VISIBLE : View.INVISIBLE);
            shortAddress.setText(station.getShort_address());

            // The "new" badge needs both flags, while the "coming" badge needs only the waiting
            // flag.
            newStationIcon.setVisibility(station.isWaiting_oil_station() && station.isNew_oil_station() ?
                    View.VISIBLE : View.INVISIBLE);
            comingStationIcon.setVisibility(station.isWaiting_oil_station() ?View.VISIBLE : View.INVISIBLE);
            bindPriceInfo(station);
            bindOrderCount(station);
            bindPromotions(station);
        }

        /**
         * Shows at most two promotions; the container hides when the list is empty or its first
         * entry is null.
         */
        private void bindPromotions(OilStation station) {
            List<OilStationPromotion> promotions = station.getPromotions();
            if (promotions.size() > 0 && promotions.get(0) != null) {
                promotionContainer.setVisibility(View.VISIBLE);
                promotionView1.setVisibility(View.VISIBLE);

                ImageView iconView = (ImageView) promotionView1.findViewById(R.id.iv_promotion);
                TextView textView = (TextView) promotionView1.findViewById(R.id.tv_promotion);
                ImageLoader.loadUrl(getActivity(), promotions.get(0).getIcon_url())
                        .error(0)
                        .placeholder(0)
                        .into(iconView);
                textView.setText(promotions.get(0).getTitle());

                // The second slot is reset to GONE when absent, since the view may be recycled
                // from a row that had two.
                if (promotions.size() > 1 && promotions.get(1)!= null){
                    promotionView2.setVisibility(View.VISIBLE);
                    iconView = (ImageView) promotionView2.findViewById(R.id.iv_promotion);
                    textView = (TextView) promotionView2.findViewById(R.id.tv_promotion);
                    ImageLoader.loadUrl(getActivity(), promotions.get(1).getIcon_url())
                            .error(0)
                            .placeholder(0)
                            .into(iconView);
                    textView.setText(promotions.get(1).getTitle());
                } else {
                    promotionView2.setVisibility(View.GONE);
                }

            } else {
                promotionContainer.setVisibility(View.GONE);
                promotionView1.setVisibility(View.GONE);
                promotionView2.setVisibility(View.GONE);
            }
        }

        /**
         * Waiting stations show the alert text only when their alert is on and otherwise nothing;
         * open stations show their order count followed by the order suffix.
         */
        private void bindOrderCount(OilStation station) {
            CharSequence text = station.isWaiting_oil_station() ? station.isWaiting_oil_station_alert() ?
                    getResources().getString(R.string.alert) : "" :
                    station.getOrder_count() + getResources().getString(R.string.order);
            orderCountText.setText(text);
        }

        /**
         * Sets distance, price, savings and the promo label; the distance stays blank until a
         * location fix exists.
         */
        private void bindPriceInfo(OilStation station) {
            String distance = "";

            if (location != null) {
                distance = MapUtils.getDistanceText(
                        location.getLatitude(), location.getLongitude(),
                        station.getLatitude(), station.getLongitude());
            }
            CharSequence price = null;
            String discountText = "";
            Gasoline gasoline = selectGasoline(station, getSelectedOilType());
            if (gasoline != null) {
                price = formatPrice(gasoline);
                double save = gasoline.getMarket_price() - gasoline.getWeiche_price();
                // Savings text appears only when the app price is below the market price; equal or
                // higher prices hide the label.
                if (gasoline.getWeiche_price() < gasoline.getMarket_price()) {
                    discountText = "已降" + StringUtils2.format(save, 2) + "元";
                }
            } else {
                price = "暂无优惠";
            }

            distanceText.setText(distance);
            detailText.setText(price);

            if (StringUtils2.isNotEmpty(discountText)) {
                priceDiscountText.setVisibility(View.VISIBLE);
                priceDiscountText.setText(discountText);
            } else {
                priceDiscountText.setVisibility(View.GONE);
            }

            if (StringUtils2.isNotEmpty(station.getPromo_info())) {
                oilDiscountText.setVisibility(View.VISIBLE);
                oilDiscountText.setText(station.getPromo_info());
                oilDiscountText.setTextColor(ColorUtils.parseColor(station.getPromo_info_color()));
            } else {
                oilDiscountText.setVisibility(View.GONE);
            }

            // The promo label's background is cast to GradientDrawable and given a 2-pixel border
            // in the same parsed color as the text.
            if (StringUtils2.isNotEmpty(station.getPromo_info())) {
                int color = ColorUtils.parseColor(station.getPromo_info_color());
                int borderWidth = 2;
                ((GradientDrawable)oilDiscountText.getBackground()).setStroke(borderWidth, color);
            }
        }

        /**
         * With no oil type selected the station's best-priced gasoline is shown; otherwise the
         * gasoline matching that name, which may be null and then shows the no-discount text.
         */
        private Gasoline selectGasoline(OilStation station, String oilType) {
            if (StringUtils2.isEmpty(oilType)) {
                return station.selectBestPriceGasoline();
            }
            return station.getGasolineByName(oilType);
        }

        /**
         * Enlarges only the number to 1.6 times: the span starts at 1, just after the ￥ sign, and
         * ends at 1 plus the price text length, so "￥6.80/unit" spans indexes 1 to 5.
         */
        private CharSequence formatPrice(Gasoline gasoline) {
            String priceText = StringUtils2.format(gasoline.getWeiche_price(), 2);
            String text = "￥" + priceText + "/" + gasoline.getUnit();
            SpannableString string = new SpannableString(text);
            int start = 1;
            int end = start + priceText.length();
            int flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            string.setSpan(new RelativeSizeSpan(1.6f), start, end, flag);
            return string;
        }
    }

    /**
     * List adapter whose paging storage comes from PageableAdapter; each row binds one OilStation
     * through a StationViewHolder.
     */
    class StationAdapter extends PageableAdapter<OilStation> {

        private StationAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StationViewHolder holder;
            // A new row view is inflated only when no recycled view is given, and the holder
            // travels with it as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_refuel_oil_station, null, false);
                holder = new StationViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (StationViewHolder) convertView.getTag();

            final OilStation station = getItem(position);
            holder.bind(station);

            // The listener is replaced on every bind so a recycled view opens the station now
            // bound to it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStation(station);
                }
            });
            return convertView;
        }
    }

    /**
     * The stub is inflated on first use; netErrorView is not assigned in this class's own methods,
     * so it depends on the inflate listener set in onContentViewCreated.
     */
    public void showNetError() {
        if (netErrorView == null) netErrorStub.inflate();
        netErrorView.setVisibility(View.VISIBLE);
    }
    
    public void hideNetError() {
        if (netErrorView == null) netErrorStub.inflate();
        netErrorView.setVisibility(View.GONE);
    }
    
    /**
     * Cancels all pending work and the rotation before the base class tears down the fragment.
     */
    @Override
    public void onFragmentDestroy() {
        TaskUtil.cancel(noviceTaskRequest);
        TaskUtil.cancel(oilStationTask);
        TaskUtil.cancel(rxTask);
        handler.removeCallbacks(rotateRunnable);
        super.onFragmentDestroy();
    }

    @Override
    public boolean onLoadMore() {
        loadMore();
        return true;
    }

    /**
     * Reports more pages only when the row count is an exact multiple of pageSize: 60 rows give
     * true and 45 give false.
     */
    @Override
    public boolean hasMore() {
        return adapter.getCount() % pageSize == 0;
    }

    /**
     * Reports one exposure for each non-null banner in the latest info; it does nothing before
     * latest info arrives.
     */
    final void reportBannerExposure() {
        if (latestInfo == null) return;
        List<OilBanner> banners = latestInfo.getBanners();
        if (banners == null) return;
        for (int i = 0; i < banners.size();i++) {
            OilBanner banner = banners.get(i);
            if (banner != null) {
                PartnerAdReporter.reportExposure(banner.getPartner_ad_info());
            }
        }
    }

    /**
     * Numeric values 0 to 2 let updateCouponInfo advance the message with modulo arithmetic.
     */
    enum InfoType {
        DEFAULT(0),
        PROMOTION(1),
        COUPON(2);

        private final int value;
        InfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values map to DEFAULT instead of failing.
         */
        public static InfoType from(int value) {
            for (InfoType t : EnumSet.allOf(InfoType.class)) {
                if (t.getValue() == value) return t;
            }
            return DEFAULT;
        }
    }

    /**
     * Stations still waiting to open show the alert dialog; open stations launch the detail screen
     * through the safe-point activity.
     */
    private void openStation(OilStation station) {
        if (station.isWaiting_oil_station()) {
            // The dialog is created once and reused, with only the station replaced on each click.
            if (stationAlertDialog == null) {
                stationAlertDialog = new WaitingStationAlertDialog(getActivity(), loadingManager);
                stationAlertDialog.setOnAlertChangedListener(new StationAlertChangedListener(this));
            }
            stationAlertDialog.setStation(station);
            stationAlertDialog.show();
        } else {
            Intent intent = new Intent(activity, SafePointActivity.class);
            intent.putExtra("extra_intent_class", OilStationDetailActivity.class);
            intent.putExtra("extra_oil_station", station);
            startActivity(intent);
        }

    }
    /**
     * Polls order records for one city in the background and hands them to onRecordsLoaded, which
     * restarts the ticker.
     */
    private class OilOrderRecordsTask extends RepeatingTask {
        private int cityId;

        public OilOrderRecordsTask(int cityId) {
            this.cityId = cityId;
        }

        @Override
        protected void onResult(Object result) {
            onRecordsLoaded((List) result);
        }

        @Override
        protected Object doWork() throws CustomException, InterruptedException {
            return loadRecords();
        }

        /**
         * Blocking request that runs inside doWork; setting the repeat delay here means the
         * polling interval is set after each successful load.
         */
        protected List<OilOrderRecord> loadRecords() throws InterruptedException, CustomException {
            OilOderRecordsResp resp = (OilOderRecordsResp) AccountApi.request(ApiRequests.oilOrderRecords(this.cityId));
            List<OilOrderRecord> records = resp.getRecords();
            // Repeat delay given to RepeatingTask for the next poll.
            setRepeatDelay(60000);
            return records;
        }

        /**
         * Updates the shared record list and restarts rotation from a valid position.
         */
        protected void onRecordsLoaded(List<OilOrderRecord> records) {
            // A null result keeps the previous records, so a failed poll leaves the ticker as it
            // was.
            if (records != null) {
                orderRecords.clear();
                orderRecords.addAll(records);
            }
            // Any pending rotation is removed first so only one rotation chain runs after
            // rotateOrderRecord reposts.
            handler.removeCallbacks(rotateRunnable);
            // Pulls the index back inside a shorter list; for example index 7 with 5 records
            // becomes 4.
            recordIndex = Math.min(recordIndex, orderRecords.size() - 1);
            if (headerSwitcher != null && filterSwitcher != null){
                if (orderRecords.size() > 0) {
                    headerSwitcher.setVisibility(View.VISIBLE);
                    filterSwitcher.setVisibility(View.VISIBLE);
                    rotateOrderRecord();
                } else {
                    headerSwitcher.setVisibility(View.GONE);
                    filterSwitcher.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Stopping needs no cleanup here; the owner removes the rotation runnable itself.
         */
        @Override
        protected void onStopped() {

        }
    }

    /**
     * The rotation callback is created with the fragment and posted to the main handler by
     * rotateOrderRecord; every removeCallbacks call uses this same instance.
     */
    private Runnable rotateRunnable = new OrderRecordRotateRunnable(this);
}
