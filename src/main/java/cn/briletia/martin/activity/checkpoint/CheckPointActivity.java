/*
 * Shows one map page at a time, chosen by mapPage: nearby parking-ticket spots, city-wide ranked
 * ticket spots or check points, nearby cameras, or nearby places such as car parks, petrol
 * stations, police stations and banks. onCreate takes the page from an intent extra and picks a
 * city and centre point, then calls fetchOrRefresh. That call either loads the city list first or
 * goes straight to refreshMapState, which goes on to refreshPageContent: clear the map and
 * selection, update tabs and title, then start the fetch for the current page. Results are stored
 * in fields such as nearbyParkingInfo, hotCheckPoints, cameraPoints and poiItems, and
 * getMapMarkers turns them into markers. A marker tap fills the detail panel and sets one of the
 * selected* fields, which shareCurrentPage and navigateToSelected read later.
 */
package cn.briletia.martin.activity.checkpoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briletia.common.location.CityLocator;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.location.Location;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.AsyncTaskHandle;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DrawerCloseListener;
import cn.briletia.common.widget.DrawerOpenListener;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.common.widget.SlidingDrawer;
import cn.briletia.map.callback.MapCallback;
import cn.briletia.map.model.MapMarker;
import cn.briletia.map.model.MapMarkerStyle;
import cn.briletia.map.widget.AMapView;
import cn.briletia.map.widget.MapMoveListener;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseMapActivity;
import cn.briletia.martin.activity.ShareDialogActivity;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.model.ShareDialogData;
import cn.briletia.martin.model.ShareDialogData.PairContent;
import cn.briletia.martin.model.ShareDialogData.SharePageType;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.City;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.task.restful.CityListTask;
import cn.briletia.martin.task.restful.FetchCameraTask;
import cn.briletia.martin.task.restful.FetchHotTicketTask;
import cn.briletia.martin.task.restful.FetchNearbyTicketTask;
import cn.briletia.martin.util.ActivityTracker;
import cn.briletia.martin.util.BitmapLoader;
import cn.briletia.martin.util.ClickTracker;
import cn.briletia.martin.util.CityManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MapUtils.POIType;
import cn.briletia.martin.util.MapUtils.PoiItemInfo;
import cn.briletia.martin.util.PoiTypeTable;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.StarRatingBar;
import cn.briletia.martin.widget.WavingPoints;

import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself for every callback it implements: view clicks, drawer open and
 * close, the map callback, map moves, camera changes and marker taps. All of them run on the UI
 * thread and share the fields below.
 */
