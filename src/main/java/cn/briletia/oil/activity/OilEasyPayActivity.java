/*
 * Lets the user pick a nearby fuel station and go on to a refuel order, or open the scanner or the
 * guide instead. onCreate builds the header and content, and opens the guide once on the first
 * visit. If the network is connected, it asks EasyPayPermissionHelper for fine location;
 * requestLocation then refreshes NearbyOilStationLoader, which reports back through the view
 * callbacks implemented here. showSuccess keeps the full list in stations but first shows only the
 * leading stations within 61 m, and the footer reveals the rest. rotateRunnable spins the refresh
 * icon from showLoading until a result, error or onDestroy removes it.
 */
package cn.briletia.oil.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.oil.adapter.OilStationAdapter;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.core.R;
import cn.briletia.location.geo.LocationHelper;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.task.NearbyOilStationLoader;
import permissions.dispatcher.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 不下车付油费首页
 */
public class OilEasyPayActivity extends BaseFrameActivity implements NearbyOilStationLoader.NearbyStationView,
        AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and handed out through getIndepentUI; it is null until then.
     */
    private LoadingDialog dialogHelper;
    private ListView stationListView;
    private OilStationAdapter stationAdapter;
    private NearbyOilStationLoader locationTask;
    private LinearLayout errorLayout;
    private View loadingView;
    /**
     * Full result of the last successful load, which the adapter may show only part of until the
     * footer is tapped.
     */
    private List<OilStation> stations;
    private View footerView;
    private View locatingHeader;
    private ImageView statusIcon;
    private View refreshIcon;
    private View resultContainer;
    private TextView statusText;
    private View listContainer;
    private View contentContainer;
    /**
     * Reads as true until onCreate writes false, so the guide opens automatically only on the
     * first visit.
     */
    private static final String firstEasyPayKey = PrefKeys.buildKey("key_first_easy_pay");

    /**
     * Called from onResume, so each return to this screen (from the guide, scanner or order
     * screen) sends another page view.
     */
    private void trackPageView() {
        SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel,
                "加油频道").putString(AnalyticsEventKeys.Common.pageName, "不下车付油费页").send();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_easy_pay;
    }

    // a screen setting the base screens do not read
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results go to the same helper that starts the location request in initContent and
        // the retry paths.
        EasyPayPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * 按顺序保留距离61m以内的站点，遇到更远的站点即停止
     */
    private List<OilStation> filterNearbyStations(List<OilStation> stations,
            Location userLocation) {
        // The loop stops at the first station 61 m or farther, so a near station listed after a
        // far one is dropped. Example: distances 20, 55, 80, 30 m give [20, 55]. An empty input
        // gives an empty list.
        List<OilStation> nearbyList = new ArrayList<>();
        for (OilStation station : stations) {
            // distanceKm is scaled by 1000 to compare in metres; 0.045 becomes 45 m and is kept.
            double distance = LocationHelper
                    .distanceKm(userLocation.getLatitude(), userLocation.getLongitude(),
                            station.getLatitude(), station.getLongitude()) * 1000;
            if (distance < 61) {
                nearbyList.add(station);
            } else {
                break;
            }
        }
        return nearbyList;
    }

    @Override
    public LoadingDialog getIndepentUI() {
        return dialogHelper;
    }

    private void initHeader() {
        // Shown while loading and after success; hidden on empty, failure and network-error
        // states.
        locatingHeader = getLayoutInflater().inflate(R.layout.view_oil_locating_list_header, null,
                false);
        addToActionArea(R.id.scanner_icon, locatingHeader);
        locatingHeader.setOnClickListener(this);
        setTitle("不下车付油费");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable keeps reposting itself on the main handler after the screen is
        // gone; cancelling the loader stops it from calling back into destroyed views.
        AppContext.getMainHandler().removeCallbacks(rotateRunnable);
        if (locationTask != null) {
            locationTask.cancel();
        }
    }

    private void refreshStations() {
        // Footer tap: shows the whole stored list with the loader's current location and removes
        // the footer for good. With nothing loaded it does nothing.
        if (stations != null && stations.size() > 0) {
            stationListView.removeFooterView(footerView);
            Location userLocation = locationTask.getLocation();
            stationAdapter.setStations(stations, userLocation);
        }
    }

    private void openPayGuide() {
        Intent intent = new Intent(this, EasyPayGuideActivity.class);
        startActivity(intent);
    }

    private void openRefuelOrder(OilStation station) {
        // The confirm button passes the adapter's selection, so a null here means no row is
        // selected; only a toast is shown.
        if (station == null) {
            ToastUtils.makeText(this, "请选择油站").show();
            return;
        } else {
            Intent intent = new Intent(this, RefuelOrderActivity.class);
            intent.putExtra("extra_oil_station", station);
            intent.putExtra("extra_order_origin", "1528");
            startActivity(intent);
        }
    }

    private void openScanner() {
        LogManager.getInstance(AppContext.getContext()).logEvent("1531");
        Intent intent = new Intent(this, OilScannerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new LoadingDialog(this);
        initHeader();
        initContent();
        // Defaults to true so a fresh install opens the guide over this screen. The flag is
        // cleared right after, so later creations skip it.
        if (PreferenceUtils.getBoolean(firstEasyPayKey, true)) {
            openPayGuide();
            PreferenceUtils.putBoolean(firstEasyPayKey, false);
        }
    }

    /**
     * The animator is built once and reused. Its keyframes turn the icon one full circle about the
     * Y axis in 1000 ms. Reposting every 1300 ms leaves a 300 ms pause between turns.
     */
    private Runnable rotateRunnable = new Runnable() {
        private ObjectAnimator animator;

        @Override
        public void run() {
            if (animator == null) {
                float[] value = new float[]{0, -90, -180, -270, -360}; // y轴旋转
                // The target is null at creation and is attached on each run, only when
                // refreshIcon exists.
                animator = ObjectAnimator.ofFloat(null, "rotationY", value);
                animator.setDuration(1000);
            }
            if (refreshIcon != null) {
                animator.setTarget(refreshIcon);
                animator.start();
            }
            AppContext.getMainHandler().postDelayed(rotateRunnable, 1000 + 300);
        }
    };

    private void initContent() {
        loadingView = findViewById(R.id.loading_view);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);
        errorLayout = findViewById(R.id.error_layout);
        listContainer = findViewById(R.id.list_container);
        refreshIcon = findViewById(R.id.refresh_icon);
        resultContainer = findViewById(R.id.result_container);
        contentContainer = findViewById(R.id.content_container);
        // Both result areas stay hidden until showSuccess makes them visible.
        resultContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        stationListView = findViewById(R.id.station_list);
        locationTask = new NearbyOilStationLoader(this);
        stationAdapter = new OilStationAdapter(R.layout.list_item_oil_station_easypay);

        footerView = getLayoutInflater().inflate(R.layout.view_oil_show_more_stations,
                null, false);
        footerView.findViewById(R.id.show_more_stations).setOnClickListener(this);
        // Adding the footer before setAdapter keeps it working on older platform versions, where
        // footers had to be added before the adapter.
        stationListView.addFooterView(footerView);
        stationListView.setAdapter(stationAdapter);
        stationListView.setOnItemClickListener(this);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.scanner).setOnClickListener(this);
        findViewById(R.id.scanner_hint).setOnClickListener(this);
        findViewById(R.id.guide_hint).setOnClickListener(this);
        // When offline, no permission is asked; the error view's retry link checks the network
        // again first.
        if (NetUtil.isNetworkConnected(AppContext.getContext())) {
            EasyPayPermissionHelper.requestFineLocation(this);
        } else {
            showNetErrorView();
        }
    }

    @Override
    public void showSuccess(List<OilStation> stations) {
        // The spinner stops before the list is stored for the footer's show-all step.
        AppContext.getMainHandler().removeCallbacks(rotateRunnable);
        this.stations = stations;
        Location userLocation = locationTask.getLocation();
        if (stations != null && stations.size() > 0) {
            List<OilStation> nearbyStations = filterNearbyStations(stations, userLocation);
            // With several stations close by, the selection is cleared so the user must choose
            // one. With one, the adapter's selection is left as it is.
            if (nearbyStations.size() > 1) {
                stationAdapter.clearSelection();
            }
            // If no station is within 61 m, the first station of the list is shown alone.
            if (nearbyStations.size() == 0 && stations.size() > 0) {
                nearbyStations.add(stations.get(0));
            }
            stationAdapter.setStations(nearbyStations, userLocation);
            loadingView.setVisibility(View.GONE);
            // The footer shows only when stations are hidden. Example: 5 loaded and 2 near gives a
            // visible footer; tapping it shows all 5.
            footerView
                    .setVisibility(stations.size() > nearbyStations.size() ? View.VISIBLE : View.GONE);
        }
        // These are made visible even for a null or empty list, in which case loadingView stays
        // visible.
        locatingHeader.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("MissingPermission")
    void requestLocation() {
        locationTask.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter holds the selection, and the notify redraws the rows so the highlight moves
        // to the tapped one.
        stationAdapter.selectPosition(position);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanner:
            case R.id.scanner_icon:
                openScanner();
                break;
            case R.id.show_more_stations:
                refreshStations();
                break;
            case R.id.btn_confirm:
                // The event is logged on every confirm tap, even when no station is selected.
                LogManager.getInstance(AppContext.getContext()).logEvent("1523");
                openRefuelOrder(stationAdapter.getSelectedStation());
                break;
            case R.id.guide_hint:
            case R.id.scanner_hint:
                openPayGuide();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void showEmptyView(int reason) {
        // The spinner is stopped and the list area is kept INVISIBLE so the layout size does not
        // change while the error layout shows.
        statusIcon.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        locatingHeader.setVisibility(View.GONE);
        AppContext.getMainHandler().removeCallbacks(rotateRunnable);
        statusIcon.setImageResource(R.drawable.bounty_icon_empty);
        statusText.setText("附近500m内没有油站");
    }

    @Override
    public void showFail() {
        // On failure the error state is shown along with a dialog. The dialog offers the scanner,
        // a retry that goes back through the permission request, and a cancel button that only
        // closes it.
        AppContext.getMainHandler().removeCallbacks(rotateRunnable);
        statusIcon.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.INVISIBLE);
        locatingHeader.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.bounty_icon_no_network);
        statusText.setText("无法获取您所在的位置");
        errorLayout.setVisibility(View.VISIBLE);
        final AlertDialog2 dialog = new AlertDialog2(this);
        View dialogView = getLayoutInflater()
                .inflate(R.layout.view_stations_failed_dialog, null, false);
        dialogView.findViewById(R.id.scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanner();
                // The dialog is closed after starting the scanner, so it is gone when the user
                // comes back.
                dialog.dismiss();
            }
        });
        dialog.setCustomView(dialogView);
        dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                EasyPayPermissionHelper.requestFineLocation(OilEasyPayActivity.this);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPageView();
    }

    @Override
    public void showCancel() {

    }

    @Override
    public void showLoading() {
        // Resets everything to the locating state. The icon starts spinning after a 500 ms delay,
        // and the result areas hide until the next success.
        errorLayout.setVisibility(View.GONE);
        statusIcon.setVisibility(View.INVISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        locatingHeader.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        statusText.setText("正在定位油站");
        AppContext.getMainHandler().postDelayed(rotateRunnable, 500);
    }

    public void showNetErrorView() {
        statusIcon.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.INVISIBLE);
        // Unlike the other error states, this one hides errorLayout and shows its message only
        // through statusIcon and statusText.
        errorLayout.setVisibility(View.GONE);
        locatingHeader.setVisibility(View.GONE);
        AppContext.getMainHandler().removeCallbacks(rotateRunnable);
        statusIcon.setImageResource(R.drawable.bounty_icon_no_network);
        SpannableString span = new SpannableString("请点击重试");
        // The whole retry text is tappable. It restarts the location request only if the network
        // is now connected; otherwise the tap does nothing.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (NetUtil.isNetworkConnected(AppContext.getContext())) {
                    EasyPayPermissionHelper.requestFineLocation(OilEasyPayActivity.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline, so the orange colour alone marks the retry
                // text.
                ds.setUnderlineText(false);
            }
        }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.bounty_value_orange)), 0,
                span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan receives taps only with LinkMovementMethod. A highlight colour of 0 is
        // transparent, so no tap highlight appears.
        statusText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("无法连接您的网络\n");
        builder.append(span);
        statusText.setHighlightColor(0);
        statusText.setText(builder);
    }

    void onNeverAskAgain() {
        // When the permission is permanently refused, a non-cancellable dialog opens the app
        // settings with request code 2, which onActivityResult handles.
        PermissionDialog.showPermissionDialogNoCancel(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FileUtils.openAppSettingsForResult(OilEasyPayActivity.this, 2);
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void onShowRationale(final PermissionRequest request) {
        PermissionDialog.showPermissionDialogNoCancel(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Going on with the pending permission request after the user has seen the
                        // explanation.
                        request.proceed();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void onPermissionDenied() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2: returning from the app settings page
        if (requestCode == 2) {
            // resultCode is not checked; the loader is simply refreshed.
            requestLocation();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
