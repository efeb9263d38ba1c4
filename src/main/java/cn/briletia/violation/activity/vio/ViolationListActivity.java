/*
 * Runs the violation list screen for one vehicle. onCreate resolves the vehicle from the intent's
 * serialized extra, the local store by id, or saved state, and finishes the screen when none is
 * found. It then hosts ViolationListFragment, which calls back into onVehicleInfoRefresh with
 * fresh data. That method updates the shared `vehicle` field, the pay button, the error tip popup
 * and the event or share entrance. Clicks go through onClick to the edit, owner-info, payment,
 * share and web screens, and results come back to onActivityResult under request codes 10, 20 and
 * 30. A permission guide panel is checked once, on the first global focus change, and is then
 * unhooked.
 */
package cn.briletia.violation.activity.vio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.briletia.account.activity.MyVehicleListActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.violation.activity.pay.PaymentUnavailableActivity;
import cn.briletia.violation.activity.pay.VehicleOwnerInfoActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationListEvent;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareEntranceConfig;
import cn.briletia.violation.model.event.violation.VehicleUpdateEvent;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

import app.vehicle.manager.VehicleManager;
import app.storage.VehicleDao;
import app.violation.vehicle.task.ViolationShareHelper;

import java.io.File;
import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment callbacks deliver refreshed vehicles and the pay-verify flag; the focus listener is
 * used only to trigger the permission guide once.
 */
