/*
 * Collects the details of a traffic ticket, validates them, and hands a built ticket model and a
 * payment account to the pay screen. On create it reads intent extras to pick auto or manual mode
 * and to prefill from a stored order or an auto-fetched ticket. Once the account load job
 * finishes, it restores the saved name and phone and fetches the payment config for the city. That
 * config decides the required fields, the service fee, the late-fee rule and coupon loading, and
 * date, keyboard and coupon events recompute the late fee, coupons and total. Submit runs the
 * validators in order, verifies the ticket number in manual mode, then requests the payment
 * account before opening payment.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.DatePicker;

import app.api.AccountApi;
import app.violation.ticket.ui.TicketFormView;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderCoupons;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.KeyboardVisibilityWatcher;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.model.beans.ticket.CityTicketPaymentConfig;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketModel;
import cn.briletia.violation.model.beans.ticket.TicketNumberVerify;
import cn.briletia.violation.model.beans.ticket.TicketPaymentConfig;
import cn.briletia.violation.model.beans.violation.vio.TicketInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Implements the agreement callback so that accepting the agreement resubmits the form. Implements
 * the keyboard listener so that closing the keyboard recomputes the fees.
 */
public class TicketEditActivity extends RewriteLifecycleActivity<TicketFormView> implements TicketAgreementDeclareDialog.AgreementCallback, KeyboardVisibilityWatcher.OnSoftKeyboardListener {
    /**
     * True only when the intent asks for it and a valid auto-filled ticket is present. It sets the
     * edit mode, whether the saved name is restored, whether number verification is skipped, and
     * the enter_source value of 1 or 2.
     */
    private boolean autoMode;
    public static final String EXTRA_AUTO_MODE = "extra_auto_mode";
    public static final String EXTRA_AUTO_FILL_TICKET_INFO = "extra_auto_fill_ticket_info";
    public static final String EXTRA_USER_FILLED_TICKET_INFO = "extra_user_filled_ticket_info";
    /**
     * The stored flag lets the overdue late-fee dialog show at most once until the preference is
     * cleared.
     */
    private static final String PREF_KEY_SHOW_OVERDUE_ONCE = PrefKeys.buildKey("pref_key_show_overdue_once");
    private static final String PREF_KEY_READ_TICKET_AGREEMENT = PrefKeys.buildKey("pref_key_read_ticket_agreement");
    private static final String PREF_KEY_TICKET_USER_NAME = PrefKeys.buildKey("pref_key_ticket_user_name");
    private static final String PREF_KEY_TICKET_PHONE = PrefKeys.buildKey("pref_key_ticket_phone");
    /**
     * Used for prefilling only in manual mode, and only when its ticket number matches the
     * auto-filled ticket's number.
     */
    private DirectPaymentTicketOrder userFilledTicketOrder;
    private TicketInfo autoFillTicketInfo; // 这个可能为null
    private PaymentAccount paymentAccount;
    private TicketPaymentConfig ticketPaymentConfig;
    private ICity city;
    /**
     * Epoch milliseconds of the ticket date; 0 is treated as unset by the date picker and by
     * calcLateFee.
     */
    private long ticketDateMillis;
    private OrderCoupons orderCoupons;
    private Coupon selectedCoupon;
    /**
     * Binds the jobs that show a loading dialog; released in _onDestroy.
     */
    private DialogHelper requestManager;
    /**
     * The current city's entry from ticketPaymentConfig; while it is null, checkCitySupported
     * reports the city as unsupported.
     */
    private CityTicketPaymentConfig cityPaymentConfig;
    private boolean overdueHintShown;
    /**
     * Set when loadCoupons starts and cleared on success, error or cancel; submitForm refuses to
     * proceed while it is set.
     */
    private boolean couponLoading;

