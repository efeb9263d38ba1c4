/*
 * Shows a vehicle's violation tickets to a logged-in user, lets them pick the payable ones,
 * applies a coupon, collects owner details and submits a payment order. After a valid vehicle
 * arrives in onCreate, loadViolationTickets runs TicketsLoadTask, and handleTicketsInfo selects
 * every payable ticket. refreshPageData fills the header, then reloadAll starts
 * ViolationTicketPaymentTask, whose result picks a coupon through updateCouponSummary and
 * updatePayButtonAndTotal. Tapping pay runs startPayment's checks, then an optional driving
 * licence query, then a confirmation and submitOrder, which opens PayResultActivity. The shared
 * selectedTickets and selectedCoupon fields drive every total, the order and the vehicle update
 * made after a successful payment.
 */
package cn.briletia.martin.activity.violation.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.DateUtil;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.BaseRemindLoginFragment;
import cn.briletia.martin.activity.account.login.LoginFragment;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.activity.web.WebViewActivity;
import app.api.AccountApi;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.beans.OrderCoupons;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vio.QueryDrivingLicenseResponse;
import cn.briletia.martin.model.beans.violation.vio.ViolationPayOrder;
import cn.briletia.martin.model.beans.violation.vio.ViolationPayOrderTicket;
import cn.briletia.martin.model.json.ViolationPaymentNotification;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentTextInfo;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicketPayment;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicketsInfo;
import cn.briletia.martin.model.repo.PaySuccessConfig;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.task.PostExecuteListener;
import cn.briletia.martin.task.job.BaseAsyncTask;
import cn.briletia.martin.task.job.SubmitViolationOrderTask;
import cn.briletia.martin.task.job.ViolationPaymentInfoLoader;
import cn.briletia.martin.task.job.ViolationTicketPaymentTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.AlwaysMarqueeTextView;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.martin.widget.dialog.ConfirmDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.share.ShareEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements LoginResultListener so the embedded LoginFragment can call onLoginFinished once the
 * user signs in from this screen.
 */
public class ViolationPaymentActivity extends BaseActivity3 implements BaseRemindLoginFragment.LoginResultListener {

    /**
     * Preference flag for the one-time payment guide; refreshPageData sets it to true before it
     * first launches ViolationPaymentGuideActivity, so the guide opens at most once while the flag
     * stays stored.
     */
    public static final String payGuideKey = PrefKeys.buildKey("key_show_pay_guide");
    /**
     * Request codes for the three activities started for a result; onActivityResult dispatches on
     * them, and only when the result is RESULT_OK.
     */
    private final int couponRequestCode = 10, paymentRequestCode = 30, ownerInfoRequestCode = 40;

    /**
     * Serializable name and phone pair stored per user id through PaySuccessConfig; saveOwnerInfo
     * and the owner-editor result write it, and loadOwnerFromCache reads it back on a later visit.
     */
    public static class UserNamePhone implements Serializable {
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

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
    }

    private SectionedListView paymentList;
    private TicketListAdapter ticketAdapter;
    private FontTextView sectionTitleView;

    private TextView couponDetailText, originalServiceFeeText;
    ImageView progressImage;
    private Animation rotateAnimation;

    private View adContainer;
    private AlwaysMarqueeTextView adText;
    private AsyncImageView adImage;

    private TextView ownerInfoText;
    View netErrorContainer;
    SwitchableImageView onlineServiceButton;
    private ConfirmDialog ownerInfoDialog;
    Button payButton;

    private DialogHelper taskRunner;

    private LoginFragment loginFragment;

    Vehicle vehicle;
    /**
     * Tickets chosen for payment. After each load it holds every payable ticket, and row
     * checkboxes then add or remove entries; it feeds all totals, the coupon request, the order
     * and updateVehicleAfterPayment. It is final so the adapter's listeners always work on the
     * same list.
     */
    final ArrayList<ViolationTicket> selectedTickets = new ArrayList<ViolationTicket>();
    /**
     * Coupon currently applied to the totals; null means no discount. It changes only through
     * updateCouponSummary, which then recomputes the pay button.
     */
    Coupon selectedCoupon;
    /**
     * Latest coupon and price request, kept so reloadTicketPayment can cancel the previous one
     * before starting another.
     */
    ViolationTicketPaymentTask orderTask;
    ViolationPaymentNotification paymentNotification;
    /**
     * Arguments for the owner-info editor. openOwnerInfoEditor builds them from the vehicle the
     * first time, and onActivityResult replaces them with what the editor returns, so later edits
     * start from the last returned values.
     */
    VehicleOwnerInfoActivity.IntentArgs ownerInfoArgs;
    ViolationTicketsInfo ticketsInfo;
    private String ownerName, ownerPhone;
    private TextView paymentDetailText;
    /**
     * Texts from TicketsLoadTask: unsupportReason and contactText build the unsupported-section
     * header, and a non-empty remindText adds a confirmation dialog before submit and is also
     * bound into the driving licence status view.
     */
    String unsupportReason, contactText, remindText;

    /**
     * Header views bound in createListHeader and switched between by refreshOwnerInfo; divider is
     * toggled by TicketListAdapter.setTickets.
     */
    private View ownerInfoContainer, ownerInfoWithoutLicenseContainer, divider;
    private TextView requiredHintText, hintText, nameText, phoneText, optionalNameText,
            optionalPhoneText;

    //可选项
    enum VehicleOwnerOptionalInfoType {
        /**
         * The three optional owner documents; refreshOwnerInfo and startPayment walk them in this
         * same order.
         */
        DriverLicense, VehicleLicense, IdCard
    }

    /**
     * Adapts one optional document to a header row by reading that document's status, text and
     * error message from the current vehicle. Every read goes through vehicle, so status changes
     * made in onActivityResult or submitOrder appear on the next refreshOwnerInfo.
     */
    private class OptionalInfoItem {

        private VehicleOwnerOptionalInfoType optionalInfoType;

        OptionalInfoItem(VehicleOwnerOptionalInfoType type) {
            optionalInfoType = type;
        }

        boolean isVisible() {
            // Status 3 hides the row, and also exempts the document from startPayment's checks and
            // keeps it out of the submitted order.
            return getUploadStatus() != 3;
        }

        private String getUploadedText() {
            String text = null;
            switch (optionalInfoType) {
                case DriverLicense:
                    text = getString(R.string.driver_licence_uploaded);
                    break;
                case VehicleLicense:
                    text = getString(R.string.vehicle_licence_uploaded);
                    break;
                case IdCard:
                    // Unlike the other two documents, the ID card row shows the masked number
                    // itself rather than a fixed label.
                    text = StringUtils2.maskIdCard(vehicle.getIdentity_card());
                    break;
            }
            return text;
        }

        private String getNotUploadedText() {
            String text = null;
            switch (optionalInfoType) {
                case DriverLicense:
                    text = getString(R.string.driver_licence_not_uploaded);
                    break;
                case VehicleLicense:
                    text = getString(R.string.vehicle_licence_not_uploaded);
                    break;
                case IdCard:
                    text = getString(R.string.id_card_not_uploaded);
                    break;
            }
            return text;
        }

        private String getErrorMessage() {
            String message = null;
            switch (optionalInfoType) {
                case DriverLicense:
                    message = vehicle.getBrief_drive_license_image_error_message();
                    break;
                case VehicleLicense:
                    message = vehicle.getBrief_vehicle_license_image_error_message();
                    break;
                case IdCard:
                    message = vehicle.getBrief_identity_card_error_message();
                    break;
            }
            return message;
        }

        private int getUploadStatus() {
            // The switch covers all three constants, so the initial 0 is only reached if a new
            // constant is added without a case.
            int status = 0;
            switch (optionalInfoType) {
                case DriverLicense:
                    status = vehicle.getDrive_license_image_status();
                    break;
                case VehicleLicense:
                    status = vehicle.getVehicle_license_image_status();
                    break;
                case IdCard:
                    status = vehicle.getIdentity_card_status();
                    break;
            }
            return status;
        }

        private boolean isRejected() {
            // Status 2 counts as rejected, which makes refreshOwnerInfo show the required hint
            // even when name and phone are filled in.
            return getUploadStatus() == 2;
        }

        String getLabel() {
            String label = null;
            switch (optionalInfoType) {
                case DriverLicense:
                    label = "驾驶证：";
                    break;
                case VehicleLicense:
                    label = "行驶证：";
                    break;
                case IdCard:
                    label = "身份证：";
                    break;
            }
            return label;
        }

        String getValueText() {
            String valueText = null;
            // Status 0 gives the uploaded text, 1 the server's error message and 2 the
            // not-uploaded text; any other status, including 3, leaves null, which only matters
            // for rows that are shown.
            switch (getUploadStatus()) {
                case 0:
                    valueText = getUploadedText();
                    break;
                case 1:
                    valueText = getErrorMessage();
                    break;
                case 2:
                    valueText = getNotUploadedText();
                    break;
            }
            return valueText;
        }

