/*
 * Shows a pull-to-refresh, paged list of nearby fuel stations, with filter menus for fuel grade
 * and sort order, an image banner, a rotating feed of recent orders, a lottery entry and a
 * pay-entry view whose text cycles between coupon messages. A full load first settles on a
 * position: the last known location, otherwise the result of a permission-guarded location
 * request, otherwise the selected or default city's coordinates. It then runs a JobSet of label,
 * first-page and latest-info requests, and the set's callback toggles the error view and rotates
 * the coupon text. Later pages come through the PageableListHelper, which calls canRefresh, then
 * reloadStations, then loadNextPage, with a page index derived from the list's row count. The
 * loadChain and nearbyTask fields keep loads from overlapping, and the handler-posted record
 * rotation is stopped on pause and on destroy.
 */
package cn.briletia.oil.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.Toaster;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseFragment2;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.nav.IntentWrapper;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.BackgroundTask;
import cn.briletia.martin.util.AdTracker;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.TipPopup;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.DropDownMenu;
import cn.briletia.martin.widget.EasyPayEntryView;
import cn.briletia.martin.widget.LoopImageBanner;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;
import cn.briletia.martin.widget.pageable.listview.PageableListHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator;
import cn.briletia.martin.widget.pageableview.core.PageableLoader;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;
import cn.briletia.oil.activity.NoviceTaskActivity;
import cn.briletia.oil.activity.OilEasyPayActivity;
import cn.briletia.oil.activity.OilStationDetailActivity;
import cn.briletia.oil.dialog.WaitingAlertDialog;
import cn.briletia.oil.model.CityOilLabel;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.LotteryConfig;
import cn.briletia.martin.model.json.NoviceTaskInfo;
import cn.briletia.oil.model.OilBanner;
import cn.briletia.oil.model.OilLatestInfo;
import cn.briletia.oil.model.OilOderRecordsResp;
import cn.briletia.oil.model.OilOrderRecord;
import cn.briletia.oil.model.OilPrice;
import cn.briletia.oil.model.OilPriceList;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilStationPromotion;
import cn.briletia.oil.model.OilStations;
import cn.briletia.oil.model.event.WaitingOilStationEvent;
import cn.briletia.oil.task.NearbyOilStationsTask;
import cn.briletia.share.ShareEntity;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;
import rx.functions.Action0;
import rx.functions.Action1;

public class OilListInnerFragment extends BaseFragment2 implements IPageableDecorator.PageCondition {

    /**
     * Preference flag that keeps the easy-pay promotion dialog to a single showing; it is written
     * in _onCreateAndInitialized right after the dialog is shown.
     */
    private static final String EASY_PAY_PROMOTION_SHOWED_KEY =
            PrefKeys.getKey("key_easy_pay_promotion_showed");

    /**
     * Rows requested per page. A response with fewer rows marks the list COMPLETE, canLoadMore
     * tests the row count for a multiple of it, and computePage divides by it.
     */
    private final int pageSize = 30;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached; showNewStationsTip
     * checks for that before using it.
     */
    private Activity activity;

    private PullRefreshLayout refreshLayout;
    private ViewStub errorStub;
    private PullableListView listView;
    /**
     * Holds only station rows. The banner header, filter header, empty view and loading footer
     * live on listView, so listView.getCount() is larger than the adapter's count.
     */
    private ListAdapter stationAdapter;
    private PageableListHelper pageableController;

    /**
     * The drop-down menu's titles are filterLeft and filterRight in the sticky header.
     * headerFilterLeft and headerFilterRight are copies inside the list header that forward their
     * clicks to them.
     */
    private DropDownMenu dropDownMenu;
    private TextView filterLeft, filterRight;
    private TextView headerFilterLeft, headerFilterRight;
    /**
     * Screen density, read in _onViewCreated; it converts the dp sizes and offsets of the task
     * popup to pixels.
     */
    private float density;

    /**
     * Each sticky-header widget below has a twin in the list header, and the code updates both
     * with the same content, so either copy shows the same thing when visible.
     */
    private TextView statusText;
    private TextView marketPriceText, headerMarketPriceText;
    private ViewGroup customizeContainer, headerCustomizeContainer;
    private View customizeDivider, headerCustomizeDivider;
    /**
     * Becomes visible once the first visible list position is past the banner header, and is
     * INVISIBLE while position 0 shows.
     */
    private ViewGroup stickyHeader;

    private LoopImageBanner banner;
    private EasyPayEntryView easyPayEntry;

    private LogManager serviceLogger;

    private Toaster toaster;
    private WaitingAlertDialog waitingDialog;
    private View headerView;

    /**
     * App-wide handler taken from AppContext in _onCreate; recordRotator is posted on it, so it is
     * removed in _onPause, _onDestroy and hideRecordSwitchers.
     */
    private Handler handler;
    private View errorView;

    private OilFilterFragment nameFilter, sortFilter;
    /**
     * The most recent full-load JobSet; while it is not done, new full loads and next-page loads
     * are skipped.
     */
    private JobSet loadChain;

    private PopupWindow noviceTaskPopup;
    private NoviceTaskInfo noviceTaskInfo;
    /**
     * Kept so that _onPause and _onDestroy can cancel an in-flight task request.
     */
    private ApiJob<NoviceTaskInfo> noviceTaskRequest;

    /**
     * The in-flight next-page task; a full load cancels it first so its rows cannot land in a
     * freshly replaced list.
     */
    private NearbyOilStationsTask nearbyTask;
    private OilPriceList oilPriceList;
    private OilLatestInfo latestInfo;
    /**
     * Last location read by getCurrentLatLng. StationViewHolder measures row distances from it,
     * and when it is null the distance text is left blank.
     */
    private AddressedLocation location;

    private TextSwitcher topSwitcher, bottomSwitcher;
    private TextView lotteryTopView, lotteryBottomView;

    /**
     * Polls order records for the current city while the record feed is on; started on resume and
     * stopped on pause.
     */
    private RecordsTask recordTask;
    /**
     * Index of the record rotateRecord shows next; it wraps to 0 and is clamped whenever the
     * records are replaced.
     */
    private int recordIndex;
    /**
     * Delay between record rotations, never below 1000 ms (see bindLatestInfo).
     */
    private long recordShowMillis;
    /**
     * Added as a list header only while a load returns no stations, and removed again when rows
     * arrive.
     */
    private View emptyView;

    /**
     * Chooses which message the easy-pay entry shows. The values run 0 to 2, so (value + 1) % 3 in
     * updateCouponInfo steps through all three in turn.
     */
    private enum InfoType {
        DEFAULT(0), // 默认文案
        PROMOTION(1), // 新人首单立减xx元
        COUPON(2); // 您有一张xx元优惠券xx到期

        private final int value;

        InfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over every constant; a value with no match falls back to DEFAULT, so
         * from(3) returns DEFAULT.
         */
        public static InfoType from(int value) {
            for (InfoType infoType : EnumSet.allOf(InfoType.class)) {
                if (infoType.getValue() == value) return infoType;
            }
            return DEFAULT;
        }
    }

    private InfoType infoType = InfoType.DEFAULT;
    private boolean hidden = false;// Fragment被其他Fragment遮挡
    /**
     * Replaced wholesale by RecordsTask.updateRecords and read by position in rotateRecord.
     */
    private final ArrayList<OilOrderRecord> orderRecords = new ArrayList<>();
    /**
     * Set when the lottery page is opened, and consumed by _onResume, which then performs a full
     * reload.
     */
    private boolean pendingRefresh = false;
    /**
     * Makes the banner-swipe event go out at most once per fragment instance.
     */
    private boolean bannerScrolled = false;
    private boolean lotteryStarted = false;//券中心金刚位是否已经记录曝光
    /**
     * Banner index mapped to "show already tracked", so each index sends its show event once per
     * instance, however often the banner loops.
     */
    private SparseBooleanArray shownBanners = new SparseBooleanArray();

