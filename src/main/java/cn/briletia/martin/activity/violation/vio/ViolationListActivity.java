/*
 * Shows one vehicle's violation list and acts on it. onCreate resolves the vehicle from intent
 * extras, a stored id or saved state, and hosts a ViolationFragment with the same extras.
 * onVehicleLoaded then updates the pay button, ticket-count text, error tip and either an event
 * entry or a share banner loaded by ViolationListTask. Clicks lead to payment, vehicle editing,
 * owner info, sharing or system permission settings, and results returning under request codes 10,
 * 20 and 30 set this screen's result and refresh or close it. On the first global focus change a
 * notification or permission guide bar slides in and a bubble animates, after which the listener
 * is removed.
 */
package cn.briletia.martin.activity.violation.vio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briletia.common.util.AndroidUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.violation.pay.PaymentUnavailableActivity;
import cn.briletia.martin.activity.violation.pay.VehicleOwnerInfoActivity;
import cn.briletia.martin.activity.violation.pay.ViolationPaymentActivity;
import cn.briletia.martin.activity.violation.vehicle.EditVehicleActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.data.VehicleManager;
import cn.briletia.martin.model.beans.pay.PayType;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationListEvent;
import cn.briletia.martin.model.json.SingleViolationListShareConfig;
import cn.briletia.martin.model.beans.violation.vio.ViolationEntranceInfo;
import cn.briletia.martin.model.beans.violation.vio.ViolationListEntranceAds;
import cn.briletia.martin.model.beans.violation.vio.ViolationShareEntranceConfig;
import cn.briletia.martin.model.beans.violation.vio.WithdrawRedPacketAds;
import cn.briletia.martin.model.event.violation.VehicleUpdateEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.violation.ViolationListTask;
import cn.briletia.martin.util.CallbackRegistry;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