    @Override
    protected TicketFormView getViewIns() {
        return new TicketFormView(this);
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // Waiting for the account load lets _onCreateAndInitialized read the user's phone as a
        // fallback.
        return JobSet.create().add(AccountManager.getInstance().getLoadJob());
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.city:
                openServiceIntro();
                break;
            case R.id.date:
                showDatePicker();
                break;
            case R.id.image_late_fee_hint:
                showLateFeeDialog();
                break;
            case R.id.image_coupon_select_arrow:
                openCouponSelection();
                break;
            case R.id.text_agreement:
                showAgreementDialog(true);
                break;
            case R.id.submit:
                submitForm();
                break;
            default:
                super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // Registers the same six ids that _onClick dispatches on.
        mViewIns.setClickListeners(this, R.id.city, R.id.date, R.id.image_late_fee_hint, R.id.image_coupon_select_arrow, R.id.text_agreement, R.id.submit);
        autoMode = getIntent().getBooleanExtra(EXTRA_AUTO_MODE, false);
        autoFillTicketInfo = (TicketInfo) getIntent().getSerializableExtra(EXTRA_AUTO_FILL_TICKET_INFO);
        userFilledTicketOrder = (DirectPaymentTicketOrder) getIntent().getSerializableExtra(EXTRA_USER_FILLED_TICKET_INFO);
        if (autoFillTicketInfo == null || !autoFillTicketInfo.isValidate()) {
            autoMode = false; // 如果没有传自动获取的内容则强制为手动模式。
        }
        mViewIns.setEditMode(autoMode);
        // Shows phone digits in groups of 3, 4 and 4 separated by spaces; validatePhone strips
        // spaces before checking.
        mViewIns.setPhoneWithSeparator(" ", new int[]{3, 4, 4});
        mViewIns.setTicketNoWithSeparator(" ", new int[]{4, 4, 4, 4});
        // Caps the fine input at 8 characters.
        mViewIns.setFineFilter(new InputFilter.LengthFilter(8));

        KeyboardVisibilityWatcher helper = new KeyboardVisibilityWatcher(mViewIns.getRootView());
        helper.setListener(this);

        requestManager = new DialogHelper(this);
        // Loaded once here; refreshLateFee updates both this field and the preference.
        overdueHintShown = PreferenceUtils.getBoolean(PREF_KEY_SHOW_OVERDUE_ONCE);

        initTicketInfo();
    }

    private void initTicketInfo() {
        long defaultTicketMillis = System.currentTimeMillis();
        // Any other case with an auto-filled ticket falls to the next branch, even in manual mode,
        // so the auto-fetched data wins over a mismatched order.
        if (!autoMode && userFilledTicketOrder != null && autoFillTicketInfo != null
                && userFilledTicketOrder.isValidate() && autoFillTicketInfo.getTicket_no().equals(userFilledTicketOrder.getTicket_no())) {
            // 用户填写过的订单与自动获取的罚单为同一张时，用订单数据填充。
            city = CityManager.getInstance().getWeicheCityById(userFilledTicketOrder.getCity_id());
            if (StringUtils.isNotBlank(userFilledTicketOrder.getTicket_date()))
                defaultTicketMillis = TimeUtils3.parseTime("yyyy-MM-dd hh:mm", userFilledTicketOrder.getTicket_date());
            mViewIns.fillFromOrder(userFilledTicketOrder);
        } else if (autoFillTicketInfo != null) {
            city = CityManager.getInstance().getWeicheCityById(autoFillTicketInfo.getCity_id());
            if (StringUtils.isNotBlank(autoFillTicketInfo.getTicket_date()))
                defaultTicketMillis = TimeUtils3.parseTime("yyyy-MM-dd hh:mm", autoFillTicketInfo.getTicket_date());
            mViewIns.fillFromTicketInfo(autoFillTicketInfo);
        }

        // May still be null; in that case no config is requested and checkCitySupported treats the
        // city as unsupported.
        if (city == null) {
            city = LocationManager2.getInstance().getLocatedCity();
        }
        // Runs even with nothing prefilled, so the date field defaults to now.
        setTicketDate(defaultTicketMillis);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // The saved name is restored only in manual mode, so an auto-filled name is never
        // overwritten.
        if (!autoMode) {
            String name = PreferenceUtils.getString(PREF_KEY_TICKET_USER_NAME);
            mViewIns.setUserName(StringUtils.isNotBlank(name) ? name : "");
        }
        String phone = PreferenceUtils.getString(PREF_KEY_TICKET_PHONE);
        // Prefers the stored phone and otherwise uses the account user's phone, which relies on
        // the init job having loaded the account.
        phone = StringUtils.isNotBlank(phone) ? PreferenceUtils.getString(PREF_KEY_TICKET_PHONE) : AccountManager.getInstance().getUser().getUser_phone();
        mViewIns.setPhone(phone);
        boolean agreed = PreferenceUtils.getBoolean(PREF_KEY_READ_TICKET_AGREEMENT);
        mViewIns.setAgreed(agreed);
        if (city != null) {
            // Its success callback resolves the city entry, which in turn triggers the coupon load
            // and the field updates.
            JobSet.create().add(requestTicketPaymentConfig(city.getId())).execute();
        }
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        requestManager.release();
    }