    /**
     * Success callback of the label request in the load chain. It fills the fuel-grade filter and
     * refreshes the market price text; a null list leaves the previous options or prices in place.
     */
    private Action1<CityOilLabel> labelCallback = new Action1<CityOilLabel>() {
        @Override
        public void call(CityOilLabel cityOilLabel) {
            onLabelLoaded(cityOilLabel);
        }

        public void onLabelLoaded(CityOilLabel label) {
            if (label.getOil_names() != null) {
                setOilNameOptions(label.getOil_names());
            }
            if (label.getOil_prices() != null) {
                oilPriceList = label.getOil_prices();
                updatePriceText();
            }
        }
    };

    /**
     * Success callback for the first page in the load chain. It replaces the adapter contents
     * rather than appending, whatever the append flag passed to loadStations was.
     */
    private Action1<OilStations> stationsCallback = new Action1<OilStations>() {
        @Override
        public void call(OilStations oilStations) {
            onStationsLoaded(oilStations);
        }

        public void onStationsLoaded(OilStations stations) {
            List<OilStation> oilStations = stations.getOil_stations();
            if (oilStations != null && !oilStations.isEmpty()) {
                // The empty view must come off before rows are shown, or it would sit above them
                // as an extra header.
                listView.removeHeaderView(emptyView);
                stationAdapter.replaceAll(oilStations);
            } else {
                stationAdapter.clearData();
                // A null parent means the view is not yet a header, which stops it from being
                // added twice on repeated empty results.
                if (emptyView.getParent() == null) {
                    listView.addHeaderView(emptyView);
                    // Stretches the empty view over the space below the filter header; for
                    // example, a 1600 px refresh layout with the header's bottom at 500 gives a
                    // minimum height of 1100.
                    int minHeight = refreshLayout.getHeight() - headerView.getBottom();
                    emptyView.setMinimumHeight(minHeight);
                }
            }
            // A short first page ends paging; for example, 12 stations with a page size of 30 sets
            // COMPLETE. A null list leaves the IDLE state that loadStations set.
            if (oilStations != null && oilStations.size() < pageSize) {
                pageableController.setState(IPageableDecorator.PageState.COMPLETE);
            }
            // Compares the online station count with the count stored for the default city and may
            // pop up a tip.
            showNewStationsTip(stations.getOnline_oil_station_count());

            ((OilStationsFragment) getParentFragment()).setTotalStationCount(stations.getTotal_oil_station_count());
        }
    };

    /**
     * Success callback for latest info. It stores the result, binds the banner, record feed and
     * lottery, then reports banner exposures for the new banner list.
     */
    private Action1<OilLatestInfo> latestInfoCallback = new Action1<OilLatestInfo>() {
        @Override
        public void call(OilLatestInfo oilLatestInfo) {
            onLatestInfoLoaded(oilLatestInfo);
        }

        public void onLatestInfoLoaded(OilLatestInfo latestInfo) {
            OilListInnerFragment.this.latestInfo = latestInfo;
            bindLatestInfo();
            reportBannerExposure();
        }
    };