public class CheckPointActivity extends BaseMapActivity implements View.OnClickListener, DrawerOpenListener, DrawerCloseListener,
        MapCallback, MapMoveListener, OnCameraChangeListener, OnMarkerClickListener {

    /**
     * A preference flag read and cleared by showNewIllegalParkingTip, so the new-spots tip shows
     * once while the flag is true. It is public so that other code can set it again.
     */
    public static final String RANK_TICKET_UPDATE_KEY = PrefKeys.buildKey("is_rank_ticket_update");

    Context context;
    /**
     * Defaults to the nearby-ticket page; onCreate may override it from the "extra_page_type"
     * extra. Almost every branch in this class switches on it, so change it only together with a
     * call to refreshPageContent.
     */
    MapPage mapPage = MapPage.TICKET;

    private View pageHeader, bottomBar, listPanel, rankDataView, rankCheckPointView, drawerBackground;
    private Button tabTicket, tabHot, tabHotTicket, tabHotCheckPoint, tabPark, tabMore, petrolButton, cameraButton, stationButton, bankButton;
    private TextView providerText, newTipText, emptyTitleText, emptyDescText;
    private LinearLayout mDetailContainer;
    private ImageView emptyImage, mLocateImage;
    private View mMapOverlay;
    private View mMapPanel;
    private PopupWindow moreMenuPopup;
    private TextView mDetailLink;
    WavingPoints loadingView;
    SlidingDrawer bottomDrawer;

    /**
     * Only this list starts non-null; the other data fields stay null until their fetch returns,
     * and shareCurrentPage treats null as "nothing loaded" and does not open the share dialog.
     */
    List<PoiItemInfo> poiItems = new ArrayList<PoiItemInfo>();
    List<CheckPoint> hotCheckPoints;
    List<IllegalParkingAddress> hotTicketAddresses;
    List<CheckPoint> cameraPoints;
    NearbyIllegalParkingInfo nearbyParkingInfo;
    /**
     * At most one of the selected* fields matters for the current page; showDetailFor sets the one
     * that fits the page and clearSelection nulls all of them on every refresh.
     */
    private IllegalParkingAddress selectedTicket = null;
    private PoiItemInfo selectedPoi = null;
    private CheckPoint selectedHotCheckPoint = null, selectedCamera = null;
    private IllegalParkingAddress selectedHotTicket = null;
    /**
     * The marker currently drawn with its selected icon, so selectMarker can restore the old
     * marker's normal icon when another is tapped.
     */
    private Marker selectedMarker = null;
    /**
     * Polylines grouped by road id; highlightRoads recolours and re-stacks every line stored under
     * one id.
     */
    SparseArray<ArrayList<Polyline>> roadPolylines = new SparseArray<ArrayList<Polyline>>();
    /**
     * Zero means no road is highlighted; only positive road ids are ever stored here.
     */
    private int highlightedRoadId = 0;
    /**
     * Starts true and is updated from the city record in updateCityFromCenter; when false, both
     * ticket pages show the city-unavailable error instead of fetching.
     */
    private boolean parkingViolationAvailable = true;

    private int cityId;
    /**
     * Set by updateCityFromCenter on each successful city lookup; locateMe reads it to decide
     * whether a city-wide hot page must be refetched.
     */
    boolean cityChanged = false;

    /**
     * Zero means no zoom has been recorded yet, which makes resetMapState use the plain centre
     * move with top padding instead of restoring a zoom.
     */
    private float zoomLevel;
    private LatLng centerPoint;

    /**
     * One shared Runnable, so showLoading can remove any pending hide before a new load starts.
     */
    private Runnable loadingHideTask = new LoadingHideTask(this);
    FetchNearbyTicketTask ticketTask;
    FetchCameraTask cameraTask;
    FetchHotTicketTask hotTicketTask;

    private long loadingStartTime;
    Query poiQuery;
    /**
     * Set false when the map is moved on a hot page and true when the hot tab is entered from
     * another page.
     */
    boolean shouldRefreshHot = true;

    /**
     * The key is the component class name; onDestroy unregisters with the same key, so the two
     * calls must stay in step.
     */
    private void registerActivityWatcher() {
        ActivityTracker.register(this.getComponentName().getClassName(), new ActivityWatcherCallback(this));
    }

    /**
     * Returns null and shows a toast when there is no location or it is not valid, so every caller
     * must check for null before using the result.
     */
    private LatLng getCurrentLatLng() {
        LatLng center = null;
        Location location = LocationProvider.getInstance(this.context).getLocation();
        if (location != null && location.isValid()) {
            center = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            ToastUtils.makeText(this.context, "暂时无法获取您的位置，请稍候再试").show();
        }
        return center;
    }

    /**
     * With an empty city list, the list is fetched first (CheckPointListCallback gets the result)
     * instead of refreshing. updateCityFromCenter needs a City record from CityManager to read
     * whether parking-ticket data exists there.
     */
    private void fetchOrRefresh() {
        if (CityManager.getInstance(this).getCities().size() == 0) {
            fetchCheckPoints();
        } else {
            refreshMapState();
        }
    }

    /**
     * Maps centerPoint to a city through CityLocator, which takes longitude before latitude. If
     * there is no centre or no city is found, cityId, cityChanged and parkingViolationAvailable
     * all keep their earlier values. For example, moving the centre from one city into another
     * changes cityId and sets cityChanged to true; moving within the same city sets it to false.
     */
    private void updateCityFromCenter() {
        if (centerPoint != null) {
            ICity city = CityLocator.getInstance(this.context).findCity(centerPoint.longitude, centerPoint.latitude);
            if (city != null) {
                if (cityId != city.getId()) {
                    cityId = city.getId();
                    cityChanged = true;
                } else {
                    cityChanged = false;
                }

                // The availability flag only changes when CityManager has a record for the new id;
                // otherwise the previous city's value stays in force.
                City c = CityManager.getInstance(this).getCity(cityId);
                if (c != null) {
                    parkingViolationAvailable = c.isParking_violation_address_avaliable();
                }

            }
        }
    }

    /**
     * The city must be updated first, because refreshPageContent reads parkingViolationAvailable
     * and cityId, and preloadHotTickets uses cityId.
     */
    final void refreshMapState() {
        updateCityFromCenter();
        bindRankTrackers();
        refreshPageContent();
        preloadHotTickets();
    }

    /**
     * Reads nearbyParkingInfo without a null check, so it may only be called after that field has
     * been set. The tip stays up for 3000 ms, and the flag is cleared only when the count is
     * positive, so a zero count leaves the tip pending for a later load.
     */
    final void showNewIllegalParkingTip() {
        if (PreferenceUtils.getBoolean(RANK_TICKET_UPDATE_KEY) && parkingViolationAvailable) {
            int count = nearbyParkingInfo.getNew_ipa_count();
            if (count > 0) {
                DialogUtils.showTip(this, newTipText, "全城新增停车违章贴条点" + count + "个", 3000L);
                PreferenceUtils.putBoolean(RANK_TICKET_UPDATE_KEY, false);
            }
        }
    }

    /**
     * Looks the two views up again and binds them on every refresh; onClick later passes these
     * same references to ClickTracker.setFlag when the hot tabs are entered.
     */
    private void bindRankTrackers() {
        rankDataView = pageHeader.findViewById(R.id.iv_rank_data);
        rankCheckPointView = findViewById(R.id.iv_rank_checkpoint);
        ClickTracker.getInstance(this.context).bind(rankDataView, "rank_data_clicked");
        ClickTracker.getInstance(this.context).bind(rankCheckPointView, "rank_checkpoint_clicked");
    }

    /**
     * cancelPendingTasks reads mapPage as it is when this runs; on a tab switch, onClick has
     * already set the new page. Hot pages show the panel over the map and leave the camera alone,
     * because their data covers a whole city. Other pages recentre: on the first move (zoomLevel
     * 0) the locate top padding is used, and after that the zoom the user last left is kept.
     */
    private void resetMapState() {
        mapView.clearMarkers();
        MapUtils.reset();
        setPanelVisibility(false, false);
        clearSelection();
        cancelPendingTasks();
        
        if (mapPage == MapPage.HOT_TICKET || mapPage == MapPage.HOT_CHECKPOINT) {
            mMapPanel.setVisibility(View.VISIBLE);
        } else {
            mMapPanel.setVisibility(View.INVISIBLE);
            if (zoomLevel == 0) {
                mapView.moveToCenter(centerPoint, getLocateTopPadding());
            } else {
                mapView.moveToCenterWithZoom(centerPoint, zoomLevel);
            }
        }
    }

    /**
     * Availability is checked before the page dispatch, so a city without parking data never
     * starts a ticket fetch. PARK, PETROL, STATION and BANK all fall through to fetchPois, and
     * both hot pages share fetchHotTickets.
     */
    private void refreshPageContent() {
        resetMapState();
        updateTabSelection();
        if (!parkingViolationAvailable && (mapPage == MapPage.TICKET || mapPage == MapPage.HOT_TICKET)) {
            showErrorMode(ErrorMode.CITY_UNAVAILABLE);
        } else if (mapPage == MapPage.TICKET) {
            fetchNearbyTickets();
        } else if (mapPage == MapPage.HOT_TICKET || mapPage == MapPage.HOT_CHECKPOINT) {
            fetchHotTickets();
        } else if (mapPage == MapPage.CAMERA) {
            fetchCameras();
        } else {
            fetchPois();
        }
    }

    /**
     * Only forgets the selection; markers are removed separately by resetMapState, and polylines
     * are not recoloured here.
     */
    private void clearSelection() {
        selectedTicket = null;
        selectedMarker = null;
        highlightedRoadId = 0;
        selectedPoi = null;
        selectedHotCheckPoint = null;
        selectedHotTicket = null;
        selectedCamera = null;
    }

    /**
     * DelayedRefreshTask runs 20 ms later through the handler, after the caller has finished
     * changing panel visibility and filling views.
     */
    private void postLayoutUpdate() {
        handler.postDelayed(new DelayedRefreshTask(this), 20L);
    }

    /**
     * Used only when the platform version is below 10: the map, drawer, panel and locate button
     * are hidden and a notice is shown.
     */
    private void showUnsupportedView() {
        findViewById(R.id.tv_unsupported).setVisibility(View.VISIBLE);
        bottomDrawer.setVisibility(View.GONE);
        mMapPanel.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        findViewById(R.id.btn_locate).setVisibility(View.GONE);
    }

    /**
     * The hot tab is selected for either hot sub-page, and the "more" tab for any of the four
     * pages in its popup menu; for example, CAMERA selects both cameraButton and tabMore. The
     * title follows the page as well.
     */
    private void updateTabSelection() {
        tabTicket.setSelected(mapPage == MapPage.TICKET);
        tabHot.setSelected(mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET);
        tabHotTicket.setSelected(mapPage == MapPage.HOT_TICKET);
        tabHotCheckPoint.setSelected(mapPage == MapPage.HOT_CHECKPOINT);
        tabPark.setSelected(mapPage == MapPage.PARK);
        cameraButton.setSelected(mapPage == MapPage.CAMERA);
        petrolButton.setSelected(mapPage == MapPage.PETROL);
        stationButton.setSelected(mapPage == MapPage.STATION);
        bankButton.setSelected(mapPage == MapPage.BANK);
        tabMore.setSelected(mapPage == MapPage.PETROL || mapPage == MapPage.STATION || mapPage == MapPage.CAMERA || mapPage == MapPage.BANK);
        updateTitle();
    }

    /**
     * One title per page; each MapPage value has exactly one matching branch.
     */
    private void updateTitle() {
        if (mapPage == MapPage.TICKET) {
            setTitle("附近贴条点");
        } else if (mapPage == MapPage.HOT_TICKET) {
            setTitle("高发贴条点");
        } else if (mapPage == MapPage.HOT_CHECKPOINT) {
            setTitle("高发违章点");
        } else if (mapPage == MapPage.PARK) {
            setTitle("附近停车场");
        } else if (mapPage == MapPage.PETROL) {
            setTitle("附近加油站");
        } else if (mapPage == MapPage.STATION) {
            setTitle("附近交通队");
        } else if (mapPage == MapPage.CAMERA) {
            setTitle("附近摄像头");
            
        } else if (mapPage == MapPage.BANK) {
            setTitle("附近银行");
        }
    }

    /**
     * The camera page navigates to selectedCamera and every other page to selectedPoi; with no
     * selection it does nothing. The ticket and hot pages hide the detail link that calls this, so
     * it is reached from camera and POI details.
     */
    private void navigateToSelected() {
        double latitude, longitude;
        String name;
        if (mapPage == MapPage.CAMERA) {
            if(selectedCamera == null) {
                return;
            }
            latitude = selectedCamera.getLatitude();
            longitude = selectedCamera.getLongitude();
            name = selectedCamera.getName();
            
        } else {
            if (selectedPoi == null) {
                return;
            }
            latitude = selectedPoi.getLatitude();
            longitude = selectedPoi.getLongitude();
            name = selectedPoi.getName();
        }
        MapUtils.startNavigation(this, latitude, longitude, name);
        logNavigationEvent();
    }

    /**
     * Logs only for the navigable pages; STATION logs the police-named event, and the ticket and
     * hot pages fall through without logging.
     */
    private void logNavigationEvent() {
        switch (mapPage) {
            case BANK:
                Analytics.onEvent(this.context, "MAP_NAVIGATION_BANK");
                break;
            case CAMERA:
                Analytics.onEvent(this.context, "MAP_NAVIGATION_CAMERA");
                break;
            case PARK:
                Analytics.onEvent(this.context, "MAP_NAVIGATION_PARK");
                break;
            case PETROL:
                Analytics.onEvent(this.context, "MAP_NAVIGATION_PETROL");
                break;
            case STATION:
                Analytics.onEvent(this.context, "MAP_NAVIGATION_POLICE");
                break;
        }
    }

    /**
     * Returns early when the location is unknown or lies near the current map centre. Otherwise it
     * resets the camera, takes the location as the new centre and updates the city. Nearby pages
     * are always refetched; hot pages, which are city-wide, are refetched only when the city
     * changed.
     */
    private void locateMe() {
        Analytics.onEvent(this.context, "MAP_LOCATE");
        LatLng ll = getCurrentLatLng();
        if (ll != null) {
            LatLng lastCenter = mapView.getMapCenterPoint();
            if (ll != null && lastCenter != null) {
                // distance is returned in kilometres
                double distance = 1000 * MapUtils.getDistance(ll.latitude, ll.longitude, lastCenter.latitude, lastCenter.longitude);
                // After the multiplication the threshold is metres: a result of 0.004 becomes 4,
                // which is under 10, so tapping locate while already centred does nothing.
                if (distance < 10) {
                    return;
                }
            }
            mapView.resetCamera();
            centerPoint = ll;
            updateCityFromCenter();
            if ((mapPage != MapPage.HOT_CHECKPOINT && mapPage != MapPage.HOT_TICKET) || cityChanged) {
                refreshPageContent();
            }
        }
    }

    /**
     * Each new load cancels any queued hide and restarts the timer. The animation is started only
     * when the view is not already visible, so overlapping loads do not restart it.
     */
    private void showLoading() {
        handler.removeCallbacks(loadingHideTask);
        loadingStartTime = System.currentTimeMillis();

        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startWaving();
        }

    }

    /**
     * A load that took over 5000 ms is hidden at once. A faster one is hidden a full 5000 ms after
     * this call, not after the remaining time: a load ending 1200 ms after showLoading hides about
     * 6200 ms after it started.
     */
    final void scheduleHideLoading() {
        long current = System.currentTimeMillis();
        long durationInMs = current - loadingStartTime;
        if (durationInMs > 5000L) {
            handler.removeCallbacks(loadingHideTask);
            handler.post(loadingHideTask);
        } else {
            handler.postDelayed(loadingHideTask, 5000L);
        }
    }

    /**
     * Fetches the city list that fetchOrRefresh needs. The task's own progress UI is off because
     * the loading view is shown instead, but error toasts stay on.
     */
    private void fetchCheckPoints() {
        CityListTask task = new CityListTask(CheckPointActivity.this);
        task.setShowErrorToast(true);
        task.setShowProgress(false);
        showLoading();
        task.setCallback(new CheckPointListCallback(this));
        task.execute();
    }

    /**
     * Any running hot task is cancelled before a new one is made for the current cityId; both hot
     * pages use this one task.
     */
    private void fetchHotTickets() {
        cancelTask(hotTicketTask);
        hotTicketTask = new FetchHotTicketTask(context, cityId);
        showLoading();
        hotTicketTask.setCallback(new HotTicketCallback(this));
        hotTicketTask.execute();
    }

    /**
     * Starts a prefetch for the current cityId with no callback, separate from the hotTicketTask
     * field, so cancelTask never touches it.
     */
    private void preloadHotTickets() {
        FetchHotTicketTask task = new FetchHotTicketTask(context, cityId);
        task.prefetch();
    }

    /**
     * The number is a 1-based rank drawn on the marker; callers pass list index plus one.
     */
    private Bitmap getMarkerBitmap(int number, boolean hightLight) {
        return hightLight ? BitmapLoader.getSelectedNumberMarker(context, number) : BitmapLoader.getNumberMarker(context, number);
    }

    /**
     * Returns null for null content; showDetailFor skips such views. A negative rate shows the
     * value as coloured text; otherwise stars are shown with progress set to ten times the rate,
     * for example a rate of 4 gives progress 40.
     */
    private View createPairView(PairContent content) {
        if (content == null) {
            return null;
        }

        View view = getLayoutInflater().inflate(R.layout.layout_item_pair, null);
        view.setPadding(0, ScreenUtils.dip2px(CheckPointActivity.this, 10f), 0, 0);
        TextView key = (TextView) view.findViewById(R.id.tv_key);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        StarRatingBar rating = (StarRatingBar) view.findViewById(R.id.srb_rating);
        key.setText(content.mKeyText + "");

        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // a negative rate means the value is shown as text instead of stars
        if (content.mValueRate < 0) {
            value.setVisibility(View.VISIBLE);
            rating.setVisibility(View.GONE);
            value.setTextColor(content.mValueTextColor);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            value.setText(content.mValueText);
        } else {
            value.setVisibility(View.GONE);
            rating.setVisibility(View.VISIBLE);
            rating.setProgress(content.mValueRate * 10);
        }

        return view;
    }

    /**
     * Null, finished or already cancelled tasks are skipped through isTaskDone. Any exception
     * thrown by cancel is ignored, so calling this is always harmless for the caller.
     */
    private void cancelTask(AsyncTaskHandle task) {
        if (!isTaskDone(task)) {
            try {
                task.cancel(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads selectedTicket, so onMarkerClick must call showDetailFor first. The new road gets the
     * highlight colour and the top z-index; a different earlier road is set back to normal at z 0.
     * For example, with road 7 highlighted, tapping a spot on road 12 highlights 12, restores 7
     * and stores 12. Spots without a positive road id change nothing.
     */
    private void highlightRoads(MapMarker marker) {
        if (selectedTicket != null) {
            int id = selectedTicket.getRoad_id();
            if (id > 0) {
                MapUtils.setRoadColor(id, MapUtils.ROAD_COLOR_HIGHLIGHT, roadPolylines);
                MapUtils.setRoadZIndex(id, Float.MAX_VALUE, roadPolylines);

                if (highlightedRoadId != 0) {
                    if (highlightedRoadId != id) {
                        MapUtils.setRoadColor(highlightedRoadId, MapUtils.ROAD_COLOR_NORMAL, roadPolylines);
                        MapUtils.setRoadZIndex(highlightedRoadId, 0.0F, roadPolylines);
                    }
                }

                highlightedRoadId = id;
            }
        }
    }

    /**
     * Fills the empty-state image and texts for the given case, then shows the overlay with the
     * bottom bar. NO_POI with a type not in PoiTypeTable, and any unlisted mode, return before the
     * panel is shown, so the screen is left as it was.
     */
    private void showErrorMode(ErrorMode errorMode) {
        switch (errorMode) {
            case CITY_UNAVAILABLE:
                emptyImage.setImageResource(R.drawable.img_parking_unavailable);
                emptyTitleText.setText("您的城市即将开通此功能，敬请期待");
                // The description differs only by page: nearby for TICKET, city-wide for
                // HOT_TICKET, the only other page that reaches this case.
                if (mapPage == MapPage.TICKET) {
                    emptyDescText.setText("随时查看附近违章贴条点，不再为被贴条而苦恼");
                } else {
                    emptyDescText.setText("随时查看全城高发违章贴条点，不再为被贴条而苦恼");
                }

                emptyDescText.setVisibility(View.VISIBLE);

                break;
            case NO_RECORD:
                emptyImage.setImageResource(R.drawable.search_no_result);
                emptyTitleText.setText("附近暂无贴条记录，但是建议您将车停放到正规停车场，避免被贴条");
                emptyDescText.setVisibility(View.GONE);
                break;
            case NET_ERROR:
                emptyImage.setImageResource(R.drawable.img_net_error);
                emptyTitleText.setText("抱歉，获取数据失败");
                emptyDescText.setText("请确保您的网络畅通并重新加载页面");
                emptyDescText.setVisibility(View.VISIBLE);
                break;
            case NO_POI:
                emptyImage.setImageResource(R.drawable.search_no_result);
                // The POI display name comes from the same table that fetchPois uses for its
                // search keyword.
                int index = PoiTypeTable.indexOf(currentPoiType());
                if (index >= 0) {
                    String type = PoiTypeTable.NAMES[index];
                    emptyTitleText.setText("附近暂无" + type + "，请您挪动地图更换到其他地点查询");
                    emptyDescText.setVisibility(View.GONE);
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        setPanelVisibility(true, true);
        postLayoutUpdate();
    }

    /**
     * Markers are matched by position, not identity, so tapping the already selected spot changes
     * nothing. Otherwise the old marker gets its normal icon back before the new one is
     * highlighted.
     */
    private void selectMarker(Marker marker) {
        if (selectedMarker == null || !selectedMarker.getPosition().equals(marker.getPosition())) {
            if (selectedMarker != null) {
                updateMarkerIcon(selectedMarker, false);
            }
            selectedMarker = marker;
            updateMarkerIcon(marker, true);
        }
    }

    /**
     * Markers the map view doesn't know are left alone. The ticket and camera pages swap between
     * two fixed drawables. Hot pages redraw the rank number from the item's position in its list,
     * so it matches getMapMarkers: the third item has index 2 and gets bitmap number 3. POI
     * markers take their icon from PoiTypeTable arrays indexed by the item's type.
     */
    private void updateMarkerIcon(Marker marker, boolean selected) {
        if (marker != null) {
            MapMarker info = mapView.getMapMarker(marker.getId());
            if (info != null) {
                if (mapPage == MapPage.TICKET) {
                    int resId = selected ? R.drawable.selected_marker : R.drawable.checkpoint_marker;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
                } else if (mapPage == MapPage.HOT_CHECKPOINT) {
                    if (hotCheckPoints != null && hotCheckPoints.isEmpty()) {
                    }
                    CheckPoint CheckPoint = (CheckPoint) info.data;
                    int index = hotCheckPoints.indexOf(CheckPoint);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(index + 1, selected)));
                } else if (mapPage == MapPage.HOT_TICKET) {
                    if (hotTicketAddresses != null && hotTicketAddresses.isEmpty()) {
                    }
                    IllegalParkingAddress address = (IllegalParkingAddress) info.data;
                    int index = hotTicketAddresses.indexOf(address);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(index + 1, selected)));
                } else if (mapPage == MapPage.CAMERA) {
                    int resId = selected ? R.drawable.monitor_marker_selected : R.drawable.monitor_marker;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
                } else if (info.data instanceof PoiItemInfo) {
                    PoiItemInfo poiItem = (PoiItemInfo) info.data;
                    int type = PoiTypeTable.indexOf(poiItem.getPoiType());
                    int resId = selected ? PoiTypeTable.SELECTED_MARKER_ICONS[type] : PoiTypeTable.MARKER_ICONS[type];
                    marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
                }
            }
        }
    }

    /**
     * showBottomBar true is the empty or error state: bar and title shown, list panel gone. False
     * shows the list panel with the detail rows instead. drawerOpen only controls the map overlay.
     */
    private void setPanelVisibility(boolean drawerOpen, boolean showBottomBar) {
        bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.INVISIBLE);
        emptyTitleText.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
        listPanel.setVisibility(showBottomBar ? View.GONE : View.VISIBLE);
        mMapOverlay.setVisibility(drawerOpen ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing without a centre point, for example when the user was not located and the city
     * had no coordinates. A running ticket task is cancelled first, so only the newest request
     * reports back.
     */
    private void fetchNearbyTickets() {
        if (centerPoint != null) {
            cancelTask(ticketTask);
            ticketTask = new FetchNearbyTicketTask(context, centerPoint.latitude, centerPoint.longitude, cityId);
            showLoading();
            ticketTask.setCallback(new NearbyTicketCallback(this));
            ticketTask.execute();
        }
    }

    /**
     * Maps each POI-style page to its search type; TICKET and both hot pages get null. CAMERA maps
     * to a type as well, though its page loads through fetchCameras.
     */
    private POIType currentPoiType() {
        switch (mapPage) {
            case PARK:
                return POIType.PARK;
            case PETROL:
                return POIType.PETROL;
            case STATION:
                return POIType.STATION;
            default:
                break;
        }
        if (mapPage == MapPage.BANK) {
            return POIType.PAYMENT;
        }

        if (mapPage == MapPage.CAMERA) {
            return POIType.CAMERA;
        }
        return null;
    }

    /**
     * Searches AMap POIs with the type's table name as keyword, asking for the first page of up to
     * 30 results within a 1000-metre circle around the centre. The search is asynchronous and the
     * listener is told the type, so results can be tied to the request. No search object is
     * stored, so a page switch does not cancel it.
     */
    private void fetchPois() {
        if (centerPoint != null) {
            POIType type = currentPoiType();
            if (type != null) {
                int index = PoiTypeTable.indexOf(type);
                String keyword = PoiTypeTable.NAMES[index];
                poiQuery = new PoiSearch.Query(keyword, "", "");
                poiQuery.setPageSize(30);
                poiQuery.setPageNum(0);

                PoiSearch poiSearch = new PoiSearch(this, poiQuery);
                poiSearch.setBound(new SearchBound(new LatLonPoint(centerPoint.latitude, centerPoint.longitude), 1000));
                poiSearch.setOnPoiSearchListener(new PoiSearchCallback(this, type));
                poiSearch.searchPOIAsyn();
                showLoading();
            }
        }
    }

    /**
     * The task's own progress and empty toast are turned off; the loading view and this page's
     * panel are used instead. A running camera task is cancelled before the new one starts.
     */
    private void fetchCameras() {
        if (centerPoint != null) {
            cancelTask(cameraTask);
            cameraTask = new FetchCameraTask(this, centerPoint.latitude, centerPoint.longitude);
            cameraTask.setShowProgress(false);
            cameraTask.setShowEmptyToast(false);
            showLoading();
            cameraTask.setCallback(new CameraCallback(this));
            cameraTask.execute();
        }
    }

    /**
     * Visibility is first set from city availability, then replaced by a distance test when both
     * the location and the map centre are known. Within 7 metres the button hides; for example,
     * 0.005 km becomes 5 and hides it, while 0.02 becomes 20 and shows it.
     */
    private void updateLocateButton() {
        mLocateImage.setVisibility(parkingViolationAvailable ? View.VISIBLE : View.INVISIBLE);
        mLocateImage.setImageResource(R.drawable.btn_locate);
        Location location = LocationProvider.getInstance(this.context).getLocation();
        LatLng lastCenter = mapView.getMapCenterPoint();

        if (location != null && lastCenter != null) {
            double distance = 1000 * MapUtils.getDistance(location.getLatitude(), location.getLongitude(), lastCenter.latitude, lastCenter.longitude);
            if (distance < 7) {
                mLocateImage.setVisibility(View.INVISIBLE);
            } else {
                mLocateImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the TICKET, HOT_TICKET and CAMERA pages have a task cancelled here, and only the one
     * matching the current mapPage.
     */
    private void cancelPendingTasks() {
        if (mapPage == MapPage.TICKET) {
            cancelTask(ticketTask);
        }
        if (mapPage == MapPage.HOT_TICKET) {
            cancelTask(hotTicketTask);
        }
        if (mapPage == MapPage.CAMERA) {
            cancelTask(cameraTask);
        }
    }

    /**
     * Any unknown, including null, gives TICKET. "frequent_check_point" opens HOT_TICKET, and no
     * value leads to HOT_CHECKPOINT.
     */
    private MapPage parsePageType(String type) {
        MapPage page = MapPage.TICKET;
        if ("illegal_parking_address".equals(type)) {
            page = MapPage.TICKET;
        } else if ("frequent_check_point".equals(type)) {
            page = MapPage.HOT_TICKET;
        } else if ("park".equals(type)) {
            page = MapPage.PARK;
        } else if ("petrol".equals(type)) {
            page = MapPage.PETROL;
        } else if ("camera".equals(type)) {
            page = MapPage.CAMERA;
        } else if ("traffic_jams".equals(type)) {
            page = MapPage.STATION;
        } else if ("bank".equals(type)) {
            page = MapPage.BANK;
        }
        return page;
    }

    /**
     * The drawer background switches between two drawables, one for open and one for closed.
     */
    @Override
    public void onDrawerOpened() {
        drawerBackground.setBackgroundResource(R.drawable.gallery_bg);
    }

    /**
     * Each finished move takes the new map centre and runs the full fetch or refresh path, which
     * also re-resolves the city.
     */
    @Override
    public void onMapMove(double distance) {
        centerPoint = mapView.getMapCenterPoint();
        if (mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET) {
            shouldRefreshHot = false;
        }
        fetchOrRefresh();
    }

    @Override
    public boolean shouldShowLocate() {
        return true;
    }

    @Override
    public void onDrawerClosed() {
        drawerBackground.setBackgroundResource(R.drawable.gallery_bg_shadow);
    }

    /**
     * Hot pages use no top padding and all other pages use 4; resetMapState passes this to the
     * first centre move.
     */
    @Override
    public int getLocateTopPadding() {
        return (mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET) ? 0 : 4;
    }

    /**
     * Builds markers only for the list that matches mapPage and returns an empty list when that
     * data is missing. Ticket and camera markers use fixed drawables, while hot markers carry a
     * rank bitmap for position i plus one, which updateMarkerIcon repeats when redrawing. Each
     * kind has its own anchor style.
     */
    @Override
    public List<MapMarker> getMapMarkers() {
        ArrayList<MapMarker> markers = new ArrayList<MapMarker>();

        if (mapPage == MapPage.TICKET) {
            if (nearbyParkingInfo != null) {
                MapMarkerStyle style = new MapMarkerStyle(0.5F, 0.952F, 0F, 0F);
                List<IllegalParkingAddress> addresses = nearbyParkingInfo.getIllegal_parking_addresses();
                if (addresses != null && !addresses.isEmpty()) {
                    for (int i = 0; i < addresses.size(); i++) {
                        IllegalParkingAddress address = addresses.get(i);
                        MapMarker marker = MapUtils.createAddressMarker(address, R.drawable.checkpoint_marker, null, style, true, false, null);
                        markers.add(marker);
                    }
                }
            }
        } else if (mapPage == MapPage.HOT_CHECKPOINT) {
            if (hotCheckPoints == null || hotCheckPoints.isEmpty()) {
                return markers;
            }
            MapMarkerStyle style = new MapMarkerStyle(0.5F, 0.965F, 0.084F, 0F);
            for (int i = 0; i < hotCheckPoints.size(); i++) {
                CheckPoint checkPoint = hotCheckPoints.get(i);
                MapMarker marker = MapUtils.createCheckPointMarker(checkPoint, 0, getMarkerBitmap(i + 1, false), style, true, false, null);
                markers.add(marker);
            }

        } else if (mapPage == MapPage.HOT_TICKET) {
            if (hotTicketAddresses == null || hotTicketAddresses.isEmpty()) {
                return markers;
            }
            MapMarkerStyle style = new MapMarkerStyle(0.5F, 0.965F, 0.084F, 0F);
            for (int i = 0; i < hotTicketAddresses.size(); i++) {
                IllegalParkingAddress address = hotTicketAddresses.get(i);
                MapMarker marker = MapUtils.createAddressMarker(address, 0, getMarkerBitmap(i + 1, false), style, true, false, null);
                markers.add(marker);
            }
        } else if (mapPage == MapPage.CAMERA) {
            MapMarkerStyle style = new MapMarkerStyle(0.5F, 0.949F, 0.364F, 0F);
            if (cameraPoints == null || cameraPoints.isEmpty()) {
                return markers;
            }
            for (CheckPoint camera : cameraPoints) {
                MapMarker marker = MapUtils.createCameraMarker(camera, R.drawable.monitor_marker, style, true, false, null);
                markers.add(marker);
            }

        } else {
            if (poiItems == null || poiItems.isEmpty()) {
                return markers;
            }
            for (PoiItemInfo poi : poiItems) {
                MapMarker marker = MapUtils.createPoiMarker(poi, true, false, null);
                markers.add(marker);
            }
        }

        return markers;
    }

    /**
     * The map view may be null here, so setup runs only when it exists.
     */
    @Override
    public void onMapReady() {
        if (mapView != null) {
            mapView.setLocateIcon(R.drawable.gps_selected);

            mapView.setCalculateZoomLevelIgnoreLoc(true);
        }
    }

    /**
     * Hot pages report mode 1 and every other page 0, the same split used for the locate padding.
     */
    @Override
    public int getMapMode() {
        return (mapPage == MapPage.HOT_CHECKPOINT || mapPage == MapPage.HOT_TICKET) ? 1 : 0;
    }

    /**
     * Unlike getCurrentLatLng, there is no validity check and no toast; any non-null location is
     * returned.
     */
    @Override
    public LatLng getLocationLatLng() {
        LatLng latLng = null;

        Location location = LocationProvider.getInstance(context).getLocation();
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }

        return latLng;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_checkpoint_map;
    }

    /**
     * The loading view is added before the header and map views are looked up. The petrol,
     * station, camera and bank buttons live in the popup's inflated content, not in the activity
     * layout, so they must be found through contentView. The popup needs a background drawable for
     * outside touches to dismiss it.
     */
    @Override
    protected void initViews() {
        super.initViews();
        View loadingLayout = getLayoutInflater().inflate(R.layout.onloading, null);
        addLoadingView(loadingLayout);
        loadingView = (WavingPoints) loadingLayout.findViewById(R.id.pb_loading);

        pageHeader = getLayoutInflater().inflate(R.layout.layout_ticket_page_header, null);
        setHeaderView(pageHeader);
        mMapOverlay = findViewById(R.id.fl_map_overlay);
        mMapPanel = findViewById(R.id.fl_panel);
        bottomDrawer = (SlidingDrawer) findViewById(R.id.drawer_bottom);
        bottomDrawer.setOnDrawerOpenListener(this);
        bottomDrawer.setOnDrawerCloseListener(this);
        providerText = (TextView) findViewById(R.id.tv_provider);
        drawerBackground = findViewById(R.id.rl_drawer_background);
        newTipText = (TextView) findViewById(R.id.tv_new_tip);

        mapView = (AMapView) findViewById(R.id.mapv_main);
        mapView.setCallback(this);

        listPanel = findViewById(R.id.ll_list_panel);
        bottomBar = findViewById(R.id.ll_pair_panel);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        emptyTitleText = (TextView) findViewById(R.id.tv_empty_title);
        emptyDescText = (TextView) findViewById(R.id.tv_empty_desc);

        View contentView = getLayoutInflater().inflate(R.layout.layout_more_menu, null);
        moreMenuPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable());
        moreMenuPopup.setOutsideTouchable(true);
        petrolButton = (Button) contentView.findViewById(R.id.btn_more_petrol);
        stationButton = (Button) contentView.findViewById(R.id.btn_more_station);

        cameraButton = (Button) contentView.findViewById(R.id.btn_more_camera);

        bankButton = (Button) contentView.findViewById(R.id.btn_more_bank);

        tabTicket = (Button) pageHeader.findViewById(R.id.btn_tab_ticket);
        tabHot = (Button) pageHeader.findViewById(R.id.btn_tab_hot);
        // These tabs are looked up in the activity layout, while tabTicket and tabHot come from
        // the inflated header.
        tabHotTicket = (Button) findViewById(R.id.btn_tab_hot_ticket);
        tabHotCheckPoint = (Button) findViewById(R.id.btn_tab_hot_checkpoint);
        tabPark = (Button) findViewById(R.id.btn_tab_park);
        tabMore = (Button) findViewById(R.id.btn_tab_more);

        mDetailContainer = (LinearLayout) findViewById(R.id.ll_dynamic_pair_panel);
        mLocateImage = (ImageView) findViewById(R.id.iv_locate);
        mDetailLink = (TextView) findViewById(R.id.tv_ticket_navigation);
        mDetailLink.setOnClickListener(this);

        tabTicket.setOnClickListener(this);
        tabHot.setOnClickListener(this);
        tabHotTicket.setOnClickListener(this);
        tabHotCheckPoint.setOnClickListener(this);
        tabPark.setOnClickListener(this);
        petrolButton.setOnClickListener(this);
        stationButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        bankButton.setOnClickListener(this);
        tabMore.setOnClickListener(this);
        findViewById(R.id.btn_locate).setOnClickListener(this);
    }

    @Override
    protected Class getHomeClass() {
        return MainActivity.class;
    }

    /**
     * Runs on every camera change, so the locate button follows the map while it moves.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        updateLocateButton();
    }

    /**
     * Zoom is remembered only on nearby pages, so resetMapState restores the user's zoom there
     * while hot pages keep their own framing.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        mLocateImage.setImageResource(R.drawable.btn_locate_selected);

        if (mapPage != MapPage.HOT_CHECKPOINT && mapPage != MapPage.HOT_TICKET) {
            zoomLevel = position.zoom;
        }
    }

    /**
     * Each tab logs its event, then switches and refreshes only when it is not already the current
     * page, so a repeat tap costs one analytics event and nothing else. The hot tab always enters
     * HOT_TICKET and resets shouldRefreshHot. Menu entries close the popup before switching, and
     * ids not handled here go to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ticket_navigation:
                navigateToSelected();
                break;
            case R.id.btn_locate:
                locateMe();
                break;
            case R.id.btn_right:
                shareCurrentPage();
                break;
            case R.id.btn_tab_ticket:
                Analytics.onEvent(this.context, "MAP_TICKET");
                if (mapPage != MapPage.TICKET) {
                    mapPage = MapPage.TICKET;
                    refreshPageContent();
                }
                break;
            case R.id.btn_tab_hot_ticket:
                Analytics.onEvent(this.context, "MAP_HOT_TICKET");
                if (mapPage != MapPage.HOT_TICKET) {
                    mapPage = MapPage.HOT_TICKET;
                    refreshPageContent();
                }
                break;
            case R.id.btn_tab_hot_checkpoint:
                Analytics.onEvent(this.context, "MAP_HOT_CHECKPOINT");
                if (mapPage != MapPage.HOT_CHECKPOINT) {
                    ClickTracker.getInstance(this.context).setFlag(rankCheckPointView, "rank_checkpoint_clicked", false);
                    mapPage = MapPage.HOT_CHECKPOINT;
                    refreshPageContent();
                }
                break;
            case R.id.btn_tab_hot:
                Analytics.onEvent(this.context, "MAP_HOT_TICKET");
                if (mapPage != MapPage.HOT_CHECKPOINT && mapPage != MapPage.HOT_TICKET) {
                    ClickTracker.getInstance(this.context).setFlag(rankDataView, "rank_data_clicked", false);
                    mapPage = MapPage.HOT_TICKET;
                    shouldRefreshHot = true;
                    refreshPageContent();
                }
                break;
            case R.id.btn_more_petrol:
                Analytics.onEvent(this.context, "MAP_PETROL");
                if (mapPage != MapPage.PETROL) {
                    if (moreMenuPopup.isShowing()) {
                        moreMenuPopup.dismiss();
                    }
                    mapPage = MapPage.PETROL;
                    refreshPageContent();
                }
                break;
            case R.id.btn_more_station:
                Analytics.onEvent(this.context, "MAP_POLICE");
                if (mapPage != MapPage.STATION) {
                    if (moreMenuPopup.isShowing()) {
                        moreMenuPopup.dismiss();
                    }
                    mapPage = MapPage.STATION;
                    refreshPageContent();
                }
                break;

            case R.id.btn_more_camera:
                Analytics.onEvent(this.context, "MAP_CAMERA");
                if (mapPage != MapPage.CAMERA) {
                    if (moreMenuPopup.isShowing()) {
                        moreMenuPopup.dismiss();
                    }
                    mapPage = MapPage.CAMERA;
                    refreshPageContent();
                }
                break;

            case R.id.btn_more_bank:
                Analytics.onEvent(this.context, "MAP_BANK");
                if (mapPage != MapPage.BANK) {
                    if (moreMenuPopup.isShowing()) {
                        moreMenuPopup.dismiss();
                    }
                    mapPage = MapPage.BANK;
                    refreshPageContent();
                }
                break;

            case R.id.btn_tab_park:
                Analytics.onEvent(this.context, "MAP_PARK");
                if (mapPage != MapPage.PARK) {
                    mapPage = MapPage.PARK;
                    refreshPageContent();
                }
                break;
            case R.id.btn_tab_more:
                if (moreMenuPopup.isShowing()) {
                    moreMenuPopup.dismiss();
                } else {
                    // place the menu above and to the left of the "more" tab
                    float density = ScreenUtils.getDensity(context);
                    // With a density of 2, the menu opens 300 px left of and 112 px above the
                    // tab's screen position.
                    int[] location = new int[2];
                    tabMore.getLocationOnScreen(location);
                    moreMenuPopup.showAtLocation(tabMore, Gravity.NO_GRAVITY, (int) (location[0] - 150.0F * density),
                            (int) (location[1] - density * 56.0F));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Below platform version 10 only the unsupported notice is set up and nothing is fetched.
     * Otherwise the page comes from the extra, the map listeners are attached, and the city falls
     * back to a fixed city name when none is current. The centre comes from the device location
     * when located, or else from the city's stored coordinates, and may stay null if neither
     * exists.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.registerActivityWatcher();
        this.context = this;
        if (Build.VERSION.SDK_INT < 10) {
            showUnsupportedView();
            setHeaderEnabled(false);
        } else {
            String type = getIntent().getStringExtra("extra_page_type");
            if (!StringUtils.isEmpty(type)) {
                mapPage = parsePageType(type);
            }
            mapView.setTrafficEnabled(false);
            mapView.getMap().setOnMarkerClickListener(this);
            mapView.setOnCameraChangeListener(this);
            mapView.setOnMapMoveListener(this);

            if (isShareEnabled()) {
                addTitleButton(R.id.btn_right, R.drawable.button_share);
            }

            updateTabSelection();
            ICity city = cn.briletia.common.location.CityManager.getInstance(this.context).getCurrentCity();
            if (city == null) {
                city = cn.briletia.common.location.CityManager.getInstance(this.context).getCity("北京");
            }
            // cityId must be set before fetchOrRefresh, because the fetches use it even when
            // updateCityFromCenter finds no city.
            cityId = city.getId();
            if (cn.briletia.common.location.CityManager.getInstance(this.context).isLocated()) {
                centerPoint = getCurrentLatLng();
            } else {
                cn.briletia.common.location.City c = CityLocator.getInstance(this.context).getCity(city.getName());
                if (c != null) {
                    centerPoint = new LatLng(c.getLatitude(), c.getLongitude());
                }
            }
            fetchOrRefresh();
        }

    }

    /**
     * Pending hides are removed so loadingHideTask doesn't run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.unregister(this.getComponentName().getClassName());
        handler.removeCallbacks(loadingHideTask);
        handler.removeCallbacks(loadingView);
    }

    /**
     * Always returns true, so the map never runs its default marker handling. Unknown or
     * non-clickable markers are otherwise ignored. The order matters: showDetailFor sets
     * selectedTicket before highlightRoads reads it.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        MapMarker mapMarker = mapView.getMapMarker(marker.getId());
        if (mapMarker != null && mapMarker.clickable) {
            marker.setToTop();
            selectMarker(marker);
            showDetailFor(mapMarker);
            if (mapPage == MapPage.TICKET) {
                highlightRoads(mapMarker);
            }
        }

        return true;
    }

    @Override
    protected int getAnimationResId() {
        return 2130968598;
    }

    /**
     * Builds label and value rows for the tapped item and records it in the selected field for
     * this page. Data of the wrong type returns before any view changes. Violation times are
     * multiplied by 1000, so seconds become milliseconds before formatting. The container is
     * emptied and refilled on every tap, and the list panel is then shown.
     */
    private void showDetailFor(MapMarker mapMarker) {
        if (mapMarker != null) {
            List<PairContent> contents = new ArrayList<PairContent>();
            contents.clear();
            if (mapPage == MapPage.TICKET) {
                if (!(mapMarker.data instanceof IllegalParkingAddress)) {
                    return;
                }
                selectedTicket = (IllegalParkingAddress) mapMarker.data;

                providerText.setVisibility(View.VISIBLE);
                providerText.setText(selectedTicket.isProvided_by_user() ? "此信息由微车用户提供" : "此信息由微车提供");

                contents.add(new PairContent("违章地点", selectedTicket.getAddress(), 0xe6008dbc));
                contents.add(new PairContent("违章内容", selectedTicket.getViolation_type(), 0xff545454));
                contents.add(new PairContent("最近被贴人数", selectedTicket.getRecent_violation_count() + "人", 0xff545454));
                contents.add(new PairContent("最近贴条时间", TimeUtils.formatTime(selectedTicket.getLast_violation_time() * 1000L), 0xff545454));

                mDetailLink.setVisibility(View.GONE);
            } else if (mapPage == MapPage.HOT_CHECKPOINT) {
                if (!(mapMarker.data instanceof CheckPoint)) {
                    return;
                }
                providerText.setVisibility(View.GONE);
                selectedHotCheckPoint = (CheckPoint) mapMarker.data;

                contents.add(new PairContent("违章地点", selectedHotCheckPoint.getAddress(), 0xe6008dbc));
                contents.add(new PairContent("违章内容", selectedHotCheckPoint.getName(), 0xff545454));
                contents.add(new PairContent("限制速度", selectedHotCheckPoint.getSpeed_limit() + "km/h", 0xff545454));
                // This row has no colour and carries a rate, so createPairView draws stars for it.
                contents.add(new PairContent("危险指数", (float) selectedHotCheckPoint.getDangerous_rate()));

                mDetailLink.setVisibility(View.GONE);
            } else if (mapPage == MapPage.HOT_TICKET) {

                if (!(mapMarker.data instanceof IllegalParkingAddress)) {
                    return;
                }
                selectedHotTicket = (IllegalParkingAddress) mapMarker.data;
                providerText.setVisibility(View.VISIBLE);
                providerText.setText(selectedHotTicket.isProvided_by_user() ? "此信息由微车用户提供" : "此信息由微车提供");

                contents.add(new PairContent("违章地点", selectedHotTicket.getAddress(), 0xe6008dbc));
                contents.add(new PairContent("违章内容", selectedHotTicket.getViolation_type(), 0xff545454));
                contents.add(new PairContent("最近贴条时间", TimeUtils.formatTime(selectedHotTicket.getLast_violation_time() * 1000L), 0xff545454));

                mDetailLink.setVisibility(View.GONE);
            } else if (mapPage == MapPage.CAMERA) {
                if (!(mapMarker.data instanceof CheckPoint)) {
                    return;
                }
                selectedCamera = (CheckPoint) mapMarker.data;
                contents.add(new PairContent("名称", selectedCamera.getName(), 0xff545454));
                contents.add(new PairContent("地址", selectedCamera.getAddress(), 0xff545454));
                providerText.setVisibility(View.GONE);
                mDetailLink.setVisibility(View.VISIBLE);

            } else {
                if (!(mapMarker.data instanceof PoiItemInfo)) {
                    return;
                }
                selectedPoi = (PoiItemInfo) mapMarker.data;

                contents.add(new PairContent("名称", selectedPoi.getName(), 0xff545454));
                contents.add(new PairContent("地址", selectedPoi.getAddress(), 0xff545454));

                providerText.setVisibility(View.GONE);
                mDetailLink.setVisibility(View.VISIBLE);
            }

            mDetailContainer.removeAllViews();

            for (PairContent content : contents) {
                View view = createPairView(content);
                if (view != null) {
                    mDetailContainer.addView(view);
                }
            }

            setPanelVisibility(true, false);
            postLayoutUpdate();
        }
    }

    /**
     * Null counts as done, so callers can pass a field that was never assigned.
     */
    private boolean isTaskDone(AsyncTaskHandle task) {
        return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Covers only the POI pages; ticket, hot and camera shares log their own events in
     * shareCurrentPage.
     */
    private void logShareEvent(boolean isDetailPage) {
        switch (mapPage) {
            case BANK:
                if (isDetailPage) {
                    Analytics.onEvent(context, "MAP_SHARE_BANK_DETAIL");
                } else {
                    Analytics.onEvent(context, "MAP_SHARE_BANK_LIST");
                }
                break;

            case PARK:
                if (isDetailPage) {
                    Analytics.onEvent(context, "MAP_SHARE_PARK_DETAIL");
                } else {
                    Analytics.onEvent(context, "MAP_SHARE_PARK_LIST");
                }
                break;
            case PETROL:
                if (isDetailPage) {
                    Analytics.onEvent(context, "MAP_SHARE_PETROL_DETAIL");
                } else {
                    Analytics.onEvent(context, "MAP_SHARE_PETROL_LIST");
                }
                break;
            case STATION:
                if (isDetailPage) {
                    Analytics.onEvent(context, "MAP_SHARE_POLICE_DETAIL");
                } else {
                    Analytics.onEvent(context, "MAP_SHARE_POLICE_LIST");
                }
                break;
            default:
                break;
        }
    }

    /**
     * With a selection the detail share is built; otherwise the current list is shared. Null data
     * returns without opening the dialog. The nearby-ticket list also returns when its address
     * list is empty, and it logs its event before that check.
     */
    public void shareCurrentPage() {
        ShareDialogData data;
        if (mapPage == MapPage.HOT_CHECKPOINT) {
            if (selectedHotCheckPoint == null) {
                if (hotCheckPoints == null) {
                    return;
                } else {
                    Analytics.onEvent(this.context, "MAP_SHARE_HOT_CHECKPOINT_LIST");
                    // List shares pass the whole list, while detail shares pass the single item
                    // plus the same rows that showDetailFor shows.
                    data = ShareDialogData.newIns(SharePageType.HOT_CHECKPOINT).title("高发违章点").titleIcon(R.drawable.ticket_point_list_title_icon)
                            .addAllMapData(hotCheckPoints).mapZoom(0).mapCenter(1);
                }
            } else {
                Analytics.onEvent(this.context, "MAP_SHARE_HOT_CHECKPOINT_DETAIL");
                PairContent c1 = new PairContent("违章地点", selectedHotCheckPoint.getAddress(), 0xe6008dbc);
                PairContent c2 = new PairContent("违章内容", selectedHotCheckPoint.getName(), 0xff545454);
                PairContent c3 = new PairContent("限制速度", selectedHotCheckPoint.getSpeed_limit() + "km/h", 0xff545454);
                PairContent c4 = new PairContent("危险指数", (float) selectedHotCheckPoint.getDangerous_rate());

                data = ShareDialogData.newIns(SharePageType.HOT_CHECKPOINT_DETAIL).title("高发违章点")
                        .addMapData(selectedHotCheckPoint).title("违章点详情")
                        .titleIcon(R.drawable.ticket_point_list_title_icon).mapZoom(3).mapCenter(1)
                        .addPairContent(c1).addPairContent(c2).addPairContent(c3).addPairContent(c4);
            }
        } else if (mapPage == MapPage.HOT_TICKET) {
            if (selectedHotTicket == null) {
                if (hotTicketAddresses == null) {
                    return;
                } else {
                    Analytics.onEvent(this.context, "MAP_SHARE_HOT_TICKET_LIST");
                    data = ShareDialogData.newIns(SharePageType.HOT_TICKET).title("高发贴条点").titleIcon(R.drawable.ticket_point_list_title_icon)
                            .addAllMapData(hotTicketAddresses).mapCenter(1).mapZoom(0);
                }
            } else {

                Analytics.onEvent(this.context, "MAP_SHARE_HOT_TICKET_DETAIL");
                PairContent c1 = new PairContent("违章地点", selectedHotTicket.getAddress(), 0xe6008dbc);
                PairContent c2 = new PairContent("违章内容", selectedHotTicket.getViolation_type(), 0xff545454);
                PairContent c3 = new PairContent("最近贴条时间", TimeUtils.formatTime(selectedHotTicket.getLast_violation_time() * 1000L), 0xff545454);
                data = ShareDialogData.newIns(SharePageType.HOT_TICKET_DETAIL).addMapData(selectedHotTicket).title("贴条点详情")
                        .titleIcon(R.drawable.ticket_point_list_title_icon).mapCenter(1).mapZoom(3)
                        .addPairContent(c1).addPairContent(c2).addPairContent(c3);
            }

        } else if (mapPage == MapPage.TICKET) {
            if (selectedTicket == null) {
                Analytics.onEvent(this.context, "MAP_SHARE_TICKET_LIST");
                if (nearbyParkingInfo == null
                        || nearbyParkingInfo.getIllegal_parking_addresses() == null
                        || nearbyParkingInfo.getIllegal_parking_addresses().isEmpty()) {
                    return;
                } else {
                    data = ShareDialogData.newIns(SharePageType.TICKET).title("附近贴条点").titleIcon(R.drawable.ticket_page_header_icon)
                            .addMapData(nearbyParkingInfo).mapCenter(1).mapZoom(3);
                }
            } else {
                Analytics.onEvent(this.context, "MAP_SHARE_TICKET_DETAIL");
                PairContent c1 = new PairContent("违章地点", selectedTicket.getAddress(), 0xe6008dbc);
                PairContent c2 = new PairContent("违章内容", selectedTicket.getViolation_type(), 0xff545454);
                PairContent c3 = new PairContent("最近贴条时间", TimeUtils.formatTime(selectedTicket.getLast_violation_time() * 1000L), 0xff545454);

                data = ShareDialogData.newIns(SharePageType.TICKET_DETAIL).title("附近贴条点").titleIcon(R.drawable.ticket_page_header_icon)
                        .mapCenter(1).mapZoom(3).addMapData(selectedTicket).addPairContent(c1).addPairContent(c2)
                        .addPairContent(c3);
            }

        } else if (mapPage == MapPage.CAMERA) {
            if (selectedCamera == null) {
                if (cameraPoints == null) {
                    return;
                } else {
                    Analytics.onEvent(this.context, "MAP_SHARE_CAMERA_LIST");
                    data = ShareDialogData.newIns(SharePageType.CAMERA).title("附近摄像头").titleIcon(R.drawable.ticket_page_header_icon)
                            .addAllMapData(cameraPoints).mapCenter(1).mapZoom(0);
                }
            } else {
                Analytics.onEvent(this.context, "MAP_SHARE_CAMERA_DETAIL");
                PairContent c1 = new PairContent("名称", selectedCamera.getName(), 0xe6008dbc);
                PairContent c2 = new PairContent("地址", selectedCamera.getAddress(), 0xff545454);

                data = ShareDialogData.newIns(SharePageType.CAMERA_DETAIL).title("摄像头详情").titleIcon(R.drawable.btn_ticket_page_camera)
                        .addMapData(selectedCamera).mapCenter(1).mapZoom(0).addPairContent(c1).addPairContent(c2);
            }
        } else {
            // POI pages whose type isn't in PoiTypeTable cannot be shared; the table also gives
            // the title name and, for details, the title icon.
            int index = PoiTypeTable.indexOf(currentPoiType());
            if (index < 0) {
                return;
            }
            String type = PoiTypeTable.NAMES[index];
            if (selectedPoi == null) {
                if (poiItems == null) {
                    return;
                } else {
                    logShareEvent(false);
                    data = ShareDialogData.newIns(SharePageType.POI).title("附近" + type).titleIcon(R.drawable.ticket_page_header_icon)
                            .addAllMapData(poiItems).mapCenter(1).mapZoom(0);
                }
            } else {
                logShareEvent(true);
                int resId = PoiTypeTable.TITLE_ICONS[index];
                PairContent c1 = new PairContent("名称", selectedPoi.getName(), 0xe6008dbc);
                PairContent c2 = new PairContent("地址", selectedPoi.getAddress(), 0xff545454);
                data = ShareDialogData.newIns(SharePageType.POI_DETAIL).title(type + "详情").titleIcon(resId).addMapData(selectedPoi)
                        .mapCenter(1).mapZoom(0).addPairContent(c1).addPairContent(c2);
            }

        }

        // SINGLE_TOP with CLEAR_TOP reuses an existing share dialog in the task instead of
        // stacking a second one.
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("EXTRA_SHAREDIALOG_DATA", data);
        intent.putExtra("extra_upclose_visible", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