public class ViolationListActivity extends BaseActivity implements ViolationListFragment.ViolationListCallback, ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Key for a serialized Vehicle; read from intent extras and saved state in onCreate, and
     * reused as the key when the vehicle is handed to the payment screen.
     */
    public static final String EXTRA_VEHICLE = "extra_vehicle";
    /**
     * Key for an int vehicle id; 0 is treated as absent, so the local store is queried only for a
     * non-zero id.
     */
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";
    /**
     * Key for the FromType that decides where onBackPressed navigates; when it is missing,
     * fromType stays null and back goes to the violation tab of MainActivity.
     */
    public static final String EXTRA_FROM = "extra_from";

    /**
     * Replaced on each valid onVehicleInfoRefresh; the share callback reads this field rather than
     * its captured argument, so it sees the latest vehicle.
     */
    private Vehicle vehicle;
    /**
     * Taken from the vehicle in onCreate when one is available, and passed to the edit screen in
     * startEditVehicle.
     */
    private int vehicleId;
    private FromType fromType;

    private ViolationListFragment listFragment;

    /**
     * Used only in onCreate, to look the vehicle up by id when no serialized vehicle came with the
     * intent.
     */
    private VehicleDao vehicleLoader;
    private View payButton, editEntry, maskView;
    private TextView payTipText;
    /**
     * Format string with one numeric argument, filled with the ticket count in
     * showPayViolationTips.
     */
    private String payTipFormat;
    /**
     * Fixed HTML text shown instead of the count when the vehicle type does not support payment.
     */
    private Spanned payTipNoSupport;

    /**
     * Anchor for the tip popup; made visible while a tip is pending and invisible again by
     * hideTip; onClick also has a case for its id.
     */
    private View tipAnchor;
    private PopupWindow tipPopup;
    private TextView tipText;
    /**
     * The delayed tip show; hideTip sets it to null, so onStart does nothing after a tip has been
     * hidden.
     */
    private Runnable pendingTipRunnable;

    /**
     * Created at the end of onCreate, used by onVehicleInfoRefresh and goToShare, and cancelled in
     * onDestroy.
     */
    private ViolationShareHelper shareConfigManager;
    /**
     * Chosen when the share config loads: position 1 when the vehicle has no violations, position
     * 2 otherwise. It stays null until then, and both logging helpers return early on null.
     */
    private ViolationShareEntranceConfig entranceConfig;

    private FrameLayout panelLayout;

    private ImageView mascotView;

    private View bottomPanel;
    private TextView guideTextTop, guideTextBottom;
    private ImageButton guideCloseButton;
    /**
     * True when the notification-permission guide is shown and false for the auto-start or
     * relation-start guide; onClick uses it to choose the action and the log code.
     */
    private boolean permissionGuideActive;
    /**
     * The starting value -1 matches no position, so the first loaded entrance is always logged.
     */
    private int lastEntryPosition = -1;        //记录上一个展示的入口

    /**
     * Set by the fragment through setPayVerifyRequired; while true, the pay button opens the
     * account verify dialog instead of the payment flow.
     */
    private boolean payVerifyRequired = false;

    //事件弹框
    private View eventContainer;
    private ImageView shareButton, eventImage;
    private TextView eventTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_violation_list;
    }

    @Override
    protected void initViews() {
        tipAnchor = findViewById(R.id.no_clip_view);
        maskView = findViewById(R.id.background_mask_view);
        guideCloseButton = findViewById(R.id.im_close);
        bottomPanel = this.findViewById(R.id.panel_anchor);
        payButton = findViewById(R.id.pay_button);
        panelLayout = findViewById(R.id.parent_layout);
        guideTextTop = findViewById(R.id.guide_text_top);
        guideTextBottom = findViewById(R.id.guide_text_bottom);
        guideTextTop.setOnClickListener(this);
        guideCloseButton.setOnClickListener(this);
        guideTextBottom.setOnClickListener(this);

        mascotView = findViewById(R.id.mascot_image);

        payButton.setOnClickListener(this);
        payTipText = findViewById(R.id.pay_tips);

        editEntry = findViewById(R.id.car_info_edit);
        editEntry.setOnClickListener(this);

        // The popup content is inflated without a parent and sized to wrap its text; it is neither
        // focusable nor closed by outside touches, so it stays until dismissed in code.
        tipText = (TextView) getLayoutInflater().inflate(R.layout.tip_vehicle_error_message, null);
        tipPopup = new PopupWindow(tipText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setFocusable(false);
        tipPopup.setOutsideTouchable(false);


        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        //事件弹框
        eventImage = findViewById(R.id.iv_event_image);
        eventTitle = findViewById(R.id.tv_event_title);
        eventContainer = findViewById(R.id.event_container);
        eventContainer.setOnClickListener(this);

        // Removed again at the end of showPermissionGuide, so the guide check runs only on the
        // first global focus change after this call.
        panelLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerScreenShotObserver();

        LogManager.getInstance(this).logEvent("1127");

        vehicleLoader = new VehicleDao(this);

        // Default result; onActivityResult replaces it with 100 or 101 after a successful payment,
        // owner-info or edit flow.
        setResult(RESULT_CANCELED);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey(EXTRA_VEHICLE)) {
                vehicle = (Vehicle) extra.getSerializable(EXTRA_VEHICLE);
            }

            // A serialized vehicle takes precedence; the store is queried only when the extra gave
            // none and the id is non-zero.
            vehicleId = extra.getInt(EXTRA_VEHICLE_ID, 0);
            if (vehicleId != 0 && vehicle == null) {
                vehicle = vehicleLoader.getById(vehicleId);
            }

            fromType = (FromType) extra.getSerializable(EXTRA_FROM);
        }

        // Saved state is consulted only when the extras yielded no vehicle.
        if (vehicle == null && savedInstanceState != null && savedInstanceState.containsKey(EXTRA_VEHICLE)) {
            vehicle = (Vehicle) savedInstanceState.getSerializable(EXTRA_VEHICLE);
        }

        // Loaded before the early finish check because showPayViolationTips, called just below,
        // needs both texts.
        payTipFormat = getResources().getString(R.string.tips_process_violation);
        payTipNoSupport = Html.fromHtml(getResources().getString(R.string.tips_not_support));

        // With neither a vehicle nor an id, the screen finishes and the fragment is never created.
        // A non-zero id whose lookup returned null still continues with `vehicle` null.
        if (vehicle == null && vehicleId == 0) {
            finish();
            return;
        }

        if (vehicle != null) {
            // Syncs the id with the resolved vehicle, so a serialized vehicle's id overrides any
            // id extra.
            vehicleId = vehicle.getVehicle_id();
            showPayViolationTips(vehicle);
        }

        // The fragment gets the same extras as this activity, so it can resolve the vehicle itself
        // and report back through onVehicleInfoRefresh.
        listFragment = (ViolationListFragment) Fragment.instantiate(this, ViolationListFragment.class.getName(), getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_parent, listFragment)
                .commit();

        shareConfigManager = new ViolationShareHelper(this);
    }

    /**
     * Does nothing while the popup is already showing or absent, so a second message in the same
     * refresh is dropped while one is visible.
     */
    private void showPopupTip(final String msg) {
        if (tipPopup != null && !tipPopup.isShowing()) {
            tipAnchor.setVisibility(View.VISIBLE);

            final float density = ScreenUtils.getDensity(this);

            int[] location = new int[2];
            tipAnchor.getLocationOnScreen(location);

            tipText.setText(msg);
            // The x offset is 20dp minus the text width, which moves the popup left of the anchor.
            // For example, density 2 and a text width of 150px give x = 40 - 150 = -110 and y =
            // -18.
            final int textWidth = (int) tipText.getPaint().measureText(tipText.getText().toString());
            // The tip is shown after a delay of 2000 ms. The runnable is kept in a field so that
            // onStart can run it again and onDestroy and hideTip can cancel it. Any earlier
            // pending post is removed first, so only one delayed show can be queued.
            tipAnchor.removeCallbacks(pendingTipRunnable);
            pendingTipRunnable = new Runnable() {
                @Override
                public void run() {
                    // Skips the show while the activity is stopped; the runnable stays in the
                    // field, so onStart can run it again.
                    if (!isStoped()) {
                        tipPopup.showAsDropDown(tipAnchor, (int) (20 * density - textWidth), (int) (-9 * density));
                    }
                }
            };

            tipAnchor.postDelayed(pendingTipRunnable, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30:
                    setResult(101);
                    finish();
                    break;
                case 20:
                    setResult(101);
                    listFragment.refreshData();
                    break;
                case 10:
                    //缴费成功，刷新数据
                    setResult(100);
                    listFragment.refreshData();
                    break;
            }
        }
        // Always reached, so the base class and fragments still receive the result whatever the
        // code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tip show before the views go away; hideTip then dismisses a visible
        // popup.
        tipAnchor.removeCallbacks(pendingTipRunnable);
        hideTip();
        ScreenshotObserver.unregisterCallback(ViolationListActivity.class.getName());
        if (shareConfigManager != null) {
            // The share config load may still be running, so it is cancelled to stop its callback
            // from touching this screen.
            shareConfigManager.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道")
                .putString(AnalyticsEventKeys.Common.pageName, "违章列表页面").send();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the kept runnable directly, without a delay, so a tip that was pending or dismissed
        // in onStop reappears when the screen starts again.
        if (tipPopup != null && !tipPopup.isShowing() && pendingTipRunnable != null) {
            pendingTipRunnable.run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only dismisses the popup; pendingTipRunnable is kept so onStart can show it again.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public void onVehicleInfoRefresh(final Vehicle vehicle) {
        if (vehicle == null || vehicle.getVehicle_id() == 0) {
            return;
        }

        this.vehicle = vehicle;
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        EventBus.getDefault().post(new VehicleUpdateEvent(this.vehicle));

        // The pay button is enabled only when the info status is fine, no document error message
        // exists, the type supports payment and at least one ticket exists. checkVehicleInfo
        // short-circuits, so when it reports an error the document messages are not checked and
        // only its tip is scheduled.
        if (!checkVehicleInfo() && !checkErrorMessages() && vehicle.isVehicleTypeSupportPay()) {
            if (vehicle.getViolation_ticket_count() > 0) {
                payButton.setEnabled(true);
            } else {
                payButton.setEnabled(false);
            }

            // All checks passed, so the anchor and any pending or visible tip are cleared.
            tipAnchor.setVisibility(View.INVISIBLE);
            hideTip();
        } else {
            payButton.setEnabled(false);
        }

        // The count text is refreshed only for info status 0.
        if (this.vehicle.getVehicle_info_ok() == 0) {
            showPayViolationTips(vehicle);
        }

        //活动入口
        ViolationListEvent violationListEvent = vehicle.getViolation_list_event();
        // An event from the server replaces the share button with the event entrance; without one,
        // the share config path below runs.
        if (violationListEvent != null) {
            String eventTitleString = violationListEvent.getTitle();
            String eventImageUrl = null;
            if (StringUtils.isNotBlank(violationListEvent.getImage_url())) {
                eventImageUrl = violationListEvent.getImage_url().trim();
            }
            shareButton.setVisibility(View.GONE);
            eventContainer.setVisibility(View.VISIBLE);
            eventTitle.setText(StringUtils.isNotBlank(eventTitleString) ? eventTitleString : "");
            // The image view is hidden when the URL is blank, and it falls back to the event
            // placeholder drawable while loading or on error.
            eventImage.setVisibility(StringUtils.isNotBlank(eventImageUrl) ? View.VISIBLE : View.GONE);
            cn.briletia.martin.util.ImageLoader.loadUrl(this, eventImageUrl).placeholder(R.drawable.ic_event_pic).error(R.drawable.ic_event_pic).into(eventImage);
        } else {
            eventContainer.setVisibility(View.GONE);
            // The share mode follows the total violation count, which also picks the entrance
            // position in the callback.
            shareConfigManager.setShareMode(vehicle.getTotal_violation_count());
            // When the vehicle needs this verification, the share button becomes INVISIBLE,
            // keeping its space, and no config is loaded.
            if (VehicleUtils.needs122Verification(vehicle)) {
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                shareConfigManager.load(new ViolationShareHelper.ShareCallback() {
                    @Override
                    public void onConfigLoaded(ViolationShareConfig viosConfig) {
                        Logger.d("fetch all success");
                        shareButton.setVisibility(View.VISIBLE);
                        File iconFile = ImageLoader.getInstance().getCachedFile(shareConfigManager.getIconUrl());
                        // The icon is applied only when it is already in the image cache;
                        // otherwise the button keeps its current drawable.
                        if (iconFile != null && iconFile.exists()) {
                            cn.briletia.martin.util.ImageLoader.loadUrl(AppContext.getContext(), shareConfigManager.getIconUrl()).into(shareButton);
                        }
                        if (ViolationListActivity.this.vehicle.getTotal_violation_count() == 0) {
                            entranceConfig = viosConfig.findViolationShareEntranceConfigByEntrancePosition
                                    (1);
                        } else {
                            entranceConfig = viosConfig.findViolationShareEntranceConfigByEntrancePosition
                                    (2);
                        }
                        // Logs the loaded entrance position once; repeated refreshes that keep the
                        // same position log nothing more.
                        recordEntryClick();
                    }
                });

            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Triggered by any focus change in the window; showPermissionGuide removes this listener,
        // so it effectively runs once.
        showPermissionGuide();
    }

    private void registerScreenShotObserver() {
        // Registered under the class name, the same key onDestroy uses to unregister it.
        ScreenshotObserver.registerCallback(ViolationListActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot() {
                LogManager.getInstance(ViolationListActivity.this).logEvent("1183");
            }
        });
    }

    /**
     * Called on each share click and logs with no de-duplication; positions other than 1 and 2 log
     * nothing.
     */
    private void recordEntryExposure() {
        if (entranceConfig == null) {
            return;
        }
        if (entranceConfig.getPosition() == 1) {
            LogManager.getInstance(this).logEvent("1205");
        } else if (entranceConfig.getPosition() == 2) {
            LogManager.getInstance(this).logEvent("1207");
        }
    }

    /**
     * De-duplicates against the last logged position. For example, two refreshes with zero
     * violations log position 1 once, and a later refresh with violations logs position 2.
     */
    private void recordEntryClick() {
        if (entranceConfig == null) {
            return;
        }
        int position = entranceConfig.getPosition();
        //同一入口不重复记录
        if (position == lastEntryPosition) {
            return;
        }
        if (position == 1) {
            LogManager.getInstance(this).logEvent("1204");
        } else if (position == 2) {
            LogManager.getInstance(this).logEvent("1206");
        }
        lastEntryPosition = position;
    }


    /**
     * Clearing pendingTipRunnable as well as the popup means onStart will not bring this tip back.
     */
    private void hideTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        tipAnchor.removeCallbacks(pendingTipRunnable);
        pendingTipRunnable = null;
        tipAnchor.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires a non-null vehicle. Status 1 (wrong info) and status 3 (incomplete info) each
     * schedule a tip and mark the edit entry selected; every other status, including 0, clears the
     * selection and returns false.
     */
    private boolean checkVehicleInfo() {
        boolean isInfoError = false;
        switch (vehicle.getVehicle_info_ok()) {
            default:
                editEntry.setSelected(false);
                break;
            case 1:
                showPopupTip("车辆信息有误，点击修改");
                editEntry.setSelected(true);
                isInfoError = true;
                break;
            case 3:
                showPopupTip("车辆信息不全，点击完善");
                editEntry.setSelected(true);
                isInfoError = true;
                break;
        }
        return isInfoError;
    }

    /**
     * 车辆信息检测：消息
     */
    private boolean checkErrorMessages() {
        String errMessage = null;
        if (vehicle != null) {
            //车辆行驶证照片
            if (vehicle.getVehicle_license_image_status() == 1) {
                errMessage = vehicle.getVehicle_license_image_error_message();
            }

            //身份证照片
            if (StringUtils.isBlank(errMessage)
                    && vehicle.getIdentity_card_status() == 1) {
                errMessage = vehicle
                        .getIdentity_card_error_message();
            }

            //驾驶证照片
            if (StringUtils.isBlank(errMessage)
                    && vehicle.getDrive_license_image_status() == 1) {
                errMessage = vehicle.getDrive_license_image_error_message();
            }

            //驾驶证二维码照片
            if (StringUtils.isBlank(errMessage)
                    && vehicle.getDrive_license_bar_code_status() == 1) {
                errMessage = vehicle
                        .getDrive_license_bar_code_error_message();
            }

        }

        boolean isMessageError = StringUtils.isNotBlank(errMessage);
        if (isMessageError) {
            showPopupTip(errMessage);
        } else {
            editEntry.setSelected(false);
            hideTip();
        }
        return isMessageError;
    }

    /**
     * Exposes the pay button view to callers outside this activity.
     */
    public View getViolationPayBtn() {
        return payButton;
    }

    @Override
    public void setPayVerifyRequired(boolean required) {
        payVerifyRequired = required;
    }

    /**
     * Vehicle-card entries just finish. My-vehicle entries return to the vehicle list. All others,
     * including a null fromType, return to MainActivity on the mine tab or the violation tab.
     * SINGLE_TOP with CLEAR_TOP reuses an existing target instance and closes the activities above
     * it.
     */
    @Override
    public void onBackPressed() {
        if (fromType == FromType.fromVehicleCard) {
            finish();
        } else {
            Intent intent = new Intent();
            if (fromType == FromType.fromMyVehcle) {
                intent.setClass(this, MyVehicleListActivity.class);
            } else {
                intent.setClass(this, MainActivity.class);
                if (fromType == FromType.fromMineTab) {
                    intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_ME.value);
                } else {
                    intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * When payment is unavailable, an info screen opens with the vehicle's wish URL and no result
     * is awaited. Otherwise the payment screen starts under code 10, whose success refreshes the
     * list.
     */
    private void goToPayment() {
        LogManager.getInstance(this).logEvent("1009");
        AnalyticsHelper.addEvent(this, "PAYMENT_VIOLATION_ENTRY");

        if (!vehicle.isViolation_payment_available()) {
            Intent intent = new Intent(this, PaymentUnavailableActivity.class);
            intent.putExtra("extra_url", vehicle.getWish_url());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ViolationPaymentActivity.class);
            intent.putExtra(EXTRA_VEHICLE, vehicle);
            intent.putExtra("extra_entry", "violation");
            startActivityForResult(intent, 10);
        }
    }

    /**
     * The owner-info screen gets arguments built from the current vehicle and returns under code
     * 20.
     */
    private void goToOwnerInfo() {
        Intent intent = new Intent(this, VehicleOwnerInfoActivity.class);
        VehicleOwnerInfoActivity.IntentArgs args = new VehicleOwnerInfoActivity
                .IntentArgs();
        args.updateFromVehicle(vehicle);
        intent.putExtra("extra_vehicle_owner_info", args);
        startActivityForResult(intent, 20);
    }

    /**
     * 前往分享
     */
    private void goToShare() {
        Intent intent = new Intent(this, ViolationShareActivity.class);
        intent.putExtra("extra_violation_vehicle", vehicle);
        // The list of share configs is cast to Serializable for the extra; entranceConfig is
        // passed as it is and may be null if the config never loaded.
        intent.putExtra("extra_single_violation_share_configs", ((Serializable) shareConfigManager.getListShareConfigs()));
        intent.putExtra("extra_violation_share_entrance_config", entranceConfig);
        startActivity(intent);
    }

    /**
     * 打开网页
     */
    private void openWebPage(String url, String title) {
        // Blank URL or title values are left out of the intent rather than passed empty.
        Intent intent = new Intent(this, WebViewActivity.class);
        if (StringUtils.isNotBlank(url)) {
            intent.putExtra("extra_url", url);
        }
        if (StringUtils.isNotBlank(title)) {
            intent.putExtra("extra_title", title);
        }
        startActivity(intent);
    }

    /**
     * A null view is ignored, and unknown ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.guide_text_top:
            case R.id.guide_text_bottom:
                // For the notification guide, this opens the system notification settings and
                // records the time the guide was shown here. For the other guides, it opens the
                // permission page and records a click time. Both paths then slide the panel away.
                if (permissionGuideActive) {
                    FileUtils.openNotificationSettings(this);
                    OpenPermissionHelper.getInstance().setLastNotifyGuideTime(System.currentTimeMillis(), OpenPermissionHelper.NotifyGuidePosition.AT_VIOLATION_LIST);
                    LogManager.getInstance(AppContext.getContext()).logEvent("1587");
                } else {
                    OpenPermissionHelper.getInstance().openPermissionPage(this);
                    OpenPermissionHelper.getInstance().setPermissionGuideClickTime(System.currentTimeMillis());
                    boolean isAuto = OpenPermissionHelper.getInstance().getPermissionGuide().getPermissionType() == OpenPermissionHelper.GuidePermissionType.AUTO_START;
                    LogManager.getInstance(AppContext.getContext()).logEvent(isAuto ? "1590" : "1593");
                }
                animatePanel(false);
                break;
            case R.id.im_close:
                animatePanel(false);
                // Closing records the same timestamps as a tap, without opening any settings page.
                if (permissionGuideActive) {
                    OpenPermissionHelper.getInstance().setLastNotifyGuideTime(System.currentTimeMillis(), OpenPermissionHelper.NotifyGuidePosition.AT_VIOLATION_LIST);

                    LogManager.getInstance(AppContext.getContext()).logEvent("1588");
                } else {
                    OpenPermissionHelper.getInstance().setPermissionGuideClickTime(System.currentTimeMillis());
                    boolean isAuto = OpenPermissionHelper.getInstance().getPermissionGuide().getPermissionType() == OpenPermissionHelper.GuidePermissionType.AUTO_START;
                    LogManager.getInstance(AppContext.getContext()).logEvent(isAuto ? "1591" : "1594");
                }
                break;
            case R.id.car_info_edit: //编辑车辆详情信息

                LogManager.getInstance(this).logEvent("1202");
                //sensor
                addSensorClickEvent("违章列表页-编辑入口");
                startEditVehicle();
                break;

            case R.id.no_clip_view:

                LogManager.getInstance(this).logEvent("1209");
                handleEditClick();
                break;
            case R.id.pay_button: //去缴费
                addSensorClickEvent("违章列表页-去缴费按钮");

                // The fragment decides whether account verification is needed and handles the
                // dialog itself.
                if (payVerifyRequired) {
                    listFragment.showAccountVerifyDialog();
                } else {
                    goToPayment();
                }

                break;
            case R.id.gizmo_info_text:
                // Opens a fixed address titled as payment notes.
                RedirectUtils.openUrl(this, "http://short.example/GN", "缴费须知", 1);
                break;
            case R.id.share_button: //前往分享
                recordEntryExposure();
                goToShare();
                break;
            case R.id.event_container: //跳转到活动
                // Reads the event from the current vehicle; with no event, the tap does nothing.
                ViolationListEvent violationListEvent = vehicle.getViolation_list_event();
                if (violationListEvent != null) {
                    openWebPage(violationListEvent.getUrl(), violationListEvent.getTitle());
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Info status 1 or 3 goes to the vehicle editor, which can fix the data; any other status, or
     * a null vehicle, goes to owner info.
     */
    private void handleEditClick() {
        if (vehicle != null
                && (vehicle.getVehicle_info_ok() == 1
                || vehicle.getVehicle_info_ok() == 3)) {
            startEditVehicle();
        } else {
            goToOwnerInfo();
        }
    }

    private void startEditVehicle() {
        AnalyticsHelper.addEvent(this, "VIOLATION_EDIT_VEHICLE");
        // Started under request code 30, so a successful edit finishes this screen with result
        // 101.
        AddVehicleActivityNew.startForResult(this, true, vehicleId, fromType, 30);
    }

    /**
     * 重新计算违章字段，显示缴纳时间
     */
    public void showPayViolationTips(Vehicle voucher) {
        Spanned payTipText;
        if (!voucher.isVehicleTypeSupportPay()) {
            payTipText = payTipNoSupport;
        } else {
            payTipText = Html.fromHtml(String.format(payTipFormat, voucher.getViolation_ticket_count()));
        }
        this.payTipText.setText(payTipText);
    }

    /**
     * sensor事件
     */
    public void addSensorClickEvent(String elementName) {
        // Sends a click event for this page with the given element name.
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "违章列表页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName).send();
    }


    /**
     * 动画展现布局
     **/
    private void animatePanel(boolean show) {
        int mascotHeight = mascotView.getMeasuredHeight() / 2;
        //如果是展示布局，需要执行从下到上的动画
        int margin = ((FrameLayout.LayoutParams) panelLayout.getLayoutParams()).bottomMargin;
        int panelHeight = bottomPanel.getMeasuredHeight();
        //目的地
        int destination = !show ? -(ScreenUtils.dpToPx(this, 90) + mascotHeight - panelHeight) : panelHeight;
        ValueAnimator vAnimator = ValueAnimator.ofInt(margin, destination);
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int i = (Integer) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, i);
                panelLayout.setLayoutParams(layoutParams);
            }
        });
        vAnimator.setDuration(500);
        vAnimator.start();
    }

    /**
     * 动画伸缩布局
     *
     * @param expand true,展开，false收缩
     */
    private void animateLayout(final boolean expand) {
        final int width = panelLayout.getMeasuredWidth(), height = panelLayout.getMeasuredHeight();
        final int mascotWidth = mascotView.getMeasuredWidth();
        final int SHRINK_SIZE = ScreenUtils.dpToPx(this, 30), EXTEND_SIZE = ScreenUtils.dpToPx(this, 90);

        //x轴初始偏移量，y轴手动设置
        final int xTranslationFrom = expand ? -(width / 2 - mascotWidth / 2) + ScreenUtils.dpToPx(this, 20) : 0;
        final int xTranslationTo = expand ? 0 : -(width / 2 - mascotWidth / 2);

        final int heightTo = !expand ? SHRINK_SIZE : EXTEND_SIZE;

        final int MASCOT_SIZE_SHRINK = ScreenUtils.dpToPx(this, 30), MASCOT_SIZE_EXTEND = ScreenUtils.dpToPx(this, 60);
        final int mascotMargin = -ScreenUtils.dpToPx(this, 30);

        ValueAnimator animator = ValueAnimator.ofInt(height, heightTo);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int panelHeight = (Integer) valueAnimator.getAnimatedValue();
                //改变父控件高度
                ViewGroup.LayoutParams layoutParams = panelLayout.getLayoutParams();
                layoutParams.height = panelHeight;
                panelLayout.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofInt(xTranslationFrom, xTranslationTo);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int translationX = (Integer) valueAnimator.getAnimatedValue();
                mascotView.setTranslationX(translationX);
            }
        });

        ValueAnimator animator3 = ValueAnimator.ofInt(expand ? MASCOT_SIZE_SHRINK : MASCOT_SIZE_EXTEND, expand ? MASCOT_SIZE_EXTEND : MASCOT_SIZE_SHRINK);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int size = (Integer) valueAnimator.getAnimatedValue();
                mascotView.getLayoutParams().width = size;
                mascotView.getLayoutParams().height = size;
            }
        });

        // Collapsing animates the margin from -30dp to 0, and expanding from 0 to -30dp.
        ValueAnimator animator4 = ValueAnimator.ofInt(expand ? 0 : mascotMargin, !expand ? 0 : mascotMargin);
        animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int topMargin = (Integer) valueAnimator.getAnimatedValue();
                ((LinearLayout.LayoutParams) mascotView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(animator, animator2, animator3, animator4);
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The mask is hidden during the animation; afterwards it is visible only after a
                // collapse.
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                maskView.setVisibility(expand ? View.GONE : View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * 展示引导
     */
    private void showPermissionGuide() {
        boolean showSuccess = false;
        if (OpenPermissionHelper.getInstance().shouldShowViolationListGuide()) {
            guideTextTop.setText("安小妹提醒你，打开安行消息通知权限\n新违章可以及时告知你哦，立即查看>>");
            guideTextBottom.setText("安小妹提醒你，打开安行消息通知权限\n新违章可以及时告知你哦，立即查看>>");
            permissionGuideActive = true;
            LogManager.getInstance(AppContext.getContext()).logEvent("1589");
            showSuccess = true;
        } else {
            if (OpenPermissionHelper.getInstance().shouldShowPermissionGuide()) {
                permissionGuideActive = false;
                String pText;
                OpenPermissionHelper.GuidePermissionType guideType = OpenPermissionHelper.getInstance().getPermissionGuide().getPermissionType();
                if (guideType == OpenPermissionHelper.GuidePermissionType.AUTO_START) {
                    pText = "安小妹提醒你，开启安行自启动系统权限\n新违章可以及时通知你哦，立即查看>>";
                } else {
                    pText = "安小妹提醒你，开启安行关联启动权限\n新违章可以及时通知你哦，立即查看>>";
                }
                guideTextTop.setText(pText);
                guideTextBottom.setText(pText);
                if (guideType == OpenPermissionHelper.GuidePermissionType.RELATION_START) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1595");
                } else {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1592");
                }
                showSuccess = true;
            }
        }
        if (showSuccess) {
            if (OpenPermissionHelper.getInstance().shouldExpandGuideView()) {
                animatePanel(true);
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateLayout(false);
                    }
                }, 3000);
            } else {
                animateLayout(false);
                animatePanel(true);
            }
        }
        //自此引导结束，需要把引导程序的GlobalChanedListener移除
        panelLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }
}
