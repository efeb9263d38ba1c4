/*
 * Runs the violation-fee payment screen. After a login check, one background task loads the
 * vehicle's violation tickets and the payment texts; tickets are split into a payable and a
 * non-payable section, every payable ticket is preselected, and coupons are fetched for that
 * selection. The selection lives in selectedTickets and selectedCoupon, and the fine, service fee,
 * coupon discount and payable total are recomputed from them on every change. Paying goes through
 * checkBeforePay, submitOrder, an optional driving-licence points query, a confirmation notice, an
 * unpaid-order check and PaymentOrderTask, then hands off to ViolationPayActivity. Results from
 * the owner-info, coupon and payment screens come back through onActivityResult by request code,
 * and EventBus events trigger a full reload.
 */
package cn.briletia.violation.activity.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.activity.login.RemindLoginFragment;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderCoupons;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.account.mvp.presenter.order.ViolationOrderDetailActivity;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.life.ViolationPaymentGuideActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.AlwaysMarqueeTextView;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.QueryDrivingLicenseResponse;
import cn.briletia.violation.model.beans.violation.vio.UnPaidViolationInfo;
import cn.briletia.martin.model.json.ViolationPaymentNotification;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentTextInfo;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicketsInfo;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.ViolationAlertEvent;
import cn.briletia.violation.model.event.violation.ViolationDismissEvent;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.mvp.presenter.LicensePointLoginActivity;
import cn.briletia.violation.util.VehicleUtils;

import app.vehicle.manager.VehicleManager;
import app.vehicle.manager.ViolationRepo;
import app.violation.vehicle.task.CouponListTask;
import app.violation.vehicle.task.PaymentOrderTask;
import app.violation.vehicle.task.PaymentTextTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.agoo.huawei.R;

/**
 * 违章缴费
 */
public class ViolationPaymentActivity extends BaseFrameActivity implements BaseRemindLoginFragment.LoginSuccessListener {
    /**
     * Preference flag recording that the payment guide was shown; initContent sets it to true
     * before opening the guide, so the guide opens only while this stored value is still false.
     */
    public static final String KEY_SHOW_PAY_GUIDE = PrefKeys.buildKey("key_show_pay_guide");
    /**
     * Extra carrying the Vehicle to pay for; onCreate finishes the screen when the extra is
     * absent, is not a Vehicle, or has a negative vehicle id.
     */
    public static final String EXTRA_VEHICLE = "extra_vehicle";
    public static final String EXTRA_ENTRY = "extra_entry";

    /**
     * Ceiling in yuan compared with the payable total in checkDailyLimit; only a total strictly
     * above it is refused, so exactly 10000 still passes.
     */
    public static final int WEIXIN_UPPER_LIMIT = 10000;  //每日缴费金额上线 1w 元
    // 金额显示保留的小数位数
    public static final int DOUBLE_PRECISION = 2;

    /**
     * Adapter for the two ticket sections; it is created in initViews before any data exists and
     * filled later by loadTickets through updateTickets.
     */
    private TicketListAdapter ticketAdapter;

    /**
     * Request codes that let onActivityResult tell the coupon picker, the payment screen and the
     * owner-info editor apart; a RESULT_OK with any other code goes to the superclass.
     */
    private final int couponRequestCode = 10;
    private final int payRequestCode = 30;
    private final int ownerInfoRequestCode = 40;

    //违章数据
    private String unsupportContent;
    /**
     * Payment texts from the last successful query: unsupportContent and unsupportOtherContent
     * choose the non-payable section title, and confirmNotification decides whether confirmSubmit
     * shows a dialog first.
     */
    private String unsupportOtherContent;
    private String confirmNotification;
    /**
     * Ticket response from the last successful query; submitOrder reads its driving-licence check
     * flag and treats null as no check.
     */
    private ViolationTicketsInfo ticketsInfo;
    private Vehicle vehicle;
    /**
     * Banner data; showNotification makes the banner visible only when this is non-null and valid,
     * which is why openNotificationUrl can read it without a null check.
     */
    private ViolationPaymentNotification paymentNotification;

    //头部 View
    private TextView amountText;
    /**
     * Header divider toggled by updateTickets: hidden when there are payable tickets, shown when
     * the payable section is empty.
     */
    private View divider;
    /**
     * Two alternative header blocks; refreshOwnerInfoView shows couponSection when at least one
     * document slot is visible and noCouponSection otherwise, and hides both while name or phone
     * is blank.
     */
    private View couponSection;
    private View noCouponSection;
    private TextView personalInfoLayout;
    private TextView barCodeErrorText;
    private TextView plainNameText;
    private TextView plainPhoneText;
    private TextView sectionNameText;
    private TextView sectionPhoneText;