public class ViolationListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener,
        ViolationFragment.ViolationFragmentCallback {

    /**
     * Info-error anchor: it becomes visible with the tip, the popup is positioned against it, and
     * the delayed show runnable is posted on its queue; hideTip makes it invisible again.
     */
    View errorAnchor;
    private View editVehicleView;
    View notifyTextLayout;
    private View bottomContainer;
    private ImageButton closeNotifyButton;
    FrameLayout notifyLayout;
    private TextView notifyText;
    private TextView notifySmallText;
    AsyncImageView gifView;
    private View eventEntry;
    private ImageView eventIcon;
    private TextView eventText;

    Vehicle vehicle;
    private View startPayButton;
    private TextView violationToPayText;
    private TextView popupTextView;
    /**
     * Error tip popup built in initViews around popupTextView. It is neither focusable nor
     * dismissed by outside touches, so it closes only through hideTip, onStop and onDestroy.
     */
    PopupWindow tipsPopup;

    private VehicleManager vehicleManager;
    private ViolationFragment violationFragment;

    /**
     * Share entrance position last logged by trackPositionChange; -1 is not a real position, so
     * the first position 1 or 2 seen is always logged.
     */
    private int lastPosition = -1;

    ViolationListTask violationListTask;
    /**
     * Share entrance settings from the latest ViolationListTask load, forwarded as they are to
     * ViolationShareActivity; while null, position logging and share-click logging do nothing.
     */
    ViolationShareEntranceConfig shareEntranceConfig;

    /**
     * Vehicle id from the extras. It is replaced by the vehicle's own id once a vehicle object is
     * known, and it is the id handed to EditVehicleActivity.
     */
    private int vehicleId;
    private Spanned notSupportedText;
    private String ticketCountFormat;

    // shows the tips popup, posted with a delay
    private Runnable hideTipsRunnable;

    /**
     * True while the notification guide is shown, false for the permission guide; the notify texts
     * and the close button branch on it to choose which settings to open and which guide time to
     * save.
     */
    private boolean notifyEnabled;
    ImageView portraitImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that pay result events are tracked for the whole life of this activity,
        // until onDestroy unregisters the same key.
        registerEventListener();
        ServiceLogger.getInstance(this).log("1127");
        vehicleManager = new VehicleManager(this);
        // Defaults the result to canceled; only onActivityResult overrides it, with 100 or 101,
        // after a successful payment or vehicle change.
        setResult(RESULT_CANCELED);

        // The vehicle is looked up in order: the serialized object in the extras, then
        // vehicleManager by a non-zero id, then the saved instance state under the same key. An
        // earlier source wins.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_vehicle")) {
                vehicle = (Vehicle) bundle.getSerializable("extra_vehicle");
            }

            vehicleId = bundle.getInt("extra_vehicle_id", 0);
            if (vehicleId != 0 && vehicle == null) {
                vehicle = vehicleManager.getVehicle(vehicleId);
            }
        }

        if (vehicle == null && savedInstanceState != null && savedInstanceState.containsKey("extra_vehicle")) {
            vehicle = (Vehicle) savedInstanceState.getSerializable("extra_vehicle");
        }

        ticketCountFormat = getResources().getString(R.string.acceptable_violation);
        notSupportedText = Html.fromHtml(getResources().getString(R.string.vehicle_type_not_support));

        // With neither a vehicle nor an id there is nothing to show, so the activity closes before
        // the fragment is added. A non-zero id whose lookup failed still continues, leaving
        // vehicle null until onVehicleLoaded supplies one.
        if (vehicle == null && vehicleId == 0) {
            finish();
            return;
        }

        if (vehicle != null) {
            vehicleId = vehicle.getVehicle_id();

            // Writes into violationToPayText, so the views from initViews must already be bound at
            // this point.
            showTicketCount(vehicle);
        }

        // The fragment gets the same intent extras as this activity, so it sees the same vehicle
        // and id keys.
        violationFragment = (ViolationFragment) Fragment.instantiate(this, ViolationFragment.class.getName(), getIntent().getExtras());
        getSupportFragmentManager().a()
                .b(R.id.violation_fragment, violationFragment)
                .a();

        // Used by onVehicleLoaded for the share banner and by openShareActivity for the share
        // configs; onDestroy cancels it.
        violationListTask = new ViolationListTask(this);
    }

    /**
     * Binds views and click listeners and builds the tip popup. It also registers this activity as
     * a global focus listener on notifyLayout, which is how updateNotifyGuide gets its single
     * call.
     */
    @Override
    protected void initViews() {

        errorAnchor = findViewById(R.id.ib_info_error_anchor);
        notifyTextLayout = findViewById(R.id.bottom_notify_txt_layout);
        closeNotifyButton = (ImageButton) findViewById(R.id.btn_close_notify);
        bottomContainer = findViewById(R.id.bottom_container);
        startPayButton = findViewById(R.id.start_pay);
        notifyLayout = (FrameLayout) findViewById(R.id.bottom_notify_layout);
        notifyText = (TextView) findViewById(R.id.txt_notify);
        notifySmallText = (TextView) findViewById(R.id.txt_notify_small);

        notifyText.setOnClickListener(this);
        closeNotifyButton.setOnClickListener(this);
        notifySmallText.setOnClickListener(this);
        portraitImage = (ImageView) findViewById(R.id.img_portrait);
        startPayButton.setOnClickListener(this);
        violationToPayText = (TextView) findViewById(R.id.tv_violation_to_pay);

        editVehicleView = findViewById(R.id.tv_edit_vehicle);
        editVehicleView.setOnClickListener(this);

        // Inflated without a parent so the popup alone holds this text view; showTip sets and
        // measures its text.
        popupTextView = (TextView) getLayoutInflater().inflate(R.layout.view_popup_update_vehicle_tips, null);
        tipsPopup = new PopupWindow(popupTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsPopup.setFocusable(false);
        tipsPopup.setOutsideTouchable(false);

        gifView = (AsyncImageView) findViewById(R.id.gif_view);
        gifView.setOnClickListener(this);
        eventIcon = (ImageView) findViewById(R.id.iv_event_entry);
        eventText = (TextView) findViewById(R.id.tv_event_entry);
        eventEntry = findViewById(R.id.fl_event_entry);
        eventEntry.setOnClickListener(this);

        //设置动画
        notifyLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /**
     * Looks for the first document problem in a fixed order: vehicle license image, ID card, then
     * driving license image. A check counts only when its status is 1 and its message is
     * non-empty. For example, a license image with status 1 but an empty message falls through to
     * the ID card. On a problem it shows the message as the tip and returns true; otherwise it
     * deselects the edit entry, hides the tip and returns false. A null vehicle counts as no
     * error.
     */
    private boolean checkVehicleInfo() {
        String errorText = null;
        if(vehicle != null) {
            if (vehicle.getVehicle_license_image_status() == 1) {
                errorText = vehicle.getVehicle_license_image_error_message();
            }

            if(StringUtils2.isEmpty(errorText)){
                if (vehicle.getIdentity_card_status() == 1) {
                    errorText = vehicle.getIdentity_card_error_message();
                }
            }

            if(StringUtils2.isEmpty(errorText)){
                if (vehicle.getDrive_license_image_status() == 1) {
                    errorText = vehicle.getDrive_license_image_error_message();
                }
            }
        }

        boolean error = StringUtils2.isNotEmpty(errorText);

        if (error) {
            showTip(errorText);
        } else {
            editVehicleView.setSelected(false);
            hideTip();
        }

        return error;
    }

    public View getStartPayButton() {
        return startPayButton;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.payment_notice:
                    RedirectUtils.openUrl(this, "http://u.roadpal.example/GN", "缴费须知", 1);
                    break;
                case R.id.tv_edit_vehicle:
                    ServiceLogger.getInstance(this).log("1202");
                    openEditVehicle();
                    break;
                case R.id.ib_info_error_anchor:
                    ServiceLogger.getInstance(this).log("1209");
                    editOrOwnerInfo();
                    break;
                case R.id.gif_view:
                    logShareClick();
                    openShareActivity();
                    break;
                // Opens the event page with the event's own URL and title; a null event does
                // nothing.
                case R.id.fl_event_entry: {
                    ViolationListEvent event = vehicle.getViolation_list_event();
                    if (event != null) {
                        openWebPage(event.getUrl(), event.getTitle());
                    }
                }
                break;
                case R.id.txt_notify_small:
                // Both notify texts act alike. With the notification guide they open notification
                // settings and save the guide time for the violation-list position. Otherwise they
                // open permission settings, save the permission guide time and log by guide type.
                // Either way, the bar then slides out.
                case R.id.txt_notify: {
                    boolean autoStart = false;
                    if (notifyEnabled) {
                        AndroidUtils.openNotificationSettings(this);
                        OpenPermissionHelper.getInstance().saveNotifyGuideTime(System.currentTimeMillis(),
                                OpenPermissionHelper.NotifyGuidePosition.AT_VIOLATION_LIST);
                        ServiceLogger.getInstance(Application.getAppContext()).log("1587");
                    } else {
                        OpenPermissionHelper.getInstance().openPermissionSettings(this);
                        OpenPermissionHelper.getInstance().savePermissionGuideTime(System.currentTimeMillis());
                        autoStart = OpenPermissionHelper.getInstance().getGuideConfig().getType()
                                == OpenPermissionHelper.GuidePermissionType.AUTO_START;
                        ServiceLogger.getInstance(Application.getAppContext()).log(autoStart ? "1590" : "1593");
                    }

                    animateBottomBar(false);
                }
                break;
                // Closing saves the same guide time as a tap does, without opening any settings,
                // and logs a separate close event for each guide type.
                case R.id.btn_close_notify: {
                    animateBottomBar(false);
                    if (notifyEnabled) {
                        OpenPermissionHelper.getInstance().saveNotifyGuideTime(System.currentTimeMillis(),
                                OpenPermissionHelper.NotifyGuidePosition.AT_VIOLATION_LIST);
                        ServiceLogger.getInstance(Application.getAppContext()).log("1588");
                    } else {
                        OpenPermissionHelper.getInstance().savePermissionGuideTime(System.currentTimeMillis());
                        boolean autoStart = OpenPermissionHelper.getInstance().getGuideConfig().getType()
                                == OpenPermissionHelper.GuidePermissionType.AUTO_START;
                        ServiceLogger.getInstance(Application.getAppContext()).log(autoStart ? "1591" : "1594");
                    }
                }
                break;
                case R.id.start_pay:
                    startPayment();
                    break;
                default:
                    super.onClick(v);
                    break;
            }

        }
    }

    /**
     * Logs an exposure once per change of share-entrance position. With positions 1, 1, 2 it logs
     * for the first 1, skips the repeat, then logs for 2. A position other than 1 or 2 is stored
     * without logging, so a later return to 1 logs again.
     */
    final void trackPositionChange() {
        if (shareEntranceConfig != null) {
            int position = shareEntranceConfig.getPosition();
            if (position != lastPosition) {
                if (position == 1) {
                    ServiceLogger.getInstance(this).log("1204");
                } else if (position == 2) {
                    ServiceLogger.getInstance(this).log("1206");
                }
                lastPosition = position;
            }
        }
    }

    /**
     * Logs a share click keyed by the same position values 1 and 2 that trackPositionChange uses;
     * other positions log nothing.
     */
    private void logShareClick() {
        if (shareEntranceConfig != null) {
            if (shareEntranceConfig.getPosition() == 1) {
                ServiceLogger.getInstance(this).log("1205");
            } else if (shareEntranceConfig.getPosition() == 2) {
                ServiceLogger.getInstance(this).log("1207");
            }
        }
    }

    /**
     * A vehicle_info_ok of 1, the value hasVehicleInfoError treats as an error, leads to the
     * vehicle editor; any other value, or a null vehicle, opens the owner-info form.
     */
    private void editOrOwnerInfo() {
        if (vehicle != null && vehicle.getVehicle_info_ok() == 1) {
            openEditVehicle();
        } else {
            openOwnerInfo();
        }
    }

    /**
     * Extras are set only for non-empty values, so WebViewActivity sees a missing key rather than
     * an empty string.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        if (StringUtils2.isNotEmpty(url)) {
            intent.putExtra("extra_url", url);
        }
        if (StringUtils2.isNotEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        startActivity(intent);
    }

    /**
     * The share configs are cast to Serializable to fit the intent, so the list the task returns
     * must be serializable at runtime; ViolationShareActivity reads these three keys back.
     */
    private void openShareActivity() {
        Intent intent = new Intent(this, ViolationShareActivity.class);
        intent.putExtra("extra_violation_vehicle", vehicle);
        intent.putExtra("extra_single_violation_share_configs", (Serializable) violationListTask.getShareConfigs());
        intent.putExtra("extra_violation_share_entrance_config", shareEntranceConfig);
        startActivity(intent);
    }

    /**
     * Request code 20: a RESULT_OK reply sets this screen's result to 101 and refreshes the
     * fragment.
     */
    private void openOwnerInfo() {
        Intent intent = new Intent(this, VehicleOwnerInfoActivity.class);
        VehicleOwnerInfoActivity.IntentArgs args = new VehicleOwnerInfoActivity.IntentArgs();
        args.updateFromVehicle(vehicle);
        intent.putExtra("extra_vehicle_owner_info", args);
        startActivityForResult(intent, 20);
    }

    /**
     * Vehicles without payment support go to an info page carrying the vehicle's wish URL, with no
     * result expected. Otherwise payment starts under request code 10 with the vehicle and a
     * "violation" entry tag.
     */
    private void startPayment() {
        ServiceLogger.getInstance(this).log("1009");
        EventTracker.track(this, "PAYMENT_VIOLATION_ENTRY");
        if (!vehicle.isViolation_payment_available()) {
            Intent intent = new Intent(this, PaymentUnavailableActivity.class);
            intent.putExtra("extra_url", vehicle.getWish_url());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ViolationPaymentActivity.class);
            intent.putExtra("extra_vehicle", vehicle);
            intent.putExtra("extra_entry", "violation");
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Acts only on RESULT_OK. Payment (10) sets result 100 and refreshes, owner info (20) sets 101
     * and refreshes, and vehicle edit (30) sets 101 and closes this screen. Other codes and
     * canceled replies leave the result unchanged, and the base class is called afterwards in
     * every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    setResult(100);
                    violationFragment.refresh();
                    break;
                case 20:
                    setResult(101);
                    violationFragment.refresh();
                    break;
                case 30:
                    setResult(101);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes only vehicleId, not the vehicle object; success under request code 30 closes this
     * screen.
     */
    private void openEditVehicle() {
        EventTracker.track(this, "VIOLATION_EDIT_VEHICLE");
        Intent intent = new Intent(this, EditVehicleActivity.class);
        intent.putExtra("extra_vehicle_id", vehicleId);
        startActivityForResult(intent, 30);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_violations;
    }

    @Override
    protected Class getListClass() {
        return MainActivity.class;
    }

    /**
     * Back does not just pop this activity. It brings MainActivity forward on its violation tab,
     * clearing activities above an existing instance and reusing that instance instead of creating
     * a new one, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_tab_index", "tag_violation");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Treats vehicle_info_ok == 1 as an error: it shows a fixed tip and selects the edit entry.
     * Otherwise it only deselects the entry and leaves any tip as it is. Expects a non-null
     * vehicle.
     */
    private boolean hasVehicleInfoError() {
        boolean isError = vehicle.getVehicle_info_ok() == 1;
        if (isError) {
            showTip("车辆信息有误，点击修改");
            editVehicleView.setSelected(true);
        } else {
            editVehicleView.setSelected(false);
        }
        return isError;
    }

    /**
     * Stores the loaded vehicle, saves it to the repository and posts an update event. It then
     * refreshes the pay button, the tip, the ticket text and the event or share area.
     */
    @Override
    public void onVehicleLoaded(Vehicle vehicle) {
        this.vehicle = vehicle;
        VehicleRepository.getInstance().saveVehicle(vehicle, false);
        EventBus.a().d(new VehicleUpdateEvent(this.vehicle));

        // Short-circuit order matters: when hasVehicleInfoError is true, checkVehicleInfo is not
        // called, so its tip never replaces the fixed one. Pay is enabled only with no errors, a
        // payable vehicle type and at least one ticket; for example, a clean vehicle with 0
        // tickets stays disabled.
        if (hasVehicleInfoError() || checkVehicleInfo() || !vehicle.isVehicleTypeSupportPay()) {
            startPayButton.setEnabled(false);
        } else {
            if (vehicle.getViolation_ticket_count() > 0) {
                startPayButton.setEnabled(true);
            } else {
                startPayButton.setEnabled(false);
            }

            // Only this branch hides the anchor and tip; an error branch keeps whatever tip the
            // checks showed.
            errorAnchor.setVisibility(View.INVISIBLE);
            hideTip();
        }

        // Ticket text is refreshed only when vehicle_info_ok is 0; otherwise the earlier text
        // remains.
        if (this.vehicle.getVehicle_info_ok() == 0) {
            showTicketCount(vehicle);
        }

        // An event takes the place of the share banner: the gif view is hidden and the event title
        // and icon are shown. The icon is visible only when the trimmed image URL is non-empty.
        ViolationListEvent event = vehicle.getViolation_list_event();
        if (event != null) {
            String title = event.getTitle();
            String imgUrl = null;
            if (StringUtils2.isNotEmpty(event.getImage_url())) {
                imgUrl = event.getImage_url().trim();
            }
            gifView.setVisibility(View.GONE);
            eventEntry.setVisibility(View.VISIBLE);
            eventText.setText(StringUtils2.isNotEmpty(title) ? title : "");
            if (StringUtils2.isNotEmpty(imgUrl)) {
                eventIcon.setVisibility(View.VISIBLE);
            } else {
                eventIcon.setVisibility(View.GONE);
            }

            ImageLoader.loadUrl(this, imgUrl)
                    .placeholder(R.drawable.ic_service_placeholder)
                    .error(R.drawable.ic_service_placeholder)
                    .into(eventIcon);
        } else {
            // Without an event, the banner depends on the task. New-energy vehicles hide it
            // without loading; others load it and show it only when ads are enabled and have a
            // file. INVISIBLE keeps the banner's space in the layout, unlike GONE.
            eventEntry.setVisibility(View.GONE);
            violationListTask.setTotalViolationCount(vehicle.getTotal_violation_count());
            boolean isNewEnergy = VehicleUtils.isNewEnergy(vehicle);
            if (isNewEnergy) {
                gifView.setVisibility(View.INVISIBLE);
            } else {
                violationListTask.load(new ViolationListTask.SimpleViolationLoadListener() {

                    @Override
                    public void onDataReceived(@Nullable ViolationListEvent event, @Nullable ViolationEntranceInfo entranceInfo,
                                               @Nullable List<SingleViolationListShareConfig> shareConfigs,
                                               @Nullable ViolationListEntranceAds ads,
                                               @Nullable ViolationShareEntranceConfig shareEntranceConfig,
                                               @Nullable WithdrawRedPacketAds withdrawRedPacketAds) {
                        // Stored even when null, so share clicks and position logging always use
                        // the latest load.
                        ViolationListActivity.this.shareEntranceConfig = shareEntranceConfig;
                        if (ads != null && ads.isEnabled() && ads.hasFile()) {
                            gifView.setVisibility(View.VISIBLE);
                            // Position logging happens only when the banner actually becomes
                            // visible.
                            trackPositionChange();
                        } else {
                            gifView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onCanceled() {
                        // Cancel and failure both leave the banner hidden but still taking its
                        // space.
                        gifView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFail(String error) {
                        gifView.setVisibility(View.INVISIBLE);
                    }

                });
            }
        }
    }

    /**
     * Does nothing while the popup is already showing. Otherwise it shows the anchor, sets and
     * measures the text, and builds a runnable that places the popup. The runnable runs 2000 ms
     * later from the anchor's queue and stays in the field so that onStart can run it again.
     */
    private void showTip(String text) {
        if (tipsPopup != null && !tipsPopup.isShowing()) {
            errorAnchor.setVisibility(View.VISIBLE);
            final float dWidth = ScreenUtils.getScreenWidth(this);

            int[] location = new int[2];
            errorAnchor.getLocationOnScreen(location);

            popupTextView.setText(text);
            final int textViewWidth = (int) popupTextView.getPaint().
                    measureText(popupTextView.getText().
                            toString());

            hideTipsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // Before KitKat the popup is placed with showAtLocation at bottom-left
                        // gravity. On Ice Cream Sandwich the x offset is half the width gap
                        // between text and anchor, for example (200 - 40) / 2 = 80 px, with a 65
                        // dp y offset. Other older versions use fixed offsets of 15 dp and 42 dp.
                        int l = (textViewWidth - errorAnchor.getWidth()) / 2;
                        int offsetY;
                        int offsetX;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            offsetY = ScreenUtils.dpToPx(ViolationListActivity.this, 65);
                            offsetX = l;
                        } else {
                            offsetY = ScreenUtils.dpToPx(ViolationListActivity.this, 42);
                            offsetX = ScreenUtils.dpToPx(ViolationListActivity.this, 15);
                        }
                        tipsPopup.showAtLocation(errorAnchor, Gravity.LEFT | Gravity.BOTTOM, offsetX, offsetY);
                    } else {
                        // The showAsDropDown overload that takes a gravity exists from KitKat on.
                        // Shifting y by minus the anchor height and 5 dp moves the popup's top
                        // edge to 5 dp above the anchor's top, aligned to its end.
                        tipsPopup.showAsDropDown(errorAnchor, 0, -errorAnchor.getHeight() - ScreenUtils.dpToPx(ViolationListActivity.this, 5), Gravity.END);
                    }
                }
            };

            errorAnchor.removeCallbacks(hideTipsRunnable);
            errorAnchor.postDelayed(hideTipsRunnable, 2000);
        }
    }

    /**
     * Dismisses the popup, cancels the pending placement and clears the stored runnable so that
     * onStart has nothing to rerun, then hides the anchor.
     */
    private void hideTip() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }

        errorAnchor.removeCallbacks(hideTipsRunnable);
        hideTipsRunnable = null;
        errorAnchor.setVisibility(View.INVISIBLE);
    }

    /**
     * For vehicle types without payment support, the notice parsed in onCreate is used. Otherwise
     * the ticket count is formatted into the acceptable_violation string and parsed as HTML; for
     * example, 3 tickets fill the format's number with 3.
     */
    public void showTicketCount(Vehicle vehicle) {
        Spanned tip;
        if (!vehicle.isVehicleTypeSupportPay()) {
            tip = notSupportedText;
        } else {
            tip = Html.fromHtml(String.format(ticketCountFormat, vehicle.getViolation_ticket_count()));
        }

        violationToPayText.setText(tip);
    }

    /**
     * Registers under this class's name for data events. Only the pay result event is handled: it
     * is tracked as an Alipay finish, or as a WeChat finish for any other pay type, with the paid
     * flag as "true" or "false".
     */
    private void registerEventListener() {
        CallbackRegistry.register(ViolationListActivity.class.getName(), new CallbackRegistry.DataEventCallback() {
            @Override
            public void onDataEvent(String key, Bundle bundle) {
                if (CallbackRegistry.EVENT_PAY_RESULT.equals(key)) {
                    boolean paid = bundle.getBoolean(CallbackRegistry.EVENT_PAY_RESULT_FLAG_PAID);
                    int payType = bundle.getInt(CallbackRegistry.EVENT_PAY_RESULT_FLAG_PAY_TYPE);
                    EventTracker.track(ViolationListActivity.this, payType == PayType.ALIPAY ? "VIOLATION_FINISH_ALIPAY" : "VIOLATION_FINISH_WX", String.valueOf(paid));
                }
            }
        });
    }

    /**
     * Cancels the pending tip and popup, unregisters the data callback under the same key used in
     * registerEventListener, and cancels the list task created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        errorAnchor.removeCallbacks(hideTipsRunnable);
        hideTip();
        CallbackRegistry.unregister(ViolationListActivity.class.getName());
        if (violationListTask != null) {
            violationListTask.cancel();
        }
    }

    /**
     * Dismisses a showing popup but keeps hideTipsRunnable, so onStart can place the popup again
     * when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //显示错误弹层
        if (tipsPopup != null && !tipsPopup.isShowing()) {
            // A stored runnable means a tip was requested and not hidden since; running it
            // directly places the popup again without the 2000 ms delay.
            if (hideTipsRunnable != null) {
                hideTipsRunnable.run();
            }
        }
    }

    /**
     * Only the first focus change has an effect, since updateNotifyGuide removes this listener.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        updateNotifyGuide();
    }

    /**
     * Slides the notify bar over 500 ms, starting from its current bottomMargin and writing each
     * value through AndroidUtils.setMargins. Sliding in targets the bottom container's height.
     * Sliding out targets -(half the portrait height + 90 dp - container height), for example -(50
     * + 180 - 120) = -110 px for a 100 px portrait, 2x density and a 120 px container. It reads
     * measured sizes, so the views must already be laid out.
     */
    private void animateBottomBar(boolean in) {
        int parentHeight = portraitImage.getMeasuredHeight() / 2;
        int from = ((FrameLayout.LayoutParams) notifyLayout.getLayoutParams()).bottomMargin;
        int to = in ? bottomContainer.getMeasuredHeight() :
                -(parentHeight + ScreenUtils.dpToPx(this, 90) - bottomContainer.getMeasuredHeight());

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valAnim) {
                Integer value = (Integer) valAnim.getAnimatedValue();
                AndroidUtils.setMargins(notifyLayout, 0, value);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Moves the bubble between collapsed and expanded states with four animators played together
     * for 500 ms. They animate the notify layout's height to 90 dp or 30 dp, its horizontal
     * offset, the text layout's height between 30 dp and 60 dp, and a vertical offset between 0
     * and -30 dp. An expansion ends by starting a collapse, so the bubble shrinks back right after
     * growing.
     */
    private void animateBubble(final boolean in) {
        int measuredWidth = notifyLayout.getMeasuredWidth();
        int measuredHeight = notifyLayout.getMeasuredHeight();
        int parentWidth = portraitImage.getMeasuredWidth();
        int fromHeight = ScreenUtils.dpToPx(this, 30);
        int toHeight = ScreenUtils.dpToPx(this, 90);

        // The collapsed horizontal offset is -(layout width / 2 - portrait width / 2), e.g. -(300
        // - 50) = -250 px for a 600 px layout and 100 px portrait. Expanding starts 20 dp right of
        // that and ends at 0.
        int fromX = in ? -(measuredWidth / 2 - parentWidth / 2) + ScreenUtils.dpToPx(this, 20) : 0;
        int toX = in ? 0 : -(measuredWidth / 2 - parentWidth / 2);

        int bottomFloat = -ScreenUtils.dpToPx(this, 30);
        int topFloat = 0;

        ValueAnimator heightAnimator = ValueAnimator.ofInt(measuredHeight, in ? toHeight : fromHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valAnim) {
                Integer value = (Integer) valAnim.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = notifyLayout.getLayoutParams();
                layoutParams.height = value;
                notifyLayout.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator heightAnimator1 = ValueAnimator.ofInt(fromX, toX);
        heightAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valAnim) {
                Integer value = (Integer) valAnim.getAnimatedValue();
                AndroidUtils.setMargins(notifyLayout, value, 0);
            }
        });

        ValueAnimator heightAnimator2 = ValueAnimator.ofInt(in ? ScreenUtils.dpToPx(this, 30) : ScreenUtils.dpToPx(this, 60),
                in ? ScreenUtils.dpToPx(this, 60) : ScreenUtils.dpToPx(this, 30));
        heightAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valAnim) {
                Integer value = (Integer) valAnim.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = notifyTextLayout.getLayoutParams();
                layoutParams.height = value;
                notifyTextLayout.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator heightAnimator3 = ValueAnimator.ofInt(in ? topFloat : bottomFloat, in ? bottomFloat : topFloat);
        heightAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valAnim) {
                Integer value = (Integer) valAnim.getAnimatedValue();
                AndroidUtils.setMargins(notifyLayout, 0, value);
            }
        });

        AnimatorSet animator = new AnimatorSet();
        animator.setDuration(500);
        animator.playTogether(heightAnimator, heightAnimator1, heightAnimator2, heightAnimator3);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (in) {
                    animateBubble(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Shows at most one guide, with the notification guide taking priority over the permission
     * guide, and sets notifyEnabled, the texts and the log. When a guide was chosen, the bar
     * slides in. With shouldDelayBubble the bubble expands 3000 ms later on the main handler;
     * otherwise it is collapsed at once. The focus listener is removed in every case, so this runs
     * once per activity.
     */
    private void updateNotifyGuide() {
        boolean changed = false;
        if (OpenPermissionHelper.getInstance().shouldShowNotifyGuide()) {
            String notify = "小路妹提醒你，打开路友消息通知权限\n" + "新违章可以及时告知你哦，立即查看>>";
            notifyText.setText(notify);
            notifySmallText.setText(notify);
            notifyEnabled = true;
            ServiceLogger.getInstance(Application.getAppContext()).log("1589");
            changed = true;
        } else if (OpenPermissionHelper.getInstance().shouldShowPermissionGuide()) {
            notifyEnabled = false;
            String notify;
            OpenPermissionHelper.GuidePermissionType type = OpenPermissionHelper.getInstance().getGuideConfig().getType();
            // The text names auto-start only for AUTO_START, while the log below picks its branch
            // by comparing with RELATION_START.
            if (type == OpenPermissionHelper.GuidePermissionType.AUTO_START) {
                notify = "小路妹提醒你，开启路友自启动系统权限\n" + "新违章可以及时通知你哦，立即查看>>";
            } else {
                notify = "小路妹提醒你，开启路友关联启动权限\n" + "新违章可以及时通知你哦，立即查看>>";
            }
            notifyText.setText(notify);
            notifySmallText.setText(notify);

            if (type == OpenPermissionHelper.GuidePermissionType.RELATION_START) {
                ServiceLogger.getInstance(Application.getAppContext()).log("1595");
            } else {
                ServiceLogger.getInstance(Application.getAppContext()).log("1592");
            }
            changed = true;
        }

        if (changed) {
            if (OpenPermissionHelper.getInstance().shouldDelayBubble()) {
                animateBottomBar(true);
                Application.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateBubble(true);
                    }
                }, 3000);
            } else {
                animateBubble(false);
                animateBottomBar(true);
            }
        }

        //移除监听器
        notifyLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }
}