    @Override
    public void _onResume() {
        super._onResume();

        SensorsTracker.create("appPageBrowsing")//app 页面浏览量
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "罚单代缴")//所属频道,当前页面所在的频道模块
                .putString(AnalyticsEventKeys.Common.pageName, autoMode ? "罚单代缴自动验证页面" : "罚单代缴信息填写页面")//页面名称,当前页面的名字
                .send();
    }

    /**
     * Only stores and displays the date; callers must refresh the late fee and coupons themselves,
     * as the date picker listener does.
     */
    private void setTicketDate(long date) {
        ticketDateMillis = date;
        String dateText = TimeUtils3.formatDate(date);
        mViewIns.setDate(dateText);
    }

    private void showDatePicker() {
        // An unset date (0) opens the picker on today.
        Dialogs.showDatePicker(this, ticketDateMillis == 0 ? System.currentTimeMillis() : ticketDateMillis, new Dialogs.DateSelectListener() {
            @Override
            public void onDateSet2(DatePicker view, long time) {
                setTicketDate(time);
                // The late fee is refreshed before coupons because the coupon request uses the
                // original fee, which includes the late fee.
                refreshLateFee();
                loadCoupons();
            }
        });
    }

    private void openServiceIntro() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", "https://links.example/1kf");
        intent.putExtra("extra_title", "服务介绍");
        startActivity(intent);
    }

    private void openCouponSelection() {
        // The result comes back through onActivityResult with request code 101. The screen is
        // read-only when the entered fine is 0 or less.
        Intent intent = new Intent(this, TicketCouponActivity.class);
        intent.putExtra("extra_selected_coupon", selectedCoupon);
        intent.putExtra("extra_service_money", getServiceFee());
        intent.putExtra("extra_ticket_original_price", getOriginalFee());
        intent.putExtra("extra_ticket_city_id", city == null ? 0 : city.getId());
        intent.putExtra("extra_is_read_only", getTicketFineAmount() <= 0);
        startActivityForResult(intent, 101);
    }

    private void submitForm() {
        // The && chain short-circuits, so the first failing validator shows its message and the
        // later ones do not run.
        boolean isValidated = true;
        isValidated = isValidated && validateLicensePlate(mViewIns.getPlateNum());
        isValidated = isValidated && validateBodyNum(mViewIns.getBodyNum());
        isValidated = isValidated && validateEngineNum(mViewIns.getEngineNum());
        isValidated = isValidated && validateName(mViewIns.getUserName());
        isValidated = isValidated && validatePhone(mViewIns.getOriginPhone());
        isValidated = isValidated && validateCity(mViewIns.getCity());
        isValidated = isValidated && validateViolationDate(mViewIns.getDate());
        isValidated = isValidated && validateFineAmount(mViewIns.getFine(), true);
        // Set before the agreement and city checks, which manage their own dialog and error text.
        mViewIns.setErrorVisible(!isValidated);

        isValidated = isValidated && checkAgreementRead(mViewIns.isAgreed());
        // checkCitySupported returns true when the city is unsupported, hence the negation.
        isValidated = isValidated && !checkCitySupported();
        if (!isValidated) return;
        // 优惠券加载中时不允许提交。
        if (couponLoading) {
            ToastUtils.makeText(this, "正在加载优惠券").show();
            return;
        }

        // Auto mode skips ticket-number verification and goes straight to the payment account.
        if (autoMode) {
            requestPaymentAccount();
        } else {
            verifyTicketNumber();
        }
    }

    private void verifyTicketNumber() {
        // city is non-null here because submitForm already passed checkCitySupported. Only the
        // identifiers the config requires are sent; the rest are null. On error, only an
        // APIException with a non-blank detail is shown.
        TicketNumberVerify verify = new TicketNumberVerify();
        verify.setTicketNo(mViewIns.getOriginTicketNo());
        verify.setCityId(city.getId());
        verify.setLicensePlateNum(isLicensePlateRequired() ? mViewIns.getPlateNum() : null);
        verify.setBodyNum(isBodyNumRequired() ? mViewIns.getBodyNum() : null);
        verify.setEngineNum(isEngineNumRequired() ? mViewIns.getEngineNum() : null);
        ApiRequest request = ApiRequests.verifyTicketNumber(verify);
        new ApiJob<>(request).setOnSuccess(new Action1() {
            @Override
            public void call(Object o) {
                requestPaymentAccount();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof APIException) {
                    String detail = ((APIException) throwable).getError().detail;
                    if (StringUtils.isNotBlank(detail)) {
                        mViewIns.showError(detail);
                        mViewIns.setErrorVisible(true);
                    }
                }
            }
        }).execute();
    }

    private void requestPaymentAccount() {
        // Cleared first so that goToPayment never uses an account from an earlier request.
        if (city == null) return;
        paymentAccount = null;
        ApiRequest request = AccountApi.fetchPaymentAccount(city.getId());
        final ApiJob<PaymentAccount> job = new ApiJob<>(request);
        DialogOptions options = job.getStatusConfig();
        options.setDialog(new LoadingDialog(this));
        options.setShowing(true);
        requestManager.bindJob(job);
        job.setOnSuccess(new Action1<PaymentAccount>() {
            @Override
            public void call(PaymentAccount paymentAccount) {
                TicketEditActivity.this.paymentAccount = paymentAccount;
                goToPayment();
            }
        });
        job.execute();
    }

    private boolean checkAgreementRead(boolean agreed) {
        // Opens the editable dialog; accepting it calls onConfirmAgreement, which runs submitForm
        // again.
        if (!agreed) showAgreementDialog(false);
        return agreed;
    }

    private boolean validateLicensePlate(String plateNum) {
        if (!isLicensePlateRequired()) return true;
        if (StringUtils.isBlank(plateNum)) {
            mViewIns.showError("请输入罚单中的车牌号");
            return false;
        }
        return true;
    }

    private boolean validateBodyNum(String bodyNum) {
        if (!isBodyNumRequired()) return true;
        if (StringUtils.isBlank(bodyNum)) {
            mViewIns.showError("请输入车架号");
            return false;
        }
        return true;
    }

    private boolean validateEngineNum(String engineNum) {
        if (!isEngineNumRequired()) return true;
        if (StringUtils.isBlank(engineNum)) {
            mViewIns.showError("请输入发动机号");
            return false;
        }
        return true;
    }

    private boolean validateName(String name) {
        if (StringUtils.isBlank(name)) {
            mViewIns.showError("请输入被处罚人的姓名");
            return false;
        }
        return true;
    }

    private boolean validatePhone(String phone) {
        // For example, a number starting with 2 gets the wrong-number message. A blank value, or
        // one failing isMobileNumber after spaces are removed, gets the 11-digit message.
        if (!StringUtils.isBlank(phone) && !phone.startsWith("1")) {
            mViewIns.showError("请输入正确手机号码");
            return false;
        }
        if (!StringUtils.isBlank(phone) && StringUtils.isMobileNumber(phone.replace(" ", ""))) {
            return true;
        }
        mViewIns.showError("请输入11位手机号码");
        return false;
    }

    private boolean validateCity(String cityName) {
        if (StringUtils.isBlank(cityName)) {
            mViewIns.showError("请选择罚单城市");
            return false;
        }
        return true;
    }

    private boolean validateViolationDate(String date) {
        // The date is only required when the city has a spot ticket fine.
        if (!hasSpotTicketFine()) return true;
        if (StringUtils.isBlank(date)) {
            mViewIns.showError("请选择罚单被罚日期");
            return false;
        }
        return true;
    }

    /**
     * Accepts 5 through 2000 inclusive: "4.99" fails, "2000" passes and "abc" fails through
     * NumberFormatException. Passing showMessage as false gives a silent check for totals and
     * coupons.
     */
    private boolean validateFineAmount(String fine, boolean showMessage) {
        if (StringUtils.isBlank(fine)) {
            if (showMessage) mViewIns.showError("请输入5～2000之间的金额");
            return false;
        }
        try {
            double amount = Double.parseDouble(fine);
            if (!(amount < 5) && !(amount > 2000)) return true;
            if (showMessage) mViewIns.showError("请输入5～2000之间的金额");
            return false;
        } catch (NumberFormatException e) {
            if (showMessage) mViewIns.showError("请输入5～2000之间的金额");
            return false;
        }
    }

    /**
     * readOnly is true from the agreement link and false from submit, so the user can accept. The
     * summary is empty until the config arrives.
     */
    private void showAgreementDialog(boolean readOnly) {
        TicketAgreementDeclareDialog dialog = new TicketAgreementDeclareDialog();
        dialog.setCallback(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("extra_agreement_is_only_read", readOnly);
        bundle.putString("extra_agreement_summary",
                ticketPaymentConfig == null ? "" : ticketPaymentConfig.getTicket_payment_summary());
        dialog.setArguments(bundle);
        dialog.show(this.getSupportFragmentManager(), "Ticket");
    }

    private void showLateFeeDialog() {
        MessageDialog dialog = (new MessageDialog.Builder(this))
                .setTitle("滞纳金说明")
                .setMessage(Html.fromHtml(getResources().getString(R.string.alert_ticket_late_fee)))
                .setPositiveButton("我知道了", null)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * All three required checks stay false until a config with city_need arrives, so until then
     * the validators skip these fields and nulls are sent.
     */
    private boolean isLicensePlateRequired() {
        return ticketPaymentConfig != null && ticketPaymentConfig.getCity_need() != null &&
            ticketPaymentConfig.getCity_need().isLicense_plate_num();
    }

    private boolean isBodyNumRequired() {
        return ticketPaymentConfig != null && ticketPaymentConfig.getCity_need() != null &&
            ticketPaymentConfig.getCity_need().isBody_num();
    }

    private boolean isEngineNumRequired() {
        return ticketPaymentConfig != null && ticketPaymentConfig.getCity_need() != null &&
            ticketPaymentConfig.getCity_need().isEngine_num();
    }

    private void goToPayment() {
        // Needs both the account and the config. It saves the name and phone for next time and
        // marks the ticket hint as shown before launching payment.
        if (paymentAccount == null || ticketPaymentConfig == null) return;
        PreferenceUtils.setBoolean(VerifyTicketNumActivity.PREF_KEY_TICKET_HINT_SHOWED, true);
        PreferenceUtils.putString(PREF_KEY_TICKET_USER_NAME, mViewIns.getUserName());
        PreferenceUtils.putString(PREF_KEY_TICKET_PHONE, mViewIns.getOriginPhone());
        Intent intent = new Intent(this, TicketPayActivity.class);
        intent.putExtra("extra_payment_account", paymentAccount);
        intent.putExtra("extra_pay_ticket_model", makeTicketModel());
        intent.putExtra("extra_ticket_payment_summary", ticketPaymentConfig.getTicket_payment_summary());
        intent.putExtra("extra_pay_channels", ticketPaymentConfig.getPayment_channel_infos());
        startActivity(intent);
    }

    /**
     * The ticket date is converted to whole seconds, or 0 when the city has no spot fine. The
     * total is fine + service fee + late fee minus the coupon discount, floored at zero.
     * enter_source is 1 for auto mode and 2 for manual mode.
     */
    public TicketModel makeTicketModel() {
        TicketModel model = new TicketModel();
        model.setUserName(mViewIns.getUserName());
        model.setPhone(mViewIns.getOriginPhone());
        model.setLicensePlateNum(isLicensePlateRequired() ? mViewIns.getPlateNum() : null);
        model.setBodyNum(isBodyNumRequired() ? mViewIns.getBodyNum() : null);
        model.setEngineNum(isEngineNumRequired() ? mViewIns.getEngineNum() : null);
        model.setTicketDate(hasSpotTicketFine() ? (int) (ticketDateMillis / 1000) : 0);
        model.setFormatTicketNo(mViewIns.getTicketNo());
        model.setOriginTicketNo(mViewIns.getOriginTicketNo());
        model.setOriginFee(getOriginalFee());
        model.setTicketFine(getTicketFineAmount());
        model.setSpotTicketFine(calcLateFee());
        model.setServiceFee(getServiceFee());
        model.setTotalFee(getTotalPrice());
        if (selectedCoupon != null)
            model.setCouponId(selectedCoupon.getCoupon_id());
        if (city != null)
            model.setCityID(city.getId());
        if (autoMode) {
            model.setEnter_source(1);
        } else {
            model.setEnter_source(2);
        }
        return model;
    }

    @Override
    public void onConfirmAgreement(boolean agreed) {
        // Only acceptance persists the flag and resubmits, which re-runs every validator;
        // cancelling leaves the form unchanged.
        if (agreed) {
            mViewIns.setAgreed(true);
            PreferenceUtils.putBoolean(PREF_KEY_READ_TICKET_AGREEMENT, true);
            submitForm();
        }
    }

    private void updateFieldVisibility() {
        mViewIns.setFineSectionVisible(isLicensePlateRequired());
        mViewIns.setPlateSectionVisible(isBodyNumRequired());
        mViewIns.setBodySectionVisible(isEngineNumRequired());
        // The input area is shown when there is no city entry yet or when the city has a spot
        // fine; the fee shows 0 without an entry.
        mViewIns.setInputVisible(cityPaymentConfig == null || cityPaymentConfig.isHas_spot_ticket_fine());
        mViewIns.setFeeAmount(cityPaymentConfig == null ? 0 : cityPaymentConfig.getService_fee());
        if (city != null) mViewIns.setCity(city.getName());
    }

    /**
     * Returns the job without executing it; the caller runs it. On success it stores the config,
     * resolves the city entry and updates the fields.
     */
    private ApiJob<TicketPaymentConfig> requestTicketPaymentConfig(int cityId) {
        ApiRequest request = ApiRequests.getTicketPaymentConfig(cityId);
        ApiJob<TicketPaymentConfig> job = new ApiJob<>(request);
        DialogOptions options = job.getStatusConfig();
        options.setShowing(true);
        options.setDialog(new LoadingDialog(this));
        requestManager.bindJob(job);
        job.setOnSuccess(new Action1<TicketPaymentConfig>() {
            @Override
            public void call(TicketPaymentConfig config) {
                ticketPaymentConfig = config;
                updateCityPaymentConfig();
                updateFieldVisibility();
                // The late fee is refreshed only when the form was prefilled, since an empty form
                // has no fine to compute from.
                if (autoMode || userFilledTicketOrder != null) {
                    refreshLateFee();
                }
            }
        });
        return job;
    }

    private void updateCityPaymentConfig() {
        // city is non-null here because the config is only requested for a known city. When no
        // entry matches, cityPaymentConfig keeps its prior value and coupons are not loaded.
        CityTicketPaymentConfig cityTicketPaymentConfig = findCityPaymentConfig(city.getId());
        if (cityTicketPaymentConfig != null) {
            cityPaymentConfig = cityTicketPaymentConfig;
            loadCoupons();
        }
    }

    /**
     * Linear search that returns the first entry whose city id matches, or null when the config
     * has not arrived.
     */
    private CityTicketPaymentConfig findCityPaymentConfig(int cityId) {
        if (ticketPaymentConfig == null) return null;
        List<CityTicketPaymentConfig> list = ticketPaymentConfig.getCity_ticket_payment_configs();
        for (CityTicketPaymentConfig config : list) {
            if (config.getCity_id() == cityId) {
                return config;
            }
        }
        return null;
    }

    private double calcLateFee() {
        String fineString = mViewIns.getFine();
        if (!hasSpotTicketFine()) return 0;
        // Returns 0 when there is no spot fine, no date or a zero or unparsable fine, so later
        // steps never parse a blank string.
        if (ticketDateMillis == 0 || getTicketFineAmount() == 0) return 0;

        // 超过 13 天后按每天 3% 计算，最多为罚款金额。
        int days = TimeUtils3.daysBetween(System.currentTimeMillis(), ticketDateMillis);
        // Worked example: a fine of 200 at 20 days gives (20-13)*200*0.03 = 42. At 50 days it
        // gives 222, which is capped to 200.
        if (days <= 13) return 0;
        float fine = Float.parseFloat(fineString);
        return Math.min((double) ((days - 13) * fine * 0.03f), (double) fine);
    }

    private boolean hasSpotTicketFine() {
        return cityPaymentConfig != null && cityPaymentConfig.isHas_spot_ticket_fine();
    }

    /**
     * 加载当前罚单可用的优惠券。
     */
    private void loadCoupons() {
        // Skipped while the city is unsupported. The request sends the service fee and the
        // original fee minus the service fee, that is the fine plus the late fee. For example,
        // with a fine of 200, a service fee of 10 and a late fee of 42, it sends 10 and 242.
        if (checkCitySupported()) return;
        couponLoading = true;
        double serviceFee = getServiceFee();
        ApiRequest request = ApiRequests.getTicketPaymentCoupons(city.getId(), serviceFee, getOriginalFee() - getServiceFee());
        ApiJob<OrderCoupons> job = new ApiJob<>(request);
        job.setOnSuccess(new Action1<OrderCoupons>() {
            @Override
            public void call(OrderCoupons orderCoupons) {
                // Stores the response and lets refreshCouponSelection pick a default coupon.
                couponLoading = false;
                mViewIns.hideLoading();
                TicketEditActivity.this.orderCoupons = orderCoupons;
                refreshCouponSelection();
            }
        }).setOnStart(new Action0() {
            @Override
            public void call() {
                mViewIns.showLoading();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                couponLoading = false;
                mViewIns.hideLoading();
                // On error the total is redrawn with the current selection kept.
                refreshTotalText();
            }
        }).setOnCancel(new Action0() {
            @Override
            public void call() {
                // Clears the flag so that a cancelled load does not block submit forever.
                couponLoading = false;
            }
        });
        job.execute();
    }

    private void refreshCouponSelection() {
        if (orderCoupons == null) return;
        // A coupon is auto-picked only with a valid fine and a set date; otherwise only the counts
        // are shown.
        Coupon coupon = validateFineAmount(mViewIns.getFine(), false) && ticketDateMillis > 0 ?
            pickFirstAvailableCoupon(orderCoupons) : null;
        updateCouponText(coupon, countAvailableCoupons(), countUnavailableCoupons());
    }

    /**
     * The first available coupon is taken as the default.
     */
    private Coupon pickFirstAvailableCoupon(OrderCoupons orderCoupons) {
        if (orderCoupons == null || orderCoupons.getAvailable_coupons() == null) {
            return null;
        }
        if (orderCoupons.getAvailable_coupons().size() != 0) {
            return orderCoupons.getAvailable_coupons().get(0);
        } else {
            return null;
        }
    }

    private int countAvailableCoupons() {
        return orderCoupons != null && orderCoupons.getAvailable_coupons() != null ?
            orderCoupons.getAvailable_coupons().size() : 0;
    }

    private int countUnavailableCoupons() {
        return orderCoupons != null && orderCoupons.getUnavailable_coupons() != null ?
            orderCoupons.getUnavailable_coupons().size() : 0;
    }

    private void updateCouponText(Coupon coupon, int availableCount, int unavailableCount) {
        // A coupon is dropped when the fine is 0 or less. The text shows the saved amount, or the
        // count of available coupons, or distinguishes none usable (for example 0 available and 2
        // unavailable) from none at all.
        if (getTicketFineAmount() <= 0) {
            coupon = null;
        }
        selectedCoupon = coupon;
        String text = coupon != null ? "已省" + MartinStringUtils.formatDecimal(getCouponDiscount(), 2) + "元" :
            availableCount > 0 ? (availableCount + "张可用优惠券") :
                (unavailableCount > 0 ? "暂无可用优惠券" : "暂无优惠券");
        mViewIns.setHintText(text);
        refreshTotalText();
    }

    private void refreshTotalText() {
        String fineAmountString = mViewIns.getFine();
        // An invalid fine shows the plain button label with no total.
        if (!validateFineAmount(fineAmountString, false)) {
            mViewIns.setSubmitText("去缴费");
            return;
        }
        double totalPrice = getOriginalFee();
        mViewIns.setSubmitEnabled(totalPrice >= 0);
        totalPrice = getTotalPrice();
        mViewIns.setSubmitText("合计：￥" + MartinStringUtils.formatDecimal(totalPrice, 2) + " 去缴费");
    }

    private boolean checkCitySupported() {
        // Returns true when the city is unsupported; a null city returns true without any message.
        // When an entry exists it hides the error area, which also clears an earlier validation
        // message.
        if (city == null) return true;
        boolean unsupported = false;
        if (cityPaymentConfig == null) {
            unsupported = true;
            mViewIns.setErrorVisible(true);
            mViewIns.showError("你所在城市暂未开通罚单代缴服务,敬请期待~");
        }
        mViewIns.setErrorVisible(unsupported);
        return unsupported;
    }

    private double getOriginalFee() {
        // Fine + service fee + late fee, before any coupon discount.
        return getTicketFineAmount() + getServiceFee() + calcLateFee();
    }

    private double getServiceFee() {
        // Returns 0 when the city or its entry is missing.
        if (city == null) return 0;
        CityTicketPaymentConfig config = findCityPaymentConfig(city.getId());
        if (config == null) return 0;
        return config.getService_fee();
    }

    private double getCouponDiscount() {
        if (selectedCoupon == null) return 0;
        // The discount is capped at the service fee, so a coupon never reduces the fine or the
        // late fee. For example, a service fee of 10 with a coupon worth 15 gives 10.
        return Math.min(getServiceFee(), selectedCoupon.getDiscount(getServiceFee(), null));
    }

    private double getTotalPrice() {
        // Floored at zero so that the total never goes negative.
        return Math.max(0, getOriginalFee() - getCouponDiscount());
    }

    private double getTicketFineAmount() {
        // A blank or unparsable value gives 0, which callers treat as no fine.
        String fineString = mViewIns.getFine();
        if (StringUtils.isBlank(fineString)) return 0;
        try {
            return Double.parseDouble(fineString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {
        // Closing the keyboard acts as the commit point for typed values, so the late fee, total
        // and coupons are recomputed from them.
        mViewIns.moveFocusToUserName();
        refreshLateFee();
        refreshTotalText();
        loadCoupons();
    }

    private void refreshLateFee() {
        // Skipped for unsupported cities. The first positive late fee shows the explanation dialog
        // once and persists that it was shown.
        if (checkCitySupported()) return;
        double fine = calcLateFee();
        mViewIns.setFineAmount(fine);
        if (fine > 0 && !overdueHintShown) {
            showLateFeeDialog();
            overdueHintShown = true;
            PreferenceUtils.putBoolean(PREF_KEY_SHOW_OVERDUE_ONCE, true);
        }
        refreshTotalText();
    }

    @Override
    public void onCancelAgreement() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and results without data.
        if (data == null || resultCode != Activity.RESULT_OK) return;
        if (requestCode == 101) {
            Coupon coupon = (Coupon) data.getSerializableExtra("extra_selected_coupon");
            ArrayList<Coupon> availableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_available_coupons");
            ArrayList<Coupon> unavailableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_unavailable_coupons");
            // The counts come from the coupon screen's lists rather than orderCoupons, and the
            // returned coupon replaces the selection; a null coupon clears it.
            updateCouponText(coupon, availableCoupons.size(), unavailableCoupons.size());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