        int getValueColor() {
            int color;
            // Status 0 gets the neutral grey used elsewhere for secondary text; every other status
            // gets the same red that ticket rows use for fines.
            switch (getUploadStatus()) {
                case 0:
                    color = 0xFF808080;
                    break;
                default:
                    color = 0xFFFF5A5A;
                    break;
            }

            return color;
        }
    }

    /**
     * One item per document, created with the activity; they read vehicle only when asked, so
     * vehicle can still be null at construction.
     */
    private OptionalInfoItem
            driverLicenseInfo = new OptionalInfoItem(VehicleOwnerOptionalInfoType.DriverLicense),
            vehicleLicenseInfo = new OptionalInfoItem(VehicleOwnerOptionalInfoType.VehicleLicense),
            idCardInfo = new OptionalInfoItem(VehicleOwnerOptionalInfoType.IdCard);

    /**
     * Three row slots, bound in initViews and createListHeader. refreshOwnerInfo fills them only
     * with visible items in order, so a slot's index does not identify its document.
     */
    private final View[] optionalInfoItems = new View[3];
    private final TextView[] optionalInfoNames = new TextView[3];
    private final TextView[] optionalInfoValues = new TextView[3];

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_violation_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // updatePayButtonAndTotal below reads payButton and the fee views, so those views must
        // already be bound when super.onCreate returns.
        super.onCreate(savedInstanceState);
        taskRunner = new DialogHelper(this);
        // Without a logged-in user only the login fragment is shown and no tickets load;
        // onLoginFinished later closes the screen.
        if (UserRepository.getInstance().isLoggedIn()) {
            Serializable serializableVehicle = getIntent().getSerializableExtra("extra_vehicle");
            if (serializableVehicle instanceof Vehicle) {
                vehicle = (Vehicle) serializableVehicle;
            }
            // Defaults the result to canceled, so only a completed payment or the deleted-vehicle
            // path below reports RESULT_OK to the caller.
            setResult(RESULT_CANCELED);
            // A missing extra, an extra that is not a Vehicle, or a negative vehicle id closes the
            // screen at once.
            if (vehicle == null || vehicle.getVehicle_id() < 0) {
                finish();
            } else {
                // Nothing is selected yet, so this disables the pay button and shows zero totals
                // until the load finishes.
                updatePayButtonAndTotal();
                loadViolationTickets();
            }
        } else {
            showLoginFragment();
        }
    }

    private double getTotalServiceFee() {
        // Sums the service fees of the selected tickets; an empty selection gives 0.
        double total = 0;
        for (ViolationTicket ticket : selectedTickets) {
            total += ticket.getService_fee();
        }
        return total;
    }

    private double getTotalViolationFine() {
        double total = 0;
        for (ViolationTicket ticket : selectedTickets) {
            total += ticket.getViolation_fine();
        }
        return total;
    }

    private double getPayableTotal() {
        // Fines plus service fees minus the discount, floored at 0. Example: fines 200, service
        // fees 30, discount 30 gives 200.
        double total = getTotalViolationFine() + getTotalServiceFee() - getTotalDiscount();
        return total > 0 ? total : 0;
    }

    private double getTotalDiscount() {
        // Without a coupon the discount is 0, so the payable total equals fines plus fees.
        double discount = 0.0;
        if (selectedCoupon != null) {
            // The coupon computes its discount from the full amount and the ticket list, and the
            // line below then caps it.
            discount = (getTotalViolationFine() + getTotalServiceFee());
            discount = selectedCoupon.getDiscount(discount, selectedTickets);
            //普通优惠券要特殊处理下，优惠不能超过服务费，也就是罚款不能减免
            if (!selectedCoupon.canReduceViolationFee()) {
                // Example: fines 200 and fees 30 make a base of 230; if the coupon offers 50 but
                // cannot reduce fines, the discount becomes min(30, 50) = 30.
                discount = Math.min(getTotalServiceFee(), discount);
            }
        }
        return discount;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("违章缴费");
        addTitleButton(R.id.service_help, "服务说明");
        findViewById(R.id.select_coupon_container).setOnClickListener(this);
        couponDetailText = (TextView) findViewById(R.id.coupon_detail);
        progressImage = (ImageView) findViewById(R.id.progress);
        // One rotation animation is loaded once and reused by every reload of the coupon price.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
        progressImage.setAnimation(rotateAnimation);
        originalServiceFeeText = (TextView) findViewById(R.id.total_servicefee);
        // Draws the original service fee struck through; updatePayButtonAndTotal shows that view
        // only when a discount applies.
        originalServiceFeeText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        paymentDetailText = (TextView) findViewById(R.id.payment_detail);
        payButton = (Button) findViewById(R.id.pay);
        payButton.setOnClickListener(this);
        // Enabled here but recomputed by updatePayButtonAndTotal, which disables it while no
        // ticket is selected.
        payButton.setEnabled(true);
        payButton.setSelected(true);
        netErrorContainer = findViewById(R.id.net_error_container);
        // Tapping the error panel goes through onClick back into loadViolationTickets, so it works
        // as a retry.
        netErrorContainer.setOnClickListener(this);

        paymentList = (SectionedListView) findViewById(R.id.payment_list);
        ticketAdapter = new TicketListAdapter();
        // The header is added before setAdapter, which older ListView versions require; the false
        // flag keeps the header from being selectable.
        paymentList.addHeaderView(createListHeader(), null, false);
        paymentList.setAdapter(ticketAdapter);

        paymentList.setOnScrollListener(new cn.briletia.martin.widget.sectionlist.SectionedScrollListener() {

            @Override
            public void onSectionShowed() {
                if (sectionTitleView != null) {
                    sectionTitleView.setText("可缴费的违章");
                }
            }

            @Override
            public void onSectionHidden() {
                updateTicketSectionTitle();
            }
        });

        adContainer = findViewById(R.id.ad_container);
        adText = (AlwaysMarqueeTextView) findViewById(R.id.ad_text);
        adText.setOnClickListener(this);
        adImage = (AsyncImageView) findViewById(R.id.ad_image);
        // The slots are filled from both the activity layout and the list header; refreshOwnerInfo
        // relies on all three index sets being bound.
        optionalInfoItems[0] = findViewById(R.id.owner_optional_info_item_1);
        optionalInfoItems[1] = findViewById(R.id.owner_optional_info_item_2);
        optionalInfoItems[2] = findViewById(R.id.owner_optional_info_item_3);

        onlineServiceButton = (SwitchableImageView) findViewById(R.id.online_customer_service);
        onlineServiceButton.setOnStateChangeListener(new SwitchableImageView.OnStateChangeListener() {

            // Any state change of the switch opens online service; the new state itself is
            // ignored.
            @Override
            public void onStateChanged(boolean switchState) {
                openOnlineService();
            }
        });
    }

    private void showLoginFragment() {
        // The fragment is built once with this activity's intent extras and reused if this is
        // called again.
        if (loginFragment == null) {
            loginFragment = (LoginFragment) LoginFragment
                    .instantiate(this, LoginFragment.class.getName(),
                            getIntent().getExtras());
        }
        loginFragment.trackEvent("立即登录\n享受畅行会员专属服务");
        View fragmentStub = findViewById(R.id.fragment_stub);
        fragmentStub.setVisibility(View.VISIBLE);
        // The stub is made clickable with this activity as listener, so taps on it reach onClick's
        // default branch instead of passing to views underneath.
        fragmentStub.setOnClickListener(this);
        getSupportFragmentManager().a().b(R.id.fragment_stub, loginFragment).a();
    }

    private View createListHeader() {
        // Inflated without a parent because ListView attaches header views itself; the fields
        // bound here must exist before refreshOwnerInfo or setTickets run.
        View v = getLayoutInflater().inflate(R.layout.widget_payment_header, null);

        ownerInfoText = (TextView) v.findViewById(R.id.tv_vehicle_owner_info);
        divider = v.findViewById(R.id.divider);
        ownerInfoContainer = v.findViewById(R.id.vehicle_owner_info_container);
        ownerInfoWithoutLicenseContainer = v.findViewById(R.id.vehicle_owner_info_without_license_container);
        requiredHintText = (TextView) v.findViewById(R.id.tv_required_hint);
        hintText = (TextView) v.findViewById(R.id.tv_hint);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        phoneText = (TextView) v.findViewById(R.id.tv_phone_num);
        optionalNameText = (TextView) v.findViewById(R.id.tv_name_at_optional);
        optionalPhoneText = (TextView) v.findViewById(R.id.tv_phone_num_at_optional);
        optionalInfoNames[0] = (TextView) v.findViewById(R.id.owner_optional_info_name_1);
        optionalInfoNames[1] = (TextView) v.findViewById(R.id.owner_optional_info_name_2);
        optionalInfoNames[2] = (TextView) v.findViewById(R.id.owner_optional_info_name_3);
        optionalInfoValues[0] = (TextView) v.findViewById(R.id.owner_optional_info_value_1);
        optionalInfoValues[1] = (TextView) v.findViewById(R.id.owner_optional_info_value_2);
        optionalInfoValues[2] = (TextView) v.findViewById(R.id.owner_optional_info_value_3);

        return v;
    }

    private void refreshOwnerInfo() {
        // Name and phone are required, so missing either one replaces the whole info block with a
        // single hint.
        boolean needHint = StringUtils2.isEmpty(ownerName)
                || StringUtils2.isEmpty(ownerPhone);
        // The required marker also shows when any document was rejected, even if name and phone
        // are present.
        if (needHint || driverLicenseInfo.isRejected()
                || vehicleLicenseInfo.isRejected() || idCardInfo.isRejected()) {
            requiredHintText.setVisibility(View.VISIBLE);
        } else {
            requiredHintText.setVisibility(View.GONE);
        }

        // Three layouts are possible: the hint alone, the container with document rows, or the
        // compact container with only name and phone.
        if (needHint) {
            hintText.setVisibility(View.VISIBLE);
            ownerInfoContainer.setVisibility(View.GONE);
            ownerInfoWithoutLicenseContainer.setVisibility(View.GONE);
            ownerInfoText.setTextSize(17);
        } else {
            hintText.setVisibility(View.GONE);
            int visibleNum = 0;
            // Visible items are packed into the first slots. Example: driver licence status 3,
            // vehicle licence 0, ID card 2 puts the vehicle licence in slot 0, the ID card in slot
            // 1 and hides slot 2.
            OptionalInfoItem[] optionalInfoArray = new OptionalInfoItem[]{driverLicenseInfo,
                    vehicleLicenseInfo, idCardInfo};
            for (OptionalInfoItem item : optionalInfoArray) {
                if (item.isVisible()) {
                    optionalInfoItems[visibleNum].setVisibility(View.VISIBLE);
                    optionalInfoNames[visibleNum].setText(item.getLabel());
                    setColoredText(optionalInfoValues[visibleNum],
                            item.getValueText(), item.getValueColor());
                    visibleNum++;
                }
            }
            // Slots left over after packing are hidden so rows from an earlier refresh do not
            // linger.
            for (int i = visibleNum; i < optionalInfoItems.length; i++) {
                optionalInfoItems[i].setVisibility(View.GONE);
            }

            if (visibleNum > 0) {
                // setTextSize(float) takes sp, so the pixel dimension is divided by scaledDensity;
                // for example 48 px at a scaledDensity of 3 gives 16 sp.
                ownerInfoText.setTextSize(getResources().getDimension(R.dimen.text_size_primary) / getResources().getDisplayMetrics().scaledDensity);
                ownerInfoContainer.setVisibility(View.VISIBLE);
                optionalNameText.setText(ownerName);
                // The phone number is shown masked, while the unmasked value stays in ownerPhone
                // for the order.
                optionalPhoneText.setText(StringUtils2.maskPhone(ownerPhone));
                ownerInfoWithoutLicenseContainer.setVisibility(View.GONE);
            } else {
                ownerInfoText.setTextSize(17);
                ownerInfoContainer.setVisibility(View.GONE);
                ownerInfoWithoutLicenseContainer.setVisibility(View.VISIBLE);
                nameText.setText(ownerName);
                phoneText.setText(StringUtils2.maskPhone(ownerPhone));
            }
        }
    }

    private void setColoredText(TextView view, CharSequence text, int color) {
        view.setText(text);
        view.setTextColor(color);
    }

    private void loadViolationTickets() {
        // The formatted plate is used only for the notification text request, while the ticket
        // request uses the vehicle id.
        String licensePlateNumber = VehicleUtils.formatLicensePlate(vehicle
                .getLicense_plate_num());
        TicketsLoadTask loadTask = new TicketsLoadTask(this, vehicle.getVehicle_id(), licensePlateNumber);
        loadTask.setCallback(new PostExecuteListener<ViolationPaymentActivity.TicketsLoadTask>(loadTask) {

            @Override
            protected void onSucceed(TicketsLoadTask task) {
                netErrorContainer.setVisibility(View.GONE);
                // Stored for startPayment, which reads its driving licence check flag.
                ticketsInfo = task.getTicketsInfo();
                handleTicketsInfo(ticketsInfo);

                paymentNotification = task.getPaymentNotification();

                contactText = task.getOrderConfirmationNotice();
                unsupportReason = task.getUnsupportContent();
                remindText = task.getUnsupportOtherContent();

                // refreshPageData needs paymentNotification set first, and reloadAll needs
                // selectedTickets already filled by handleTicketsInfo.
                refreshPageData();
                reloadAll();
            }

            @Override
            protected void onFailed(TicketsLoadTask task) {
                // 1000 is the code TicketsLoadTask.onErrorCode maps to its vehicle-not-found
                // message, so the screen closes instead of offering a retry.
                if (task.errorCode == 1000) {
                    ToastUtils.makeText(ViolationPaymentActivity.this, task.getErrorMessage()).show();
                    finish();
                    return;
                } else {
                    ToastUtils
                            .makeText(task.getContext(),
                                    task.getErrorMessage()).show();
                    // Any other failure leaves the screen open with the retry panel shown.
                    netErrorContainer.setVisibility(View.VISIBLE);
                    updatePayButtonAndTotal();
                }
            }
        });
        // The load shows BaseAsyncTask's progress UI while it runs.
        loadTask.setShowProgress(true);
        loadTask.execute();
    }

    final void reloadTicketPayment() {
        // Each selection change calls this through reloadAll, so an earlier request still running
        // is cancelled before the new one starts.
        TaskUtil.cancel(orderTask);
        // The request carries only the violation ids of the current selection, in selection order.
        int[] ticketIDs = new int[selectedTickets.size()];
        for (int i = 0; i < selectedTickets.size(); i++) {
            ticketIDs[i] = selectedTickets.get(i).getViolation_id();
        }
        orderTask = new ViolationTicketPaymentTask(this, vehicle.getVehicle_id(), ticketIDs);
        orderTask.setCallback(new PostExecuteListener<ViolationTicketPaymentTask>(orderTask) {

            @Override
            protected void onSucceed(ViolationTicketPaymentTask task) {
                ViolationTicketPayment payment = task.getPayment();
                // A missing coupons object or coupon list counts as zero coupons.
                OrderCoupons coupons = payment.getCoupons();
                // The first available coupon is applied automatically, replacing whatever coupon
                // was chosen before this reload.
                Coupon coupon = getAvailableCoupon(coupons);
                updateCouponSummary(coupon,
                        coupons == null || coupons.getAvailable_coupons() == null ? 0
                                : coupons.getAvailable_coupons().size(),
                        coupons == null || coupons.getUnavailable_coupons() == null ? 0
                                : coupons.getUnavailable_coupons().size());
                dismissLoadingView();
                // Both callbacks hide the spinner and make pay clickable again, so a failed
                // request does not leave the button blocked.
                payButton.setClickable(true);
            }

            @Override
            protected void onFailed(ViolationTicketPaymentTask task) {
                ToastUtils
                        .makeText(task.getContext(), task.getErrorMessage()).show();
                dismissLoadingView();
                payButton.setClickable(true);
            }

            private void dismissLoadingView() {
                progressImage.clearAnimation();
                progressImage.setVisibility(View.GONE);
            }

        });
        // Pay is unclickable while the request runs, so an order cannot be submitted before the
        // coupon for the new selection arrives.
        payButton.setClickable(false);
        progressImage.setVisibility(View.VISIBLE);
        // Clearing first makes the spinner restart from its first frame on every reload.
        progressImage.clearAnimation();
        progressImage.startAnimation(rotateAnimation);
        orderTask.execute();
    }

    private Coupon getAvailableCoupon(OrderCoupons orderCoupons) {
        // Returns null when the coupons object, its available list or that list's contents are
        // missing.
        Coupon coupon = null;
        if (orderCoupons != null && orderCoupons.getAvailable_coupons() != null
                && orderCoupons.getAvailable_coupons().size() != 0) {
            coupon = orderCoupons.getAvailable_coupons().get(0);
        }
        return coupon;
    }

    private void updateCouponSummary(Coupon coupon,
                                     int availableCouponCount, int unavailableCouponCount) {
        // Assigned first because getTotalDiscount, used in the text below and in
        // updatePayButtonAndTotal, reads selectedCoupon.
        this.selectedCoupon = coupon;
        String text = null;
        int textColor = 0xFFB2B2B2;

        // 有可用优惠券
        if (coupon != null) {

            // Shows the smaller of the discount and the total service fee. Example: fee 30 and
            // discount 50 gives a saving of 30.00.
            text = "已省"
                    + StringUtils2.formatDecimal(
                    Math.min(getTotalDiscount(),
                            getTotalServiceFee()), 2)
                    + "元";
            textColor = 0xFF808080;
        } else {
            // With no coupon applied, a positive available count wins, then any unavailable
            // coupons, then a plain no-coupons message.
            if (availableCouponCount > 0) {
                text = availableCouponCount + "张可用优惠券";
            } else if (unavailableCouponCount > 0) {
                text = "暂无可用优惠券";
            } else {
                text = "暂无优惠券";
            }
        }
        couponDetailText.setText(text);
        couponDetailText.setTextColor(textColor);
        // Recomputes the pay button text and fee row with the new coupon.
        updatePayButtonAndTotal();
    }

    private void loadOwnerFromCache() {
        // Cached details are looked up by the current user id, so each account keeps its own owner
        // name and phone.
        String cuurentUserID = UserRepository.getInstance().getUserId();
        UserNamePhone owner = PaySuccessConfig.getInstance().getUserNamePhone(cuurentUserID);
        // Without a cached entry, the current name and phone are left as they were.
        if (owner != null) {
            this.ownerName = owner.getName();
            this.ownerPhone = owner.getPhoneNum();
        }
    }

    final void refreshPageData() {
        updatePayButtonAndTotal();
        netErrorContainer.setVisibility(View.GONE);
        if (UserRepository.getInstance().isLoggedIn()) {
            // The account phone is only a default; loadOwnerFromCache right after overrides both
            // fields when an entry is cached.
            this.ownerPhone = UserRepository.getInstance().getCurrentUser().getUser_phone();
        }
        loadOwnerFromCache();
        if (!PreferenceUtils.getBoolean(payGuideKey)) {
            // The flag is written before the guide starts, so the guide is not shown again even if
            // it is left early.
            PreferenceUtils.putBoolean(payGuideKey, true);
            Intent intent = new Intent(ViolationPaymentActivity.this,
                    ViolationPaymentGuideActivity.class);
            startActivity(intent);
        }
        refreshAdBanner();
        // Runs last because it needs the name and phone settled by the lines above.
        refreshOwnerInfo();
    }

    private void refreshAdBanner() {
        // The banner appears only for a notification that exists and reports itself valid;
        // otherwise the container is hidden.
        if (paymentNotification != null && paymentNotification.isValid()) {
            adContainer.setVisibility(View.VISIBLE);
            adText.setText(paymentNotification.getNotification());
            adImage.setImageUrl(paymentNotification.getPic_url());
            ShareHelper
                    .preloadShareImage(this, paymentNotification.getShare_pic_url());
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void handleTicketsInfo(ViolationTicketsInfo ticketInfo) {
        // A null info object or ticket list leaves the adapter and the selection untouched.
        if (ticketInfo != null) {
            if (ticketInfo.getViolation_tickets() != null) {
                List<ViolationTicket> payableTickets = new ArrayList<>();
                List<ViolationTicket> unPayableTickets = new ArrayList<>();
                payableTickets.clear();
                unPayableTickets.clear();
                for (ViolationTicket ticket : ticketInfo
                        .getViolation_tickets()) {
                    // Tickets are split by isAcceptable, each list keeping the server's order.
                    if (ticket.isAcceptable()) {
                        payableTickets.add(ticket);
                    } else {
                        unPayableTickets.add(ticket);
                    }
                }
                ticketAdapter.setTickets(payableTickets, unPayableTickets);
                // Each load selects every payable ticket, discarding any earlier selection.
                selectedTickets.clear();
                selectedTickets.addAll(payableTickets);
            }
        }
    }

    final void showServiceGuideDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_service_pay);
        dialog.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(ViolationPaymentActivity.this, "PAYMENT_GUIDE_OK");
                // Closes the dialog after recording the tap event.
                dialog.cancel();
            }
        });
        DialogUtils.setupDialog(dialog);
        dialog.show();
    }

    final void updatePayButtonAndTotal() {
        double originalServiceFee = getTotalServiceFee();
        // Enabled only while at least one ticket is selected and the fee total is not negative.
        payButton.setEnabled(originalServiceFee >= 0 && selectedTickets.size() > 0);
        // Example: payable 200 with a discount of 30 gives a label with 200.00, the saving of
        // 30.00 and the submit text.
        StringBuilder builder = new StringBuilder("总价");
        builder.append(StringUtils2.formatDecimal(getPayableTotal(), 2)).append("元");
        if (getTotalDiscount() > 0) {
            builder.append("(共省").append(StringUtils2.formatDecimal(getTotalDiscount(), 2)).append("元)");
        }
        builder.append(",提交订单");
        payButton.setText(builder.toString());
        double discount = getTotalDiscount();
        if (discount <= 0) {
            // With no discount the fee row shows the plain total in the secondary color and hides
            // the struck-through original.
            paymentDetailText.setText("￥" + StringUtils2.formatDecimal(getTotalServiceFee(), 2));
            paymentDetailText.setTextColor(getResources().getColor(R.color.text_color_secondary));
            originalServiceFeeText.setVisibility(View.GONE);
        } else {
            // Example: fees 30 and discount 10 show 20.00 in red beside a struck-through ￥30; a
            // discount above the fees shows 0.00.
            double serviceFee = getTotalServiceFee() - discount;
            paymentDetailText.setText("￥" + StringUtils2.formatDecimal(serviceFee > 0 ? serviceFee : 0, 2));
            paymentDetailText.setTextColor(getResources().getColor(R.color.text_red));
            // The original fee is formatted with no decimals, unlike the two decimals used for the
            // reduced fee.
            String str = "￥" + StringUtils2.formatDecimal(originalServiceFee, 0);
            originalServiceFeeText.setText(StringUtils2.formatPrice(str));
            originalServiceFeeText.setVisibility(View.VISIBLE);
        }
    }

    final void openOnlineService() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Opens the service page in the in-app web view with a fixed title.
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://u.carservice.example/MP");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or an unknown request code, goes to the superclass
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == paymentRequestCode) {
                // After a successful payment the vehicle's unpaid totals are reduced, the caller
                // receives RESULT_OK and the screen closes.
                updateVehicleAfterPayment();
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == ownerInfoRequestCode) {
                // Keeps the returned args, so the next openOwnerInfoEditor starts from them rather
                // than rebuilding from the vehicle.
                ownerInfoArgs = (VehicleOwnerInfoActivity.IntentArgs) data
                        .getSerializableExtra("extra_out_vehicle_owner_info");
                ownerName = ownerInfoArgs.getName();
                ownerPhone = ownerInfoArgs.getPhone();
                // Each document the editor reports as needed is copied into the vehicle with
                // status 0, which makes the header show it as uploaded.
                if (ownerInfoArgs.isNeedIdCard()) {
                    vehicle.setIdentity_card_status(0);
                    vehicle.setIdentity_card(ownerInfoArgs
                            .getIdCard());
                }
                if (ownerInfoArgs.isNeedVehicleLicense()) {
                    vehicle.setVehicle_license_image_status(0);
                    vehicle.setVehicle_license_image_0(ownerInfoArgs
                            .getVehicleLicenseUrlLeft());
                }
                if (ownerInfoArgs.isNeedDriverLicense()) {
                    vehicle.setDrive_license_image(ownerInfoArgs.getDriverLicenseImage());
                    vehicle.setDrive_license_image_status(0);
                }
                // The new name and phone are cached for the current user before the header is
                // redrawn.
                String currentUserID = UserRepository.getInstance().getUserId();
                PaySuccessConfig.getInstance().saveUserNamePhone(currentUserID,
                        new UserNamePhone(ownerName, ownerPhone));
                refreshOwnerInfo();
            } else if (requestCode == couponRequestCode) {
                // The coupon screen returns its selection and both coupon lists; only the list
                // sizes are kept, for the summary text.
                Coupon selectedCoupon = (Coupon) data
                        .getSerializableExtra("extra_selected_coupon");
                ArrayList<Coupon> availableCoupons = (ArrayList<Coupon>) data
                        .getSerializableExtra("extra_available_coupons");
                ArrayList<Coupon> unavailableCoupons = (ArrayList<Coupon>) data
                        .getSerializableExtra("extra_unavailable_coupons");
                updateCouponSummary(selectedCoupon, availableCoupons.size(),
                        unavailableCoupons.size());
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateVehicleAfterPayment() {
        // Example: 5 unhandled violations with 2 paid leaves 3; a negative result is clamped to 0.
        int len = vehicle.getUnhandled_violation_count() - selectedTickets.size();
        vehicle.setUnhandled_violation_count(len < 0 ? 0 : len);
        // Negative stored totals count as 0. Example: 12 points minus tickets of 3 and 6 leaves 3;
        // the fine is reduced the same way.
        int totalPoint = vehicle.getUnhandled_violation_points() > 0 ? vehicle.getUnhandled_violation_points() : 0;
        int totalFine = vehicle.getUnhandled_violation_fine() > 0 ? vehicle.getUnhandled_violation_fine() : 0;
        for (ViolationTicket ticket : selectedTickets) {
            totalPoint -= ticket.getViolation_points();
            totalFine -= ticket.getViolation_fine();
        }
        vehicle.setUnhandled_violation_points(totalPoint <= 0 ? 0 : totalPoint);
        vehicle.setUnhandled_violation_fine(totalFine <= 0 ? 0 : totalFine);
        // Persists the reduced totals so other screens see the vehicle after payment.
        VehicleRepository.getInstance().updateVehicle(vehicle, false);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view wired in this class is dispatched by id; unknown ids, such as the
        // login stub, go to the superclass.
        switch (v.getId()) {
            case R.id.service_help:
                EventTracker.onEvent(this, "PAYMENT_HELP");
                RedirectUtils
                        .redirect(this,
                                "http://wx.carservice.example/violation-payment-help.html",
                                "服务说明",
                                1);
                break;
            case R.id.pay:
                startPayment();
                break;
            case R.id.ad_text:
                openAdLink();
                break;
            case R.id.net_error_container:
                loadViolationTickets();
                break;
            case R.id.select_coupon_container:
                openCouponSelector();
                break;
            case R.id.header_vehicle_owner_info_container:
                openOwnerInfoEditor();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void confirmAndSubmitOrder(final ViolationPaymentOrder order) {
        // With no reminder text the order is submitted directly; otherwise it is submitted only
        // after the user confirms the reminder.
        if (StringUtils2.isEmpty(remindText)) {
            submitOrder(order);
        } else {
            TextView simpleTextView = (TextView) getLayoutInflater().inflate(R.layout.simple_violation_payment_remind_textview, null, false);
            simpleTextView.setText(remindText);

            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ViolationPaymentActivity.this);
            builder.setTitle("温馨提示").setView(simpleTextView)
                    .setPositiveButton("继续提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitOrder(order);
                        }
                    });
            builder.show();
        }
    }

    final void showContactDialog() {
        // Matches numbers shaped as three digits, three digits, four digits with hyphens; a match
        // such as 123-456-7890 becomes a tel:123-456-7890 link.
        String patternStr = "[0-9]{3}\\-[0-9]{3}\\-[0-9]{4}";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(contactText);

        SpannableString spannableString = new SpannableString(contactText);
        // Every match in the contact text gets its own link span over exactly the matched
        // characters.
        while (matcher.find()) {
            String number = contactText.substring(matcher.start(),
                    matcher.end());
            URLSpan urlSpan = new URLSpan("tel:" + number);
            spannableString.setSpan(urlSpan, matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        TextView simpleTextView = (TextView) getLayoutInflater().inflate(R.layout.simple_message_textview, null, false);
        simpleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        simpleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Adds 20 dp below the text while keeping the inflated padding on the other three sides.
        simpleTextView.setPadding(simpleTextView.getPaddingLeft(), simpleTextView.getPaddingTop(), simpleTextView.getPaddingRight(), ScreenUtils.dpToPx(this, 20));
        simpleTextView.setText(spannableString);
        // LinkMovementMethod is needed for the tel: spans to react to taps.
        simpleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setTitle("温馨提示").setView(simpleTextView);
        builder.show();
    }

    final void openOwnerInfoEditor() {
        Intent intent = new Intent(this, VehicleOwnerInfoActivity.class);
        // ownerInfoArgs一开始的时候为null，注意判空
        if (ownerInfoArgs == null) {
            ownerInfoArgs = new VehicleOwnerInfoActivity.IntentArgs();
            ownerInfoArgs.updateFromVehicle(vehicle);
            ownerInfoArgs.setFromViolationPayment(true);
            ownerInfoArgs.setName(ownerName);
            ownerInfoArgs.setPhone(ownerPhone);
        }
        intent.putExtra("extra_vehicle_owner_info", ownerInfoArgs);
        // The editor's result comes back in onActivityResult under ownerInfoRequestCode.
        startActivityForResult(intent, ownerInfoRequestCode);
    }

    private void openAdLink() {
        // A banner without a URL does nothing when tapped.
        if (!StringUtils2.isEmpty(paymentNotification.getUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_url", paymentNotification.getUrl());
            intent.putExtra("extra_title", paymentNotification.getTitle());
            String shareUrl = paymentNotification.getShare_url();
            // Share options are added only when the notification has a share URL, with the banner
            // text as summary.
            if (!StringUtils2.isEmpty(shareUrl)) {
                ShareContent shareContent = new ShareContent();
                shareContent.setType(ShareEntity.Type.WEBVIEW)
                        .setUrl(shareUrl)
                        .setSummary(paymentNotification.getNotification())
                        .setTitle(paymentNotification.getTitle())
                        .setShareImageUrl(paymentNotification.getShare_pic_url());
                intent.putExtra("extra_share_content", shareContent);
                intent.putExtra("extra_share_enabled", true);
            }

            startActivity(intent);
        }
    }

    private void openCouponSelector() {
        EventTracker.onEvent(this, "PAYMENT_SELECT_COUPON");
        Intent intent = new Intent(ViolationPaymentActivity.this, ViolationCouponActivity.class);
        // Passes the current selection so the coupon screen works with the same tickets; its
        // result returns under couponRequestCode.
        intent.putExtra("extra_violation_tickets", selectedTickets);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_selected_coupon", selectedCoupon);
        startActivityForResult(intent, couponRequestCode);
    }

    private void startPayment() {
        // Checks run in a fixed order: name, valid phone, then each visible document; the first
        // failure opens the owner-info dialog and stops.
        if (StringUtils2.isEmpty(ownerName)) {
            showOwnerInfoDialog();
        } else if (!StringUtils2.isValidPhone(ownerPhone)) {
            showOwnerInfoDialog();
        } else {
            // The driver licence passes only with a non-empty image and status 0; the same rule
            // applies to the vehicle licence below.
            boolean driverLicenseIsOk = StringUtils2
                    .isNotEmpty(vehicle.getDrive_license_image())
                    && vehicle.getDrive_license_image_status() == 0; // 驾驶证
            if (driverLicenseInfo.isVisible() && !driverLicenseIsOk) {
                showOwnerInfoDialog();
            } else {
                boolean vehicleLicenseIsOk = StringUtils2
                        .isNotEmpty(vehicle.getVehicle_license_image_0())
                        && vehicle.getVehicle_license_image_status() == 0;
                if (vehicleLicenseInfo.isVisible() && !vehicleLicenseIsOk) {
                    showOwnerInfoDialog();
                } else {
                    // The ID card must pass StringUtils2.isValidIdCard as well as have status 0.
                    boolean idCardIsOk = StringUtils2.isValidIdCard(vehicle
                            .getIdentity_card())
                            && vehicle.getIdentity_card_status() == 0;
                    if (idCardInfo.isVisible() && !idCardIsOk) {
                        showOwnerInfoDialog();
                    } else {
                        double total = getPayableTotal();
                        // The limit applies to the payable total after discount: 10000.00 passes,
                        // while 10000.01 shows the toast and stops.
                        if (total > 10000) {
                            ToastUtils.makeText(this, "抱歉，微信支付每日限额10000元，请减少您要处理的违章条数，明日再进行处理").show();
                            return;
                        }
                        final ViolationPaymentOrder order;
                        // An empty selection returns without any message; the pay button is
                        // already disabled in that state.
                        if (!selectedTickets.isEmpty()) {
                            order = new ViolationPaymentOrder();
                            order.setPhone(ownerPhone);
                            order.setUser_name(ownerName);
                            order.setVehicle_id(vehicle.getVehicle_id());
                            ViolationTicket[] ticketList = new ViolationTicket[selectedTickets
                                    .size()];
                            selectedTickets.toArray(ticketList);
                            order.setViolation_tickets(ticketList);
                            order.setTotal_fee(total);
                            // Document data is added only for documents whose rows are visible,
                            // matching the checks above.
                            if (vehicleLicenseInfo.isVisible()) {
                                order.setVehicle_license_image_0(
                                        vehicle.getVehicle_license_image_0());
                            }
                            if (idCardInfo.isVisible()) {
                                order.setIdentity_card(vehicle.getIdentity_card());
                            }
                            if (driverLicenseInfo.isVisible()) {
                                order.setDrive_license_image(
                                        vehicle.getDrive_license_image());
                            }
                        } else {
                            return;
                        }

                        // Sums the points of the selected tickets, to decide whether the driving
                        // licence check applies.
                        int totalPoint = 0;
                        for (ViolationTicket ticket : selectedTickets) {
                            totalPoint += ticket.getViolation_points();
                        }
                        // The check runs only when the server asks for it, the selected tickets
                        // carry points and an ID card number is present.
                        if (ticketsInfo != null && ticketsInfo.isNeed_check_driving_license()
                                && totalPoint > 0 && StringUtils2.isNotEmpty(vehicle.getIdentity_card())) {
                            checkDrivingLicenseThenPay(order);
                        } else {
                            confirmAndSubmitOrder(order);
                        }
                    }
                }
            }
        }
    }

    private void checkDrivingLicenseThenPay(final ViolationPaymentOrder order) {
        ApiRequest apiRequest = ApiRequests.queryDrivingLicense(vehicle.getVehicle_id(),
                vehicle.getIdentity_card(), selectedTickets);
        // The loading dialog is attached to the job and the job is added to taskRunner before it
        // executes.
        final ApiJob<QueryDrivingLicenseResponse> task = new ApiJob<>(apiRequest);

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage("正在查询驾驶证状态，请稍等");
        task.getLoadingConfig().setLoadingDialog(dialog);
        taskRunner.add(task);
        task.setCallback(new PostExecuteListener<ApiJob<QueryDrivingLicenseResponse>>(task) {
            @Override
            protected void onSucceed(ApiJob<QueryDrivingLicenseResponse> task) {
                // Only success is handled here; the result decides whether payment may continue.
                showDrivingLicenseStatus(task.getResult(), order);
            }

        }).execute();
    }

    private void showDrivingLicenseStatus(QueryDrivingLicenseResponse response,
                                          final ViolationPaymentOrder order) {
        final DrivingLicenseStatusViewHolder helper = new DrivingLicenseStatusViewHolder();
        helper.createView(getLayoutInflater(),
                null);
        // remindText is bound into the status view, so the OK dialog carries the same reminder
        // that confirmAndSubmitOrder would show.
        helper.bind(response, remindText);
        switch (response.getStatus()) {
            // Only OK lets the user continue to submitOrder; BAD offers a jump to the violation
            // tab, and INSUFFICIENT or ERROR only inform.
            case OK:
                RollNumResultListener dialog = new RollNumResultListener(this);
                dialog.setContent(helper.getView());
                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitOrder(order);
                    }
                });
                dialog.show();
                break;
            case BAD:
                new ConfirmDialog.ConfirmDialogBuilder(this)
                        .setTitle("驾驶证状态").setView(helper.getView())
                        .setPositiveButton("查看驾驶证详情", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToViolationTab();
                            }
                        }).show();
                break;
            case INSUFFICIENT:
            case ERROR:
                new ConfirmDialog.ConfirmDialogBuilder(this)
                        .setTitle("驾驶证状态").setView(helper.getView())
                        .setPositiveButton("知道了", null).show();
                break;
            default:
                break;
        }
    }

    private void showOwnerInfoDialog() {
        // The dialog is created once and reused, so repeated failed checks show the same instance.
        if (ownerInfoDialog == null) {
            ownerInfoDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                    .setTitle("填写车主信息").setMessage("为了保证您的违章能够成功办理\n请补全车主信息")
                    .setPositiveButton("马上补全", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openOwnerInfoEditor();
                        }
                    }).create();
        }
        ownerInfoDialog.show();
    }

    /**
     * Background load of the vehicle's tickets together with the notification and explanation
     * texts shown on this screen.
     */
    class TicketsLoadTask extends BaseAsyncTask {

        private ViolationTicketsInfo ticketsInfo;
        private ViolationPaymentTextInfo paymentTextInfo;
        private int vehicleId;
        private String licensePlate;

        public TicketsLoadTask(Context context, int vehicleId, String licensePlate) {
            super(context);
            this.vehicleId = vehicleId;
            this.licensePlate = licensePlate;
        }

        @Override
        protected Object doInBackground() throws CustomException {
            // The ticket request runs first; if it throws, the text request is never made.
            ticketsInfo = (ViolationTicketsInfo) AccountApi
                    .request(ApiRequests
                            .getViolationTickets(vehicleId));
            ApiRequest textRequest = ApiRequests
                    .getViolationPaymentText(licensePlate);
            // Text loading goes through ViolationPaymentInfoLoader with the plate formatted by
            // loadViolationTickets.
            paymentTextInfo = ViolationPaymentInfoLoader
                    .load(context, textRequest);
            // The returned value is not read by this activity; callers use the getters below.
            return 1;
        }

        @Override
        protected boolean onErrorCode(int errorCode) {
            switch (errorCode) {
                // Maps code 1000 to a vehicle-not-found message and returns false, and the failure
                // callback in loadViolationTickets then closes the screen.
                case 1000:
                    setError(Integer.valueOf(1000), "车辆不存在");
                    return false;
                default:
                    return super.onErrorCode(errorCode);

            }
        }

        public ViolationTicketsInfo getTicketsInfo() {
            return ticketsInfo;
        }

        public ViolationPaymentNotification getPaymentNotification() {
            // Each getter returns null when no text info was loaded.
            return paymentTextInfo == null ? null : paymentTextInfo
                    .getViolation_payment_notification();
        }

        public String getOrderConfirmationNotice() {
            return paymentTextInfo == null ? null : paymentTextInfo
                    .getOrder_confirmation_notification();
        }

        public String getUnsupportOtherContent() {
            return paymentTextInfo == null ? null : paymentTextInfo
                    .getUnsupport_other_content();
        }

        public String getUnsupportContent() {
            return paymentTextInfo == null ? null : paymentTextInfo
                    .getUnsupport_content();
        }

    }

    private void submitOrder(final ViolationPaymentOrder order) {
        // A null order submits nothing.
        if (order != null) {
            // The first flag is set when the ID card or vehicle licence is visible, the second
            // when the driver licence is visible; hasImageChanged below takes the same pair.
            SubmitViolationOrderTask task = new SubmitViolationOrderTask(this, order, idCardInfo.isVisible()
                    || vehicleLicenseInfo.isVisible(), driverLicenseInfo.isVisible());
            task.setCallback(new PostExecuteListener<SubmitViolationOrderTask>(task) {
                @Override
                protected void onSucceed(SubmitViolationOrderTask task) {
                    ViolationTicketPayment payment = task.getPayment();
                    // If the server reports the vehicle as deleted, the vehicle is removed locally
                    // once the user acknowledges, and the caller gets RESULT_OK.
                    if (payment != null && payment.isVehicle_is_delete()) {
                        // Copied into a final local so the click listener refers to the vehicle as
                        // it was when the response arrived.
                        final Vehicle vehicle = ViolationPaymentActivity.this.vehicle;
                        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ViolationPaymentActivity.this)
                                .setTitle("缴费失败").setMessage("车辆也许已在畅行队删除")
                                .setPositiveButton("知道了",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                VehicleRepository
                                                        .getInstance()
                                                        .deleteVehicle(vehicle);
                                                ViolationPaymentActivity.this
                                                        .setResult(RESULT_OK);
                                                ViolationPaymentActivity.this.finish();
                                            }

                                        });
                        builder.create().setCancelable(false);
                        builder.show();
                        return;
                    } else if (payment != null) {
                        String payOrderId = payment.getPay_order_id();
                        // A pay order is built only with a non-empty order id and a known owner
                        // name and phone; otherwise an invalid-order dialog is shown.
                        if (!StringUtils2.isEmpty(payOrderId)
                                && !StringUtils2.isEmpty(ownerName)
                                && !StringUtils2.isEmpty(ownerPhone)) {
                            ViolationPayOrder payOrder = new ViolationPayOrder();
                            payOrder.setOrder_no(payOrderId);
                            payOrder.setOwner_name(ownerName);
                            payOrder.setPhone(ownerPhone);
                            payOrder.setLicense_plate(ViolationPaymentActivity.this.vehicle
                                    .getLicense_plate_num());
                            payOrder.setCreate_time(payment.getCreate_time_millis());
                            // Fines and per-ticket fines are stored as text, while service fees
                            // stay numeric.
                            payOrder.setFines(ViolationPaymentActivity.this
                                    .getTotalViolationFine() + "");
                            // Points are always sent as 0, both for the order and for each ticket
                            // below.
                            payOrder.setPoints(0);
                            payOrder.setServicefee(ViolationPaymentActivity.this
                                    .getTotalServiceFee());
                            // Uses the first selected ticket's account id; startPayment only
                            // builds an order with a non-empty selection.
                            payOrder.setTraffic_account_id(ViolationPaymentActivity.this.selectedTickets
                                    .get(0).getTraffic_account_id()
                                    + "");
                            List<ViolationPayOrderTicket> ticketList = new ArrayList<>();
                            for (ViolationTicket ticket : selectedTickets) {
                                ViolationPayOrderTicket simpleTicket = new ViolationPayOrderTicket();
                                simpleTicket.setTicket_id((int) ticket
                                        .getViolation_id());
                                simpleTicket.setTicket_fine(ticket
                                        .getViolation_fine() + "");

                                simpleTicket.setTicket_point(0);
                                simpleTicket.setServicefee(ticket
                                        .getService_fee());
                                ticketList.add(simpleTicket);
                            }
                            payOrder.setTicketlist(ticketList);
                            // The owner details used for this order are cached for the next visit.
                            saveOwnerInfo(ownerName, ownerPhone);
                            // When the submitted documents differ, the vehicle takes the order's
                            // values with status 0 for all three and is persisted.
                            if (order.hasImageChanged(idCardInfo.isVisible()
                                    || vehicleLicenseInfo.isVisible(), driverLicenseInfo.isVisible())) {
                                vehicle.setIdentity_card_status(0);
                                vehicle.setVehicle_license_image_status(0);
                                vehicle.setDrive_license_image_status(0);
                                vehicle.setIdentity_card(order.getIdentity_card());
                                vehicle.setVehicle_license_image_0(order.getVehicle_license_image_0());
                                vehicle.setDrive_license_image(order.getDrive_license_image());
                                VehicleRepository
                                        .getInstance().updateVehicle(vehicle, false);
                            }

                            Bundle paySuccessBundle = new Bundle();
                            paySuccessBundle.putSerializable(
                                    "extra_vehicle",
                                    vehicle);

                            paySuccessBundle.putSerializable(
                                    "extra_pay_order",
                                    payOrder);

                            Intent it = new Intent(
                                    ViolationPaymentActivity.this,
                                    PayResultActivity.class);
                            it.putExtras(paySuccessBundle);
                            // PayResultActivity's RESULT_OK arrives under paymentRequestCode,
                            // where the vehicle totals are reduced and this screen closes.
                            startActivityForResult(it, paymentRequestCode);
                        } else {
                            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ViolationPaymentActivity.this)
                                    .setTitle("缴费失败").setMessage("订单号无效，请刷新查看订单状态");
                            builder.create();
                            builder.show();
                        }
                    }
                }
            });
            task.execute();
        }
    }

    private void saveOwnerInfo(String name, String phoneNum) {
        UserNamePhone info = new UserNamePhone(name, phoneNum);
        String currentUserID = UserRepository.getInstance().getUserId();
        PaySuccessConfig.getInstance().saveUserNamePhone(currentUserID, info);
    }

    @Override
    public void onLoginFinished() {
        // Once login finishes the fragment is taken down and a notice is shown.
        getSupportFragmentManager().a().a(loginFragment).a();
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("账户信息发生变化，请重新选择您要缴费的车辆哦~").setPositiveButton("确定", null);
        Dialog dialog = builder.create();
        // The screen closes on dismissal, whether the user taps the button or dismisses the dialog
        // another way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    final void goToViolationTab() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clear-top with single-top brings an existing MainActivity to the front with the
        // activities above it removed, and the extra picks the violation tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_tab_index", "tag_violation");
        startActivity(intent);
        finish();
    }

    /**
     * Two fixed sections: 0 holds payable tickets and 1 holds tickets that cannot be paid.
     */
    class TicketListAdapter extends SectionedAdapter {
        private List<ViolationTicket> payableTickets = new ArrayList<ViolationTicket>();
        private List<ViolationTicket> unpayableTickets = new ArrayList<ViolationTicket>();

        private TicketListAdapter() {
        }

        public void setTickets(List<ViolationTicket> canpayTicket,
                               List<ViolationTicket> notpayTickets) {
            // The header divider shows only when there are no payable tickets.
            divider.setVisibility(canpayTicket.size() > 0 ? View.GONE
                    : View.VISIBLE);
            // The adapter keeps its own copies, so later changes to the caller's lists do not
            // affect the rows.
            payableTickets.clear();
            unpayableTickets.clear();
            payableTickets.addAll(canpayTicket);
            unpayableTickets.addAll(notpayTickets);
            notifyDataSetChanged();
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getItemCount(int section) {
            int count = 0;
            if (section == 0) {
                // An empty section still reports one row, which getItem turns into null and
                // getItemView draws as a placeholder message.
                count = payableTickets != null && payableTickets.size() > 0 ? payableTickets.size() : 1;
            } else if (section == 1) {
                count = unpayableTickets != null
                        && unpayableTickets.size() > 0 ? unpayableTickets.size() : 1;
            }
            return count;
        }

        @Override
        public Object getItem(int section, int position) {
            // Any position beyond a section's list, including the placeholder row, gives null.
            if (section == 0 && payableTickets != null && position < payableTickets.size()) {
                return payableTickets.get(position);
            } else if (section == 1 && unpayableTickets != null && position < unpayableTickets.size()) {
                return unpayableTickets.get(position);
            } else {
                return null;
            }
        }

        @Override
        public Object getSectionItem(int section) {
            return null;
        }

        @Override
        public View getItemView(int section, int position, View convertView,
                                ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_violation_payment, null);
            }
            View focus = getCurrentFocus();
            // Clears focus from whatever view holds it whenever a row is bound.
            if (focus != null) {
                focus.clearFocus();
            }
            View divider = convertView.findViewById(R.id.divider);
            boolean isPayable = section == 0;
            final ViolationTicket ticket = (ViolationTicket) getItem(section, position);
            if (section == 0) {
                // In the payable section the first row hides its divider so it sits directly under
                // the section header.
                divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
            if (isPayable) {
                convertView.setBackgroundColor(getResources().getColor(R.color.pure_white));
            } else {
                convertView.setBackgroundColor(0xffeeeeee);
            }
            TextView emptyText_TV = (TextView) convertView.findViewById(R.id.empty_text);
            View contentContainer = convertView.findViewById(R.id.violation_payment);
            // A null ticket is the placeholder row of an empty section, showing a message that
            // fits that section.
            if (ticket == null) {
                emptyText_TV.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                if (section == 0) {
                    emptyText_TV.setText("没有可缴费的违章");
                } else {
                    emptyText_TV.setText("没有不支持缴费的违章");
                }
                return convertView;
            } else {
                emptyText_TV.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_payment);
            // The old listener is removed before setChecked, because a recycled row's listener
            // would otherwise fire for its previous ticket.
            checkBox.setOnCheckedChangeListener(null);
            if (ViolationPaymentActivity.this.selectedTickets.contains(ticket)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Unpayable rows keep the checkbox's space but hide it, so their text lines up with
            // payable rows.
            checkBox.setVisibility(isPayable ? View.VISIBLE : View.INVISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Selection changes only when the checkbox and the list disagree, so repeated
                    // callbacks for the same state do nothing.
                    if (selectedTickets.contains(ticket) && !isChecked) {
                        // cancelCoupon runs while the ticket is still selected, so its size checks
                        // count the ticket being unchecked.
                        cancelCoupon(ticket);
                        selectedTickets.remove(ticket);
                    } else if (!selectedTickets.contains(ticket)
                            && isChecked) {
                        selectedTickets.add(ticket);
                    }
                    // Each change refreshes the coupon and prices from the server and updates the
                    // section title.
                    reloadAll();
                }

                private void cancelCoupon(ViolationTicket unselectedTicket) {
                    // Without a coupon there is nothing to check.
                    if (selectedCoupon == null) {
                        return;
                    }
                    //检测当优惠券为首次优惠券时，判断是否可以移除该票
                    if (selectedCoupon.getType() == Coupon.TYPE_FIRST
                            && unselectedTicket.getCoupon() != null
                            && unselectedTicket.getCoupon().getCouponId() == selectedCoupon.getId()) {
                        if (selectedTickets.size() > 1) {
                            // Picks another selected ticket: the last one, or the first if the
                            // last is the one being unchecked. Example: with [A, B], unchecking B
                            // picks A, unchecking A picks B.
                            ViolationTicket lastSelectedTicket = selectedTickets.get(selectedTickets.size() - 1);
                            if (lastSelectedTicket == unselectedTicket) {
                                lastSelectedTicket = selectedTickets.get(0);
                            }
                            if (lastSelectedTicket == unselectedTicket) {
                                lastSelectedTicket = selectedTickets.get(1);
                            }

                            ViolationTicket.FakeCoupon coupon = lastSelectedTicket.getCoupon();
                            // The message is shown only when the picked ticket does not carry this
                            // coupon itself.
                            if (coupon == null || coupon.getCouponId() != selectedCoupon.getId()) {
                                ToastUtils.makeText(ViolationPaymentActivity.this, "该优惠券仅限头一笔订单使用，如果要取消该优惠券，则需要先取消“" + lastSelectedTicket.getViolation_type() + "”的服务")
                                        .show();
                            }
                            return;
                        }
                        //选中的只有该票，可以移除
                        else {
                            // With only this ticket selected, the coupon summary is reset to no
                            // coupon and zero counts.
                            updateCouponSummary(null, 0, 0);
                            return;
                        }
                    } else if (selectedCoupon.getType() == Coupon.TYPE_CASHBACK
                            && unselectedTicket.getCoupon() != null
                            && unselectedTicket.getCoupon().getCouponId() == selectedCoupon.getId()) {
                        if (selectedTickets.size() > 1) {
                            ViolationTicket lastSelectedTicket = selectedTickets.get(selectedTickets.size() - 1);
                            if (lastSelectedTicket == unselectedTicket) {
                                lastSelectedTicket = selectedTickets.get(0);
                            }
                            if (lastSelectedTicket == unselectedTicket) {
                                lastSelectedTicket = selectedTickets.get(1);
                            }

                            ToastUtils.makeText(ViolationPaymentActivity.this, "该优惠券仅限“" + lastSelectedTicket.getViolation_type() + "”订单使用，如果不选该订单，则需要先取消该优惠券")
                                    .show();
                            return;
                        }
                    }
                }
            });

            TextView reason = (TextView) convertView.findViewById(R.id.violation_name);
            reason.setText(ticket.getViolation_type());

            TextView address = (TextView) convertView.findViewById(R.id.address);
            address.setText(ticket.getViolation_address());

            TextView fineTV = (TextView) convertView.findViewById(R.id.fine);
            // A negative fine is shown as unknown.
            if (ticket.getViolation_fine() >= 0) {
                String text = "￥" + StringUtils2.formatDecimal(ticket.getViolation_fine(), 2);
                fineTV.setText(StringUtils2.formatPrice(text));
            } else {
                fineTV.setText("未知");
            }

            TextView deductPoint = (TextView) convertView.findViewById(R.id.point);
            // Positive points show the count, zero shows a no-points message, and a negative value
            // is shown as unknown.
            if (ticket.getViolation_points() > 0) {
                deductPoint.setText(ticket.getViolation_points() + "分");
            } else if (ticket.getViolation_points() == 0) {
                deductPoint.setText("没有扣分");
            } else {
                deductPoint.setText("未知");
            }

            TextView violationTimeTV = (TextView) convertView.findViewById(R.id.time);
            // The violation time is scaled by 1000 in long arithmetic before formatting.
            violationTimeTV.setText(DateUtil.formatDateTime(ticket
                    .getViolation_time() * 1000L));
            View paymentLayout = convertView.findViewById(
                    R.id.payment_available_container);
            // Unpayable rows are greyed and hide the service fee block.
            if (!isPayable) {
                reason.setTextColor(0xFF808080);
                address.setTextColor(0xFF808080);
                fineTV.setTextColor(0xFF808080);
                deductPoint.setTextColor(0xFF808080);
                violationTimeTV.setTextColor(0xFF808080);
                paymentLayout.setVisibility(View.GONE);
            } else {
                reason.setTextColor(Color.BLACK);
                address.setTextColor(Color.BLACK);
                deductPoint.setTextColor(Color.BLACK);
                violationTimeTV.setTextColor(Color.BLACK);
                // Payable rows show the fine in the same red that the header uses for document
                // problems.
                fineTV.setTextColor(0xFFFF5A5A);
                paymentLayout.setVisibility(View.VISIBLE);

                TextView servicePaymentTV = (TextView) convertView
                        .findViewById(R.id.service_payment);
                servicePaymentTV.setText(StringUtils2.formatPrice(
                        "￥" + StringUtils2.formatDecimal(ticket.getService_fee(), 2)));

                TextView paymentHelp = (TextView) convertView.findViewById(R.id.service_payment_help);
                paymentHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showServiceGuideDialog();
                    }
                });

                TextView originalServiceFee = (TextView) convertView.findViewById(R.id.service_payment_original);
                originalServiceFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                TextView discountHelper = (TextView) convertView.findViewById(R.id.discount);
                // The per-ticket coupon fills the struck-through original fee and the discount
                // label, and each is hidden when its text is empty.
                ViolationTicket.FakeCoupon coupon = ticket.getCoupon();
                if (coupon == null) {
                    originalServiceFee.setVisibility(View.INVISIBLE);
                    discountHelper.setVisibility(View.INVISIBLE);
                } else {
                    if (StringUtils2.isNotEmpty(coupon.getDeleted_info())) {
                        originalServiceFee.setVisibility(View.VISIBLE);
                        originalServiceFee.setText(coupon.getDeleted_info());
                    } else {
                        originalServiceFee.setVisibility(View.INVISIBLE);
                    }

                    if (StringUtils2.isNotEmpty(coupon.getTitle())) {
                        discountHelper.setVisibility(View.VISIBLE);
                        discountHelper.setText(coupon.getTitle());
                    } else {
                        discountHelper.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

        @Override
        public View getSectionView(int section, View convertView,
                                   ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.widget_list_section, null);
            }
            View divider = convertView.findViewById(R.id.divider);
            FontTextView sectionTextView = (FontTextView) convertView.findViewById(R.id.section_text);
            // Section 0 gets the green header with the counted title; section 1 gets the hint
            // header explaining unsupported tickets.
            if (section == 0) {
                // The reference is kept so the scroll listener and updateTicketSectionTitle can
                // rewrite the title later.
                sectionTitleView = sectionTextView;
                convertView.setBackgroundColor(getResources().getColor(R.color.green));
                divider.setVisibility(View.GONE);
                updateTicketSectionTitle();
                sectionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_primary));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.background_color_hint));
                divider.setVisibility(View.VISIBLE);
                // Used when the server sent no unsupported reason.
                String defaultText = PaySuccessConfig.getInstance().getUnsupportPaymentHint();

                // The limit is the screen width minus the view's horizontal padding, and twice
                // that value is passed to setTextWidthLimit.
                int limitedWidth = ScreenUtils.getScreenWidth(convertView.getContext()) - sectionTextView.getPaddingLeft() - sectionTextView.getPaddingRight();
                sectionTextView.setTextWidthLimit(limitedWidth * 2);
                // No reason shows the default hint; a reason without contact text is shown as is;
                // a reason with contact text gets the icon and a clickable trailing label.
                if (StringUtils2.isEmpty(unsupportReason)) {
                    sectionTextView.setTextWithLimit(defaultText);
                } else {
                    if (StringUtils2.isEmpty(contactText)) {
                        sectionTextView.setTextWithLimit(unsupportReason);
                    } else {
                        SpannableString spannableString = new SpannableString(
                                StringUtils2.formatSectionText(unsupportReason + " /img 其他原因"));

                        // The offsets assume the formatted text still ends with the appended
                        // suffix: the last four characters are the clickable label, and the four
                        // before the space are the placeholder.
                        int length = spannableString.length();
                        Drawable d = getResources().getDrawable(R.drawable.ic_question);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        // replaces the "/img" placeholder with the question icon
                        spannableString.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM),
                                length - 9, length - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(
                                new android.text.style.ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // The trailing label opens the contact dialog, whose phone
                                        // numbers become tel: links.
                                        showContactDialog();
                                    }
                                }, length - 4, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(
                                new ForegroundColorSpan(Color.BLACK),
                                length - 4, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Without LinkMovementMethod the clickable span would not receive taps.
                        sectionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        sectionTextView.setTextWithLimit(spannableString);
                    }

                }
            }

            return convertView;
        }
    }

    @Override
    protected boolean allowSwipeBack() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    final void reloadAll() {
        // Restarts the coupon and price request for the current selection, then updates the
        // counted section title.
        reloadTicketPayment();
        updateTicketSectionTitle();
    }

    private void updateTicketSectionTitle() {
        if (ticketAdapter != null && sectionTitleView != null) {
            // Example: 2 of 3 payable tickets selected gives a title with 2 selected out of 3;
            // with none selected or none payable the plain title is used.
            if (selectedTickets.size() > 0 && ticketAdapter.payableTickets.size() > 0) {
                sectionTitleView.setText("可缴费的违章(已选" + selectedTickets.size()
                        + "笔/共" + ticketAdapter.payableTickets.size() + "笔)");
            } else {
                sectionTitleView.setText("可缴费的违章");
            }
        }
    }

}
