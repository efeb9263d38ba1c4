/*
 * Lets the user pick a fuel station near their location and start a refuel order for it, with a QR
 * scanner and a usage guide as other ways in. A LocationHelper is given this activity as its
 * callback. onLocating shows the locating state and posts a 500 ms timeout runnable. Each outcome
 * (stations loaded, locate failed, no nearby station, or no network) swaps which containers are
 * visible and removes that runnable. The stations field keeps the full list, so the footer can
 * later widen the view from the nearby subset to every station. Taps go through onClick to the
 * order, guide and scanner screens.
 */
package cn.briletia.martin.activity.oil.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.adapter.StationAdapter;
import cn.briletia.martin.model.beans.oil.station.OilStation;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class OilEasyPayActivity extends BaseActivity3 implements AdapterView.OnItemClickListener,
        LocationHelper.LocationCallback {

    /**
     * Preference key for the first-use flag. It reads as true while the key is absent, so the
     * guide opens on the first visit only.
     */
    private static final String firstEasyPayKey = PrefKeys.getKey("key_first_easy_pay");

    private TextView loadingFailedText;
    private LoadingDialog toast;
    private View loadingFailedContainer;
    private LinearLayout subInfoLayout;
    private ImageView loadingFailedIcon;
    /**
     * Posted by onLocating; every outcome callback, showNetworkError and onDestroy remove it, so
     * it only runs if locating produces no result within 500 ms.
     */
    Runnable locateTimeout = new LocateTimeoutRunnable(this);
    LocationHelper locationHelper;
    private View scannerEntryView;
    /**
     * Holds the complete list passed to onStationsLoaded, not the filtered subset shown at first;
     * showNearbyStations reads it when the footer is tapped.
     */
    private List<OilStation> stations;
    /**
     * Footer offering the full list; onStationsLoaded shows it only when some stations were
     * filtered out, and showNearbyStations removes it.
     */
    private View moreStationFooter;
    private StationAdapter stationAdapter;
    private ListView listView;
    private View locationViewContainer;
    View locationIcon;
    private View bottomContainer;
    private View contentContainer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_easy_pay;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启定位，拉取列表
        toast = new LoadingDialog(this);

        // The scanner entry view is built before the content views because initContentViews may
        // call showNetworkError directly, and that method sets this view's visibility.
        initScannerEntry();
        initContentViews();

        // The flag is cleared right after the guide starts, so later visits skip the guide unless
        // the preference is reset.
        boolean isFirstUseEasyPay = PreferenceUtils.getBoolean(firstEasyPayKey, true);
        if (isFirstUseEasyPay) {
            startGuideActivity();
            PreferenceUtils.putBoolean(firstEasyPayKey, false);
        }
    }

    private void initContentViews() {
        loadingFailedContainer = findViewById(R.id.loading_failed_container);
        loadingFailedIcon = (ImageView) findViewById(R.id.iv_loading_failed);
        loadingFailedText = (TextView) findViewById(R.id.tv_loading_failed);
        subInfoLayout = (LinearLayout) findViewById(R.id.ll_sub_info);

        locationViewContainer = findViewById(R.id.location_view_container);
        locationIcon = findViewById(R.id.iv_location);

        bottomContainer = findViewById(R.id.bottom_container);
        contentContainer = findViewById(R.id.content_container);

        // Both containers stay hidden until onStationsLoaded makes them visible, so no empty list
        // or submit bar shows while locating.
        bottomContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_view);
        locationHelper = new LocationHelper(this);
        stationAdapter = new StationAdapter(R.layout.list_item_location_oil_station_easy_pay);

        moreStationFooter = getLayoutInflater().inflate(R.layout.view_select_station_indicator, null, false);
        moreStationFooter.findViewById(R.id.tv_more_station).setOnClickListener(this);
        // The footer is added before setAdapter, as older ListView versions require footers to be
        // added before an adapter is set.
        listView.addFooterView(moreStationFooter);
        listView.setAdapter(stationAdapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.submit).setOnClickListener(this);

        findViewById(R.id.tv_scanner_entry).setOnClickListener(this);
        findViewById(R.id.tv_how_to_use).setOnClickListener(this);
        findViewById(R.id.tv_how_to_use_2).setOnClickListener(this);

        // Locating only starts with a network connection; otherwise the retry message is shown at
        // once and no LocationHelper callback is triggered.
        if (NetUtil.isNetworkAvailable(Application.getAppContext())) {
            locationHelper.startLocate();
        } else {
            showNetworkError();
        }
    }

    private void initScannerEntry() {
        scannerEntryView = getLayoutInflater().inflate(R.layout.view_scanner_btn, null, false);
        addTitleBarView(R.id.ll_scanner_entry, scannerEntryView);
        scannerEntryView.setOnClickListener(this);
        setTitle("不下车付油费");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position becomes the selected row, and notifyDataSetChanged is needed so the
        // list redraws with the new selection mark.
        stationAdapter.setSelectedPosition(i);
        stationAdapter.notifyDataSetChanged();
    }

    private void showNearbyStations() {
        // Nothing happens until a non-empty list has arrived through onStationsLoaded.
        if (stations == null || stations.size() <= 0) {
            return;
        }

        // The footer is removed before the full list is set, so the option to expand cannot be
        // offered twice.
        listView.removeFooterView(moreStationFooter);

        AddressedLocation addressedLocation = locationHelper.getLocation();
        stationAdapter.setStations(stations, addressedLocation);
    }


    @Override
    public void onLocating() {
        subInfoLayout.setVisibility(View.GONE);
        loadingFailedIcon.setVisibility(View.INVISIBLE);
        locationViewContainer.setVisibility(View.VISIBLE);
        scannerEntryView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        loadingFailedText.setText("正在定位油站");

        // Calling onLocating again posts another copy; removeCallbacks in the other handlers
        // clears every pending copy of this runnable.
        Application.getMainHandler().postDelayed(locateTimeout, 500);
    }

    @Override
    public void onStationsLoaded(List<OilStation> allStations) {
        // 显示加油站列表
        Application.getMainHandler().removeCallbacks(locateTimeout);

        // The field takes the full list, and the local list below shadows it with the nearby
        // subset.
        stations = allStations;
        AddressedLocation location = locationHelper.getLocation();

        if (allStations != null && allStations.size() > 0) {
            List<OilStation> stations = filterNearbyStations(allStations, location);

            // Selection is reset only when several stations are shown. With exactly one station,
            // the adapter's existing selection is kept.
            if (stations.size() > 1) {
                stationAdapter.resetSelection();
            }

            // When no station is within range, the first station of the full list is shown on its
            // own, so the list is never empty while stations exist.
            if (stations.size() == 0 && allStations.size() > 0) { // 至少显示了一个
                stations.add(allStations.get(0));
            }

            stationAdapter.setStations(stations, location);

            loadingFailedContainer.setVisibility(View.GONE);

            // Example: 5 stations loaded and 2 within range gives 5 > 2, so the footer shows; if
            // all 5 are within range it stays hidden.
            moreStationFooter.setVisibility(allStations.size() > stations.size() ? View.VISIBLE : View.GONE);
        }

        // These run even when the list is null or empty. In that case the adapter and the failure
        // container are left as they were.
        scannerEntryView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Because the loop stops at the first station at or beyond the limit, a closer station later
     * in the list is left out. For distances of 20, 50, 80 and 30 m, only the first two are
     * returned.
     */
    private List<OilStation> filterNearbyStations(List<OilStation> allStations, AddressedLocation location) {
        List<OilStation> stations = new ArrayList<OilStation>();
        // take leading stations while they are closer than 61 m
        for (OilStation station : allStations) {
            // MapUtils' result is multiplied by 1000 before it is compared with 61.
            double distance = MapUtils.getDistance(location.getLatitude(), location.getLongitude(), station.getLatitude(), station.getLongitude()) * 1000;
            if (distance < 61) {
                stations.add(station);
            } else {
                break;
            }
        }
        return stations;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // The event code is logged before the selection is checked, so it is recorded even
                // when no station is selected.
                ServiceLogger.getInstance(Application.getAppContext()).log("1523");
                startRefuelOrder(stationAdapter.getSelectedStation());
                break;
            case R.id.tv_how_to_use:
            case R.id.tv_how_to_use_2:
                startGuideActivity();
                break;
            case R.id.tv_scanner_entry:
            case R.id.ll_scanner_entry:
                startScanner();
                break;
            case R.id.tv_more_station:
                showNearbyStations();
                break;
            default:
                // Ids not handled here, including the title-bar scanner view when its id matches
                // no case, fall through to the base class.
                super.onClick(view);
                break;
        }
    }

    private void startGuideActivity() {
        startActivity(new Intent(this, EasyPayGuideActivity.class));
    }

    @Override
    public void onLocateFailed() {
        Application.getMainHandler().removeCallbacks(locateTimeout);

        loadingFailedIcon.setVisibility(View.VISIBLE);
        locationViewContainer.setVisibility(View.INVISIBLE);
        // The scanner entry is hidden here; the dialog below offers scanning from its own custom
        // view instead.
        scannerEntryView.setVisibility(View.GONE);

        loadingFailedIcon.setImageResource(R.drawable.ic_default_no_net);
        loadingFailedText.setText("无法获取您所在的位置");
        subInfoLayout.setVisibility(View.VISIBLE);

        final MessageDialog messageDialog = new MessageDialog(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_easy_pay_locate_failed, null, false);
        // This listener receives the dialog as well as the activity, so the scan action in the
        // dialog can act on the dialog that holds it.
        view.findViewById(R.id.tv_scanner_entry).setOnClickListener(new LocateFailedListener(this, messageDialog));
        messageDialog.setCustomView(view);
        messageDialog.setPositiveButton("重试", new RetryClickListener(this));
        messageDialog.setNegativeButton("取消", null);
        messageDialog.show();
    }

    @Override
    public void onLocateFinished() {
    }

    final void startScanner() {
        ServiceLogger.getInstance(Application.getAppContext()).log("1531");
        startActivity(new Intent(this, OilScannerActivity.class));
    }

    private void startRefuelOrder(OilStation station) {
        // A null station, meaning no row is selected, shows a loading-dialog message and opens no
        // order screen.
        if (station == null) {
            toast.showMessage("请选择油站", true);
            return;
        }

        Intent intent = new Intent(this, RefuelOrderActivity.class);
        intent.putExtra("extra_oil_station", station);
        // The station travels as an intent extra, and the order screen gets a fixed origin code
        // alongside it.
        intent.putExtra("extra_order_origin", "1528");
        startActivity(intent);
    }


    /**
     * Shows the no-network state with an inline retry phrase. It is called directly from
     * initContentViews and also clears any pending locate timeout.
     */
    public void showNetworkError() {
        loadingFailedIcon.setVisibility(View.VISIBLE);
        locationViewContainer.setVisibility(View.INVISIBLE);
        subInfoLayout.setVisibility(View.GONE);
        scannerEntryView.setVisibility(View.GONE);
        Application.getMainHandler().removeCallbacks(locateTimeout);

        loadingFailedIcon.setImageResource(R.drawable.ic_default_no_net);

        SpannableString ss = new SpannableString("请点击重试");
        // Both spans cover the whole retry phrase, from 0 to its length, before it is appended
        // after the first line.
        ss.setSpan(new RetrySpan(this), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_green)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets a TextView pass taps to clickable spans in its text;
        // without it a span in the text would get no clicks.
        loadingFailedText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("无法连接您的网络\n");
        ssb.append(ss);
        // A transparent highlight hides the background that LinkMovementMethod draws behind a
        // tapped span.
        loadingFailedText.setHighlightColor(Color.TRANSPARENT);
        loadingFailedText.setText(ssb);
    }

    @Override
    public void onNoNearbyStation(int message) {
        loadingFailedIcon.setVisibility(View.VISIBLE);
        locationViewContainer.setVisibility(View.INVISIBLE);
        subInfoLayout.setVisibility(View.VISIBLE);
        scannerEntryView.setVisibility(View.GONE);
        Application.getMainHandler().removeCallbacks(locateTimeout);

        loadingFailedIcon.setImageResource(R.drawable.ic_default_no_nearby_station);
        loadingFailedText.setText("附近500m内没有油站");
    }

    @Override
    public LoadingDialog getToast() {
        return toast;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout is removed after destroy as well, so the runnable cannot run against views
        // of a finished activity.
        Application.getMainHandler().removeCallbacks(locateTimeout);

        // The helper is released only if initContentViews got far enough to create it.
        if (locationHelper != null) {
            locationHelper.release();
        }
    }
}