    /**
     * One wrapper per optional owner field; each reads its status from the current vehicle on
     * every call, so updating the vehicle is enough to change what isApplicable and the header
     * report.
     */
    private OwnerInfoOptionalItem drivingLicenseItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.DriverLicense);
    private OwnerInfoOptionalItem vehicleLicenseItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.VehicleLicense);
    private OwnerInfoOptionalItem idCardItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.IdCard);
    private OwnerInfoOptionalItem driverLicenseIdItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.DriverLicenseId);
    private OwnerInfoOptionalItem documentNumItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.DocumentNum);
    private OwnerInfoOptionalItem barCodeItem = new OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType.DriverListenerBarCode);

    /**
     * Three slots matching the three document items (driving licence, vehicle licence, ID card)
     * that refreshOwnerInfoView packs from the front; the array length bounds that loop.
     */
    private final View[] imageContainers = new View[3];
    private final TextView[] imageErrorTexts = new TextView[3];
    private final TextView[] imageStatusTexts = new TextView[3];

    /**
     * Retry overlay shown when the ticket query fails; a click on it runs queryVehicleInfo again
     * and initContent hides it after success.
     */
    private View loadingView;
    private SectionedListView ticketListView;
    private Button payButton;

    /**
     * progressDialog is the wave-text loading dialog given to API jobs and updated by the progress
     * ticker; loadingDialog is bound to the same jobs.
     */
    private LoadingDialog progressDialog;
    private cn.briletia.common.widget.DialogHelper loadingDialog;

    /**
     * Owner name and phone sent with the order; initContent fills the phone from the account, then
     * loadUserInfo overwrites both with any pair saved for the account, and the owner-info result
     * replaces them again.
     */
    private String userName;
    private String userPhone;
    /**
     * Tickets the user has ticked; fine, service fee, points, coupons and the order all come from
     * this list, and loadTickets resets it to every payable ticket.
     */
    private final ArrayList<ViolationTicket> selectedTickets = new ArrayList<>();

    private SwitchableImageView switchImage;
    private AlwaysMarqueeTextView notificationText;
    private ImageView notificationImage;
    private View notificationLayout;
    private FontTextView listHeaderTitle;

    // 优惠券相关
    private Coupon selectedCoupon;
    private TextView couponText;
    private TextView originalPriceText;
    private TextView payableText;
    private ImageView loadingIcon;
    private Animation rotateAnimation;
    /**
     * Latest coupon query, kept so loadCoupons can cancel the previous one before starting another
     * for a changed selection.
     */
    private CouponListTask couponQueryTask;

    /**
     * Built lazily on first use and reused on later shows.
     */
    private MessageDialog infoRequiredDialog;
    private MessageDialog pointsLimitDialog;
    private RemindLoginFragment remindLoginFragment;
    // 车主信息
    private VehicleOwnerInfoActivity.IntentArgs ownerInfoArgs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_violation_payment;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Binds the fixed views; the coupon row, pay button, retry overlay and notification text all
     * send clicks to this activity's onClick.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setTitle("");
        addTextButton(R.id.layout_header_right_button, "");
        findViewById(R.id.coupon_layout).setOnClickListener(this);

        couponText = findViewById(R.id.coupon);
        loadingIcon = findViewById(R.id.icon_pay_loading);
        // One rotate animation shared by loadingIcon; loadCoupons restarts it for each coupon
        // query and clears it when the query ends.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        loadingIcon.setAnimation(rotateAnimation);

        originalPriceText = findViewById(R.id.original_price);
        // setFlags replaces the whole flag set, so anti-aliasing is passed again together with
        // strike-through.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        payableText = findViewById(R.id.payable_price);
        payButton = findViewById(R.id.pay);
        payButton.setOnClickListener(this);
        // Starts enabled; updatePriceDisplay later enables it only when at least one ticket is
        // selected.
        payButton.setEnabled(true);
        payButton.setSelected(true);

        loadingView = findViewById(R.id.layout_loading);
        loadingView.setOnClickListener(this);

        ticketListView = findViewById(R.id.list);
        ticketAdapter = new TicketListAdapter();
        // The header holding amount, owner info and coupon blocks is added as a non-selectable row
        // (last argument false) before the adapter is set.
        ticketListView.addHeaderView(createHeaderView(), null, false);
        ticketListView.setAdapter(ticketAdapter);
        ticketListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On the first drag the switchable image moves to its secondary state when idle,
                // and that switch opens the public-account page through onSwitchedToSecondary.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    switchImage.switchToSecondaryIfIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        notificationLayout = findViewById(R.id.layout_loading_notification);
        notificationText = findViewById(R.id.loading_notification);
        notificationText.setOnClickListener(this);
        notificationImage = findViewById(R.id.loading_image);

        // The three document slots are filled here; their error and status texts come from
        // createHeaderView, since they live in the list header.
        imageContainers[0] = findViewById(R.id.image_container_1);
        imageContainers[1] = findViewById(R.id.image_container_2);
        imageContainers[2] = findViewById(R.id.image_container_3);

        switchImage = findViewById(R.id.image_switch);
        switchImage.setOnStateChangeListener(new SwitchableImageView.OnStateChangeListener() {

            @Override
            public void onSwitchedToSecondary() {
                openPublicAccount();
            }

            @Override
            public void onSwitchedToPrimary() {

            }

            @Override
            public void onSecondaryClicked() {

            }

            @Override
            public void onPrimaryClicked() {
                openPublicAccount();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        progressDialog = new LoadingDialog(this);
        loadingDialog = new cn.briletia.common.widget.DialogHelper(this);
        // Without a login the ticket query is skipped and the login fragment is shown;
        // onLoginSuccess then returns the user to the violation tab.
        if (AccountManager.getInstance().isLoggedIn()) {
            Object data = getIntent().getSerializableExtra(EXTRA_VEHICLE);
            if (data instanceof Vehicle) {
                vehicle = (Vehicle) data;
            }

            // Default result; the payment branch of onActivityResult changes it to RESULT_OK after
            // a completed payment.
            setResult(Activity.RESULT_CANCELED);
            if (vehicle == null || vehicle.getVehicle_id() < 0) {
                finish();
            } else {
                // Prices are drawn with the empty selection (all totals 0) before the query fills
                // tickets in.
                updatePriceDisplay();
                queryVehicleInfo();
            }
        } else {
            showRemindLoginFragment();
        }

    }

    /**
     * Only RESULT_OK is handled here; a cancelled child screen leaves state untouched and goes to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == payRequestCode) {
                // Selected tickets are subtracted from the vehicle's unhandled counts before the
                // result is set for the caller.
                updateVehicleAfterPay();
                setResult(Activity.RESULT_OK);
            } else if (requestCode == ownerInfoRequestCode) {
                // Expects the owner-info extra in data; the returned args also replace
                // ownerInfoArgs, so the next openOwnerInfoActivity reuses them instead of
                // rebuilding from the vehicle.
                ownerInfoArgs = (VehicleOwnerInfoActivity.IntentArgs) data.getSerializableExtra("extra_out_vehicle_owner_info");
                userName = ownerInfoArgs.getName();
                userPhone = ownerInfoArgs.getPhone();

                // Each document the editor supplied gets its new value copied onto the vehicle and
                // its status reset to 0, the status checkBeforePay requires next to non-blank
                // data.
                if (ownerInfoArgs.isNeedIdCard()) {
                    vehicle.setIdentity_card_status(0);
                    vehicle.setIdentity_card(ownerInfoArgs.getIdCard());
                }
                if (ownerInfoArgs.isNeedVehicleLicense()) {
                    vehicle.setVehicle_license_image_status(0);
                    vehicle.setVehicle_license_image_0(ownerInfoArgs.getVehicleLicenseUrlLeft());
                }
                if (ownerInfoArgs.isNeedDriverLicense()) {
                    vehicle.setDrive_license_image(ownerInfoArgs.getDriverLicenseImage());
                    vehicle.setDrive_license_image_status(0);
                }
                // When points-deducting tickets are involved, document number, ID card and
                // driver-licence-ID statuses are reset together along with the new values.
                if (ownerInfoArgs.isContainPointsViolation()) {
                    vehicle.setDocument_num(ownerInfoArgs.getDocumentNum());
                    vehicle.setDocument_num_status(0);
                    vehicle.setIdentity_card_status(0);
                    vehicle.setDrive_license_id_status(0);
                    vehicle.setIdentity_card(ownerInfoArgs.getIdCard());
                }
                if (ownerInfoArgs.isNeedDriverLicenseBarCode()) {
                    vehicle.setDrive_license_bar_code(ownerInfoArgs.getDriverLicenseBarCode());
                    vehicle.setDrive_license_bar_code_status(0);
                }
                // Name and phone are stored for the account before the header is redrawn from the
                // new values.
                saveUserNamePhone(userName, userPhone);
                refreshOwnerInfoView();
                boolean isNeedCheckLicensePoint =
                        data.getBooleanExtra("extra_is_need_check_license_point", false);
                // When the editor returns this flag, the order is submitted at once with the
                // current total, without running checkBeforePay again.
                if (isNeedCheckLicensePoint) {
                    submitOrder(getTotalPayable());
                }
            } else if (requestCode == couponRequestCode) {
                // Both coupon lists are expected in the result; only their sizes feed the coupon
                // label, while the chosen coupon replaces selectedCoupon.
                Coupon selectedCoupon = (Coupon) data.getSerializableExtra("extra_selected_coupon");
                ArrayList<Coupon> availableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_available_coupons");
                ArrayList<Coupon> unavailableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_unavailable_coupons");
                setCouponInfo(selectedCoupon, availableCoupons.size(), unavailableCoupons.size());
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_owner:
                openOwnerInfoActivity();
                break;
            case R.id.layout_loading:
                queryVehicleInfo();
                break;
            case R.id.coupon_layout:
                openCouponSelection();
                break;
            case R.id.loading_notification:
                openNotificationUrl();
                break;
            case R.id.pay:
                SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "")
                        .putString(AnalyticsEventKeys.Common.elementName, "")
                        .send();
                // A selection deducting 11 points or more is refused before any checks; for
                // example 6 + 6 = 12 shows the limit dialog, while 6 + 3 = 9 continues to
                // checkBeforePay.
                if (getTotalViolationPoints() >= 11) {
                    showPointsLimitDialog();
                    break;
                }
                checkBeforePay();
                break;
            case R.id.layout_header_right_button:
                // Help button logs an analytics event and opens the payment help page.
                AnalyticsHelper.addEvent(this, "PAYMENT_HELP");
                RedirectUtils.openUrl(this, "http://h5.example/violation-payment-help.html", "", 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Both events reload from scratch: totals are redrawn, then tickets, texts and coupons are
     * queried again, which also resets the selection to every payable ticket.
     */
    @Subscribe
    public void onViolationPaySuccess(ViolationDismissEvent event) {
        updatePriceDisplay();
        queryVehicleInfo();
    }

    @Subscribe
    public void onUnpaidViolationOrderCancel(ViolationAlertEvent event) {
        updatePriceDisplay();
        queryVehicleInfo();
    }

    /**
     * Pending ticker posts are removed, because progressTicker reschedules itself every five
     * seconds and would keep running otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "")
                .putString(AnalyticsEventKeys.Common.pageName, "违章缴费订单页面")
                .send();
    }

    @Override
    public void onLoginSuccess() {
        // The login fragment is removed first; dismissing the dialog then leaves this screen
        // through backToViolationTab.
        getSupportFragmentManager().beginTransaction().remove(remindLoginFragment).commit();
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("");
        builder.setMessage("账户信息发生变化，请重新选择您要缴费的车辆哦~")
                .setPositiveButton("", null);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backToViolationTab();
            }
        });
        dialog.show();
    }


    /**
     * 更新标题
     */
    private void updateCouponTitle() {
        // Needs both the adapter and the section title, which exists only after getSectionView has
        // drawn section 0. With 3 of 5 payable tickets selected the title reads 可缴费的违章(已选3/5);
        // with no selection or no payable tickets the plain title is used.
        if (ticketAdapter != null && listHeaderTitle != null) {
            if (selectedTickets.size() > 0 && ticketAdapter.acceptableTickets.size() > 0) {
                listHeaderTitle.setText("可缴费的违章(已选"
                        + selectedTickets.size() + "/"
                        + ticketAdapter.acceptableTickets.size() + ")");
            } else {
                listHeaderTitle.setText("可缴费的违章");
            }
        }
    }

    /**
     * Builds the order from the current selection, owner name and phone, vehicle id, total and
     * coupon; document data is attached only for items whose status is not 3.
     */
    private void submitOrder(double totalPayable) {
        ViolationPaymentOrder order = new ViolationPaymentOrder();
        order.setPhone(userPhone);
        order.setUser_name(userName);
        order.setVehicle_id(vehicle.getVehicle_id());
        ViolationTicket[] tickets = new ViolationTicket[selectedTickets.size()];
        selectedTickets.toArray(tickets);
        order.setViolation_tickets(tickets);
        order.setTotal_fee(totalPayable);
        if (vehicleLicenseItem.isApplicable()) {
            order.setVehicle_license_image_0(vehicle.getVehicle_license_image_0());
        }
        // The ID card is sent either when its item applies or when the selection deducts points,
        // matching the point checks in checkBeforePay.
        if (idCardItem.isApplicable() || getTotalViolationPoints() != 0) {
            order.setIdentity_card(vehicle.getIdentity_card());
        }
        if (drivingLicenseItem.isApplicable()) {
            order.setDrive_license_image(vehicle.getDrive_license_image());
        }

        order.setCoupon(selectedCoupon);

        // Points are summed here separately; e.g. two tickets with 2 and 0 points give 2, which
        // with the server flag and a non-blank ID card routes the order through the
        // driving-licence query first.
        int selectedTicketPoints = 0;
        for (ViolationTicket ticket : selectedTickets) {
            selectedTicketPoints += ticket.getViolation_points();
        }
        // The licence query path sets the document number and lets showLicenseResult decide
        // whether checkUnpaidOrder follows; the other path goes to confirmSubmit.
        if (ticketsInfo != null && ticketsInfo.isNeed_check_driving_license()
                && selectedTicketPoints > 0
                && StringUtils.isNotBlank(vehicle.getIdentity_card())) {
            order.setDocument_num(vehicle.getDocument_num());
            queryDrivingLicense(order);
        } else {
            confirmSubmit(order);
        }
    }


    // 取第一张可用优惠券
    private Coupon pickFirstCoupon(OrderCoupons orderCoupons) {
        // Returns the first available coupon, or null when the response, its list, or the list
        // contents are missing, so the label then falls back to coupon counts.
        if (orderCoupons == null || orderCoupons.getAvailable_coupons() == null || orderCoupons.getAvailable_coupons().size() == 0) {
            return null;
        }
        return orderCoupons.getAvailable_coupons().get(0);
    }


    /**
     * Runs the owner checks in a fixed order; the first failure opens the fill-in dialog and
     * stops. Then the daily limit is checked, then an empty selection, and only then the order is
     * submitted.
     */
    private void checkBeforePay() {
        // ---确认车辆车牌，姓名，电话合法性，车辆合法性
        if (StringUtils.isBlank(userName)) {
            showFillOwnerInfoDialog();
            return;
        }
        if (!StringUtils.isMobileNumber(userPhone)) {
            showFillOwnerInfoDialog();
            return;
        }
        // A document passes only when its value is non-blank (or a valid ID number) and its status
        // is 0; an item with status 3 is skipped by isApplicable.
        boolean isDrivingLicenseOK = StringUtils.isNotBlank(vehicle.getDrive_license_image())
            && vehicle.getDrive_license_image_status() == 0;
        if (drivingLicenseItem.isApplicable() && !isDrivingLicenseOK) {
            showFillOwnerInfoDialog();
            return;
        }
        boolean isVehicleOk = StringUtils.isNotBlank(vehicle.getVehicle_license_image_0())
            && vehicle.getVehicle_license_image_status() == 0;
        if (vehicleLicenseItem.isApplicable() && !isVehicleOk) {
            showFillOwnerInfoDialog();
            return;
        }
        boolean isIdcardOk = MartinStringUtils.isValidIdCard(vehicle.getIdentity_card())
            && vehicle.getIdentity_card_status() == 0;
        if (idCardItem.isApplicable() && !isIdcardOk) {
            showFillOwnerInfoDialog();
            return;
        }
        // Licence-ID and document-number checks apply only when the selection deducts points.
        if (getTotalViolationPoints() != 0) {
            boolean isValidIdCard = MartinStringUtils.isValidIdCard(vehicle.getIdentity_card())
                && vehicle.getDrive_license_id_status() == 0;
            if (driverLicenseIdItem.isApplicable() && !isValidIdCard) {
                showFillOwnerInfoDialog();
                return;
            }
            boolean isValidDocumentNum = StringUtils.isNotBlank(vehicle.getDocument_num())
                && vehicle.getDocument_num_status() == 0;
            if (documentNumItem.isApplicable() && !isValidDocumentNum) {
                showFillOwnerInfoDialog();
                return;
            }
        }
        // The bar code must be non-blank, match alnumPattern and have status 0 whenever its item
        // applies.
        boolean isValidBarCode = StringUtils.isNotBlank(vehicle.getDrive_license_bar_code())
            && vehicle.getDrive_license_bar_code().matches(MartinStringUtils.alnumPattern)
            && vehicle.getDrive_license_bar_code_status() == 0;
        if (barCodeItem.isApplicable() && !isValidBarCode) {
            showFillOwnerInfoDialog();
            return;
        }
        // ---确认车辆车牌，姓名，电话合法性，车辆合法性

        // ---确认总金额小于1w
        double totalPayable = getTotalPayable();
        // Returns true after showing the limit toast, so a total above WEIXIN_UPPER_LIMIT ends the
        // flow here.
        if (checkDailyLimit(totalPayable)) {
            return;
        }
        // ---确认总金额小于1w

        if (selectedTickets.isEmpty()) {
            return;// 没有选择违章记录时，不下单
        }

        // ---检查通过后，开始下单
        submitOrder(totalPayable);
    }

    /**
     * Asks the server for existing unpaid orders before paying. A zero count, a null response and
     * any error all continue to payOrder; only a positive count shows the hint first. Orders
     * without tickets are dropped silently.
     */
    private void checkUnpaidOrder(final ViolationPaymentOrder order) {
        // 有效性检查
        if (order == null
            || order.getViolation_tickets() == null
            || order.getViolation_tickets().length == 0) {
            return;
        }

        ApiRequest request = ApiRequests.submitNonpayViolation(order);
        final ApiJob<UnPaidViolationInfo> job = new ApiJob<>(request);
        progressDialog.setWaveText("");
        // The job's status config shows an error toast and drives progressDialog while the request
        // runs.
        job.getStatusConfig().setShowErrorToast(true).setLoadingDialog(progressDialog);
        loadingDialog.bindJob(job);
        job.onSuccess(new Action1<UnPaidViolationInfo>() {
            @Override
            public void call(UnPaidViolationInfo info) {
                if (info != null && info.getNonpay_order_count() > 0) {
                    showUnpaidHint(info, order);
                } else {
                    payOrder(order);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                payOrder(order);
            }
        });
        job.execute();
    }

    /**
     * Offers the choice between paying the new order and handling existing ones; the cancel button
     * dismisses the hint and continues with payOrder.
     */
    private void showUnpaidHint(final UnPaidViolationInfo info, final ViolationPaymentOrder order) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "")
                .putString(AnalyticsEventKeys.Common.elementName, "")
                .send();

        final HintDialog hintDialog = HintDialog.newInstance();
        hintDialog.setImage(true, R.drawable.hint_order_exists)
                .setMessage("您已提交过违章订单，建议您优先处理已有订单")
                .setCancelButton(true, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintDialog.dismiss();
                        payOrder(order);
                    }
                })
                .setConfirmButton(true, "处理已有订单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsTracker.create("appElementClick")
                                .putString(AnalyticsEventKeys.Common.pageName, "")
                                .putString(AnalyticsEventKeys.Common.elementName, "")
                                .send();
                        hintDialog.dismiss();
                        // 多个未支付订单进入订单列表，只有一个时进入订单详情
                        if (info.getNonpay_order_count() > 1) {
                            // More than one unpaid order opens the order list on the
                            // violation-payment tab; exactly one opens that order's detail, and a
                            // zero count does nothing.
                            Intent intent = new Intent(ViolationPaymentActivity.this, MyOrderActivity.class);
                            intent.putExtra("index_to_jump_to_specified_tab_if_need",
                                    OrderGroup.VIOLATION_PAYMENT.getValue());
                            startActivity(intent);
                        } else if (info.getNonpay_order_count() == 1) {
                            ViolationOrderDetailActivity.start(ViolationPaymentActivity.this, info.getOrder_id());
                        }
                    }
                });
        hintDialog.show(getSupportFragmentManager(), "hintDialog");
    }

    /**
     * Creates the payment order on the server through PaymentOrderTask and, on success, opens
     * ViolationPayActivity for a result. Orders without tickets are dropped silently.
     */
    private void payOrder(ViolationPaymentOrder order) {
        // 有效性检查
        if (order == null || order.getViolation_tickets() == null
            || order.getViolation_tickets().length == 0) {
            return;
        }
        // The two flags tell the task whether ID card or vehicle-licence data apply, and whether
        // driving-licence data apply, computed from the same item statuses as checkBeforePay.
        final PaymentOrderTask task = new PaymentOrderTask(this
            , order,
            idCardItem.isApplicable()
                || vehicleLicenseItem.isApplicable(),
            drivingLicenseItem.isApplicable());
        task.setMessage("");
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onFail(BaseTask baseTask, Object result) {
                // On failure the task's progress display is switched off; no other state changes,
                // so the user can press pay again.
                task.setShowProgress(false);
            }

            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                ViolationPaymentOrder paymentOrder = task.getPaymentOrder();
                PaymentAccount paymentAccount = task.getPaymentAccount();
                // A successful task without both a payment order and a payment account only shows
                // a toast and does not open the pay screen.
                if (paymentOrder == null || paymentAccount == null) {
                    ToastUtils.makeText(ViolationPaymentActivity.this, "").show();
                } else {
                    // This activity is itself subscribed to ViolationAlertEvent, so this post also
                    // redraws prices and re-queries tickets here.
                    EventBus.getDefault().post(new ViolationAlertEvent());
                    // 保存车主姓名电话
                    saveUserNamePhone(paymentOrder.getUser_name(), paymentOrder.getPhone());
                    // 保存车辆信息
                    if (ownerInfoArgs != null
                            && (ownerInfoArgs.isNeedDriverLicense() || ownerInfoArgs.isNeedVehicleLicense() || ownerInfoArgs.isNeedIdCard())) {
                        // The vehicle is saved and broadcast only when the owner-info editor
                        // supplied driving-licence, vehicle-licence or ID data this session.
                        VehicleManager.getInstance().updateVehicle(vehicle, false);
                        EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
                    }
                    Intent intent = new Intent(ViolationPaymentActivity.this, ViolationPayActivity.class);
                    intent.putExtra("extra_pay_order", paymentOrder);
                    intent.putExtra("extra_selected_coupon", selectedCoupon);
                    intent.putExtra("extra_payment_account", paymentAccount);
                    intent.putExtra("extra_plate_num", vehicle.getLicense_plate_num());
                    // The pay screen's RESULT_OK comes back to onActivityResult under
                    // payRequestCode, which updates the vehicle's unhandled totals.
                    startActivityForResult(intent, payRequestCode);
                }
            }
        });
        task.setShowProgress(true);
        task.execute();
    }

    /**
     * Built once on first use; its positive button only dismisses it, leaving the selection for
     * the user to reduce.
     */
    private void showPointsLimitDialog() {
        if (pointsLimitDialog == null) {
            pointsLimitDialog = new MessageDialog.Builder(this)
                .setTitle("")
                .setMessage("已选违章所扣分数大于等于11分将无法办理，请减少已选扣分违章数量，再次提交")
                .setPositiveButton("",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pointsLimitDialog.dismiss();
                        }
                    }).create();
        }
        pointsLimitDialog.show();
    }

    /**
     * Passes the selected tickets, vehicle id and current coupon; the picker's chosen coupon and
     * list sizes come back under couponRequestCode.
     */
    private void openCouponSelection() {
        AnalyticsHelper.addEvent(this, "PAYMENT_SELECT_COUPON");
        Intent intent = new Intent(this, ViolationCouponActivity.class);
        intent.putExtra("extra_violation_tickets", selectedTickets);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_selected_coupon", selectedCoupon);
        startActivityForResult(intent, couponRequestCode);
    }

    /**
     * Args are built from the vehicle, name and phone only on the first call and cached; every
     * call refreshes the licence-status error flag and the points total, since those change
     * between calls.
     */
    private void openOwnerInfoActivity() {
        Intent intent = new Intent(this, VehicleOwnerInfoActivity.class);
        if (ownerInfoArgs == null) {
            ownerInfoArgs = new VehicleOwnerInfoActivity.IntentArgs();
            ownerInfoArgs.updateFromVehicle(vehicle);
            ownerInfoArgs.setFromViolationPayment(true);
            ownerInfoArgs.setName(userName);
            ownerInfoArgs.setPhone(userPhone);
        }
        ownerInfoArgs.setDriveLicenseStatusError(driveLicenseStatusError);
        int violationPoints = getTotalViolationPoints();
        ownerInfoArgs.setContainPointsViolation(violationPoints != 0);
        ownerInfoArgs.setViolationPoints(violationPoints);
        intent.putExtra("extra_vehicle_owner_info", ownerInfoArgs);
        startActivityForResult(intent, ownerInfoRequestCode);
    }

    /**
     * Clear-top and single-top flags reuse an existing MainActivity on the violation tab instead
     * of stacking a new one, and this screen finishes.
     */
    private void backToViolationTab() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);
        startActivity(intent);
        finish();
    }


    /**
     * Each tick change re-queries coupons for the new selection and redraws the section title.
     */
    private void refreshAfterSelection() {
        loadCoupons();
        updateCouponTitle();
    }

    /**
     * Cancels any running coupon query, then starts one for the ids of the selected tickets. While
     * it runs the pay button ignores clicks and the loading icon spins; success and failure both
     * restore them.
     */
    private void loadCoupons() {
        TaskUtils.cancelTask(couponQueryTask);
        int[] violationIds = new int[selectedTickets.size()];
        for (int i = 0; i < selectedTickets.size(); i++) {
            violationIds[i] = selectedTickets.get(i).getViolation_id();
        }
        couponQueryTask = new CouponListTask(this, vehicle.getVehicle_id(), violationIds);
        couponQueryTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                payButton.setClickable(true);
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);

                // The first available coupon is preselected and the counts of available and
                // unavailable coupons feed the label.
                OrderCoupons orderCoupons = (OrderCoupons) couponQueryTask.getResult();
                setCouponInfo(pickFirstCoupon(orderCoupons), couponQueryTask.getAvailableCoupons2().size(),
                        couponQueryTask.getUnavailableCoupons2().size());
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {
                payButton.setClickable(true);
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);
                // A failed query clears the coupon and counts, so totals fall back to no discount.
                setCouponInfo(null, 0, 0);
            }
        });

        // Pay clicks are blocked until the query finishes, so an order cannot be placed against
        // coupon data still loading.
        payButton.setClickable(false);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.startAnimation(rotateAnimation);
        couponQueryTask.execute();
    }

    /**
     * Opens the public-account web page; reached from the switchable image's primary click and its
     * switch to the secondary state.
     */
    private void openPublicAccount() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "");
        intent.putExtra("extra_url", "http://u.example/MP");
        startActivity(intent);
    }

    private void openNotificationUrl() {
        // A blank URL makes the banner click do nothing.
        if (StringUtils.isBlank(paymentNotification.getUrl())) {
            return;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", paymentNotification.getUrl());
        intent.putExtra("extra_title", paymentNotification.getTitle());
        String shareUrl = paymentNotification.getShare_url();
        // Sharing is attached only when the notification has a share URL, using its text, title
        // and share picture.
        if (!StringUtils.isBlank(shareUrl)) {
            ShareEntity share = new ShareContent();
            share.setType(ShareEntity.Type.WEBVIEW).setUrl(shareUrl).setSummary(paymentNotification.getNotification())
                .setTitle(paymentNotification.getTitle()).setShareImageUrl(paymentNotification.getShare_pic_url());
            intent.putExtra("extra_share_content", share);
            intent.putExtra("extra_share_enabled", true);
        }
        startActivity(intent);
    }

    /**
     * 车主信息不完整或不合法时，提示补全
     */
    private void showFillOwnerInfoDialog() {
        // Built once on first use; its button logs an event and opens the owner-info editor.
        if (infoRequiredDialog == null) {
            infoRequiredDialog = new MessageDialog.Builder(this).setTitle("填写车主信息")
                    .setMessage("为了保证您的违章能够成功办理\n请补全车主信息")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogManager.getInstance(ViolationPaymentActivity.this).logEvent("2142");
                            openOwnerInfoActivity();
                        }
                    }).create();
        }
        infoRequiredDialog.show();
    }

    private void showRemindLoginFragment() {
        // The fragment is created once with this screen's intent extras and reused on later calls.
        if (remindLoginFragment == null) {
            remindLoginFragment = (RemindLoginFragment) Fragment.instantiate(
                    this, RemindLoginFragment.class.getName(), getIntent().getExtras());
        }
        remindLoginFragment.setPhone("");
        View fragmentLayout = findViewById(R.id.fragment_container);
        fragmentLayout.setVisibility(View.VISIBLE);
        // A click listener makes the container clickable, so touches on the overlay are consumed
        // there instead of reaching the views below.
        fragmentLayout.setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                remindLoginFragment).commit();
    }

    // ---------------------------------------------------------------------------------------------
    // Computation
    // ---------------------------------------------------------------------------------------------
    private double getCouponDiscount() {
        // The discount is computed by the coupon from fine plus service fee and the selected
        // tickets; a coupon that cannot reduce fines is capped at the service fee. E.g. fine 200,
        // service fee 20, coupon discount 30, not allowed on fines: min(20, 30) = 20.
        if (selectedCoupon == null) {
            return 0.0;
        }

        double totalFee = getTotalFine() + getTotalServiceFee();
        double discount = selectedCoupon.getDiscount(totalFee,
            selectedTickets);

        if (!selectedCoupon.canReduceViolationFee()) {
            // 如果不能减免违章金额，则至多减掉服务费
            return Math.min(getTotalServiceFee(), discount);
        } else {
            return discount;
        }
    }

    /**
     * Fine plus service fee minus the coupon discount, floored at 0. E.g. 200 + 20 − 20 = 200; a
     * discount larger than the sum gives 0.
     */
    private double getTotalPayable() {
        double totalPayable = getTotalFine() + getTotalServiceFee();
        double couponDiscount = getCouponDiscount();
        totalPayable -= couponDiscount;

        if (totalPayable > 0) {
            return totalPayable;
        } else {
            return 0;
        }
    }

    /**
     * Sum of the service fee of each selected ticket; 0 for an empty selection.
     */
    private double getTotalServiceFee() {
        double result = 0;
        for (ViolationTicket ticket : selectedTickets) {
            result += ticket.getService_fee();
        }
        return result;
    }

    /**
     * Sum of the fine of each selected ticket; 0 for an empty selection.
     */
    private double getTotalFine() {
        double result = 0;
        for (ViolationTicket ticket : selectedTickets) {
            result += ticket.getViolation_fine();
        }
        return result;
    }

    /**
     * Sum of the points of each selected ticket; this total decides the 11-point limit, the point
     * checks and whether the ID card goes into the order.
     */
    private int getTotalViolationPoints() {
        int violationPoints = 0;
        for (ViolationTicket ticket : selectedTickets) {
            if (ticket.getViolation_points() != 0) {
                violationPoints += ticket.getViolation_points();
            }
        }
        return violationPoints;
    }

    /**
     * Subtracts the paid tickets from the vehicle's unhandled count, points and fine, flooring
     * each at 0, and saves the vehicle. E.g. count 3 with 5 selected tickets gives 0; fine 300
     * minus tickets of 200 and 150 gives 0, not −50.
     */
    private void updateVehicleAfterPay() {
        // 从车辆的未处理违章统计中扣除已缴费的违章
        int oldUnhandledViolationCount = vehicle.getUnhandled_violation_count();
        vehicle.setUnhandled_violation_count(oldUnhandledViolationCount - selectedTickets.size() < 0 ?
                0 : oldUnhandledViolationCount - selectedTickets.size());
        int unhandledViolationPoints = vehicle.getUnhandled_violation_points() > 0
                ? vehicle.getUnhandled_violation_points() : 0;
        int unhandledViolationFine = vehicle.getUnhandled_violation_fine() > 0
                ? vehicle.getUnhandled_violation_fine() : 0;

        for (ViolationTicket ticket : selectedTickets) {
            unhandledViolationPoints -= ticket.getViolation_points();
            unhandledViolationFine -= ticket.getViolation_fine();
        }
        vehicle.setUnhandled_violation_points(unhandledViolationPoints <= 0 ? 0 : unhandledViolationPoints);
        vehicle.setUnhandled_violation_fine(unhandledViolationFine <= 0 ? 0 : unhandledViolationFine);
        VehicleManager.getInstance().updateVehicle(vehicle, false);
    }

    // ---------------------------------------------------------------------------------------------
    // Init View Helper
    // ---------------------------------------------------------------------------------------------
    private View createHeaderView() {
        // The header is inflated without a parent, and the header fields are assigned here;
        // refreshOwnerInfoView and updateTickets rely on them, so the header must exist before
        // either runs.
        View headerView = getLayoutInflater().inflate(R.layout.view_violation_payment_header, null);
        amountText = headerView.findViewById(R.id.amount);
        divider = headerView.findViewById(R.id.divider);
        couponSection = headerView.findViewById(R.id.section_coupon);
        noCouponSection = headerView.findViewById(R.id.section_no_coupon);
        personalInfoLayout = headerView.findViewById(R.id.owner_info_hint);

        barCodeErrorText = headerView.findViewById(R.id.bar_code_error);
        plainNameText = headerView.findViewById(R.id.plain_name);
        plainPhoneText = headerView.findViewById(R.id.plain_phone);
        sectionNameText = headerView.findViewById(R.id.section_name);
        sectionPhoneText = headerView.findViewById(R.id.section_phone);

        imageErrorTexts[0] = headerView.findViewById(R.id.error_1);
        imageErrorTexts[1] = headerView.findViewById(R.id.error_2);
        imageErrorTexts[2] = headerView.findViewById(R.id.error_3);

        imageStatusTexts[0] = headerView.findViewById(R.id.status_1);
        imageStatusTexts[1] = headerView.findViewById(R.id.status_2);
        imageStatusTexts[2] = headerView.findViewById(R.id.status_3);
        return headerView;
    }

    /**
     * Redraws the owner section from name, phone and item statuses: the hint row, the bar-code
     * line, the three document slots and which name and phone block is shown.
     */
    private void refreshOwnerInfoView() {
        // This flag is true when either the name or the phone is blank, so the branches below
        // treat true as missing owner contact data.
        boolean isInfoFilled = StringUtils.isBlank(userName) || StringUtils.isBlank(userPhone);
        // An item counts as invalid when its status is 2; any such item, or missing contact data,
        // keeps the hint row visible.
        boolean isVehicleInfoInvalid = drivingLicenseItem.isLicenseInvalid() || vehicleLicenseItem.isLicenseInvalid() || idCardItem.isLicenseInvalid();
        if (!isInfoFilled && !isVehicleInfoInvalid) {
            personalInfoLayout.setVisibility(View.GONE);
        } else {
            personalInfoLayout.setVisibility(View.VISIBLE);
        }

        if (!isInfoFilled) {
            barCodeErrorText.setVisibility(View.GONE);
            // Bar-code status 1 shows the vehicle's brief bar-code error in red; other statuses
            // keep the line hidden.
            if (vehicle.getDrive_license_bar_code_status() == 1) {
                barCodeErrorText.setVisibility(View.VISIBLE);
                setTextWithColor(barCodeErrorText, vehicle.getBrief_drive_license_bar_code_error_message(),
                        0xffff5a5a);
            }

            // Applicable items fill slots from the front; e.g. with the vehicle licence at status
            // 3 the driving licence takes slot 0, the ID card slot 1, and slot 2 is hidden by the
            // loop below.
            OwnerInfoOptionalItem[] optionalInfoItems = {drivingLicenseItem, vehicleLicenseItem, idCardItem};
            int visibleInfoCount = 0;
            for (OwnerInfoOptionalItem item : optionalInfoItems) {
                if (item.isApplicable()) {
                    imageContainers[visibleInfoCount].setVisibility(View.VISIBLE);
                    imageErrorTexts[visibleInfoCount].setText(item.getDefaultText());
                    setTextWithColor(imageStatusTexts[visibleInfoCount],
                            item.getErrorText(), item.getErrorColor());
                    ++visibleInfoCount;
                }
            }

            for (int i = visibleInfoCount; i < imageContainers.length; ++i) {
                imageContainers[i].setVisibility(View.GONE);
            }

            if (visibleInfoCount > 0) {
                // The dimension is in pixels while setTextSize(float) expects sp, so dividing by
                // scaledDensity converts it back.
                amountText.setTextSize(getResources().getDimension(cn.briletia.core.R.dimen.text_size_primary)
                        / getResources().getDisplayMetrics().scaledDensity);
                couponSection.setVisibility(View.VISIBLE);
                sectionNameText.setText(userName);
                sectionPhoneText.setText(MartinStringUtils.maskMobile(userPhone));
                noCouponSection.setVisibility(View.GONE);
            } else {
                amountText.setTextSize(17);
                couponSection.setVisibility(View.GONE);
                noCouponSection.setVisibility(View.VISIBLE);
                plainNameText.setText(userName);
                plainPhoneText.setText(MartinStringUtils.maskMobile(userPhone));
            }
        } else {
            // With name or phone missing, the bar-code line shows the standard hint text in the
            // additional-text colour and neither name block is shown.
            barCodeErrorText.setVisibility(View.VISIBLE);
            setTextWithColor(barCodeErrorText, getString(R.string.bar_code_error),
                ContextCompat.getColor(this, cn.briletia.core.R.color.text_color_additional));
            couponSection.setVisibility(View.GONE);
            noCouponSection.setVisibility(View.GONE);
            amountText.setTextSize(17);

        }
    }

    private void setTextWithColor(TextView textView, CharSequence text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * Reads one owner field's status and texts from the current vehicle according to its type;
     * status 3 means not applicable, 2 counts as invalid, and getErrorText maps 0, 1 and 2 to
     * display value, brief error and hint.
     */
    private class OwnerInfoOptionalItem {
        private VehicleOwnerOptionalInfoType fieldType;

        OwnerInfoOptionalItem(VehicleOwnerOptionalInfoType type) {
            this.fieldType = type;
        }

        /**
         * Text for status 0: a fixed uploaded label for the two licences and the masked ID number
         * for the ID card; other types return null.
         */
        private String getDisplayValue() {
            switch (fieldType) {
                case DriverLicense:
                    return getString(R.string.driver_licence_uploaded);
                case VehicleLicense:
                    return getString(R.string.vehicle_licence_uploaded);
                case IdCard:
                    return MartinStringUtils.maskIdCard(vehicle.getIdentity_card());
                default:
                    return null;
            }
        }

        /**
         * Text for status 2, taken from string resources for the three document types.
         */
        private String getHintText() {
            switch (fieldType) {
                case DriverLicense:
                    return getString(R.string.driver_licence_hint);
                case VehicleLicense:
                    return getString(R.string.vehicle_licence_hint);
                case IdCard:
                    return getString(R.string.id_card_hint);
                default:
                    return null;
            }
        }

        /**
         * Text for status 1, the vehicle's brief error message for that document.
         */
        private String getBriefErrorMessage() {
            switch (fieldType) {
                case DriverLicense:
                    return vehicle.getBrief_drive_license_image_error_message();
                case VehicleLicense:
                    return vehicle.getBrief_vehicle_license_image_error_message();
                case IdCard:
                    return vehicle.getBrief_identity_card_error_message();
                default:
                    return null;
            }
        }

        private boolean isLicenseInvalid() {
            return getStatus() == 2;
        }

        /**
         * Maps each type to its status field on the vehicle; the default 0 is never reached for
         * the six declared types.
         */
        private int getStatus() {
            switch (fieldType) {
                case DriverLicense:
                    return vehicle.getDrive_license_image_status();
                case VehicleLicense:
                    return vehicle.getVehicle_license_image_status();
                case IdCard:
                    return vehicle.getIdentity_card_status();
                case DriverLicenseId:
                    return vehicle.getDrive_license_id_status();
                case DocumentNum:
                    return vehicle.getDocument_num_status();
                case DriverListenerBarCode:
                    return vehicle.getDrive_license_bar_code_status();
                default:
                    return 0;
            }
        }

        // 状态为 3 时该项无需填写
        boolean isApplicable() {
            return getStatus() != 3;
        }

        /**
         * Fills the slot's error text view in refreshOwnerInfoView; only the three document types
         * return a value.
         */
        String getDefaultText() {
            switch (fieldType) {
                case DriverLicense:
                    return "";
                case VehicleLicense:
                    return "";
                case IdCard:
                    return "";
                default:
                    return null;
            }
        }

        /**
         * Statuses other than 0, 1 and 2 give null, so the status text view is then cleared.
         */
        String getErrorText() {
            int status = getStatus();
            switch (status) {
                case 0:
                    return getDisplayValue();
                case 1:
                    return getBriefErrorMessage();
                case 2:
                    return getHintText();
                default:
                    return null;
            }
        }

        /**
         * Status 0 is shown in grey; any other status uses the error colour 0xffff5a5a.
         */
        int getErrorColor() {
            if (getStatus() != 0) {
                return 0xffff5a5a;
            } else {
                return 0xff808080;
            }
        }
    }

    /**
     * Fields the owner may need to supply; only the first three appear in the header slots, while
     * all six have a status checked before paying.
     */
    private enum VehicleOwnerOptionalInfoType {
        DriverLicense,
        VehicleLicense,
        IdCard,
        DriverLicenseId,
        DocumentNum,
        DriverListenerBarCode
    }

    // ---------------------------------------------------------------------------------------------
    // Ticket List Adapter
    // ---------------------------------------------------------------------------------------------
    private class TicketListAdapter extends SectionedAdapter {
        /**
         * The adapter keeps its own lists, cleared and refilled by updateTickets, so callers'
         * lists are copied rather than shared.
         */
        private List<ViolationTicket> acceptableTickets = new ArrayList<>();
        private List<ViolationTicket> unacceptableTickets = new ArrayList<>();

        @Override
        public int getSectionCount() {
            // Section 0 holds payable tickets and section 1 the rest.
            return 2;
        }

        @Override
        public int getSectionItemCount(int section) {
            int result = 0;
            if (section == 0) {
                // An empty section still reports one row, which getChildItem returns as null and
                // getChildView draws as an empty-state message.
                result = acceptableTickets == null || acceptableTickets.size() <= 0 ? 1 : acceptableTickets.size();
            }
            if (section == 1) {
                result = unacceptableTickets == null || unacceptableTickets.size() <= 0 ? 1 : unacceptableTickets.size();
            }
            return result;
        }

        @Override
        public Object getSectionItem(int section) {
            return null;
        }

        @Override
        public Object getChildItem(int section, int item) {
            // Returns null for the placeholder row of an empty section and for any out-of-range
            // index.
            if (section == 0
                    && acceptableTickets != null
                    && item < acceptableTickets.size()) {
                return acceptableTickets.get(item);
            }
            if (section == 1
                    && unacceptableTickets != null
                    && item < unacceptableTickets.size()) {
                return unacceptableTickets.get(item);
            }
            return null;
        }

        /**
         * The divider is shown only when no ticket is payable; notifyDataSetChanged then redraws
         * both sections.
         */
        public void updateTickets(List<ViolationTicket> acceptableTickets,
                                  List<ViolationTicket> unacceptableTickets) {
            if (acceptableTickets.size() > 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            this.acceptableTickets.clear();
            this.unacceptableTickets.clear();
            this.acceptableTickets.addAll(acceptableTickets);
            this.unacceptableTickets.addAll(unacceptableTickets);
            notifyDataSetChanged();
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            // Section headers reuse the recycled view when given one, so every branch below sets
            // each property it depends on.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_violation_payment_section, null);
            }

            View divider = convertView.findViewById(R.id.divider);
            FontTextView title = convertView.findViewById(R.id.title);

            //可处理违章
            if (section == 0) {
                // The section-0 title is kept in listHeaderTitle so updateCouponTitle can change
                // its count text after later selection changes.
                listHeaderTitle = title;
                convertView.setBackgroundColor(getResources().getColor(R.color.main_blue));
                divider.setVisibility(View.GONE);
                updateCouponTitle();
                // The dimension is already in pixels, so it is applied with the pixel unit here.
                listHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(cn.briletia.core.R.dimen.text_size_primary));
            } else {
                //不可处理违章
                convertView.setBackgroundColor(getResources().getColor(R.color.unpayable_section_bg));
                divider.setVisibility(View.VISIBLE);

                // Fallback tip from the repository, used when the query returned no
                // unsupportContent.
                String notEnoughMessage = ViolationRepo.getInstance().getUnsupportedTip();
                titleWidthLimit:
                {
                    int titleWidth = ScreenUtils.getScreenWidth(convertView.getContext())
                            - title.getPaddingLeft() - title.getPaddingRight();
                    // The title width limit is set to twice the screen width minus the title's
                    // horizontal padding.
                    title.setTextWidthLimit(2 * titleWidth);
                }

                // Three cases: no unsupportContent uses the repository tip, unsupportContent alone
                // is shown plainly, and both texts produce a span with an inline icon and a
                // tappable tail.
                if (StringUtils.isBlank(unsupportContent)) {
                    title.setTextWithLimit(notEnoughMessage);
                } else {
                    if (StringUtils.isBlank(unsupportOtherContent)) {
                        title.setTextWithLimit(unsupportContent);
                    } else {
                        String allTextContent = unsupportContent + "";
                        // The text is converted to half-width characters before the offsets below
                        // are taken from its end.
                        allTextContent = MartinStringUtils.toHalfWidth(allTextContent);
                        SpannableString spannable = new SpannableString(allTextContent);
                        // Offsets count back from the end: for a 30-character text the icon covers
                        // 21 to 25 and the clickable black tail 26 to 30, with character 25 left
                        // plain.
                        int startIndex = spannable.length() - 9;
                        int middleIndex = spannable.length() - 5;
                        int endIndex = spannable.length() - 4;

                        Drawable drawable = getResources().getDrawable(R.drawable.coupon_inline_icon);
                        // Bounds must be set before an ImageSpan can draw the drawable; the
                        // intrinsic size is used.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), startIndex, middleIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                showDisclaimerDialog();
                            }
                        }, endIndex, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(0xff000000), endIndex, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // LinkMovementMethod is what delivers taps to the ClickableSpan, which
                        // opens the disclaimer dialog.
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setTextWithLimit(spannable);
                    }
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int section, final int item, View convertView, ViewGroup parent) {
            // Rows reuse the recycled view, so every branch sets each property it depends on.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_violation_payment, null);
            }

            // Focus is cleared from whatever view holds it before the row is rebound.
            View currentFoucsedView = getCurrentFocus();
            if (currentFoucsedView != null) {
                currentFoucsedView.clearFocus();
            }

            View divider = convertView.findViewById(R.id.divider);
            final ViolationTicket ticket = (ViolationTicket) getChildItem(section, item);
            boolean isDisabled = true;
            if (section == 0) {
                // Section 0 rows are enabled, with no divider above the first row; section 1 rows
                // stay disabled.
                divider.setVisibility(item == 0 ? View.GONE : View.VISIBLE);
                isDisabled = false;
            }
            if (isDisabled) {
                convertView.setBackgroundColor(0xffeeeeee);
            } else {
                convertView.setBackgroundColor(
                        getResources().getColor(R.color.selected_text_blue));
            }

            TextView emptyText = convertView.findViewById(R.id.text);
            View content = convertView.findViewById(R.id.layout_content);
            // A null ticket is the placeholder row of an empty section and shows the section's
            // empty message instead of ticket content.
            if (ticket == null) {
                emptyText.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                if (section == 0) {
                    emptyText.setText("没有可缴费的违章");
                } else {
                    emptyText.setText("没有不支持缴费的违章");
                }
                return convertView;
            }
            emptyText.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            CheckBox checkBox = convertView.findViewById(R.id.select);
            // The old listener is removed before setChecked, so restoring the checked state on a
            // recycled row does not add or remove tickets through the previous row's listener.
            checkBox.setOnCheckedChangeListener(null);
            if (selectedTickets.contains(ticket)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setVisibility(isDisabled ? View.INVISIBLE : View.VISIBLE);
            // Ticking adds the ticket to the selection and unticking removes it, then coupons, the
            // title and prices are refreshed.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedTickets.add(ticket);
                    } else {
                        selectedTickets.remove(ticket);
                    }
                    refreshAfterSelection();
                    updatePriceDisplay();
                }
            });

            TextView typeText = convertView.findViewById(R.id.type);
            typeText.setText(ticket.getViolation_type());
            TextView addressText = convertView.findViewById(R.id.location);
            addressText.setText(ticket.getViolation_address());
            TextView fineText = convertView.findViewById(R.id.fine);
            // Negative fines are shown without a value; non-negative ones with two decimals.
            if (ticket.getViolation_fine() >= 0) {
                fineText.setText(MartinStringUtils.decimalSpannable("" + MartinStringUtils.formatDecimal(ticket.getViolation_fine(), 2)));
            } else {
                fineText.setText("");
            }
            TextView scoreText = convertView.findViewById(R.id.score);
            // Positive, zero and negative points each get their own text.
            if (ticket.getViolation_points() > 0) {
                scoreText.setText(ticket.getViolation_points() + "");
            } else if (ticket.getViolation_points() == 0) {
                scoreText.setText("");
            } else {
                scoreText.setText("");
            }
            TextView timeText = convertView.findViewById(com.kwad.sdk.R.id.time);
            // Violation time is in seconds; multiplying by 1000L converts to milliseconds in long
            // arithmetic.
            timeText.setText(TimeUtils3.formatDateTimeSeconds(ticket.getViolation_time() * 1000L));

            View serviceFeeLayout = convertView.findViewById(R.id.service_fee_layout);
            // Disabled rows are greyed, hide the service fee and return before coupon details are
            // bound.
            if (isDisabled) {
                typeText.setTextColor(0xff808080);
                addressText.setTextColor(0xff808080);
                fineText.setTextColor(0xff808080);
                scoreText.setTextColor(0xff808080);
                timeText.setTextColor(0xff808080);
                serviceFeeLayout.setVisibility(View.GONE);
                return convertView;
            }
            typeText.setTextColor(0xff000000);
            addressText.setTextColor(0xff000000);
            scoreText.setTextColor(0xff000000);
            timeText.setTextColor(0xff000000);
            fineText.setTextColor(0xffff5a5a);
            serviceFeeLayout.setVisibility(View.VISIBLE);

            final TextView serviceFeeText = convertView.findViewById(R.id.service_fee);
            serviceFeeText.setText(MartinStringUtils.decimalSpannable("" + MartinStringUtils.formatDecimal(ticket.getService_fee(), 2)));
            final TextView helpText = convertView.findViewById(R.id.help);
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.addEvent(ViolationPaymentActivity.this, "PAYMENT_SERVICE_FEE");
                    showServiceFeeDialog();
                }
            });

            TextView couponNoticeText = convertView.findViewById(R.id.coupon_notice);
            // The coupon notice is drawn struck through.
            couponNoticeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            TextView couponTitleText = convertView.findViewById(R.id.coupon_title);
            // A ticket without a coupon hides both coupon texts; with one, each text appears only
            // when non-blank. INVISIBLE keeps the row's layout space.
            ViolationTicket.FakeCoupon fakeCoupon = ticket.getCoupon();
            if (fakeCoupon == null) {
                couponNoticeText.setVisibility(View.INVISIBLE);
                couponTitleText.setVisibility(View.INVISIBLE);
            } else {
                if (StringUtils.isNotBlank(fakeCoupon.getDeleted_info())) {
                    couponNoticeText.setVisibility(View.VISIBLE);
                    couponNoticeText.setText(fakeCoupon.getDeleted_info());
                } else {
                    couponNoticeText.setVisibility(View.INVISIBLE);
                }
                if (StringUtils.isNotBlank(fakeCoupon.getTitle())) {
                    couponTitleText.setVisibility(View.VISIBLE);
                    couponTitleText.setText(fakeCoupon.getTitle());
                } else {
                    couponTitleText.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * 刷新支付按钮与金额显示
     */
    private void updatePriceDisplay() {
        // The button is enabled only with at least one selected ticket and a non-negative
        // service-fee sum.
        double payable = getTotalServiceFee();
        payButton.setEnabled(payable >= 0 && selectedTickets.size() > 0);

        String payText = "" + MartinStringUtils.formatDecimal(getTotalPayable(), DOUBLE_PRECISION) + "";
        // Button text is built from the payable total, plus the discount when a coupon discount
        // applies.
        if (getCouponDiscount() > 0) {
            payText += "" + MartinStringUtils.formatDecimal(getCouponDiscount(), DOUBLE_PRECISION) + "";
        }
        payText += "";
        payButton.setText(payText);

        // Without a discount the service-fee sum is shown in the secondary colour and the
        // struck-through price is hidden.
        if (getCouponDiscount() <= 0) {
            payText = "" + MartinStringUtils.formatDecimal(getTotalServiceFee(), DOUBLE_PRECISION);
            payableText.setText(payText);
            payableText.setTextColor(getResources().getColor(cn.briletia.core.R.color.text_color_secondary));
            originalPriceText.setVisibility(View.GONE);
        } else {
            // With a discount the service fee minus the discount, floored at 0, is shown in red,
            // with the full service fee struck through; e.g. fee 20 and discount 5 show 15.00
            // beside a struck 20.
            double payableInCents = getTotalServiceFee() - getCouponDiscount();
            payText = MartinStringUtils.formatDecimal(payableInCents > 0 ? payableInCents : 0, DOUBLE_PRECISION);
            payableText.setText("" + payText);
            payableText.setTextColor(getResources().getColor(R.color.highlight_red));
            String originalPriceText = "" + MartinStringUtils.formatDecimal(payable, 0);
            this.originalPriceText.setText(MartinStringUtils.decimalSpannable(originalPriceText));
            this.originalPriceText.setVisibility(View.VISIBLE);
        }
    }

    private void showServiceFeeDialog() {
        // Plain dialog showing the service-fee explanation layout; its button only dismisses it.
        final Dialog dialog = new Dialog(this, R.style.plain_dialog);
        dialog.setContentView(R.layout.dialog_service_fee);
        View confirmButton = dialog.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    /**
     * With a non-blank confirmation notice the user must accept it before the unpaid-order check;
     * otherwise the check runs at once.
     */
    private void confirmSubmit(final ViolationPaymentOrder order) {
        if (!StringUtils.isBlank(confirmNotification)) {
            TextView text = (TextView) getLayoutInflater().inflate(R.layout.view_payment_confirm_text, null, false);
            text.setText(confirmNotification);
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("")
                .setCustomView(text)
                .setPositiveButton("",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkUnpaidOrder(order);
                        }
                    }
                );
            builder.show();
        } else {
            checkUnpaidOrder(order);
        }

    }


    /**
     * Turns every match of rulePattern in unsupportOtherContent into a URLSpan over the matched
     * text and shows the result in a dialog; LinkMovementMethod makes those spans tappable.
     */
    private void showDisclaimerDialog() {
        final String ruleText = "";// 定义待匹配的ruleText
        String things = unsupportOtherContent;
        final Pattern rulePattern = Pattern.compile(ruleText);// 利用静态方法compile编译生成正则表达式对象
        Matcher ruleMatcher = rulePattern.matcher(things);// 创建正则表达式匹配器matcher，用来匹配所有的关键字
        SpannableString ss = new SpannableString(things);

        while (ruleMatcher.find()) {
            final String keywordGroup = things.substring(ruleMatcher.start(),
                ruleMatcher.end());
            URLSpan span = new URLSpan("" + keywordGroup);
            ss.setSpan(span, ruleMatcher.start(), ruleMatcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView content = (TextView) getLayoutInflater().inflate(R.layout.view_payment_notice_text, null, false);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                content.getPaddingRight(), ScreenUtils.dpToPx(this, 20));
        content.setText(ss);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("").setCustomView(content);
        builder.show();
    }

    /**
     * The coupon is stored before the discount is computed, since getCouponDiscount reads
     * selectedCoupon. The label shows the discount capped at the service fee, else the count of
     * usable coupons, else a no-coupons text when only unusable ones exist; prices are redrawn
     * last.
     */
    private void setCouponInfo(Coupon coupon, int validCouponCount, int invalidCouponCount) {
        selectedCoupon = coupon;

        String couponInfo = "";
        int couponTextColor = 0xffb2b2b2;
        if (coupon != null) {
            couponInfo = "";
            double couponDiscount = getCouponDiscount();
            // The label caps the discount at the service-fee sum; e.g. a 30 discount against a fee
            // of 20 shows 20.00.
            couponDiscount = Math.min(couponDiscount, getTotalServiceFee());
            couponInfo += MartinStringUtils.formatDecimal(couponDiscount, DOUBLE_PRECISION) + "";
            couponTextColor = 0xff808080;
        } else if (validCouponCount > 0) {
            couponInfo = validCouponCount + "张可用优惠券";
        } else if (invalidCouponCount > 0) {
            couponInfo = "暂无可用优惠券";
        }

        couponText.setText(couponInfo);
        couponText.setTextColor(couponTextColor);
        updatePriceDisplay();
    }

    /**
     * Returns true and shows the toast when the total exceeds the limit; e.g. 10000.01 is refused
     * while 10000.00 passes.
     */
    private boolean checkDailyLimit(double totalFee) {
        if (totalFee > WEIXIN_UPPER_LIMIT) {
            ToastUtils.makeText(this, "抱歉，微信支付每日限额" + WEIXIN_UPPER_LIMIT + "元，请减少您要处理的违章条数，明日再进行处理")
                .show();
            return true;
        }
        return false;
    }

    /**
     * Background task fetching tickets and payment texts in one request() call; the getters are
     * read in queryVehicleInfo's success callback.
     */
    private class ViolationQueryTask extends ApiTask {

        private ViolationTicketsInfo ticketsInfo;
        private ViolationPaymentTextInfo textInfo;
        private int vehicleId;
        private String plateNum;


        public ViolationQueryTask(Context context, int vehicleId, String plateNum) {
            super(context);
            this.vehicleId = vehicleId;
            this.plateNum = plateNum;
        }

        @Override
        protected boolean handleErrorCode(int errCode) {
            // Error code 1000 is handled here by queuing its message and returning false; other
            // codes go to ApiTask.
            switch (errCode) {
                case 1000:
                    putMessage(1000, "");
                    return false;
                default:
                    return super.handleErrorCode(errCode);
            }
        }

        @Override
        protected Object request() throws CustomException {
            // Tickets load through CachedRequests and the payment texts through PaymentTextTask,
            // one after the other on the task's thread.
            ApiRequest queryRequest = ApiRequests.getViolationTickets(vehicleId);
            ticketsInfo = (ViolationTicketsInfo) CachedRequests.loadRequest(queryRequest);
            ApiRequest textInfoRequest = ApiRequests
                .getViolationPaymentDocument(plateNum);
            textInfo = PaymentTextTask.requestPaymentInfo(context, textInfoRequest);
            // The return value only marks completion; results are read through the getters.
            return 1;
        }

        public ViolationTicketsInfo getTicketsInfo() {
            return ticketsInfo;
        }

        public ViolationPaymentNotification getViolationPaymentNotification() {
            // Each text getter returns null when the text request produced nothing.
            return textInfo == null ? null : textInfo.getViolation_payment_notification();
        }

        public String getOrderConfirmationNotice() {
            return textInfo == null ? null : textInfo.getOrder_confirmation_notification();
        }

        public String getUnsupportContent() {
            return textInfo == null ? null : textInfo.getUnsupport_content();
        }

        public String getUnsupportOtherContent() {
            return textInfo == null ? null : textInfo.getUnsupport_other_content();
        }
    }

    /**
     * Sends the vehicle id, ID card, document number and selected tickets for the licence points
     * check, while a ticker rewrites the loading text every five seconds.
     */
    private void queryDrivingLicense(final ViolationPaymentOrder order) {
        final ApiRequest request = ApiRequests.submitDrivingLicenseQuery(vehicle.getVehicle_id(),
                vehicle.getIdentity_card(),
                vehicle.getDocument_num(),
                selectedTickets);
        final ApiJob<QueryDrivingLicenseResponse> job = new ApiJob<>(request);
        // The start time is recorded before the first tick, which runs immediately and measures
        // elapsed time from here.
        queryStartTime = System.currentTimeMillis();
        progressHandler.post(progressTicker);
        job.getStatusConfig().setLoadingDialog(progressDialog);
        loadingDialog.bindJob(job);
        job.onSuccess(new Action1<QueryDrivingLicenseResponse>() {
            @Override
            public void call(QueryDrivingLicenseResponse response) {
                // A null response returns before showLicenseResult and before the ticker is
                // removed.
                if (response == null) {
                    return;
                }

                showLicenseResult(response, order);
                progressHandler.removeCallbacks(progressTicker);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                progressHandler.removeCallbacks(progressTicker);
            }
        }).execute();
    }

    /**
     * Read by openOwnerInfoActivity into the editor args; the ERROR branch sets it only around
     * that one call.
     */
    private boolean driveLicenseStatusError = false;

    /**
     * Builds the points view from the response and confirmation notice, then picks a dialog by
     * status. OK and FAIL can continue to checkUnpaidOrder, BAD offers the licence detail login,
     * INSUFFICIENT only informs, and ERROR reopens the owner editor.
     */
    private void showLicenseResult(final QueryDrivingLicenseResponse response, final ViolationPaymentOrder order) {
        final DeductPointsView deductPointsView = new DeductPointsView();
        deductPointsView.onCreateView(getLayoutInflater(), null);
        deductPointsView.showResult(response, confirmNotification);
        switch (response.getStatus()) {
            // On OK the confirm button logs an event and continues to the unpaid-order check,
            // skipping confirmSubmit.
            case OK:
                PayNoticeDialog dialog = new PayNoticeDialog(this);
                dialog.setCustomView(deductPointsView.getRootView());
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.getInstance(ViolationPaymentActivity.this).logEvent("2144");
                        checkUnpaidOrder(order);
                    }
                });
                dialog.show();
                break;
            case BAD:
                new MessageDialog.Builder(this).setTitle("")
                        .setCustomView(deductPointsView.getRootView())
                        .setPositiveButton("查看驾驶证详情", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.getInstance(ViolationPaymentActivity.this).logEvent("2143");
                                Intent intent = new Intent(ViolationPaymentActivity.this, LicensePointLoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
            case INSUFFICIENT:
                new MessageDialog.Builder(this).setTitle("")
                        .setCustomView(deductPointsView.getRootView())
                        .setPositiveButton("", null).show();
                LogManager.getInstance(this).logEvent("2156");
                break;
            case ERROR:
                new MessageDialog.Builder(this).setTitle("")
                        .setCustomView(deductPointsView.getRootView())
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.getInstance(ViolationPaymentActivity.this).logEvent("2145");
                                // The flag is true only while openOwnerInfoActivity copies it into
                                // the args, then reset, so later opens do not report the error.
                                driveLicenseStatusError = true;
                                openOwnerInfoActivity();
                                driveLicenseStatusError = false;
                            }
                        }).show();
                break;
            case FAIL:
                new MessageDialog.Builder(this).setTitle("")
                        .setCustomView(deductPointsView.getRootView())
                        .setNegativeButton("", null)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogManager.getInstance(ViolationPaymentActivity.this).logEvent("2146");
                                checkUnpaidOrder(order);
                            }
                        }).show();
                LogManager.getInstance(this).logEvent("2148");
                break;
        }
    }

    /**
     * Serializable pair of owner name and phone stored per account key through ViolationRepo.
     */
    public static class UserNamePhone implements Serializable {
        /**
         * A fixed serialVersionUID keeps stored instances readable as long as the class stays
         * compatible.
         */
        private static final long serialVersionUID = 4337051732599861750L;

        private String name;
        private String phoneNum;

        public UserNamePhone(String name, String phoneNum) {
            this.name = name;
            this.phoneNum = phoneNum;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
    }

    /**
     * Stores the pair under the current account key; loadUserInfo reads it back with the same key.
     */
    private void saveUserNamePhone(String name, String phone) {
        UserNamePhone userNamePhone = new UserNamePhone(name, phone);
        String key = AccountManager.getInstance().getAccountKey();
        ViolationRepo.getInstance().saveUserNamePhone(key, userNamePhone);
    }


    /**
     * Created during construction on the main thread, so posted ticks run there and may touch the
     * dialog.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set by queryDrivingLicense; progressTicker measures elapsed time from it.
     */
    private long queryStartTime = 0;

    // 每 5 秒按已耗时刷新一次查询进度文案
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - queryStartTime;
            updateQueryProgress(deltaTime);
            // The runnable reposts itself every five seconds until queryDrivingLicense or
            // onDestroy removes it.
            progressHandler.postDelayed(progressTicker, 5 * 1000);
        }
    };

    /**
     * Picks the loading text by elapsed time in five-second bands: at most 5 s, 10 s, 15 s, 20 s
     * and 25 s, then under 30 s, then 30 s and more. E.g. 12 s falls in the third band and 29.9 s
     * shows 计算结果分析中.
     */
    private void updateQueryProgress(long deltaTime) {
        String message;
        if (deltaTime <= 5 * 1000) {
            message = "查询数据准备中";
        } else if (deltaTime <= 10 * 1000) {
            message = "查询请求发送中";
        } else if (deltaTime <= 15 * 1000) {
            message = "";
        } else if (deltaTime <= 20 * 1000) {
            message = "";
        } else if (deltaTime <= 25 * 1000) {
            message = "";
        } else if (deltaTime < 30 * 1000) {
            message = "计算结果分析中";
        } else {
            message = "驾驶证数据返回中";
        }
        progressDialog.setWaveText(message);
    }

    /**
     * Runs after a successful query: prices, overlay, owner name and phone, the one-time guide,
     * the banner and the owner section are refreshed in that order.
     */
    private void initContent() {
        updatePriceDisplay();
        loadingView.setVisibility(View.GONE);
        if (AccountManager.getInstance().isLoggedIn()) {
            // The account phone is set first, then replaced by any saved pair for the account.
            userPhone = AccountManager.getInstance().getUser().getUser_phone();
        }
        loadUserInfo();
        // The flag is written before the guide starts, so it opens only while the stored value is
        // false.
        if (!PreferenceUtils.getBoolean(KEY_SHOW_PAY_GUIDE)) {
            PreferenceUtils.putBoolean(KEY_SHOW_PAY_GUIDE, true);
            startActivity(new Intent(this, ViolationPaymentGuideActivity.class));
        }
        showNotification();
        refreshOwnerInfoView();
    }

    /**
     * Loads tickets and texts for the vehicle with a progress display; success stores them and
     * reloads coupons and content, failure shows the retry overlay.
     */
    private void queryVehicleInfo() {
        String plateNum = VehicleUtils.formatPlateNum(vehicle.getLicense_plate_num());
        final ViolationQueryTask task = new ViolationQueryTask(this, vehicle.getVehicle_id(), plateNum);
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                // Tickets are loaded before loadCoupons, since the coupon query uses the freshly
                // reset selection.
                ticketsInfo = task.getTicketsInfo();
                loadTickets(task.getTicketsInfo());
                paymentNotification = task.getViolationPaymentNotification();
                confirmNotification = task.getOrderConfirmationNotice();
                unsupportContent = task.getUnsupportContent();
                unsupportOtherContent = task.getUnsupportOtherContent();
                loadCoupons();
                initContent();
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {
                // Failure only shows the retry overlay; earlier tickets and texts remain.
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        task.setShowProgress(true);
        task.execute();
    }

    /**
     * Splits tickets by isAcceptable into the two sections and selects every payable one; a null
     * response or ticket list leaves list and selection unchanged.
     */
    private void loadTickets(ViolationTicketsInfo ticketsInfo) {
        if (ticketsInfo != null && ticketsInfo.getViolation_tickets() != null) {
            List<ViolationTicket> acceptableTickets = new ArrayList<>();
            List<ViolationTicket> unacceptableTickets = new ArrayList<>();

            acceptableTickets.clear();
            unacceptableTickets.clear();
            for (ViolationTicket ticket : ticketsInfo.getViolation_tickets()) {
                if (ticket.isAcceptable()) {
                    acceptableTickets.add(ticket);
                } else {
                    unacceptableTickets.add(ticket);
                }
            }
            ticketAdapter.updateTickets(acceptableTickets, unacceptableTickets);
            // The selection is rebuilt from the new payable list, so earlier selections are
            // dropped on each reload.
            selectedTickets.clear();
            selectedTickets.addAll(acceptableTickets);
        }
    }

    /**
     * Shows the banner only for a non-null, valid notification, loading its picture with a
     * placeholder for loading and errors.
     */
    private void showNotification() {
        if (paymentNotification != null
            && paymentNotification.isValid()) {
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(paymentNotification.getNotification());
            ImageLoader.loadUrl(this,
                paymentNotification.getPic_url())
                .placeholder(R.drawable.violation_image_placeholder)
                .error(R.drawable.violation_image_placeholder)
                .centerCrop()
                .into(notificationImage);
            // The share image is fetched ahead of time, before any share from the banner's web
            // page.
            ShareUtils.prefetchShareImage(this, paymentNotification.getShare_pic_url());
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the name and phone saved for the current account; when nothing is saved, the
     * current values remain.
     */
    private void loadUserInfo() {
        String key = AccountManager.getInstance().getAccountKey();
        UserNamePhone userNamePhone = ViolationRepo.getInstance()
            .getSavedUserNamePhone(key);
        if (userNamePhone != null) {
            userName = userNamePhone.getName();
            userPhone = userNamePhone.getPhoneNum();
        }
    }
}