    /**
     * Finds the station with the event's id, scanning from the end of the list, and copies the
     * waiting-alert flag into it. Only the first match is updated, and the list is redrawn so
     * bindOrderCount shows the new text.
     */
    @Subscribe
    public void waitingOilStationAlertChanged(WaitingOilStationEvent event) {
        int count = stationAdapter.getCount();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                OilStation oilStation = stationAdapter.getItem(i);
                if (oilStation.getOil_station_id() == event.getOilStationId()) {
                    oilStation.setWaiting_oil_station_alert(event.isWaitingAlert());
                    stationAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Reacts only when the intent's tab extra equals the oil tab's value. refresh(true) keeps the
     * current rows until the new first page replaces them.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onNewIntent(IntentWrapper event) {
        if (BaseTabController.TabType.TAB_OIL.value.equals(event.intent.getStringExtra("extra_tab_index"))) {
            refresh(true);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        handler = AppContext.getHandler();
    }

    /**
     * Shows the promotion dialog only while the preference flag is unset, and sets the flag
     * straight after show() rather than on dismiss. Dismissing the dialog re-renders the coupon
     * text with force=true, so the message type does not advance.
     */
    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);

        serviceLogger = LogManager.getInstance(AppContext.getContext());
        if (!PreferenceUtils.getBoolean(EASY_PAY_PROMOTION_SHOWED_KEY, false)) {
            EasyPayPromoteDialog dialog = new EasyPayPromoteDialog();
            dialog.setListener(new EasyPayPromoteDialog.PromoteDismissListener() {
                @Override
                public void onDismiss() {
                    updateCouponInfo(true);
                }
            });

            FragmentManager fm = getChildFragmentManager();
            dialog.show(fm, "easy_pay_promotion");

            PreferenceUtils.putBoolean(EASY_PAY_PROMOTION_SHOWED_KEY, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refuel_list_inner;
    }

    /**
     * Finds the sticky-header widgets, builds both filter menus and wires the drop-down menu and
     * error stub, then calls initListViews, which builds the list and starts the first load.
     */
    @Override
    public void _onViewCreated(View rootView, Bundle savedInstanceState) {
        super._onViewCreated(rootView, savedInstanceState);

        toaster = new Toaster(getActivity());

        easyPayEntry = findView(R.id.easy_pay_entry);
        easyPayEntry.setOnClickListener(this);

        stickyHeader = findView(R.id.sticky_header);
        customizeContainer = findView(R.id.customize);
        customizeDivider = findView(R.id.customize_divider);
        statusText = findView(R.id.tv_status);
        marketPriceText = findView(R.id.tv_market_price);

        // Relies on onAttach having already stored the activity.
        density = ScreenUtils.getDensity(activity);
        filterLeft = findView(R.id.tv_filter_left);
        filterRight = findView(R.id.tv_filter_right);
        dropDownMenu = findView(R.id.drop_down_menu);
        dropDownMenu.bindFragmentManager(getChildFragmentManager());

        nameFilter = new OilFilterFragment();
        sortFilter = new OilFilterFragment();
        // Each filter item gets a third of the screen width.
        int itemWidth = ScreenUtils.getScreenWidth(AppContext.getContext()) / 3;
        nameFilter.setItemWidth(itemWidth);
        sortFilter.setItemWidth(itemWidth);
        // nameFilter Items从server获取
        OilFilterFragment.FilterItem[] sortFilterItems = new OilFilterFragment.FilterItem[]{
                new OilFilterFragment.FilterItem("distance", "离我最近"),
                new OilFilterFragment.FilterItem("price", "油价最低")
        };
        // Sort options are fixed here; "distance" matches the fallback in getSelectedSortKey, so
        // having no selection and choosing the first option send the same key.
        sortFilter.setItems(Arrays.asList(sortFilterItems));
        findView(R.id.ll_filter_container).setOnClickListener(this);

        // The menu index passed to the listeners follows this add order: 0 is the fuel-grade menu
        // and 1 is the sort menu.
        dropDownMenu.addMenu(filterLeft, nameFilter);
        dropDownMenu.addMenu(filterRight, sortFilter);
        dropDownMenu.setOnFilterSelectedListener(new DropDownMenu.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int menu, DropDownMenu.NamedItem option) {
                // Copies the chosen option into the list-header twin of the title, then reloads
                // with the new filter values, which getSelectedOilName and getSelectedSortKey
                // read.
                if (menu == 0) {
                    headerFilterLeft.setText(option.name());
                } else if (menu == 1) {
                    headerFilterRight.setText(option.name());
                }
                refresh(true);
            }
        });
        dropDownMenu.setOnTitleClickListener(new DropDownMenu.OnTitleClickListener() {
            @Override
            public void onTitleClicked(int menu, TextView title, Fragment targetFragment) {
                // While a menu is open the list's top margin is set to minus the banner's height,
                // shifting the list up by that much; closing the menu sets the margin back to -1.
                setListTopMargin(-banner.getHeight());
                if (menu == 0) {
                    AnalyticsHelper.addEvent(activity, "REFUEL_OIL_NAME_FILTER");
                } else if (menu == 1) {
                    AnalyticsHelper.addEvent(activity, "REFUEL_SORT_FILTER");
                }
            }
        });
        dropDownMenu.setOnMenuCloseListener(new DropDownMenu.OnMenuCloseListener() {
            @Override
            public void onMenuClosed() {
                setListTopMargin(-1);
            }
        });
        errorStub = findView(R.id.net_error_stub);
        // The stub is inflated lazily by showErrorView or hideErrorView. This listener runs inside
        // inflate(), so errorView is set by the time inflate() returns. Tapping the error view
        // hides it and does a full reload that clears the rows.
        errorStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                errorView = inflated;
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorView.setVisibility(View.GONE);
                        refresh(false);
                    }
                });
            }
        });
        initListViews();
    }

    /**
     * Changes the existing layout params in place, so requestLayout is needed for the new margin
     * to take effect.
     */
    private void setListTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        params.topMargin = topMargin;
        listView.requestLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the list headers in a fixed order: the banner header at position 0, then the filter
     * header at position 1. The sticky-header logic and setSelection(1) depend on that order. It
     * then wires pull-to-refresh, paging and the adapter, and ends with the first load.
     */
    private void initListViews() {
        refreshLayout = findView(R.id.pull_to_refresh_container);
        listView = findView(R.id.listview);

        emptyView = View.inflate(getContext(), R.layout.view_oilstation_list_empty, null);
        View banner_header_view = View.inflate(getActivity(), R.layout.widget_header_station_banner, null);
        banner = banner_header_view.findViewById(R.id.image_banner);
        banner.setOnImageBannerClickCallback(new LoopImageBanner.OnImageBannerClickCallback() {
            @Override
            public void onBannerClick(View v, int index, OilBanner banner) {
                serviceLogger.logEvent("1168");//加油焦点图点击
                trackBannerClick(index, banner.getUrl());
            }
        });
        banner.setOnIndexChangedListener(new LoopImageBanner.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (!bannerScrolled) {
                    bannerScrolled = true;
                    serviceLogger.logEvent("1476");//加油焦点图滑动
                }
            }

            @Override
            public void onBannerBound(int index, String url) {
                reportBannerShown(index, url);
            }
        });
        listView.addHeaderView(banner_header_view);

        // 刚加载时不显示广告banner
        banner.setVisibility(View.GONE);

        // Header View
        headerView = View.inflate(getActivity() == null ? AppContext.getContext() : getActivity(), R.layout.widget_oil_station_filter, null);
        headerCustomizeContainer = headerView.findViewById(R.id.customize);
        headerCustomizeDivider = headerView.findViewById(R.id.customize_divider);
        headerMarketPriceText = headerView.findViewById(R.id.tv_market_price);
        headerFilterLeft = headerView.findViewById(R.id.tv_filter_left);
        headerFilterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no refresh is running. Selecting position 1 scrolls the filter
                // header to the top, which makes the sticky header visible; the sticky title's
                // click then opens its menu.
                if (refreshLayout.getState() == PullRefreshLayout.State.IDLE) {
                    listView.setSelection(1);
                    filterLeft.performClick();
                }
            }
        });
        headerFilterRight = headerView.findViewById(R.id.tv_filter_right);
        headerFilterRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshLayout.getState() == PullRefreshLayout.State.IDLE) {
                    listView.setSelection(1);
                    filterRight.performClick();
                }
            }
        });
        listView.addHeaderView(headerView);

        // A pull reload with append=true keeps the visible rows until the first-page callback
        // replaces them; returning true accepts the pull.
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                loadStations(true);
                LogManager.getInstance(getActivity()).logEvent("1361");
                return true;
            }
        });
        pageableController = new PageableListHelper(listView);
        stationAdapter = new ListAdapter();
        // The paging helper asks canLoadMore whether more rows exist, and triggers a page load
        // through canRefresh.
        pageableController.setLoader(new PageableLoader() {
            @Override
            public boolean hasMoreData() {
                return canLoadMore();
            }

            @Override
            public boolean loadNextPage() {
                return canRefresh();
            }
        });

        // The loading footer is attached through ListAdapterHelper before the station adapter is
        // set on the list.
        ListLoadingHelper footer = new ListLoadingHelper(activity);
        ListAdapterHelper footerDecorator = new ListAdapterHelper(listView, footer);
        pageableController.bind(footerDecorator, null);
        listView.setAdapter(stationAdapter);

        pageableController.setScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the banner header; once it scrolls off, the sticky filter bar
                // takes over from the list's own filter header.
                if (firstVisibleItem == 0) {
                    stickyHeader.setVisibility(View.INVISIBLE);
                } else if (firstVisibleItem >= 1) {
                    stickyHeader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // The first load passes append=false, so the adapter is cleared before the request starts.
        loadStations(false);
    }

    /**
     * Does nothing before initListViews has built the list. It scrolls to the top only when rows
     * exist, then starts a full load.
     */
    public void refresh(boolean append) {
        if (stationAdapter == null || listView == null) {
            return;
        }
        if (stationAdapter.getCount() > 0) {
            listView.setSelection(0);
        }
        loadStations(append);
    }

    /**
     * Requests the task entry for the default city and, on success, builds the popup. Its
     * cancelable option is turned off, and the request is tracked by the toaster. This runs on
     * every resume and every unhide.
     */
    private void loadNoviceTask() {
        ApiRequest request = ApiRequests.getNoviceTask(450, LocationManager2.getInstance().getDefaultCity().getId());
        noviceTaskRequest = new ApiJob<NoviceTaskInfo>(request).onSuccess(new Action1<NoviceTaskInfo>() {
            @Override
            public void call(NoviceTaskInfo noviceTaskInfo) {
                onNoviceTaskLoaded(noviceTaskInfo);
            }

            public void onNoviceTaskLoaded(NoviceTaskInfo noviceTaskInfo) {
                OilListInnerFragment.this.noviceTaskInfo = noviceTaskInfo;
                showNoviceTaskEntry();
            }
        });
        noviceTaskRequest.getOptions().setCancelable(false);
        toaster.track(noviceTaskRequest);
        noviceTaskRequest.execute();
    }

    /**
     * Cancels the task request, stops record polling and pending rotations, and closes any open
     * filter menu; _onResume restarts the polling.
     */
    @Override
    public void _onPause() {
        super._onPause();

        if (noviceTaskRequest != null) {
            noviceTaskRequest.cancel();
        }
        if (recordTask != null) {
            recordTask.stop();
        }
        handler.removeCallbacks(recordRotator);

        dropDownMenu.closeMenu();
    }

    /**
     * Builds a new popup each time task info arrives. It is sized 80 by 60 dp (240 by 180 px at
     * density 3), not focusable, and closes on outside touches. Returns early when no task info
     * has been stored.
     */
    private void showNoviceTaskEntry() {
        if (noviceTaskInfo == null) return;
        String entranceIcon = noviceTaskInfo.getEntrance_icon();
        LayoutInflater helper = LayoutInflater.from(activity);
        ImageView view = (ImageView) helper.inflate(R.layout.view_popup_novice_task_entry, null);
        ImageLoader.loadUrlInFragment(this, entranceIcon).into(view);

        noviceTaskPopup = new PopupWindow(view, (int) (80 * density), (int) (60 * density));
        noviceTaskPopup.setFocusable(false);
        noviceTaskPopup.setOutsideTouchable(true);
        showNoviceTaskPopup();

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsHelper.addEvent(activity, "REFUEL_TASKS");
                openNoviceTask();
            }
        });
    }

    private void openNoviceTask() {
        if (noviceTaskInfo == null) return;
        Intent intent = new Intent(activity, NoviceTaskActivity.class);
        intent.putExtra("extra_task_info", noviceTaskInfo);
        startActivity(intent);
    }

    /**
     * Shown 110 dp below the vertical centre, at the right edge.
     */
    public void showNoviceTaskPopup() {
        // The popup is not shown while another fragment covers this one. It is anchored to
        // refreshLayout, which only needs to be attached to a window.
        if (noviceTaskPopup != null && !noviceTaskPopup.isShowing() && !hidden) {
            noviceTaskPopup.showAtLocation(refreshLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, (int) (110 * density));
        }
    }

    public void dismissNoviceTaskPopup() {
        if (noviceTaskPopup != null && noviceTaskPopup.isShowing()) {
            noviceTaskPopup.dismiss();
        }
    }

    /**
     * Only the easy-pay entry is handled here; every other view id goes to the superclass handler.
     */
    @Override
    protected void onClickSuper(View v) {
        if (v.getId() != R.id.easy_pay_entry) {
            super.onClickSuper(v);
        } else {
            trackElementClick("加油站列表页-底部付油费按钮");
            LogManager.getInstance(activity).logEvent("1094");
            openEasyPay();
        }
    }

    /**
     * Opens the login activity and passes SafePointActivity and OilEasyPayActivity as class
     * extras.
     */
    private void openEasyPay() {
        Intent intent = new Intent(getActivity(), LoginAndRefreshGlobalActivity.class);
        intent.putExtra("extra_target_class", SafePointActivity.class);
        intent.putExtra("extra_intent_class", OilEasyPayActivity.class);
        startActivity(intent);
    }

    /**
     * Dismisses any old task popup before loading a fresh one, restarts record polling, does a
     * full reload if the lottery page was opened, and re-reports banner exposure when not covered
     * by another fragment. A page-view event is sent on every resume.
     */
    @Override
    public void _onResume() {
        super._onResume();
        dismissNoviceTaskPopup();
        loadNoviceTask();

        if (recordTask != null) recordTask.start();
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh(false);
        }
        if (!hidden) reportBannerExposure();

        trackPageView();
    }

    /**
     * Stores the hidden flag that showNoviceTaskPopup and _onResume read. Hiding closes the popup
     * and the menu; showing again reloads the task entry and re-reports banner exposure.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden) {
            dismissNoviceTaskPopup();
            dropDownMenu.closeMenu();
        } else {
            loadNoviceTask();
            reportBannerExposure();
        }
    }

    /**
     * The first option has a null value and stands for all grades; getSelectedOilName passes that
     * null on unchanged. The remaining options use each server name as both value and label.
     */
    private void setOilNameOptions(List<String> oilNames) {
        List<OilFilterFragment.FilterItem> items = new ArrayList<>();
        items.add(new OilFilterFragment.FilterItem(null, "全部油号"));
        for (String name : oilNames) {
            items.add(new OilFilterFragment.FilterItem(name, name));
        }
        nameFilter.setItems(items);
    }

    /**
     * Falls back to "92#" when the selected grade is empty. The text is empty when no price list
     * has loaded or the grade is missing from it, and both copies of the market-price text are
     * always set alike.
     */
    private void updatePriceText() {
        String oilName = getSelectedOilName();
        oilName = StringUtils.isEmpty(oilName) ? "92#" : oilName;

        String priceText;
        if (oilPriceList != null && oilPriceList.findOilPriceByName(oilName) != null) {
            OilPrice marketPrice = oilPriceList.findOilPriceByName(oilName);
            // 92# ￥7.67/L
            priceText = marketPrice.getOil_name() + "\u00A0￥" + MartinStringUtils.formatDecimal(marketPrice.getMarket_price(), 2) + "/" + marketPrice.getUnit();
        } else {
            priceText = "";
        }
        marketPriceText.setText(priceText);
        headerMarketPriceText.setText(priceText);
    }

    /**
     * Returns "" when nothing is selected, and null when the all-grades option is selected.
     */
    private String getSelectedOilName() {
        OilFilterFragment.FilterItem item = (OilFilterFragment.FilterItem) nameFilter.getSelectedItem();
        return item != null ? item.value : "";
    }

    /**
     * Falls back to "distance" when no sort option is selected.
     */
    private String getSelectedSortKey() {
        OilFilterFragment.FilterItem item = (OilFilterFragment.FilterItem) sortFilter.getSelectedItem();
        return item != null ? item.value : "distance";
    }

    /**
     * Also stores the last location in the location field as a side effect, which the row
     * distances use. With no location and the flag false it returns null, and the caller then asks
     * for a location. With the flag true it uses the selected city, then the default city, and (0,
     * 0) when neither exists; the instanceof test is false only for null.
     */
    private LatLng getCurrentLatLng(boolean useDefaultCityIfNecessary) {
        location = LocationManager.getInstance().getLastLocation();
        LatLng latLng;
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            return latLng;
        } else {
            if (!useDefaultCityIfNecessary) return null;
            WeicheCity city = LocationManager2.getInstance().getSelectedCity();
            if (city == null) {
                city = LocationManager2.getInstance().getDefaultCity();
            }
            double longitude = 0;
            double latitude = 0;
            if (city != null && city instanceof WeicheCity) {
                longitude = city.getLongitude();
                latitude = city.getLatitude();
            }
            latLng = new LatLng(latitude, longitude);
            return latLng;
        }
    }

    /**
     * Selected city first, then the default city; 0 when neither exists.
     */
    private int getCityId() {
        ICity city = LocationManager2.getInstance().getSelectedCity();
        if (city == null) {
            city = LocationManager2.getInstance().getDefaultCity();
        }
        return (city != null) ? city.getId() : 0;
    }

    /**
     * The row clear and the page-task cancel happen before the chain check, so a call made while a
     * chain is running still clears the rows when append is false. Otherwise it resets paging to
     * IDLE, shows the spinner and resolves a position; every outcome of the location request ends
     * in loadStationsAt, falling back to city coordinates on failure.
     */
    private void loadStations(boolean append) {
        if (!append) {
            stationAdapter.clearData();
        }
        TaskUtils.cancelJob(nearbyTask);
        if (!TaskUtils.isJobDone(loadChain)) return;

        pageableController.setState(IPageableDecorator.PageState.IDLE);
        refreshLayout.setRefreshing(true);

        LatLng latLng = getCurrentLatLng(false);
        if (latLng != null) {
            loadStationsAt(latLng);
        } else {
            LocationPermissionHelper.requestLocation(this, new LocationManager.Listener() {
                @Override
                public void onLocated(AddressedLocation l) {
                    loadStationsAt(new LatLng(l.getLatitude(), l.getLongitude()));
                }

                @Override
                public void onFailed() {
                    loadStationsAt(getCurrentLatLng(true));
                }

                public void onError(int code, String message) {
                    loadStationsAt(getCurrentLatLng(true));
                }
            });
        }
    }

    /**
     * Re-checks the chain because this can run later, from a location callback. The jobs are added
     * as label, stations, latest info, and the JobSet runs them according to the order expression.
     * The stations task requests page 0 with its own loading UI turned off, and the spinner set in
     * loadStations shows progress instead.
     */
    private void loadStationsAt(LatLng latLng) {
        if (!TaskUtils.isJobDone(loadChain)) return;
        ApiJob<CityOilLabel> labelRequest = new ApiJob<CityOilLabel>(ApiRequests.getOilLabelRequest(getCityId())).onSuccess(labelCallback);
        NearbyOilStationsTask stationsTask = new NearbyOilStationsTask(getCityId(), latLng.latitude, latLng.longitude, 0, pageSize,
                getSelectedSortKey(), getSelectedOilName(), "weiche", null);
        stationsTask.onSuccess(stationsCallback);
        ApiJob<OilLatestInfo> latestInfoRequest = new ApiJob<OilLatestInfo>(ApiRequests.getLatestInfoRequest(getCityId())).onSuccess(latestInfoCallback);

        labelRequest.getOptions().setCancelable(false);
        stationsTask.setLoadingEnabled(false);
        latestInfoRequest.getOptions().setCancelable(false);

        toaster.track(labelRequest);
        toaster.track(stationsTask);
        toaster.track(latestInfoRequest);

        loadChain = JobSet.create().add((IJob) labelRequest).add((IJob) stationsTask).add((IJob) latestInfoRequest)
                .setOrderExpression("A+(B|C)")
                .setCallback(new Action1<PersistList<Result>>() {
                    @Override
                    public void call(PersistList<Result> jobResults) {
                        onChainComplete(jobResults);
                    }

                    // The result list is not read; whether any job is unfinished decides between
                    // the error view and hiding it. The coupon text advances once per completed
                    // load.
                    public void onChainComplete(PersistList<Result> results) {
                        refreshLayout.finishRefresh(true);
                        if (loadChain.hasUnfinished()) {
                            showErrorView();
                        } else {
                            hideErrorView();
                        }
                        //每次加载完成都去取下coupon信息
                        updateCouponInfo(false);
                    }
                });
        loadChain.execute();
    }

    /**
     * Keeps the last online count per default city. A stored 0 shows no tip; for example, last 40
     * and new 48 shows a 3000 ms tip over statusText saying 8 stations are new. The new count is
     * always stored, so drops are recorded too.
     */
    private void showNewStationsTip(int newCount) {
        if (activity == null) return;
        String countKey = PrefKeys.getKey("key_last_total_oil_stations_count_" + LocationManager2.getInstance().getDefaultCity().getId());
        int lastCount = PreferenceUtils.getInt(countKey, 0);
        if (lastCount > 0 && newCount > lastCount) {
            // 新上线8家油站
            TipPopup.show(activity, statusText, "新上线" + (newCount - lastCount) + "家油站", 3000L);
        }
        PreferenceUtils.putInt(countKey, newCount);
    }

    /**
     * Binds banner, record feed and lottery in that order. A newly created lottery entry clears
     * both custom containers, so it replaces the record switchers placed there just before. The
     * lottery exposure event is sent once per instance, and the message update time goes to the
     * parent only when it is an OilStationsFragment.
     */
    private void bindLatestInfo() {
        if (latestInfo == null) return;

        //banners
        if (latestInfo.getBanners() != null && !latestInfo.getBanners().isEmpty()) {
            banner.setImage(latestInfo.getBanners());
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }

        //订单动态
        if (latestInfo.isOil_order_record_on()) {
            // Seconds are converted to milliseconds with a 1000 ms floor, so 0 gives 1000 and 4
            // gives 4000.
            recordShowMillis = Math.max(1000L, latestInfo.getRecord_show_seconds() * 1000L);
            showRecordSwitchers();
        } else {
            hideRecordSwitchers();
        }

        //大转盘
        if (latestInfo.getLottery_config() != null) {
            if (!lotteryStarted) {
                serviceLogger.logEvent("1172");
                lotteryStarted = true;
            }
            bindLottery(latestInfo.getLottery_config());
        } else {
            hideLottery();
        }

        //更新消息更新时间
        Fragment oilStationFragment = getParentFragment();
        if (oilStationFragment != null && oilStationFragment instanceof OilStationsFragment) {
            int msgUpdateTime = latestInfo.getOil_station_message_update_time();
            ((OilStationsFragment) oilStationFragment).setMessageUpdateTime(msgUpdateTime);
        }
    }

    //force为true时不轮换显示类型，直接刷新当前的文案
    private void updateCouponInfo(boolean force) {
        // Returns early until latest info exists. With both a coupon and the new-user flag, the
        // type cycles DEFAULT, PROMOTION, COUPON. With only one of them, it toggles between
        // DEFAULT and that one, so COUPON with only the new-user flag goes to DEFAULT. With
        // neither, it stays DEFAULT.
        if (latestInfo == null) return;

        double couponAmount = latestInfo.getUser_coupon_amount();
        long endTime = latestInfo.getUser_coupon_end_time();
        boolean newUserCoupon = latestInfo.isNew_user_coupon();

        //rotate only while not force
        if (!force) {
            if (couponAmount > 0 && newUserCoupon) {
                infoType = InfoType.from((infoType.getValue() + 1) % 3);
            } else if (couponAmount > 0) {
                infoType = infoType == InfoType.DEFAULT ? InfoType.COUPON : InfoType.DEFAULT;
            } else if (newUserCoupon) {
                infoType = infoType == InfoType.DEFAULT ? InfoType.PROMOTION : InfoType.DEFAULT;
            } else {
                infoType = InfoType.DEFAULT;
            }
        }

        switch (infoType) {
            case COUPON:
                // 您有一张xx元优惠券xx到期
                int days = TimeUtils3.daysBetween(endTime * 1000L, System.currentTimeMillis());
                String expire = days > 0 ? days + "天后到期" : "今天到期";
                String desc = "您有一张" + MartinStringUtils.formatDecimal(couponAmount, 2) + "元优惠券" + expire;
                easyPayEntry.showText(desc);
                break;
            case PROMOTION:
                // 新人首单立减xx元
                easyPayEntry.showText("首单立减5-10元\n先到先得");
                break;
            default:
                easyPayEntry.showText("微车加油不下车\n1亿车主的选择");
                break;
        }
    }

    /**
     * Posted with recordShowMillis delay; rotateRecord re-posts it only while more than one record
     * exists, so a single record stays put.
     */
    private Runnable recordRotator = new Runnable() {
        @Override
        public void run() {
            rotateRecord();
        }
    };

    /**
     * Expects recordIndex to point inside a non-empty orderRecords, which updateRecords ensures
     * before its first call. Returns early once hideRecordSwitchers has cleared the switchers.
     */
    private void rotateRecord() {
        if (topSwitcher == null || bottomSwitcher == null) return;
        //跳到当前下标的记录
        Iterator<OilOrderRecord> iterator = orderRecords.iterator();

        int currentIndex = recordIndex;
        while (iterator.hasNext() && currentIndex > 0) {
            iterator.next();
            currentIndex--;
        }
        OilOrderRecord record = iterator.next();
        // Minutes since the record's creation time (seconds scaled to ms); 0 or 1 minute is shown
        // as 1.
        int minutes = (int) TimeUtils3.minutesBetween(System.currentTimeMillis(), record.getCreate_time() * 1000L);
        if (minutes <= 1) minutes = 1;

        // From 60 minutes up the time is shown in whole hours, so 135 minutes becomes 2 hours.
        String minutesStr = minutes >= 60 ? minutes / 60 + "小时前，" : minutes + "分钟前，";
        // Fee and discount are truncated by the int cast, so 299.9 shows as 299; the saving part
        // is wrapped in a red font tag.
        Spanned content = Html.fromHtml(record.getLicense_plate_num() + " " + minutesStr + "在微车加油￥" +
                ((int) record.getOriginal_total_fee()) + "<font color=\"#ff5f5f\">节省￥" + ((int) record.getDiscount_amount()) + "</font>");
        topSwitcher.setText(content);
        bottomSwitcher.setText(content);

        // The index wraps: with 3 records, index 2 advances to 3 and resets to 0.
        recordIndex++;
        if (recordIndex >= orderRecords.size()) {
            recordIndex = 0;
        }

        if (orderRecords.size() > 1) {
            handler.postDelayed(recordRotator, recordShowMillis);
        }
    }

    /**
     * Creates fresh switchers on every bind and replaces both containers' contents. It then
     * restarts polling for the current city, stopping any earlier task first.
     */
    private void showRecordSwitchers() {
        topSwitcher = createSwitcher();
        bottomSwitcher = createSwitcher();

        customizeContainer.removeAllViews();
        customizeContainer.addView(topSwitcher);

        headerCustomizeContainer.removeAllViews();
        headerCustomizeContainer.addView(bottomSwitcher);

        if (recordTask != null) recordTask.stop();
        recordTask = new RecordsTask(LocationManager2.getInstance().getCurrentCity().getId());
        recordTask.start();
    }

    /**
     * A TextSwitcher alternates between exactly two TextView children, which is why two are added;
     * clicks only log an event.
     */
    private TextSwitcher createSwitcher() {
        TextSwitcher switcher = new TextSwitcher(getActivity());
        switcher.setBackgroundResource(R.drawable.bkg_refuel_list_switcher);
        switcher.setInAnimation(AppContext.getContext(), R.anim.slide_in_from_bottom);
        switcher.setOutAnimation(AppContext.getContext(), R.anim.slide_out_to_top);

        for (int i = 0; i < 2; i++) {
            TextView item = createSwitcherTextView();
            switcher.addView(item, i, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceLogger.logEvent("1170");//加油站消息点击
            }
        });
        return switcher;
    }

    private TextView createSwitcherTextView() {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.background_color_switcher));
        view.setGravity(Gravity.CENTER);

        int padding = (int) (5F * ScreenUtils.getDensity(AppContext.getContext()));
        view.setPadding(0, padding, 0, padding);

        view.setTextColor(getResources().getColor(R.color.text_color_switcher));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setSingleLine();
        return view;
    }

    /**
     * Stops rotation and polling, removes both switchers and their dividers, and nulls the fields
     * so rotateRecord and updateRecords skip their view work.
     */
    private void hideRecordSwitchers() {
        handler.removeCallbacks(recordRotator);
        if (recordTask != null) recordTask.stop();

        if (topSwitcher != null) {
            customizeContainer.removeView(topSwitcher);
            customizeDivider.setVisibility(View.GONE);
            topSwitcher = null;
        }
        if (bottomSwitcher != null) {
            headerCustomizeContainer.removeView(bottomSwitcher);
            headerCustomizeDivider.setVisibility(View.GONE);
            bottomSwitcher = null;
        }
    }

    /**
     * The two lottery views are created once and then reused; later binds only replace their text
     * and click listener. The share image is prefetched for the web page's share feature.
     */
    private void bindLottery(final LotteryConfig config) {
        if (lotteryTopView == null) {
            lotteryTopView = createLotteryView();
            customizeContainer.removeAllViews();
            customizeContainer.addView(lotteryTopView);
        }
        if (lotteryBottomView == null) {
            lotteryBottomView = createLotteryView();
            headerCustomizeContainer.removeAllViews();
            headerCustomizeContainer.addView(lotteryBottomView);
            headerCustomizeDivider.setVisibility(View.VISIBLE);
        }
        // preload image
        ShareUtils.prefetchShareImage(getActivity(), config.getShare_image_url());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                serviceLogger.logEvent("1173");
                String link = config.getUrl();
                // An empty link makes the click log-only.
                if (StringUtils.isEmpty(link)) {
                    return;
                }
                pendingRefresh = true;//返回本页时刷新

                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);

                // Share extras are added only when a share image URL exists; the page URL is
                // always passed.
                if (StringUtils.isNotEmpty(config.getShare_image_url())) {
                    ShareContent content = new ShareContent();
                    content.setTitle(config.getTitle())
                            .setSummary(config.getShare_summary())
                            .setShareImageUrl(config.getShare_image_url())
                            .setUrl(config.getShare_url())
                            .setType(ShareEntity.Type.WEBVIEW);
                    intent.putExtra("extra_share_content", content);
                    intent.putExtra("extra_share_enabled", true);
                }

                intent.putExtra("extra_url", link);
                startActivity(intent);
            }
        };

        lotteryTopView.setOnClickListener(clickListener);
        lotteryBottomView.setOnClickListener(clickListener);
        lotteryTopView.setText(config.getTitle());
        lotteryBottomView.setText(config.getTitle());
    }

    /**
     * 15 dp horizontal and 10 dp vertical padding, with a green arrow at the end; the text color
     * comes from the map module's resources.
     */
    private TextView createLotteryView() {
        TextView view = new TextView(getActivity());
        float density = ScreenUtils.getDensity(AppContext.getContext());
        int ver = (int) (10F * density);
        int hor = (int) (15F * density);
        view.setBackgroundColor(0xffd7fbd1);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_green, 0);
        view.setPadding(hor, ver, hor, ver);
        view.setTextColor(getResources().getColor(cn.briletia.map.R.color.text_color_green));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setSingleLine();
        return view;
    }

    /**
     * Clears both lottery views and their dividers, so the next bindLottery creates them again.
     */
    private void hideLottery() {
        if (lotteryTopView != null) {
            customizeContainer.removeView(lotteryTopView);
            customizeDivider.setVisibility(View.GONE);
            lotteryTopView = null;
        }
        if (lotteryBottomView != null) {
            headerCustomizeContainer.removeView(lotteryBottomView);
            headerCustomizeDivider.setVisibility(View.GONE);
            lotteryBottomView = null;
        }
    }

    /**
     * Counts station rows as list rows minus headers and footers, then rounds partial pages up.
     * For example, 30 rows gives 1, which is the next index since the first page was requested as
     * 0, and 45 rows gives 2. Returns 0 when no rows exist.
     */
    private int computePage(int pageSize) {
        int stationCount = listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
        if (pageSize == 0 || stationCount == 0) return 0;
        return stationCount / pageSize + (stationCount % pageSize != 0 ? 1 : 0);
    }

    /**
     * While a full load runs it resets paging to IDLE and skips, and it also skips while a page
     * task is unfinished. Otherwise it resolves a position the same way loadStations does.
     */
    private void reloadStations() {
        if (!TaskUtils.isJobDone(loadChain)) {
            pageableController.setState(IPageableDecorator.PageState.IDLE);
            return;
        }
        if (!TaskUtils.isJobDone(nearbyTask)) return;
        LatLng latLng = getCurrentLatLng(false);
        if (latLng != null) {
            loadNextPage(latLng);
        } else {
            LocationPermissionHelper.requestLocation(this, new LocationManager.Listener() {
                @Override
                public void onLocated(AddressedLocation l) {
                    loadNextPage(new LatLng(l.getLatitude(), l.getLongitude()));
                }

                @Override
                public void onFailed() {
                    loadNextPage(getCurrentLatLng(true));
                }

                public void onError(int code, String message) {
                    loadNextPage(getCurrentLatLng(true));

                }
            });
        }
    }

    private void loadNextPage(LatLng latLng) {
        nearbyTask = new NearbyOilStationsTask(getCityId(), latLng.latitude, latLng.longitude, computePage(pageSize), pageSize,
                getSelectedSortKey(), getSelectedOilName(), "weiche", null);
        toaster.track(nearbyTask);
        nearbyTask.onSuccess(new Action1<OilStations>() {
            @Override
            public void call(OilStations stations) {
                onPageLoaded(stations);
            }

            // Appends rows and ends paging on a short page; for example, 10 rows with a page size
            // of 30 sets COMPLETE.
            public void onPageLoaded(OilStations stations) {
                pageableController.setState(IPageableDecorator.PageState.LOADED);
                List<OilStation> stationList = stations.getOil_stations();
                if (stationList != null && !stationList.isEmpty()) {
                    stationAdapter.addAll(stationList);
                }
                if (stationList != null && stationList.size() < pageSize) {
                    pageableController.setState(IPageableDecorator.PageState.COMPLETE);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPageError(throwable);
            }

            public void onPageError(Throwable error) {
                pageableController.setState(IPageableDecorator.PageState.ERROR);
            }
        }).onFinally(new Action0() {
            @Override
            public void call() {
                pageableController.setState(IPageableDecorator.PageState.IDLE);
            }
        }).execute();
    }

    /**
     * Reports every non-null banner's partner info on each call (latest-info load, resume,
     * unhide), with no per-index dedup, unlike shownBanners.
     */
    private void reportBannerExposure() {
        if (latestInfo == null) return;

        List<OilBanner> oilBanners = latestInfo.getBanners();
        int adSize = oilBanners != null ? oilBanners.size() : 0;
        for (int i = 0; i < adSize; i++) {
            OilBanner ad = oilBanners.get(i);
            if (ad == null) continue;
            AdTracker.reportAdShow(ad.getPartner_ad_info());
        }
    }

    /**
     * Cancels the task request, page task and load chain, and removes the rotation callback before
     * the superclass teardown.
     */
    @Override
    public void _onDestroy() {
        TaskUtils.cancelJob(noviceTaskRequest);
        TaskUtils.cancelJob(nearbyTask);
        TaskUtils.cancelJob(loadChain);
        handler.removeCallbacks(recordRotator);
        super._onDestroy();
    }

    /**
     * Called by the paging loader to fetch the next page; the load runs asynchronously and the
     * method always answers true.
     */
    @Override
    public boolean canRefresh() {
        reloadStations();
        return true;
    }

    /**
     * The first call inflates the stub, whose listener sets errorView before the next line reads
     * it.
     */
    public void showErrorView() {
        if (errorView == null) {
            errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Also inflates the stub on first use, so errorView is never null afterwards.
     */
    public void hideErrorView() {
        if (errorView == null) {
            errorStub.inflate();
        }
        errorView.setVisibility(View.GONE);
    }

    /**
     * True when the row count is a multiple of the page size: 60 gives true, 45 gives false, and 0
     * gives true.
     */
    @Override
    public boolean canLoadMore() {
        return stationAdapter.getCount() % pageSize == 0;
    }

    /**
     * Reuses rows through a StationViewHolder kept in the view's tag; a new click listener is set
     * on each bind so it holds the station now at that position.
     */
    private class ListAdapter extends ListAdapter2<OilStation> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_refuel_oil_station, null, false);
                convertView.setTag(new StationViewHolder(convertView));
            }
            StationViewHolder holder = (StationViewHolder) convertView.getTag();
            final OilStation station = getItem(position);
            holder.bind(station);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackElementClick("加油站列表页-单个油站");
                    onStationClick(station);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's views; bind fills them from a station.
     */
    private class StationViewHolder {
        ImageView logo, groceryIcon, newStationIcon, comingIcon;
        TextView title, shortAddress, detail, distance, priceDiscount, oilDiscount, orderCounts;

        View promotionContainer, promotion1, promotion2;

        public StationViewHolder(View root) {
            this.logo = root.findViewById(R.id.station_icon);
            this.title = root.findViewById(androidx.core.R.id.title);
            this.groceryIcon = root.findViewById(R.id.tv_grocery);
            this.shortAddress = root.findViewById(R.id.short_address);
            this.distance = root.findViewById(R.id.distance);
            this.detail = root.findViewById(R.id.detail);
            this.priceDiscount = root.findViewById(R.id.tv_price_discount);
            this.oilDiscount = root.findViewById(R.id.tv_oil_discount);
            this.orderCounts = root.findViewById(R.id.tv_order_counts);

            this.promotionContainer = root.findViewById(R.id.promotion_container);
            this.promotion1 = root.findViewById(R.id.promotion1);
            this.promotion2 = root.findViewById(R.id.promotion2);

            this.newStationIcon = root.findViewById(R.id.new_station);
            this.comingIcon = root.findViewById(R.id.coming_station);
        }

        /**
         * Gray icon is used as placeholder and on error. INVISIBLE keeps the icons' layout space,
         * and the new-station icon needs both the waiting and the new flags.
         */
        public void bind(OilStation station) {
            ImageLoader.loadUrl(getContext(), station.getIcon_url())
                    .error(R.drawable.ic_we_gray).placeholder(R.drawable.ic_we_gray).into(logo);
            title.setText(station.getName());
            groceryIcon.setVisibility(station.isHas_grocery() ? View.VISIBLE : View.INVISIBLE);
            shortAddress.setText(station.getShort_address());
            newStationIcon.setVisibility(station.isWaiting_oil_station() && station.isNew_oil_station() ?
                    View.VISIBLE : View.INVISIBLE);
            comingIcon.setVisibility(station.isWaiting_oil_station() ? View.VISIBLE : View.INVISIBLE);
            bindDistanceAndPrice(station);
            bindOrderCount(station);
            bindPromotions(station);
        }

        /**
         * Expects a non-null promotion list and uses at most its first two entries. An empty list
         * or a null first entry hides the whole container.
         */
        private void bindPromotions(OilStation station) {
            List<OilStationPromotion> promotions = station.getPromotions();
            if (promotions.size() <= 0 || promotions.get(0) == null) {
                promotionContainer.setVisibility(View.GONE);
                promotion1.setVisibility(View.GONE);
                promotion2.setVisibility(View.GONE);
            } else {
                promotionContainer.setVisibility(View.VISIBLE);
                promotion1.setVisibility(View.VISIBLE);
                ImageView imageView = promotion1.findViewById(R.id.iv_promotion);
                TextView textView = promotion1.findViewById(R.id.tv_promotion);
                ImageLoader.loadUrl(getActivity(),
                        promotions.get(0).getIcon_url()).error(0).placeholder(0).into(imageView);
                textView.setText(promotions.get(0).getTitle());

                if (promotions.size() > 1 && promotions.get(1) != null) {
                    promotion2.setVisibility(View.VISIBLE);
                    ImageView imageView2 = promotion2.findViewById(R.id.iv_promotion);
                    TextView textView2 = promotion2.findViewById(R.id.tv_promotion);
                    ImageLoader.loadUrl(getActivity(),
                            promotions.get(1).getIcon_url()).error(0).placeholder(0).into(imageView2);
                    textView2.setText(promotions.get(1).getTitle());
                } else {
                    promotion2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Waiting stations show the alert string only when the alert flag is set (it is changed by
         * WaitingOilStationEvent) and otherwise nothing; other stations show their order count
         * followed by the order string.
         */
        private void bindOrderCount(OilStation station) {
            String orderCountStr = station.isWaiting_oil_station() ? (station.isWaiting_oil_station_alert() ?
                    getResources().getString(R.string.alert) : "") :
                    station.getOrder_count() + getResources().getString(R.string.order);
            orderCounts.setText(orderCountStr);
        }

        /**
         * Distance is blank without a stored location. A discount label appears only when the app
         * price is below the market price; for example, market 7.67 and app 7.20 gives a saving of
         * 0.47.
         */
        private void bindDistanceAndPrice(OilStation station) {
            String distanceMeter = "";
            if (location != null) {
                distanceMeter = MapUtils.formatDistanceBetween(location.getLatitude(),
                        location.getLongitude(), station.getLatitude(), station.getLongitude());
            }
            CharSequence priceStr;
            String discount = "";
            Gasoline gasoline = findGasoline(station, getSelectedOilName());
            if (gasoline != null) {
                priceStr = buildPriceText(gasoline);
                if (gasoline.getWeiche_price() < gasoline.getMarket_price()) {
                    discount = "已降" + MartinStringUtils.formatDecimal(gasoline.getMarket_price() - gasoline.getWeiche_price(), 2) + "元";
                }
            } else {
                priceStr = "暂无优惠";
            }

            distance.setText(distanceMeter);
            detail.setText(priceStr);

            if (StringUtils.isNotEmpty(discount)) {
                priceDiscount.setVisibility(View.VISIBLE);
                priceDiscount.setText(discount);
            } else {
                priceDiscount.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(station.getPromo_info())) {
                oilDiscount.setVisibility(View.VISIBLE);
                oilDiscount.setText(station.getPromo_info());
                // OR-ing with 0xFF000000 forces full opacity onto the server's color.
                oilDiscount.setTextColor((0xFF000000 | station.getPromo_info_color()));
            } else {
                oilDiscount.setVisibility(View.GONE);
            }

            // The badge border reuses the opaque text color with a 2 px stroke; this needs the
            // view's background to be a GradientDrawable.
            if (StringUtils.isNotEmpty(station.getPromo_info())) {
                int txtColor = (0xFF000000 | station.getPromo_info_color());
                int strokeWidth = 2;
                GradientDrawable drawable = (GradientDrawable) oilDiscount.getBackground();
                drawable.setStroke(strokeWidth, txtColor);
            }
        }

        /**
         * An empty grade name picks the station's best-priced gasoline; a grade the station lacks
         * gives null, and the row then shows no discount.
         */
        private Gasoline findGasoline(OilStation station, String name) {
            if (StringUtils.isEmpty(name)) return station.selectBestPriceGasoline();
            return station.getGasolineByName(name);
        }

        private CharSequence buildPriceText(Gasoline gasoline) {
            String priceStr = MartinStringUtils.formatDecimal(gasoline.getWeiche_price(), 2);
            String priceWithUnit = "￥" + priceStr + "/" + gasoline.getUnit();
            SpannableString string = new SpannableString(priceWithUnit);
            // The span starts after the currency sign and covers only the number, so in "￥7.20/L"
            // only "7.20" is enlarged 1.6 times.
            string.setSpan(new RelativeSizeSpan(1.6f), 1, priceStr.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return string;
        }
    }

    /**
     * Waiting stations open a dialog that is created once and reused; on confirm the list is
     * redrawn. Other stations open the detail screen through SafePointActivity, with the station
     * passed as an extra.
     */
    private void onStationClick(OilStation selected) {
        if (selected.isWaiting_oil_station()) {
            if (waitingDialog == null) {
                waitingDialog = new WaitingAlertDialog(getActivity(), toaster);
                waitingDialog.setCallback(new WaitingAlertDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        stationAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            waitingDialog.setStation(selected);
            waitingDialog.show();
        } else {
            Intent intent = new Intent(activity, SafePointActivity.class);
            intent.putExtra("extra_intent_class", OilStationDetailActivity.class);
            intent.putExtra("extra_oil_station", selected);
            startActivity(intent);
        }
    }

    /**
     * Package-private, like showLocationRationale, so other classes in this package can call it.
     */
    void requestLocation(LocationManager.Listener callback) {
        LocationManager.getInstance().requestLocation(callback, 7000);
    }


    /**
     * Hands the permission result to LocationPermissionHelper after the superclass has seen it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Confirming continues the permission request. Cancelling it shows a message and loads
     * stations at the selected or default city's coordinates.
     */
    void showLocationRationale(final PermissionRequest request) {
        PermissionDialog.showPermissionDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                        toaster.show("微车没有定位权限，可能无法为您提供精准的位置信息", true);
                        loadStationsAt(getCurrentLatLng(true));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Sends the show event only the first time each banner index is bound.
     */
    private void reportBannerShown(int index, String uri) {
        if (!shownBanners.get(index, false)) {
            trackBannerShow(index, uri);
            shownBanners.put(index, true);
        }
    }

    /**
     * Positions are sent one-based, so index 0 is reported as 1.
     */
    private void trackBannerClick(int index, String uri) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "加油站列表页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "加油站列表页-焦点图")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, (index + 1))
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "焦点图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, uri)
                .send();
    }

    private void trackBannerShow(int index, String uri) {
        SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "加油站列表页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "加油站列表页-焦点图")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, index + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "焦点图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, uri)
                .send();
    }

    /**
     * Sent on every resume.
     */
    private void trackPageView() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "加油频道")
                .putString(AnalyticsEventKeys.Common.pageName, "加油站列表页")
                .send();
    }

    private void trackElementClick(String eventName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "加油站列表页")
                .putString(AnalyticsEventKeys.Common.elementName, eventName)
                .send();
    }

    /**
     * Runs fetchRecords off the main thread and updateRecords on completion; the city id is fixed
     * when the task is created.
     */
    private class RecordsTask extends BackgroundTask {

        private int cityId;

        public RecordsTask(int cityId) {
            this.cityId = cityId;
        }

        @Override
        protected Object doInBackground() throws CustomException, InterruptedException {
            return fetchRecords();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Unchecked cast of the background result back to the record list.
            List<OilOrderRecord> records = (List<OilOrderRecord>) o;
            updateRecords(records);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Loads records through the cached request helper for this task's city.
         */
        protected List<OilOrderRecord> fetchRecords() throws CustomException {
            OilOderRecordsResp resp = (OilOderRecordsResp) CachedRequests.loadRequest(ApiRequests.getOilOrderRecordsRequest(cityId));
            List<OilOrderRecord> records = resp.getRecords();
            setTimeout(60 * 1000);
            return records;
        }

        /**
         * A null result keeps the previous records. Pending rotation is cancelled and the index is
         * clamped to the last record, so index 5 with 3 new records becomes 2. Empty records hide
         * both switchers instead of rotating.
         */
        protected void updateRecords(List<OilOrderRecord> orderRecords) {
            if (orderRecords != null) {
                OilListInnerFragment.this.orderRecords.clear();
                OilListInnerFragment.this.orderRecords.addAll(orderRecords);
            }

            handler.removeCallbacks(recordRotator);
            recordIndex = Math.min(recordIndex, OilListInnerFragment.this.orderRecords.size() - 1);

            if (topSwitcher != null && bottomSwitcher != null) {
                if (OilListInnerFragment.this.orderRecords.size() > 0) {
                    topSwitcher.setVisibility(View.VISIBLE);
                    bottomSwitcher.setVisibility(View.VISIBLE);
                    rotateRecord();
                } else {
                    topSwitcher.setVisibility(View.GONE);
                    bottomSwitcher.setVisibility(View.GONE);
                }
            }
        }
    }

}
