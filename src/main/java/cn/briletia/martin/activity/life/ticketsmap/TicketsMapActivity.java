/*
 * Shows one map screen that switches between several data sets: nearby parking-ticket spots,
 * city-wide ranked ticket spots and violation checkpoints, nearby cameras, and AMap POI searches
 * for parking, petrol, traffic police and banks. The field mapPage selects the data set, and
 * almost every method branches on it. onCreate resolves the city and map center, then refresh()
 * runs updateCity, initSigns, reload and a rank prefetch. reload clears state and starts one
 * loader; each loader's callback stores its data in a field and calls mapView.refreshMarkers,
 * which pulls the markers back through getMarkerData. A marker tap records the selected item,
 * swaps its icon and fills the drawer table; the share and navigate actions read that selection,
 * and moving the map sets a new center and runs refresh again.
 */
package cn.briletia.martin.activity.life.ticketsmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import android.widget.SlidingDrawer;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.geo.LocationHelper;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.map.CameraTask;
import cn.briletia.martin.task.map.HotRankTask;
import cn.briletia.martin.task.map.NearbyTask;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.NewSignManager;
import cn.briletia.martin.util.PageTracker;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.TipPopup;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsEventBuilder;
import cn.briletia.martin.widget.StarRatingBar;
import cn.briletia.martin.widget.WavingPoints;
import cn.briletia.violation.activity.vio.ShareDialogActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class TicketsMapActivity extends BaseMapActivity implements View.OnClickListener,
        SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, AMapView.OnMapMoveListener,
        AMapView.MapDataSource, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    public static final String TAG = "TicketsMapActivity";

    /**
     * Preference flag read by showNewIllegalTip; it is set back to false once a tip with a
     * positive count has been shown.
     */
    public static final String IS_RANK_TICEKT_UPDATE = PrefKeys.key("is_rank_ticket_update");
    /**
     * City name used when LocationManager2 has no current city; it is looked up by name in
     * CityManager.
     */
    public static final String DEFAULT_CITY = "北京";

    /**
     * Intent extra whose string value parsePageType maps to the starting page.
     */
    public static final String EXTRA_PAGE_TYPE = "extra_page_type";

	/**
	 * Data set the map shows. HOT_TICKET and HOT_CHECKPOINT share the rank container and one
	 * HotRankTask, CAMERA loads through CameraTask, TICKET through NearbyTask, and PARK, BANK,
	 * PETROL and STATION use the AMap POI search.
	 */
	private enum MapPage {
		TICKET, HOT_TICKET, HOT_CHECKPOINT, PARK, BANK, PETROL, CAMERA, STATION,
	}

	/**
	 * Current page. Each click handler sets it and then calls reload(), which reads it to choose
	 * the loader.
	 */
	private MapPage mapPage = MapPage.TICKET;
	/**
	 * Keys passed to NewSignManager to bind and clear the "new" badges on the rank button and the
	 * checkpoint tab.
	 */
	public static final String RANK_DATA_CLICKED = "rank_data_clicked";
	public static final String RANK_CHECKPOINT_CLICKED = "rank_checkpoint_clicked";
	private Context context;

	private View llError, llNormal;
	private ImageView cursorView, errorImg;
	private TextView provider, statusText, errorTitle, errorContent,
			navigation;
	private SlidingDrawer slidingDrawer;
	private View slideHandle;
	private Button btnTicket, btnRank;
	private WavingPoints wavingPoints;
	private View switchView;
	private View containerNearby, containerRank;

	private View rankNewSign;
	private View newCheckpointSign;

	private LinearLayout table;
	private Button hotTicket, hotCheckpoint, btnPark, btnMore, btnPatrol,
			btnCamera, btnStation, btnBank;

	private NearbyIllegalParkingInfo nearbyInfo; // 附近车辆违停
	/**
	 * Filled by the HotRankTask callback. getMarkerData numbers the markers by list position, and
	 * updateMarkerIcon recovers that number with indexOf.
	 */
	private List<IllegalParkingAddress> hotTickets;
	private List<CheckPoint> hotCheckpoints;
	/**
	 * Cleared by clearState and again before each successful search result is copied in.
	 */
	private List<MapUtils.PoiItemInfo> poiItems = new ArrayList<MapUtils.PoiItemInfo>(); // poi数据
	private List<CheckPoint> cameras;

	/**
	 * Kept so the search listener can ignore results whose query is not the latest one.
	 */
	private PoiSearch.Query poiQuery; // poi查询对象
	/**
	 * May stay null when neither a location fix nor the city coordinates are available; in that
	 * case loadNearby, loadCameras and searchPoi return without loading.
	 */
	private LatLng center; // 地图中心点
	/**
	 * Zero until onCameraChangeFinish records a zoom on a non-rank page; clearState then reuses it
	 * instead of the default zoom type.
	 */
	private float zoomLevel;
	/**
	 * Selected item for each page, set by showInfo and cleared by resetSelection. toShareActivity
	 * and navigate choose between list and detail, or return, by testing these for null.
	 */
	private IllegalParkingAddress ticketAddress = null;
	private MapUtils.PoiItemInfo poiItem = null;
	private CheckPoint hotCheckpoint_ = null;
	private IllegalParkingAddress hotTicket_ = null;
	private CheckPoint camera = null;
	/**
	 * Last tapped marker; selectMarker compares positions with it and restores its normal icon
	 * when another marker is chosen.
	 */
	private Marker selectedMarker = null;

	/**
	 * Running loaders, kept so a new load or clearState can cancel the previous one.
	 */
	private NearbyTask nearbyTask;
	private CameraTask cameraTask;
	private HotRankTask hotRankTask;

	/**
	 * Popup that holds the petrol, station, camera and bank buttons, opened by the "more" button.
	 */
	private PopupWindow morePopup;

	// 缓存的高亮道路map
	private SparseArray<ArrayList<Polyline>> roadPolylines = new SparseArray<ArrayList<Polyline>>();
	/**
	 * Road id currently drawn highlighted; 0 means none.
	 */
	private int lastRoadId = 0;

	/**
	 * Id of the city nearest the map center, passed to NearbyTask and HotRankTask.
	 */
	private int cityId;
	/**
	 * Whether the city supports ticket data; when false, reload shows CITY_UNAVAILABLE for TICKET
	 * and HOT_TICKET, and updateCursor hides the cursor.
	 */
	private boolean cityAvailable = true;
	/**
	 * Set by updateCity when the nearest city id changes; it forces the hot-rank refresh to
	 * recenter and lets locate reload a rank page.
	 */
	private boolean cityChanged = false;
	/**
	 * When true the hot-rank markers refresh with recentering; the rank button sets it, and a map
	 * move on a rank page clears it.
	 */
	private boolean autoCenter = true;
	/**
	 * hideLoading compares the current time with this value to keep the animation visible for at
	 * least 5000 ms.
	 */
	private long lastShowTime;// 加载数据显示loading图标的时间戳

	/**
	 * Selects the image and texts that showError puts in the error layout.
	 */
	private enum ErrorMode {
		NO_RECORD, CITY_UNAVAILABLE, NET_ERROR, NO_POI,
	}

	// a screen setting the base screens do not read
	protected Class getHomeClass() {
		return MainActivity.class;
	}

	/**
	 * Hides and stops the loading animation. hideLoading posts it; showLoading removes it so that
	 * a new load keeps the animation running.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
            wavingPoints.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(wavingPoints, View.INVISIBLE);
			wavingPoints.stop();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_checkpoint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered before the version check so that onDestroy can always unregister it.
        registerPageTracker();

		context = this;

		// Below API level 10 only the version error is shown, and the method returns before the
		// map listeners are set or any data loads.
		if (Build.VERSION.SDK_INT < 10) {
			showVersionError();
			setBottomCenterButtonVisible(false);
			return;
		}

		// A missing or empty extra leaves the default TICKET page.
		String type = getIntent().getStringExtra(EXTRA_PAGE_TYPE);
		if (!StringUtils.isEmpty(type)) {
			mapPage = parsePageType(type);
		}

		initMapView();

		if (isShareEnabled()) {
			addIconButton(R.id.share, R.drawable.btn_share_normal);
		}

		// Sets the button states and title for the page before any data arrives.
		updateSelection();

        // Uses the current city, or the default city looked up by name when there is none.
        ICity city = LocationManager2.getInstance().getCurrentCity();
        if (city == null) {
            city = CityManager.getInstance().getCityByName(DEFAULT_CITY);
        }
        cityId = city.getId();
        WeicheCity locatedCity = LocationManager2.getInstance().getLocatedCity();
        // If the located city is the chosen city, the center is the device position, which may be
        // null with a toast. Otherwise it is the city's stored coordinates, and it stays null if
        // that lookup fails.
        if (locatedCity != null && locatedCity.getId() == cityId) {
            center = currentLatLng();
        } else {
            WeicheCity weicheCity = CityManager.getInstance().getCityByName(city.getName());
            if (weicheCity != null) {
                center = new LatLng(weicheCity.getLatitude(), weicheCity.getLongitude());
            }
        }

		// Starts the first load; updateCity may still replace cityId with the city nearest the
		// resolved center.
		refresh();
	}

	/**
	 * Makes this activity the receiver of marker clicks, camera changes and map moves, and the
	 * marker data source for refreshMarkers; it does nothing when the layout has no map view.
	 */
	public void initMapView() {
		if (mapView == null) {
			return;
		}

		mapView.setTrafficEnabled(false);
		mapView.getMap().setOnMarkerClickListener(this);
		mapView.setOnCameraChangeListener(this);
		mapView.setOnMapMoveListener(this);
		mapView.setRefreshMapCallBack(this);
		mapView.setZoomToLocation(true, R.drawable.ic_locate);
		mapView.setIgnoreCurLocWhenCalZoomLevel(true);
	}

	/**
	 * Maps the extra to a page: for example "traffic_jams" gives STATION and "bank" gives BANK.
	 * Unknown values fall back to TICKET, and no value selects HOT_CHECKPOINT.
	 */
	private MapPage parsePageType(String type) {
		if ("illegal_parking_address".equals(type)) {
			return MapPage.TICKET;
		} else if ("frequent_check_point".equals(type)) {
			return MapPage.HOT_TICKET;
		} else if ("park".equals(type)) {
			return MapPage.PARK;
		} else if ("petrol".equals(type)) {
			return MapPage.PETROL;
		} else if ("camera".equals(type)) {
			return MapPage.CAMERA;
		} else if ("traffic_jams".equals(type)) {
			return MapPage.STATION;
		} else if ("bank".equals(type)) {
			return MapPage.BANK;
		} else {
			return MapPage.TICKET;
		}
	}

	@Override
    protected void onResume() {
	    super.onResume();
        // Sends a page-browse analytics event on every resume, not only the first.
        SensorsEventBuilder.create("appPageBrowsing")
                .addProperty(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .addProperty(AnalyticsEventKeys.Common.pageName, "贴条地图首页").send();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears markers and cancels all loaders before the callbacks are removed.
		clearState();
        PageTracker.unregister(getComponentName().getClassName());
        // Drops the pending hide runnable and any callback posted with wavingPoints, so neither
        // runs after destroy.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(wavingPoints);
	}

    private void registerPageTracker() {
        // When PageTracker reports an event for this class, a fixed event code is logged through
        // LogManager.
        PageTracker.register(getComponentName().getClassName(), new PageTracker.Callback() {
            @Override
            public void onPageEvent() {
                LogManager.getInstance(TicketsMapActivity.this).logEvent("1185");
            }
        });
    }

	/**
	 * Returns the last known device position as a LatLng. When there is no fix it shows a toast
	 * and returns null, so every caller must check the result.
	 */
	private LatLng currentLatLng() {
		AddressedLocation location = LocationManager.getInstance().getLocation();
		if (location != null) {
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
		Toast toast = ToastUtils.makeText(context, "暂时无法获取您的位置，请稍后再试");
		toast.show();
		VdsAgent.showToast(toast);
		return null;
	}

	/**
	 * Finds the city nearest the center. cityChanged becomes true only when the id differs from
	 * the stored one. cityAvailable keeps its previous value when CityDataManager has no entry for
	 * the city, and a null center changes nothing.
	 */
	private void updateCity() {
		if (center != null) {
			ICity city = CityManager.getInstance().getNearestCity(center.latitude, center.longitude);
			if (city != null) {
				if (cityId != city.getId()) {
					cityId = city.getId();
					cityChanged = true;
				} else {
					cityChanged = false;
				}
				City c = CityDataManager.getInstance().getCityById(cityId);
				if (c != null) {
					cityAvailable = c.isParking_violation_address_avaliable();
				}
			}
		}
	}

	private void refresh() {
		// The city is updated first so that the availability check in reload and the new tasks use
		// the new cityId.
		updateCity();
		initSigns();
		reload();
		loadHotRankPrefetch();
	}

	private void loadHotRankPrefetch() {
        // Prefetches with a separate task that is not stored, so cancelTasks does not stop it.
        HotRankTask task = new HotRankTask(context, cityId);
        task.prefetch();
	}

    @Override
    protected void initViews() {
        super.initViews();

        //loading动画
        View loadingView = getLayoutInflater().inflate(R.layout.view_wavingpoints, null);
        // The loading animation is placed in the action area; showLoading and hideLoading toggle
        // it.
        addToActionArea(R.id.wave_loading, loadingView);
        wavingPoints = loadingView.findViewById(R.id.wave_loading);

        // The switch view in the title bar holds the ticket and rank buttons and the rank badge.
        switchView = getLayoutInflater().inflate(R.layout.widget_switch_button, null);
        titleArea.addView(switchView);

        containerNearby = findViewById(R.id.container_nearby);
        containerRank = findViewById(R.id.container_rank);
        slidingDrawer = findViewById(R.id.sliding_drawer);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);

        provider = findViewById(R.id.provider);
        slideHandle = findViewById(R.id.slide_handle);

        statusText = findViewById(R.id.tv_status);

        // 地图
        mapView = findViewById(R.id.view_map);

        llNormal = findViewById(R.id.ll_normal);
        llError = findViewById(R.id.ll_error);
        errorImg = findViewById(R.id.error_img);
        errorTitle = findViewById(R.id.error_title);
        errorContent = findViewById(R.id.error_content);

        View morePopupView = getLayoutInflater().inflate(R.layout.view_popup_more, null);
        // A focusable popup with a background drawable and outside touch enabled closes when the
        // user taps outside it.
        morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setFocusable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable());
        morePopup.setOutsideTouchable(true);

        // These buttons live inside the popup view, so they are looked up there and not in the
        // activity layout.
        btnPatrol = morePopupView.findViewById(R.id.btn_patrol);
        btnStation = morePopupView.findViewById(R.id.btn_station);
        btnCamera = morePopupView.findViewById(R.id.btn_camera);
        btnBank = morePopupView.findViewById(R.id.btn_bank);

        btnTicket = switchView.findViewById(R.id.btn_ticket);
        btnRank = switchView.findViewById(R.id.btn_rank);

        hotTicket = findViewById(R.id.hot_ticket);
        hotCheckpoint = findViewById(R.id.hot_checkpoint);
        btnPark = findViewById(R.id.btn_park);
        btnMore = findViewById(R.id.btn_more);
        table = findViewById(R.id.table);
        cursorView = findViewById(R.id.cursor);
        navigation = findViewById(R.id.navigation);
        navigation.setOnClickListener(this);

        btnTicket.setOnClickListener(this);
        btnRank.setOnClickListener(this);
        hotTicket.setOnClickListener(this);
        hotCheckpoint.setOnClickListener(this);
        btnPark.setOnClickListener(this);
        btnPatrol.setOnClickListener(this);
        btnStation.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnBank.setOnClickListener(this);

        btnMore.setOnClickListener(this);
        findViewById(R.id.locate).setOnClickListener(this);
    }

	/**
	 * Runs on every refresh and rebinds both badges to their keys.
	 */
	private void initSigns() {
		rankNewSign = switchView.findViewById(
				R.id.rank_new_sign);
		newCheckpointSign = findViewById(R.id.sign_new_checkpoint);
		NewSignManager.getInstance(context).bindSign(rankNewSign, RANK_DATA_CLICKED);
		NewSignManager.getInstance(context).bindSign(newCheckpointSign, RANK_CHECKPOINT_CLICKED);
	}

	/**
	 * 显示新增车辆违章的提示
	 */
	private void showNewIllegalTip() {
		// Shown only while the flag is set and the city supports ticket data. nearbyInfo is
		// non-null here because the only caller runs after the load's null check.
		boolean show = PreferenceUtils.getBoolean(IS_RANK_TICEKT_UPDATE);
		if (show && cityAvailable) {
			int newIllegalCount = nearbyInfo.getNew_ipa_count();
			if (newIllegalCount > 0) {
				String info = "全城新增停车违章贴条点" + newIllegalCount + "个";
				// The tip is anchored to the status text and shown for 3000 ms; the flag is
				// cleared only when the count is positive, so a zero count leaves it for the next
				// load.
				TipPopup.show(this, statusText, info, 3000L);
				PreferenceUtils.putBoolean(IS_RANK_TICEKT_UPDATE, false);
			}
		}
	}

	/** 清除状态 */
	private void clearState() {
		// Resets the map and selection before a new load: markers and POIs are removed, road
		// drawing stops, the error and detail views are hidden, and the selection is cleared.
		mapView.clearMap();
		poiItems.clear();
		MapUtils.stopDrawing();
		updateViews(false, false);
		resetSelection();

		// Every page's task is cancelled, as mapPage may already name the next page; the load
		// methods also cancel their own previous task before starting a new one.
		cancelTasks();

		// Rank pages show the rank container and leave the camera where it is. Other pages move
		// the camera to center, using the zoom type (4) until a zoom has been recorded, and the
		// recorded zoom after that.
		if (mapPage == MapPage.HOT_TICKET
				|| mapPage == MapPage.HOT_CHECKPOINT) {
			containerRank.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(containerRank, View.VISIBLE);
		} else {
			containerRank.setVisibility(View.INVISIBLE);
			VdsAgent.onSetViewVisibility(containerRank, View.INVISIBLE);
            if (zoomLevel == 0) {
                mapView.moveCenterWithZoomType(center, getZoomType());
            } else {
				mapView.zoomToPoint(center, zoomLevel);
			}
		}
	}

	/** 重新加载数据 */
	private void reload() {
		// Clears the old page and updates the buttons and title before choosing the loader for
		// mapPage.
		clearState();
		updateSelection();

		// Only TICKET and HOT_TICKET depend on the city flag; HOT_CHECKPOINT still loads in an
		// unsupported city.
		if (!cityAvailable && (mapPage == MapPage.TICKET || mapPage == MapPage.HOT_TICKET)) {
			showError(ErrorMode.CITY_UNAVAILABLE);
			return;
		}

		if (mapPage == MapPage.TICKET) { // 附近的贴条记录
			loadNearby();
		} else if (mapPage == MapPage.HOT_TICKET || mapPage == MapPage.HOT_CHECKPOINT) {
			loadHotRank();
		} else if (mapPage == MapPage.CAMERA) {
			loadCameras();
		} else {
			// PARK, PETROL, STATION and BANK all use the POI search.
			searchPoi();
		}
	}

	/**
	 * Clears every page's selection, so share and navigate fall back to the list view or return.
	 */
	private void resetSelection() {
		ticketAddress = null;
		selectedMarker = null;
		lastRoadId = 0;
		poiItem = null;
		hotCheckpoint_ = null;
		hotTicket_ = null;
		camera = null;
	}

	/**
	 * 显示错误信息
	 * @param error
	 */
	private void showError(ErrorMode error) {
		// Fills the error layout for the mode, then shows it and opens the drawer.
		switch (error) {
		case NO_RECORD:
			errorImg.setImageResource(R.drawable.img_norecord);
			errorTitle.setText("附近暂无贴条记录，但是建议您将车停放到正规停车场，避免被贴条");
			errorContent.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(errorContent, View.GONE);
			break;
		case CITY_UNAVAILABLE:
			errorImg.setImageResource(R.drawable.img_cooming_soon);
			errorTitle.setText("您的城市即将开通此功能，敬请期待");
			if (mapPage == MapPage.TICKET) {
				errorContent.setText("随时查看附近违章贴条点，不再为被贴条而苦恼");
			} else {
				errorContent.setText("随时查看全城高发违章贴条点，不再为被贴条而苦恼");
			}
			errorContent.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(errorContent, View.VISIBLE);
			break;
		case NET_ERROR:
			errorImg.setImageResource(R.drawable.img_sorry);
			errorTitle.setText("抱歉，获取数据失败");
			errorContent.setText("请确保您的网络畅通并重新加载页面");
			errorContent.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(errorContent, View.VISIBLE);
			break;
		case NO_POI:
			errorImg.setImageResource(R.drawable.img_norecord);
			// CAMERA also reaches this case and uses its own type name in the text.
			int index = MapUtils.PoiTypeConfig
					.indexOfType(currentPoiType());
			// When the page has no POI type index, the method returns before the error layout is
			// shown or the drawer opens.
			if (index < 0) {
				return;
			}
			String nearby = MapUtils.PoiTypeConfig.typeNames[index];
			errorTitle.setText("附近暂无" + nearby + "，请您挪动地图更换到其他地点查询");
			errorContent.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(errorContent, View.GONE);
			break;
		}
		// (true, true) shows the error layout and the nearby container and hides the normal detail
		// area.
		updateViews(true, true);
		scheduleDrawerOpen();
	}

	/**
	 * 延迟展开slidingDrawer
	 */
	private void scheduleDrawerOpen() {
		// Posted to the handler with a 20 ms delay; open() is skipped when the drawer is already
		// open.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!slidingDrawer.isOpened()) {
					slidingDrawer.open();
				}
			}
		}, 20);
	}

	/**
	 * 版本不支持
	 */
	private void showVersionError() {
        // Hides the drawer, rank container, map and locate button, and shows only the version
        // message.
        View view = findViewById(R.id.error_version);
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        slidingDrawer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(slidingDrawer, View.GONE);
        containerRank.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(containerRank, View.GONE);
        mapView.setVisibility(View.GONE);
        View locateView = findViewById(R.id.locate);
        locateView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(locateView, View.GONE);
    }

	/**
	 * 更新地图顶部按钮选中状态以及标题文字
	 */
	private void updateSelection() {
		// The rank button stays selected for both rank pages, and the "more" button for the four
		// pages inside the popup.
		btnTicket.setSelected(mapPage == MapPage.TICKET);
		btnRank.setSelected(mapPage == MapPage.HOT_CHECKPOINT
				|| mapPage == MapPage.HOT_TICKET);

		hotTicket.setSelected(mapPage == MapPage.HOT_TICKET);
		hotCheckpoint.setSelected(mapPage == MapPage.HOT_CHECKPOINT);
		btnPark.setSelected(mapPage == MapPage.PARK);
		btnCamera.setSelected(mapPage == MapPage.CAMERA);
		btnPatrol.setSelected(mapPage == MapPage.PETROL);
		btnStation.setSelected(mapPage == MapPage.STATION);
		btnBank.setSelected(mapPage == MapPage.BANK);

		boolean moreSelected = mapPage == MapPage.PETROL || mapPage == MapPage.STATION
				|| mapPage == MapPage.CAMERA || mapPage == MapPage.BANK;
		btnMore.setSelected(moreSelected);

		updateTitle();
	}

	/**
	 * 更新标题
	 */
	private void updateTitle() {
		// Sets the title for the current page; every MapPage value has its own title.
		if (mapPage == MapPage.TICKET) {
            setTitle("附近贴条点");
        }
		else if (mapPage == MapPage.HOT_TICKET) {
            setTitle("高发贴条点");
        }
		else if (mapPage == MapPage.HOT_CHECKPOINT) {
            setTitle("高发违章点");
        }
		else if (mapPage == MapPage.PARK) {
            setTitle("附近停车场");
        }
		else if (mapPage == MapPage.PETROL) {
            setTitle("附近加油站");
        }
		else if (mapPage == MapPage.STATION) {
            setTitle("附近交通队");
        }
		else if (mapPage == MapPage.CAMERA){
            setTitle("附近摄像头");
		} else if (mapPage == MapPage.BANK) {
            setTitle("附近银行");
        }
	}

    @Override
    @Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Each case logs its analytics event before the same-page check, so repeated taps are
		// counted but do not reload.
		switch (v.getId()) {
		case R.id.btn_ticket:
			AnalyticsHelper.addEvent(context, "MAP_TICKET");
			if (mapPage == MapPage.TICKET) return;
			mapPage = MapPage.TICKET;
			reload();
			break;
		case R.id.btn_rank:
            AnalyticsHelper.addEvent(context, "MAP_HOT_TICKET");
            // Entering the ranks always starts on HOT_TICKET; autoCenter is set so the rank
            // markers are recentered.
            if (mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET) return;
            NewSignManager.getInstance(context).updateSign(rankNewSign,
                    RANK_DATA_CLICKED, false);
            mapPage = MapPage.HOT_TICKET;
            autoCenter = true;
            reload();
			break;
        case R.id.btn_park:
            AnalyticsHelper.addEvent(context, "MAP_PARK");
            if (mapPage == MapPage.PARK)
                return;
            mapPage = MapPage.PARK;
            reload();
			break;
        case R.id.hot_ticket:
            AnalyticsHelper.addEvent(context, "MAP_HOT_TICKET");
            if (mapPage == MapPage.HOT_TICKET)
                return;
            mapPage = MapPage.HOT_TICKET;
            reload();
			break;
        case R.id.hot_checkpoint:
            AnalyticsHelper.addEvent(context, "MAP_HOT_CHECKPOINT");
            if (mapPage == MapPage.HOT_CHECKPOINT)
                return;
            NewSignManager.getInstance(context).updateSign(
                    newCheckpointSign, RANK_CHECKPOINT_CLICKED, false);
            mapPage = MapPage.HOT_CHECKPOINT;
            reload();
			break;
		case R.id.btn_patrol:
			AnalyticsHelper.addEvent(context, "MAP_PETROL");
			if (mapPage == MapPage.PETROL) return;
			// The popup buttons close the popup before switching pages.
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}
			mapPage = MapPage.PETROL;
			reload();
			break;
		case R.id.btn_station:
			AnalyticsHelper.addEvent(context, "MAP_POLICE");
			if (mapPage == MapPage.STATION) return;
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}
			mapPage = MapPage.STATION;
			reload();
			break;
		case R.id.btn_camera:
			AnalyticsHelper.addEvent(context, "MAP_CAMERA");
			if (mapPage == MapPage.CAMERA) return;
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}
			mapPage = MapPage.CAMERA;
			reload();
			break;
		case R.id.btn_bank:
			AnalyticsHelper.addEvent(context, "MAP_BANK");
			if (mapPage == MapPage.BANK) return;
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}
			mapPage = MapPage.BANK;
			reload();
			break;
		case R.id.btn_more:
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			} else {
				// Places the popup above and to the left of the button. With density 2 and the
				// button at screen (600, 1800), the popup goes to (600 − 300, 1800 − 112) = (300,
				// 1688).
				float density = ScreenUtils.getDensity(context);
				int[] locations = new int[2];
				btnMore.getLocationOnScreen(locations);
				int x = (int) (locations[0] - 150 * density);
				int y = (int) (locations[1] - 56 * density);
                morePopup.showAtLocation(btnMore, 0, x, y);
                VdsAgent.showAtLocation(morePopup, btnMore, 0, x, y);
			}
			break;
		case R.id.locate:
			locate();
			break;
		// The share button exists only when isShareEnabled() added it in onCreate.
		case R.id.share:
			toShareActivity();
			break;
		case R.id.navigation:
			navigate();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

    /**
     * 导航至选中的地点
	 */
	private void navigate() {
		// The camera page navigates to the selected camera, and every other page to poiItem.
		// poiItem is null on the ticket and rank pages, so navigation returns there.
		double desX, desY;
		String name;
		if (mapPage == MapPage.CAMERA) {
			if (camera == null) {
				return;
			}
			desX = camera.getLatitude();
			desY = camera.getLongitude();
			name = camera.getName();
		} else {
			if (poiItem == null) {
				return;
			}
			desX = poiItem.getLatitude();
			desY = poiItem.getLongitude();
			name = poiItem.getName();
		}

		MapUtils.navigate(this, desX, desY, name);
		trackNavigation();
	}

	/**
	 * 跳转至分享对话框页面
	 */
	public void toShareActivity() {
        // Builds the share data for the current page. A null selection gives a list share with all
        // of that page's data; a selected item gives a detail share with the same rows that
        // showInfo shows.
        ShareDialogData dialogData = null;
        if (mapPage == MapPage.HOT_CHECKPOINT) {
            if (this.hotCheckpoint_ == null) {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_HOT_CHECKPOINT_LIST");
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.HOT_CHECKPOINT)
                        .title("高发违章点")
                        .titleIcon(R.drawable.ic_rank)
                        .addAllMapData(this.hotCheckpoints)
                        .mapZoom(0)
                        .mapCenter(1);
            } else {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_HOT_CHECKPOINT_DETAIL");
                // The first pair uses the highlight colour 0xe6008dbc and the others 0xff545454,
                // both ARGB.
                ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                        "违章地点", this.hotCheckpoint_.getAddress(), 0xe6008dbc);
                ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                        "违章内容", this.hotCheckpoint_.getName(), 0xff545454);
                ShareDialogData.PairContent speedLimit = new ShareDialogData.PairContent(
                        "限制速度", this.hotCheckpoint_.getSpeed_limit() + "km/h", 0xff545454);
                // This pair uses the float constructor, so createRow draws it as stars and not as
                // text.
                ShareDialogData.PairContent dangerRate = new ShareDialogData.PairContent(
                        "危险指数", (float)this.hotCheckpoint_.getDangerous_rate());
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.HOT_CHECKPOINT_DETAIL)
                        .title("高发违章点")
                        .addMapData(this.hotCheckpoint_)
                        .title("违章点详情")
                        .titleIcon(R.drawable.ic_rank)
                        .mapZoom(3)
                        .mapCenter(1)
                        .addPairContent(address)
                        .addPairContent(content)
                        .addPairContent(speedLimit)
                        .addPairContent(dangerRate);
            }
        } else if (mapPage == MapPage.HOT_TICKET) {
            if (this.hotTicket_ == null) {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_HOT_TICKET_LIST");
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.HOT_TICKET)
                        .title("高发贴条点")
                        .titleIcon(R.drawable.ic_rank)
                        .addAllMapData(this.hotTickets)
                        .mapCenter(1)
                        .mapZoom(0);
            } else {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_HOT_TICKET_DETAIL");
                ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                        "违章地点", this.hotTicket_.getAddress(), 0xe6008dbc);
                ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                        "违章内容", this.hotTicket_.getViolation_type(), 0xff545454);
                // The last violation time is stored in seconds and is multiplied by 1000 to give
                // milliseconds for formatting.
                ShareDialogData.PairContent time = new ShareDialogData.PairContent(
                        "最近贴条时间", TimeUtils.formatTime(this.hotTicket_.getLast_violation_time() * 1000L),
                        0xff545454);


                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.HOT_TICKET_DETAIL)
                        .addMapData(this.hotTicket_)
                        .title("贴条点详情")
                        .titleIcon(R.drawable.ic_rank)
                        .mapCenter(1)
                        .mapZoom(3)
                        .addPairContent(address)
                        .addPairContent(content)
                        .addPairContent(time);
            }
        } else if (mapPage == MapPage.TICKET) {
            if (this.ticketAddress == null) {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_TICKET_LIST");
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.TICKET)
                        .title("附近贴条点")
                        .titleIcon(R.drawable.ic_nearby)
                        .addMapData(this.nearbyInfo)
                        .mapCenter(1)
                        .mapZoom(3);
            } else {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_TICKET_DETAIL");
                // The ticket detail share leaves out the recent ticket count that showInfo shows.
                ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                        "违章地点", this.ticketAddress.getAddress(), 0xe6008dbc);
                ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                        "违章内容", this.ticketAddress.getViolation_type(), 0xff545454);
                ShareDialogData.PairContent time = new ShareDialogData.PairContent(
                        "最近贴条时间",
                        TimeUtils.formatTime(this.ticketAddress.getLast_violation_time() * 1000L),
                        0xff545454);

                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.TICKET_DETAIL)
                        .title("附近贴条点")
                        .titleIcon(R.drawable.ic_nearby)
                        .mapCenter(1)
                        .mapZoom(3)
                        .addMapData(this.ticketAddress)
                        .addPairContent(address)
                        .addPairContent(content)
                        .addPairContent(time);
            }
        } else if (mapPage == MapPage.CAMERA) {
            if (this.camera == null) {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_CAMERA_LIST");
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.CAMERA)
                        .title("附近摄像头")
                        .titleIcon(R.drawable.ic_nearby)
                        .addAllMapData(this.cameras)
                        .mapCenter(1)
                        .mapZoom(0);
            } else {
                AnalyticsHelper.addEvent(context, "MAP_SHARE_CAMERA_DETAIL");
                ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                        "名称", this.camera.getName(), 0xe6008dbc);
                ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                        "地址", this.camera.getAddress(), 0xff545454);

                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.CAMERA_DETAIL)
                        .title("摄像头详情")
                        .titleIcon(R.drawable.ic_new_events_brown)
                        .addMapData(this.camera)
                        .mapCenter(1)
                        .mapZoom(0)
                        .addPairContent(content)
                        .addPairContent(address);
            }
        } else {
            // POI pages take the title and icon from PoiTypeConfig at the type's index; an unknown
            // type returns without sharing.
            int index = MapUtils.PoiTypeConfig.indexOfType(currentPoiType());
            if (index < 0) {
                return;
            }
            String title = MapUtils.PoiTypeConfig.typeNames[index];
            if (poiItem == null) {
                // The POI pages log through trackShare, while the other branches log their events
                // inline.
                trackShare(false);
                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.POI)
                        .title("附近" + title)
                        .titleIcon(R.drawable.ic_nearby)
                        .addAllMapData(this.poiItems)
                        .mapCenter(1)
                        .mapZoom(0);
            } else {
                trackShare(true);
                int titleIcon= MapUtils.PoiTypeConfig.markerIcons[index];
                ShareDialogData.PairContent name = new ShareDialogData.PairContent(
                        "名称", this.poiItem.getName(), 0xe6008dbc);
                ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                        "地址", this.poiItem.getAddress(), 0xff545454);

                dialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.POI_DETAIL)
                        .title(title + "详情")
                        .titleIcon(titleIcon)
                        .addMapData(this.poiItem)
                        .mapCenter(1)
                        .mapZoom(0)
                        .addPairContent(name)
                        .addPairContent(address);
            }
        }

		// SINGLE_TOP together with CLEAR_TOP reuses a share activity that is already on top of the
		// stack instead of stacking another one.
		Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("EXTRA_SHAREDIALOG_DATA", dialogData);
		intent.putExtra("extra_upclose_visible", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    /**
     * 导航打点
	 */
	private void trackNavigation() {
		// Only the camera and POI pages log a navigation event, which matches where navigate can
		// get past its null checks.
		switch (mapPage) {
		case PARK:
			AnalyticsHelper.addEvent(context, "MAP_NAVIGATION_PARK");
			break;
		case CAMERA:
			AnalyticsHelper.addEvent(context, "MAP_NAVIGATION_CAMERA");
			break;
		case PETROL:
			AnalyticsHelper.addEvent(context, "MAP_NAVIGATION_PETROL");
			break;
		case STATION:
			AnalyticsHelper.addEvent(context, "MAP_NAVIGATION_POLICE");
			break;
		case BANK:
			AnalyticsHelper.addEvent(context, "MAP_NAVIGATION_BANK");
			break;
		default:
			break;
		}
	}

    /**
     * 分享打点
     * @param showPopupTile 是否为详情分享
	 */
	private void trackShare(boolean showPopupTile) {
		// Logs list or detail shares for the four POI pages; other pages log nothing here.
		switch (mapPage) {
		case BANK:
			if (showPopupTile) {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_BANK_DETAIL");
			} else {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_BANK_LIST");
			}
			break;
		case STATION:
			if (showPopupTile) {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_POLICE_DETAIL");
			} else {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_POLICE_LIST");
			}
			break;
		case PARK:
			if (showPopupTile) {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_PARK_DETAIL");
			} else {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_PARK_LIST");
			}
			break;
		case PETROL:
			if (showPopupTile) {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_PETROL_DETAIL");
			} else {
				AnalyticsHelper.addEvent(context, "MAP_SHARE_PETROL_LIST");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 定位
	 */
	private void locate() {
		AnalyticsHelper.addEvent(context, "MAP_LOCATE");

		// Without a fix, currentLatLng has already shown its toast, so the method just returns.
		LatLng userLatLng = currentLatLng();
		if (userLatLng == null) {
			return;
		}
		LatLng mapCenterLatLng = mapView.getMapCenterPoint();
		// userLatLng is already known non-null here; the check only guards mapCenterLatLng.
		if (userLatLng != null && mapCenterLatLng != null) {
			// distanceKm is converted to metres. At 0.008 km, which is 8 m under the 10 m limit,
			// the map is treated as already centered and nothing happens.
			double dis = LocationHelper.distanceKm(userLatLng.latitude, userLatLng.longitude,
					mapCenterLatLng.latitude, mapCenterLatLng.longitude) * 1000;
			if (dis < 10) {
                return;
            }
		}

		// Moves the map to the user and recomputes the city before deciding whether to reload.
		mapView.centerOnCurrentLocation();
		center = userLatLng;
        updateCity();
        // Read as (not a rank page) || cityChanged. Rank data covers the whole city, so a rank
        // page reloads only when the city changes, while every other page reloads for the new
        // center.
        if (mapPage != MapPage.HOT_CHECKPOINT && mapPage != MapPage.HOT_TICKET || cityChanged) {
            reload();
        }
	}

	@Override
	public int getCenterMode() {
		// Returns 1 on the two rank pages and 0 otherwise.
		return mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET ? 1 : 0;
	}

	@Override
	public int getZoomType() {
		// Returns 0 on rank pages and 4 otherwise; clearState passes this value to
		// moveCenterWithZoomType.
		return mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET ? 0 : 4;
	}

    @Override
    public List<MarkerInfo> getMarkerData() {
        // Called back through refreshMarkers. It builds a new list from the current page's data
        // each time and returns an empty list when that data is missing or empty.
        List<MarkerInfo> markers = new ArrayList<MarkerInfo>();
        if (this.mapPage == MapPage.TICKET) {
            if (nearbyInfo == null) return markers;
            MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.952f, 0, 0);
            List<IllegalParkingAddress> boxes = nearbyInfo
                    .getIllegal_parking_addresses();
            if (boxes == null || boxes.isEmpty()) {
                return markers;
            }

            for (int i = 0; i < boxes.size(); i++) {
                IllegalParkingAddress box = boxes.get(i);
                markers.add(MapUtils.illegalParkingMarker(box,
                        R.drawable.pin_noparking_red, null, anchor, true,
                        false, null));
            }
        } else if (this.mapPage == MapPage.HOT_CHECKPOINT) {
            List<CheckPoint> checkpoints = this.hotCheckpoints;
            if (checkpoints == null || checkpoints.isEmpty()) return markers;
            MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.965f, 0.084f, 0);
            for (int i = 0, l = checkpoints.size(); i < l; i++) {
                CheckPoint box = checkpoints.get(i);
                // Rank markers carry numbered bitmaps that start at 1: the first checkpoint is
                // drawn with 1, the second with 2.
                markers.add(MapUtils.checkPointMarker(box, 0,
                        getMarkerBitmap(i + 1, false), anchor, true, false,
                        null));
            }
        } else if (this.mapPage == MapPage.HOT_TICKET) {
            List<IllegalParkingAddress> boxes = this.hotTickets;
            if (boxes == null || boxes.isEmpty()) return markers;
            MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.965f, 0.084f, 0);
            for (int i = 0, l = boxes.size(); i < l; i++) {
                IllegalParkingAddress box = boxes.get(i);
                markers.add(MapUtils.illegalParkingMarker(box, 0,
                        getMarkerBitmap(i + 1, false), anchor, true, false,
                        null));
            }
        } else if (this.mapPage == MapPage.CAMERA) {
            // 摄像头标记
            MarkerAnchor anchor = new MarkerAnchor(0.5f, 0.949f, 0.364f, 0);
            List<CheckPoint> checkpoints = this.cameras;
            if (checkpoints == null || checkpoints.isEmpty()) return markers;
            for (CheckPoint checkpoint : checkpoints) {
                markers.add(MapUtils.checkPointMarker(checkpoint,
                        R.drawable.pin_camera_normal, anchor, true, false,
                        null));
            }
        } else {
            // 加油站、交通队、停车场、银行
            List<MapUtils.PoiItemInfo> poiItems = this.poiItems;
            if (poiItems == null || poiItems.isEmpty()) return markers;
            for (MapUtils.PoiItemInfo poiItem : poiItems) {
                // Each POI's icon comes from its own type inside MapUtils.poiMarker.
                markers.add(MapUtils.poiMarker(poiItem, true, false, null));
            }
        }
        return markers;
	}

    @Override
	public void onMapMove(double rangeDistance) {
		// Takes the new center from the map and then runs a full refresh, which means a new city
		// check, new badges, a reload and a prefetch.
		center = mapView.getMapCenterPoint();
		if (mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET) {
            // After the user pans a rank page, later hot-rank refreshes stop recentering unless
            // the city changes.
            autoCenter = false;
        }
		refresh();
	}

	/**
	 * i is the 1-based rank number; selected picks the highlighted version of the icon.
	 */
	private Bitmap getMarkerBitmap(int i, boolean selected) {
		return selected ? BitmapUtils.getSelectedMarkerIcon(context, i) :
				BitmapUtils.getMarkerIcon(context, i);
	}

	private void showLoading() {
        // Cancels any pending hide and restarts the minimum display time. The animation is not
        // restarted when it is already visible.
        handler.removeCallbacks(hideRunnable);
		lastShowTime = System.currentTimeMillis();
		if (wavingPoints.getVisibility() == View.VISIBLE) {
			return;
		}
        wavingPoints.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(wavingPoints, View.VISIBLE);
		wavingPoints.start();
	}

	private void hideLoading() {
		// If more than 5000 ms have passed since showLoading, the animation hides at once.
		// Otherwise the hide is posted a full 5000 ms from now: shown at 0 ms and hidden at 1200
		// ms gives a hide at 6200 ms, while a hide request at 6000 ms hides immediately.
		long stayTime = 5000;
		if (System.currentTimeMillis() - lastShowTime > stayTime) {
            handler.removeCallbacks(hideRunnable);
            handler.post(hideRunnable);
		} else {
            handler.postDelayed(hideRunnable, stayTime);
		}
	}

	/**
	 * 获取高发贴条和高发违章数据
	 */
	private void loadHotRank() {
        // One task fetches both the ticket and the checkpoint ranking, so both lists are stored
        // whichever rank page is showing.
        cancelTask(hotRankTask);
        hotRankTask = new HotRankTask(context, cityId);

        showLoading();
        hotRankTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask asyncTask, Object result) {
                hideLoading();

                TicketsMapActivity.this.hotCheckpoints = hotRankTask.getCheckPoints();
                TicketsMapActivity.this.hotTickets = hotRankTask.getIllegalParkingAddresses();

                // Only HOT_TICKET treats an empty list as NO_RECORD; HOT_CHECKPOINT refreshes with
                // whatever list it received, even an empty one.
                if (mapPage == MapPage.HOT_TICKET) {
                    if (hotTickets == null || hotTickets.isEmpty()) {
                        showError(ErrorMode.NO_RECORD);
                        return;
                    }
                }
                // Recenters when the city changed or autoCenter is still set.
                mapView.refreshMarkers(cityChanged || autoCenter);
            }

            @Override
            public void onFailure(BaseTask asyncTask, Object result) {
                hideLoading();
                showError(ErrorMode.NET_ERROR);
            }
        });
        hotRankTask.execute();
	}

    /**
     * 周边贴条点
     */
    private void loadNearby() {
        // Without a center no task starts, and neither the loading animation nor an error is
        // shown.
        if (center == null) {
            return;
        }

        cancelTask(nearbyTask);
        nearbyTask = new NearbyTask(context, center.latitude, center.longitude, cityId);

        showLoading();
        nearbyTask.setCallback(new BaseTask.TaskListener() {

            @Override
            public void onSuccess(BaseTask asyncTask, Object result) {
                nearbyInfo = (NearbyIllegalParkingInfo) nearbyTask.getResult();
                // Read as null || (no addresses && no roads). A result that has roads but no
                // addresses still draws the roads.
                if (nearbyInfo == null
                        || (nearbyInfo.getIllegal_parking_addresses() == null
                        || nearbyInfo.getIllegal_parking_addresses().isEmpty())
                        && (nearbyInfo.getRoads() == null
                        || nearbyInfo.getRoads().isEmpty())) {
                    showError(ErrorMode.NO_RECORD);
                } else {
                    showNewIllegalTip();
                    // Markers come from getMarkerData. The roads are then drawn into
                    // roadPolylines, which updateRoadHighlight later recolours by road id.
                    mapView.refreshMarkers(false);
                    //绘制路线
                    MapUtils.drawRoads(context, mapView.getMap(), nearbyInfo.getRoads(), roadPolylines, null);
                }
                hideLoading();
            }

            @Override
            public void onFailure(BaseTask asyncTask, Object result) {
                hideLoading();
                showError(ErrorMode.NET_ERROR);
            }
        });
        nearbyTask.execute();
    }

	/**
	 * Maps the page to a POI type, with BANK searched as PAYMENT. CAMERA maps too, for its error
	 * text only; the ticket and rank pages return null.
	 */
	private MapUtils.POIType currentPoiType() {
		switch (mapPage) {
		case PARK:
			return MapUtils.POIType.PARK;
		case CAMERA:
			return MapUtils.POIType.CAMERA;
		case PETROL:
			return MapUtils.POIType.PETROL;
		case STATION:
			return MapUtils.POIType.STATION;
		case BANK:
			return MapUtils.POIType.PAYMENT;
		default:
			return null;
		}
	}

	private void searchPoi() {
		if (center == null) {
			return;
		}
		final MapUtils.POIType type = currentPoiType();
		if (type == null) {
			return;
		}

		int index = MapUtils.PoiTypeConfig.indexOfType(type);
		// The type's display name is used as the search keyword.
		String category = MapUtils.PoiTypeConfig.typeNames[index];

		// The search asks for the first page of up to 30 results within 1000 m of the center.
		poiQuery = new PoiSearch.Query(category, "", "");
		poiQuery.setPageSize(30); // 设置每页最多返回多少条poiitem
		poiQuery.setPageNum(0); // 设置查第一页
		PoiSearch poiSearch;
		try {
			poiSearch = new PoiSearch(this, poiQuery);
		} catch (AMapException e) {
			showError(ErrorMode.NET_ERROR);
			return;
		}
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude,
				center.longitude), 1000));
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// hideLoading runs before any of the checks, so every reply ends the loading
				// animation.
				hideLoading();
				// A result code other than 1000 or a null result is shown as a network error.
				if (rCode == 1000 && result != null) {
					// A reply for an older query is ignored without an error. cancelTasks does not
					// stop POI searches, so this check is what drops stale results.
					if (result.getQuery() != null
							&& result.getQuery().equals(poiQuery)) {
						if (result.getPois() != null
								&& !result.getPois().isEmpty()) {
							poiItems.clear();
							for (PoiItem item : result.getPois()) {
								poiItems.add(new MapUtils.PoiItemInfo(item,
										type));
							}
							mapView.refreshMarkers(false);
						} else {
							showError(ErrorMode.NO_POI);
						}
					}
				} else {
					showError(ErrorMode.NET_ERROR);
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});
		// The search starts before showLoading; the reply is asynchronous, so the animation is
		// shown before hideLoading can run.
		poiSearch.searchPOIAsyn();
		showLoading();
	}

	private void loadCameras() {
        if (center == null) {
            return;
        }

        cancelTask(cameraTask);
        // Cameras are queried by center only, with no city id.
        cameraTask = new CameraTask(this, center.latitude, center.longitude);
        // The task's own progress display and error toast are turned off because the activity
        // shows its own loading animation and error layout.
        cameraTask.setShowProgress(false);
        cameraTask.setShowErrorToast(false);

        showLoading();
        cameraTask.setCallback(new BaseTask.TaskListener() {

            @Override
            public void onSuccess(BaseTask asyncTask, Object result) {
                hideLoading();
                cameras = (List<CheckPoint>) cameraTask.getResult();
                if (cameras == null || cameras.isEmpty()) {
                    // An empty camera list uses NO_POI, whose text takes the camera type name from
                    // currentPoiType.
                    showError(ErrorMode.NO_POI);
                    return;
                }
                mapView.refreshMarkers(false);
            }

            @Override
            public void onFailure(BaseTask asyncTask, Object result) {
                hideLoading();
                showError(ErrorMode.NET_ERROR);
            }
        });
        cameraTask.execute();
    }

    /**
     * 标记被选中了
     * @param marker
     */
    private void selectMarker(Marker marker) {
        // Tapping the marker that is already selected, compared by position, changes nothing.
        if (this.selectedMarker != null && this.selectedMarker.getPosition().equals(marker.getPosition())) {
            return;
        }
        if (this.selectedMarker != null) {
            // The previous marker goes back to its normal icon before the new one is highlighted.
            updateMarkerIcon(this.selectedMarker, false);
        }
        this.selectedMarker = marker;
        updateMarkerIcon(marker, true);
    }

    /**
     * 更新标记icon
     * @param marker
     * @param selected
     */
    private void updateMarkerIcon(Marker marker, boolean selected) {
        if (marker == null) {
            return;
        }
        // Markers without a model in the map view keep their icon.
        MarkerInfo model = mapView.getMarkerModel(marker.getId());
        if (model == null) {
            return;
        }
        if (mapPage == MapPage.TICKET) { // 附近贴条点
            marker.setIcon(BitmapDescriptorFactory.fromResource(selected ?
                    R.drawable.pin_noparking_blue : R.drawable.pin_noparking_red));
        } else if (mapPage == MapPage.HOT_CHECKPOINT) { // 高发违章点
            CheckPoint item = (CheckPoint) model.data;
            // The rank number is recovered from the item's position in the list, so it matches the
            // number getMarkerData drew.
            Bitmap bitmap = getMarkerBitmap(
                    this.hotCheckpoints.indexOf(item) + 1, selected);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else if (mapPage == MapPage.HOT_TICKET) { // 高发贴条点
            IllegalParkingAddress item = (IllegalParkingAddress) model.data;
            Bitmap bitmap = getMarkerBitmap(
                    this.hotTickets.indexOf(item) + 1, selected);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else if (mapPage == MapPage.CAMERA) { // 摄像头
            marker.setIcon(BitmapDescriptorFactory.fromResource(selected ?
                    R.drawable.pin_camera_select : R.drawable.pin_camera_normal));
        } else { // poi点
            Object poiObj = model.data;
            if (!(poiObj instanceof MapUtils.PoiItemInfo)) {
                return;
            }
            MapUtils.PoiItemInfo poi = (MapUtils.PoiItemInfo) poiObj;
            // POI icons come from the selected or normal icon table at the POI's own type index.
            int index = MapUtils.PoiTypeConfig.indexOfType(poi.getPoiType());
            int iconId = 0;
            if (selected) {
                iconId = MapUtils.PoiTypeConfig.selectedIcons[index];
            } else {
                iconId = MapUtils.PoiTypeConfig.normalIcons[index];
            }
            marker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
        }
    }

    /**
     * Highlights the road of the selected ticket spot by colour and raises it to the top z-index.
     * A road id of 0 or less means there is no road; the previous road gets its normal colour and
     * z-index back unless it is the same road.
     */
    private void updateRoadHighlight(MarkerInfo marker) {
        if (ticketAddress == null) {
            return;
        }
        int id = ticketAddress.getRoad_id();
        if (id <= 0) {
            return;
        }
        MapUtils.setRoadColor(id, MapUtils.highlightColor, roadPolylines);
        MapUtils.setRoadZIndex(id, Float.MAX_VALUE, roadPolylines);

        if (lastRoadId != 0 && lastRoadId != id) {
            MapUtils.setRoadColor(lastRoadId, MapUtils.roadColor, roadPolylines);
            MapUtils.setRoadZIndex(lastRoadId, 0, roadPolylines);
        }
        lastRoadId = id;
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
        MarkerInfo model = mapView.getMarkerModel(marker.getId());
		// Marker clicks are always consumed by returning true, so the map does not run its default
		// marker handling. Non-clickable or unknown markers do nothing else.
		if (model != null && model.clickable) {
            marker.setToTop();
            selectMarker(marker);
            showInfo(model);
            // Only nearby ticket spots have roads to highlight.
            if (mapPage == MapPage.TICKET) {
                updateRoadHighlight(model);
            }
            return true;
		}
		return true;
	}

	/**
     * 切换详情区域与错误页面的显示
     * @param isShowData
     * @param isServerAvailable
     */
	private void updateViews(boolean isShowData, boolean isServerAvailable) {
        View errorView = llError;
        errorView.setVisibility(isServerAvailable ?
                View.VISIBLE : View.INVISIBLE);
        VdsAgent.onSetViewVisibility(errorView, isServerAvailable ?
                View.VISIBLE : View.INVISIBLE);

        View errorTitleView = errorTitle;
        errorTitleView.setVisibility(
                isServerAvailable ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(errorTitleView,
                isServerAvailable ? View.VISIBLE : View.GONE);

		llNormal.setVisibility(isServerAvailable ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(llNormal,
                isServerAvailable ? View.GONE : View.VISIBLE);

        View nearbyContainerView = containerNearby;
        nearbyContainerView.setVisibility(isShowData ? View.VISIBLE : View.INVISIBLE);
        VdsAgent.onSetViewVisibility(nearbyContainerView,
                isShowData ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Builds one key/value row; a null pair returns null, and showInfo skips it.
	 */
	private View createRow(ShareDialogData.PairContent info) {
		if (info == null) {
            return null;
        }
		View view = getLayoutInflater().inflate(R.layout.view_row_keyvalue, null);
		view.setPadding(0, ScreenUtils.dipToPx(this, 10), 0, 0);

		TextView keyText = view.findViewById(R.id.key_text);
		TextView valueText = view.findViewById(R.id.value_text);
		StarRatingBar valueStar = (StarRatingBar) view
				.findViewById(R.id.value_star);

		keyText.setText(info.mKeyText + "");
		keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// A negative mValueRate selects the text layout. Any value of 0 or more hides the text and
		// shows stars with progress rate × 10, so a rate of 3.5 sets progress 35.
		if (info.mValueRate < 0) {
			valueText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(valueText, View.VISIBLE);
			valueStar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(valueStar, View.GONE);
			valueText.setTextColor(info.mValueTextColor);
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			valueText.setText(info.mValueText);
		} else {
			valueText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(valueText, View.GONE);
			valueStar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(valueStar, View.VISIBLE);
			valueStar.setProgress(info.mValueRate * 10);
		}
		return view;
	}

    /**
     * 显示各种标记的详情
     * @param info
     */
    private void showInfo(MarkerInfo info) {
        if (info == null) {
            return;
        }
        List<ShareDialogData.PairContent> list = new ArrayList<ShareDialogData.PairContent>();
        list.clear(); // 先清除再添加
        if (mapPage == MapPage.TICKET) {
            if (!(info.data instanceof IllegalParkingAddress)) {
                return;
            }
            ticketAddress = (IllegalParkingAddress) info.data;
            // The provider line appears only on the two ticket pages and says whether the spot
            // came from a user or from the service.
            provider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(provider, View.VISIBLE);
            provider.setText(ticketAddress.isProvided_by_user() ?
                    "此信息由微车用户提供" : "此信息由微车提供");
            ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                    "违章地点", ticketAddress.getAddress(), 0xe6008dbc);
            list.add(address);

            ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                    "违章内容", ticketAddress.getViolation_type(), 0xff545454);
            list.add(content);

            ShareDialogData.PairContent count = new ShareDialogData.PairContent(
                    "最近被贴人数", ticketAddress.getRecent_violation_count() + "人",
                    0xff545454);
            list.add(count);

            ShareDialogData.PairContent time = new ShareDialogData.PairContent(
                    "最近贴条时间", TimeUtils.formatTime(
                    ticketAddress.getLast_violation_time()*1000L), 0xff545454);
            list.add(time);

            // The navigation action is visible only on the camera and POI pages, the two cases
            // navigate() can handle.
            navigation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(navigation, View.GONE);
        } else if (mapPage == MapPage.HOT_CHECKPOINT) {
            if (!(info.data instanceof CheckPoint)) {
                return;
            }
            provider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(provider, View.GONE);
            hotCheckpoint_ = (CheckPoint) info.data;

            ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                    "违章地点", hotCheckpoint_.getAddress(), 0xe6008dbc);
            list.add(address);

            ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                    "违章内容", hotCheckpoint_.getName(), 0xff545454);
            list.add(content);

            ShareDialogData.PairContent speedLimit = new ShareDialogData.PairContent(
                    "限制速度", hotCheckpoint_.getSpeed_limit() + "km/h",
                    0xff545454);
            list.add(speedLimit);

            ShareDialogData.PairContent dangerRate = new ShareDialogData.PairContent(
                    "危险指数", (float)hotCheckpoint_.getDangerous_rate());
            list.add(dangerRate);

            navigation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(navigation, View.GONE);
        } else if (mapPage == MapPage.HOT_TICKET) {
            if (!(info.data instanceof IllegalParkingAddress)) {
                return;
            }
            hotTicket_ = (IllegalParkingAddress) info.data;
            provider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(provider, View.VISIBLE);
            provider.setText(hotTicket_.isProvided_by_user() ?
                    "此信息由微车用户提供" : "此信息由微车提供");

            ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                    "违章地点", hotTicket_.getAddress(), 0xe6008dbc);
            list.add(address);
            ShareDialogData.PairContent content = new ShareDialogData.PairContent(
                    "违章内容", hotTicket_.getViolation_type(), 0xff545454);
            list.add(content);
            ShareDialogData.PairContent time = new ShareDialogData.PairContent(
                    "最近贴条时间", TimeUtils.formatTime(
                    hotTicket_.getLast_violation_time() * 1000L), 0xff545454);
            list.add(time);

            navigation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(navigation, View.GONE);
        } else if (mapPage == MapPage.CAMERA) {
            if (!(info.data instanceof CheckPoint)) {
                return;
            }
            camera = (CheckPoint) info.data;

            ShareDialogData.PairContent name = new ShareDialogData.PairContent(
                    "名称", camera.getName(), 0xff545454);
            list.add(name);
            ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                    "地址", camera.getAddress(), 0xff545454);
            list.add(address);

            provider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(provider, View.GONE);
            navigation.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(navigation, View.VISIBLE);
        } else {
            if (!(info.data instanceof MapUtils.PoiItemInfo)) {
                return;
            }
            poiItem = (MapUtils.PoiItemInfo) info.data;

            ShareDialogData.PairContent name = new ShareDialogData.PairContent(
                    "名称", poiItem.getName(), 0xff545454);
            list.add(name);
            ShareDialogData.PairContent address = new ShareDialogData.PairContent(
                    "地址", poiItem.getAddress(), 0xff545454);
            list.add(address);

            provider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(provider, View.GONE);
            navigation.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(navigation, View.VISIBLE);
        }
		// Old rows are removed before the new ones are added; then the detail layout is shown and
		// the drawer opens.
		table.removeAllViews();
		for (ShareDialogData.PairContent item : list) {
			View row = createRow(item);
			if (row != null) {
                table.addView(row);
            }
		}
		updateViews(true, false);
		scheduleDrawerOpen();
	}

	@Override
	public void onDrawerOpened() {
		// The handle image shows which way the drawer can be pulled.
		slideHandle.setBackgroundResource(R.drawable.btn_pullbar_up);
	}

	@Override
	public void onDrawerClosed() {
		slideHandle.setBackgroundResource(R.drawable.btn_pullbar_down);
	}

	/**
	 * Runs on every camera change. The cursor is visible while the city supports ticket data, and
	 * it is hidden when the map center is within 7 m of the device: 0.005 km is 5 m, so it is
	 * hidden.
	 */
	private void updateCursor() {
		cursorView.setVisibility(cityAvailable ? View.VISIBLE : View.INVISIBLE);
		// The moving icon is shown during camera motion; onCameraChangeFinish switches it back to
		// the resting icon.
		cursorView.setImageResource(R.drawable.ic_cursor_move);

		AddressedLocation locationInfo = LocationManager.getInstance().getLocation();
		LatLng mapPoint = mapView.getMapCenterPoint();

		if (locationInfo != null && mapPoint != null) {
			double distance = LocationHelper.distanceKm(
					locationInfo.getLatitude(),
					locationInfo.getLongitude(),
					mapPoint.latitude, mapPoint.longitude) * 1000;
			if (distance < 7) {
				cursorView.setVisibility(View.INVISIBLE);
			} else {
				cursorView.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean isTaskDone(BaseTask task) {
        // A null task counts as done, which makes cancelTask safe to call before any load has
        // started.
        return task == null || task.isCancelled()
                || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    private void cancelTask(BaseTask asyncTask) {
        if (!isTaskDone(asyncTask)) {
            try {
                // cancel(true) may interrupt a running task; any exception during cancellation is
                // ignored.
                asyncTask.cancel(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Covers the three AsyncTask loaders and not POI searches, whose stale results are filtered by
     * query comparison.
     */
    private void cancelTasks() {
        cancelTask(nearbyTask);
        cancelTask(hotRankTask);
        cancelTask(cameraTask);
    }

    @Override
	public void onCameraChange(CameraPosition cameraPosition) {
		updateCursor();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The zoom is recorded only outside the rank pages, so clearState later restores the
		// user's zoom on those pages.
		cursorView.setImageResource(R.drawable.ic_cursor_stay);
		if (mapPage != MapPage.HOT_CHECKPOINT && mapPage != MapPage.HOT_TICKET) {
			zoomLevel = cameraPosition.zoom;
		}
	}

}
