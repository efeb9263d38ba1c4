/*
 * Runs the ticket payment form: it loads the general payment config and then the config for the
 * current city, shows the fields those configs require, checks the input, and prices the order as
 * fine plus service fee plus late fee, minus a coupon discount that is capped at the service fee.
 * The shared state is paymentConfig, city, cityPaymentConfig, coupons, selectedCoupon and
 * ticketDateMillis. Almost every getter reads the view's text again instead of caching it, so
 * totals stay in step with edits. Listener objects built with this activity receive a reference to
 * it, and several package-visible methods such as initCurrentCity, requestPaymentAccount and
 * goToPay are not called from inside this class.
 */
package cn.briletia.martin.mvp.presenter.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.config.RequestOptions;
import cn.briletia.common.util.DateUtil;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.lookup.CityIdLookup;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.beans.OrderCoupons;
import cn.briletia.martin.model.beans.account.PaymentAccount;
import cn.briletia.martin.model.beans.ticket.CityTicketPaymentConfig;
import cn.briletia.martin.model.beans.ticket.TicketModel;
import cn.briletia.martin.model.beans.ticket.TicketNumberVerify;
import cn.briletia.martin.model.beans.ticket.TicketPaymentConfig;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.ticket.TicketEditView;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.EditTextSpacingWatcher;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class TicketEditActivity extends BasePresenterActivity implements View.OnFocusChangeListener, TicketAgreementDialog.AgreementListener, EditTextSpacingWatcher.KeyboardListener {
	/**
	 * SHOW_OVERDUE_ONCE_KEY makes the automatic late-fee help show only once across launches.
	 * HINT_SHOWED_KEY is set in goToPay, so the fill help opens by itself on every visit until the
	 * user first reaches the pay screen.
	 */
	private static final String SHOW_OVERDUE_ONCE_KEY = PrefKeys.buildKey("pref_key_show_overdue_once");
	private static final String READ_AGREEMENT_KEY = PrefKeys.buildKey("pref_key_read_ticket_agreement");
	private static final String HINT_SHOWED_KEY = PrefKeys.buildKey("pref_key_ticket_hint_showed");
	private static final String USER_NAME_KEY = PrefKeys.buildKey("pref_key_ticket_user_name");
	private static final String PHONE_KEY = PrefKeys.buildKey("pref_key_ticket_phone");

	/**
	 * Watches the whole content view and reports keyboard changes back to this activity through
	 * KeyboardListener.
	 */
	private EditTextSpacingWatcher spacingWatcher;

	@Override
	protected BaseView createView() {
		return createTicketView();
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState) {
		// setClickListeners sends clicks on the listed ids to onViewClick, where each one is
		// dispatched to its action.
		super.onViewCreated(savedInstanceState);

		((TicketEditView) baseView).setClickListeners(this, R.id.tv_service_declare, R.id.iv_fill_help, R.id.ll_select_city, R.id.ll_date,
				R.id.iv_overdue_help, R.id.ll_coupon, R.id.tv_agreement, R.id.tv_pay);

		((TicketEditView) baseView).setFocusChangeListener(R.id.et_ticket_num, this);
		((TicketEditView) baseView).setPhoneFormat(" ", new int[]{3, 4, 4});
		((TicketEditView) baseView).setTicketNoFormat(" ", new int[]{4, 4, 4, 4});

		((TicketEditView) baseView).setInputFilter(new InputFilter.LengthFilter(8));

		((TicketEditView) baseView).addTextWatcher(R.id.et_ticket_num, new TicketNumberWatcher(this));
		// Created after the text watchers are set up, so it wraps the content view once the form
		// is fully configured.
		spacingWatcher = new EditTextSpacingWatcher(((TicketEditView) baseView).getContentView());
		spacingWatcher.setListener(this);

		// loadTicketConfig and requestPaymentAccount call addRequest on this dialog, so it must
		// exist before any config load starts; onRelease releases it.
		loadingDialog = new LoadingDialog(this);
		// Restores the once-only flag so updateSpotFine does not open the late-fee help again
		// after a restart.
		overdueHelpShown = PreferenceUtils.getBoolean(SHOW_OVERDUE_ONCE_KEY);
		// Skipped once goToPay has stored HINT_SHOWED_KEY.
		if (!PreferenceUtils.getBoolean(HINT_SHOWED_KEY)) {
			showFillHelp();
		}
	}

	/**
	 * Stays null until the first config response arrives. findCityConfig, getCityIds, the needs*
	 * checks and showAgreement each handle null, so the form works before loading finishes.
	 */
	TicketPaymentConfig paymentConfig;
	private LoadingDialog loadingDialog;
	/**
	 * city and cityPaymentConfig are assigned together. selectCity can leave city set while
	 * cityPaymentConfig is null, and validateTicketNo reports that case as an unsupported city.
	 */
	private ICity city;
	private Coupon selectedCoupon;
	/**
	 * Epoch milliseconds of the ticket date. A value of 0 means no date, and getSpotTicketFine and
	 * refreshCoupons treat it that way.
	 */
	private long ticketDateMillis;
	OrderCoupons coupons;
	PaymentAccount paymentAccount;
	/**
	 * Set to true before the coupon request runs. While it is true, validateAndVerify shows a
	 * toast instead of verifying.
	 */
	boolean couponsLoading;
	private boolean overdueHelpShown;
	private CityTicketPaymentConfig cityPaymentConfig;

	/**
	 * Holds the two config loads; with order A>B the general config (city id 0) is requested
	 * before the current city's config.
	 */
	private JobSet jobChain;

	@Override
	public JobSet createJobChain() {
		// onDataLoaded falls back to the account phone number from UserRepository, so the user job
		// has to run before it.
		return JobSet.create().addJob(UserRepository.getInstance().getUserJob());
	}

	@Override
	public void onDataLoaded(List list) {
		super.onDataLoaded(list);

		String userName = PreferenceUtils.getString(USER_NAME_KEY);
		// A missing saved name becomes an empty field rather than null.
		if (!StringUtils2.isNotEmpty(userName)) {
			userName = "";
		}
		((TicketEditView) baseView).setUserName(userName);

		String phone = PreferenceUtils.getString(PHONE_KEY);
		// With no saved phone, the account's own number prefills the field.
		if (!StringUtils2.isNotEmpty(phone)) {
			phone = UserRepository.getInstance().getUser().getUser_phone();
		}
		((TicketEditView) baseView).setPhone(phone);

		// Defaults to the current time, so the late fee is 0 until the user picks an earlier date.
		setTicketDate(System.currentTimeMillis());

		boolean agreed = PreferenceUtils.getBoolean(READ_AGREEMENT_KEY);
		((TicketEditView) baseView).setAgreementChecked(agreed);

		// load the general config first, then the config of the current city
		jobChain = JobSet.create();
		jobChain.addJob(loadTicketConfig(0, false)).addJob(loadTicketConfig(CityManager.getInstance().getCurrentCity().getId(), false)).setOrder("A>B").execute();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((TicketEditView) baseView).setTicketNoColor(R.color.text_color_black);
			((TicketEditView) baseView).setTicketNoFocused(true);
		} else {
			// On losing focus, the late fee and total are recomputed and the ticket number prefix
			// is checked against the selected city.
			updateSpotFine();

			validateTicketNo();

			((TicketEditView) baseView).setTicketNoFocused(false);
		}
	}

	@Override
	public void onLoadFailed(final int error) {
		((TicketEditView) baseView).setPayBarVisible(false);
	}

	@Override
	public void reloadTicketData() {
		((TicketEditView) baseView).clearInputFocus();
		((TicketEditView) baseView).setPayBarVisible(true);

		// The late fee goes first so refreshTotal and the coupon request use the current amounts.
		updateSpotFine();
		refreshTotal();
		requestServiceFee();
	}

	private ApiJob<TicketPaymentConfig> loadTicketConfig(final int cityId, final boolean showLoading) {
		// The job is built but not started. Callers either add it to jobChain or call execute
		// themselves, as onActivityResult does. City id 0 asks for the general config.
		ApiJob<TicketPaymentConfig> request = new ApiJob<>(ApiRequests.getTicketPaymentConfig(cityId));
		RequestOptions options = request.getOptions();
		// Each request shows its own loading dialog and is also registered with the activity-level
		// loadingDialog, which is released in onRelease.
		options.setShowDialog(true);
		options.setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(TicketEditActivity.this));
		loadingDialog.addRequest(request);
		request.setOnSuccess(new TicketConfigCallback(this, cityId, showLoading));
		return request;
	}

	final void initCurrentCity() {
		ICity currentCity = CityManager.getInstance().getCurrentCity();
		CityTicketPaymentConfig config = findCityConfig(currentCity.getId());
		// The current city is adopted only when the loaded config has an entry for it. Otherwise
		// city keeps its previous value, which may be null, and only the views refresh.
		if (config != null) {
			city = currentCity;
			cityPaymentConfig = config;
			requestServiceFee();
		}
		refreshTicketViews();
	}

	private void selectCity(int cityId) {
		city = CityIdLookup.getInstance().getCity(cityId);
		// Can set cityPaymentConfig to null when the config has no entry for cityId.
		cityPaymentConfig = findCityConfig(cityId);
	}

	private void refreshTicketViews() {
		((TicketEditView) baseView).setLicensePlateVisible(needsLicensePlate());
		((TicketEditView) baseView).setBodyNumVisible(needsBodyNum());
		((TicketEditView) baseView).setEngineNumVisible(needsEngineNum());
		((TicketEditView) baseView).setTicketDateVisible(cityPaymentConfig == null || cityPaymentConfig.isHas_spot_ticket_fine());
		((TicketEditView) baseView).setServiceFee(cityPaymentConfig == null ? 0 : cityPaymentConfig.getService_fee());
		if (city != null) {
			((TicketEditView) baseView).setCityName(city.getName());
		}
	}

	private CityTicketPaymentConfig findCityConfig(final int cityId) {
		// A linear search that returns the first entry with a matching city id. It returns null
		// when no config is loaded or no entry matches.
		if (paymentConfig != null) {
			for (CityTicketPaymentConfig config : paymentConfig.getCity_ticket_payment_configs()) {
				if (config.getCity_id() == cityId) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Sent to the city chooser as EXTRA_CUSTOM_CITY_IDS.
	 */
	ArrayList<Integer> customCityIds;
	final ArrayList<Integer> getCityIds() {
		// Lists the configured city ids in config order, or an empty list when no config is
		// loaded.
		ArrayList<Integer> cityIds = new ArrayList<>();
		if (paymentConfig != null) {
			for (CityTicketPaymentConfig config : paymentConfig.getCity_ticket_payment_configs()) {
				cityIds.add(config.getCity_id());
			}
		}
		return cityIds;
	}

	final void updateSpotFine() {
		// validateTicketNo returns true on error, so this only runs when a city and its config are
		// set and the ticket prefix matches.
		if (!validateTicketNo()) {
			double spotTicketFine = getSpotTicketFine();
			((TicketEditView) baseView).setSpotTicketFine(spotTicketFine);
			// The help opens only the first time a positive late fee appears, and the flag is
			// saved so later sessions skip it too.
			if (spotTicketFine > 0 && !overdueHelpShown) {
				showOverdueHelp();
				overdueHelpShown = true;
				PreferenceUtils.saveBoolean(SHOW_OVERDUE_ONCE_KEY, true);
			}
			refreshTotal();
		}
	}

	private void showOverdueHelp() {
		String helpString = getResources().getString(R.string.ticket_over_due_help);
		// The help text resource holds HTML markup, which Html.fromHtml turns into styled text.
		CharSequence message = Html.fromHtml(helpString);
		ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this)
				.setTitle("滞纳金说明")
				.setMessage(message)
				.setPositiveButton("我知道了", null)
				.create();
		dialog.show();
		// Called after show, which lets a tap outside the dialog close it.
		dialog.setCanceledOnTouchOutside(true);
	}

	private void showFillHelp() {
		new FillHelpDialog(this).show();
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.tv_service_declare:
				openServiceIntro();
				break;
			case R.id.tv_agreement:
				showAgreement(true);
				break;
			case R.id.tv_pay:
				validateAndVerify();
				break;
			case R.id.iv_fill_help:
				showFillHelp();
				break;
			case R.id.ll_select_city:
				openCityChooser();
				break;
			case R.id.ll_date:
				pickFineDate();
				break;
			case R.id.iv_overdue_help:
				showOverdueHelp();
				break;
			case R.id.ll_coupon:
				openCouponPicker();
				break;
			default:
				super.onViewClick(v);
				break;
		}
	}

	private void openCityChooser() {
		Intent intent = new Intent(this, ChooseCityActivity.class);
		intent.putExtra("EXTRA_SHOW_BOTTOM_TIPS", true);
		intent.putExtra("EXTRA_CUSTOM_CITY_IDS", customCityIds);
		// Request code 100 is handled in onActivityResult, which loads the config for the chosen
		// city.
		startActivityForResult(intent, 100);
	}

	private void openCouponPicker() {
		Intent intent = new Intent(this, TicketCouponActivity.class);
		intent.putExtra("extra_selected_coupon", selectedCoupon);
		intent.putExtra("extra_service_money", getServiceFee());
		intent.putExtra("extra_ticket_original_price", getOriginalPrice());
		intent.putExtra("extra_ticket_city_id", city == null ? 0 : city.getId());
		// The picker opens read-only when the fine is 0 or unparseable. applyCouponSelection drops
		// any coupon in that case too.
		intent.putExtra("extra_is_read_only", getTicketFine() <= 0);
		// Request code 101 returns the chosen coupon and the lists of available and unavailable
		// coupons.
		startActivityForResult(intent, 101);
	}

	private void verifyTicket() {
		TicketNumberVerify ticketNumberVerify = new TicketNumberVerify();
		ticketNumberVerify.setTicketNo(((TicketEditView) baseView).getTicketNo());
		// city.getId() is safe here because verifyTicket is reached only after validateTicketNo
		// returned false, and that requires a non-null city.
		ticketNumberVerify.setCityId(city.getId());
		// Fields the config does not require are sent as null instead of whatever stale text the
		// hidden inputs hold.
		ticketNumberVerify.setLicensePlateNum(needsLicensePlate() ? ((TicketEditView) baseView).getLicensePlate() : null);
		ticketNumberVerify.setBodyNum(needsBodyNum() ? ((TicketEditView) baseView).getBodyNum() : null);
		ticketNumberVerify.setEngineNum(needsEngineNum() ? ((TicketEditView) baseView).getEngineNum() : null);
		ApiRequest apiRequest = ApiRequests.verifyTicketNumber(ticketNumberVerify);
		new ApiJob<>(apiRequest)
				.setOnSuccess(new VerifySuccessListener(this))
				.setOnError(new VerifyErrorListener(this))
				.execute();
	}

	final void requestPaymentAccount() {
		if (city != null) {
			// Clearing the old account first means goToPay cannot use an account from an earlier
			// request while the new one is loading.
			paymentAccount = null;
			ApiJob<PaymentAccount> paymentAccountNetRequest = new ApiJob<>(ApiRequests.getPaymentAccount(city.getId()));
			RequestOptions options = paymentAccountNetRequest.getOptions();
			options.setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
			options.setShowDialog(true);
			loadingDialog.addRequest(paymentAccountNetRequest);
			paymentAccountNetRequest.setOnSuccess(new PaymentAccountCallback(this));
			paymentAccountNetRequest.execute();
		}
	}

	final void goToPay() {
		// Does nothing without both the payment account and the general config, because the pay
		// screen needs the summary and channels from the config.
		if (paymentAccount == null || paymentConfig == null) {
			return;
		}
		// The name and phone are saved here so onDataLoaded can prefill them next time.
		PreferenceUtils.putBoolean(HINT_SHOWED_KEY, true);
		PreferenceUtils.putString(USER_NAME_KEY, ((TicketEditView) baseView).getUserName());
		PreferenceUtils.putString(PHONE_KEY, ((TicketEditView) baseView).getPhone());
		Intent intent = new Intent(TicketEditActivity.this, TicketPayActivity.class);
		intent.putExtra("extra_payment_account", paymentAccount);
		intent.putExtra("extra_pay_ticket_model", buildTicketModel());
		intent.putExtra("extra_ticket_payment_summary", paymentConfig.getTicket_payment_summary());
		intent.putExtra("extra_pay_channels", paymentConfig.getPayment_channel_infos());
		startActivity(intent);
	}

	public TicketModel buildTicketModel() {
		TicketModel model = new TicketModel();
		model.setUserName(((TicketEditView) baseView).getUserName());
		model.setPhone(((TicketEditView) baseView).getPhone());
		model.setLicensePlateNum(needsLicensePlate() ? ((TicketEditView) baseView).getLicensePlate() : null);
		model.setBodyNum(needsBodyNum() ? ((TicketEditView) baseView).getBodyNum() : null);
		model.setEngineNum(needsEngineNum() ? ((TicketEditView) baseView).getEngineNum() : null);
		// The date is sent in whole seconds (ticketDateMillis / 1000). It is 0 when the city
		// charges no late fee.
		model.setTicketDate(hasSpotTicketFine() ? (int)(ticketDateMillis / 1000) : 0);
		model.setFormatTicketNo(((TicketEditView) baseView).getFormattedTicketNo());
		model.setOriginTicketNo(((TicketEditView) baseView).getTicketNo());
		// Every amount comes from the same getters that refreshTotal uses, so the model matches
		// the total on screen.
		model.setOriginFee(getOriginalPrice());
		model.setTicketFine(getTicketFine());
		model.setSpotTicketFine(getSpotTicketFine());
		model.setServiceFee(getServiceFee());
		model.setTotalFee(getTotalFee());
		if (selectedCoupon != null) {
			model.setCouponId(selectedCoupon.getCoupon_id());
		}
		if (city != null) {
			model.setCityID(city.getId());
		}
		return model;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored, including the call to super.
		if (data != null && resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				ArrayList<Integer> cities = (ArrayList<Integer>)data.getSerializableExtra("EXTRA_RESULT_CITIES");
				if (cities != null) {
					// Only the first returned city that differs from the current one is loaded.
					// The Integer is unboxed for the != check against getId(). An empty list loads
					// nothing.
					for (Integer integer : cities) {
						if (city == null || integer != city.getId()) {
							loadTicketConfig(integer, true).execute();
							break;
						}
					}
				}
			} else if (requestCode == 101) {
				Coupon selectedCoupon = (Coupon)data.getSerializableExtra("extra_selected_coupon");
				ArrayList<Coupon> availableCoupons = (ArrayList<Coupon>)data.getSerializableExtra("extra_available_coupons");
				ArrayList<Coupon> unavailableCoupons = (ArrayList<Coupon>)data.getSerializableExtra("extra_unavailable_coupons");
				// The returned list sizes decide the coupon label when no coupon was picked.
				applyCouponSelection(selectedCoupon, availableCoupons.size(), unavailableCoupons.size());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void switchCity(int cityId) {
		// Views refresh before validation so the visible fields match the new city.
		// requestServiceFee then validates again before it fetches coupons.
		selectCity(cityId);
		refreshTicketViews();
		validateTicketNo();
		requestServiceFee();
	}

	private boolean validateTicketNo() {
		// Returns true when there is an error. With no city it returns true without touching the
		// view. An empty ticket number counts as valid, so the prefix is checked only after
		// something is typed. For example, with prefix "1101", the number "1102…" turns red.
		boolean error = true;
		if (city != null) {
			if (cityPaymentConfig == null) {
				((TicketEditView) baseView).setErrorVisible(true);
				((TicketEditView) baseView).showError("你所在城市暂未开通罚单代缴服务,敬请期待~");
				error = true;
			} else {
				String ticketNoPrefix = cityPaymentConfig.getTicket_no_prefix();
				String ticketNo = ((TicketEditView) baseView).getTicketNo();
				if (StringUtils2.isNotEmpty(ticketNo) && !ticketNo.startsWith(ticketNoPrefix)) {
					((TicketEditView) baseView).showError("处罚决定书编号填写错误,请填写正确的处罚决定书编号");
					((TicketEditView) baseView).setTicketNoColor(R.color.text_color_red);
					error = true;
				} else {
					((TicketEditView) baseView).setTicketNoColor(R.color.text_color_black);
					error = false;
				}
			}
			((TicketEditView) baseView).setErrorVisible(error);
		}
		return error;
	}

	private void validateAndVerify() {
		String licensePlate = ((TicketEditView) baseView).getLicensePlate();
		String bodyNum = ((TicketEditView) baseView).getBodyNum();
		String engineNum = ((TicketEditView) baseView).getEngineNum();
		String ownerName = ((TicketEditView) baseView).getUserName();
		String mobile = ((TicketEditView) baseView).getPhone();
		String ticketNo = ((TicketEditView) baseView).getTicketNo();
		String ticketFine = ((TicketEditView) baseView).getTicketFineText();
		String fineDate = ((TicketEditView) baseView).getTicketDateText();
		String city = ((TicketEditView) baseView).getCityText();
		boolean agreed = ((TicketEditView) baseView).isAgreementChecked();
		// The && chain stops at the first failing check, so only that check's message stays in the
		// error area.
		boolean validated = validateLicensePlate(licensePlate) && validateBodyNum(bodyNum) && validateEngineNum(engineNum)
				&& validateOwnerName(ownerName) && validatePhone(mobile) && validateCity(city) && validateFineDate(fineDate)
				&& validateTicketNoFormat(ticketNo) && validateAmount(ticketFine, true);
		((TicketEditView) baseView).setErrorVisible(!validated);
		// The agreement is checked only after the fields pass, and validateTicketNo runs last. If
		// the agreement is not accepted, ensureAgreed opens the dialog, and onAgreementResult
		// calls this method again once the user accepts.
		boolean error = !validated || !ensureAgreed(agreed) || validateTicketNo();
		if (!error) {
			if (couponsLoading) {
				ToastUtils.makeText(this, "正在加载优惠券").show();
			} else {
				verifyTicket();
			}
		}
	}

	private void showAgreement(boolean readOnly) {
		TicketAgreementDialog dialog = new TicketAgreementDialog();
		dialog.setListener(this);
		Bundle arguments = new Bundle();
		// It opens read-only from the agreement link (true) and as a prompt to accept when paying
		// (false).
		arguments.putBoolean("extra_agreement_is_only_read", readOnly);
		arguments.putString("extra_agreement_summary", paymentConfig == null ? "" : paymentConfig.getTicket_payment_summary());
		dialog.setArguments(arguments);
		dialog.showDialog(getSupportFragmentManager(), "Ticket");
	}

	final void requestServiceFee() {
		// Coupons are requested only for a valid city and prefix. This also guarantees city is
		// non-null for city.getId() below.
		boolean error = validateTicketNo();
		if (!error) {
			couponsLoading = true;
			double serviceFee = getServiceFee();
			// This amount is the fine plus the late fee. For example, fine 200, service fee 10 and
			// late fee 12 give an original price of 222, so 212 is sent.
			double ticketFine = getOriginalPrice() - getServiceFee();
			ApiJob<OrderCoupons> request = new ApiJob<>(ApiRequests.getTicketCoupons(city.getId(), serviceFee, ticketFine));
			request.setOnSuccess(new ServiceFeeSuccessCallback(this))
					.setOnStart(new ServiceFeeStartCallback(this))
					.setOnFinish(new ServiceFeeFinishCallback(this))
					.setOnError(new ServiceFeeErrorCallback(this));
			request.execute();
		}
	}

	final void refreshCoupons() {
		if (coupons != null) {
			Coupon firstAvailableCoupon = null;
			// The first available coupon is preselected only when the fine is between 5 and 2000
			// and a date is set. Otherwise the label just shows the counts.
			boolean ticketValidate = validateAmount(((TicketEditView) baseView).getTicketFineText(), false) && ticketDateMillis > 0;
			if (ticketValidate) {
				firstAvailableCoupon = getFirstAvailableCoupon(coupons);
			}
			applyCouponSelection(firstAvailableCoupon, getAvailableCouponCount(), getUnavailableCouponCount());
		}
	}

	private int getAvailableCouponCount() {
		return coupons == null || coupons.getAvailable_coupons() == null ? 0 : coupons.getAvailable_coupons().size();
	}

	private int getUnavailableCouponCount() {
		return coupons == null || coupons.getUnavailable_coupons() == null ? 0 : coupons.getUnavailable_coupons().size();
	}

	private void applyCouponSelection(Coupon selected, int availableCount, int unavailableCount) {
		// A coupon is never kept while the fine is 0 or unparseable, which keeps the discount out
		// of an empty order.
		if (getTicketFine() <= 0) {
			selected = null;
		}
		selectedCoupon = selected;
		String couponString = "";
		if (selected != null) {
			// The label priority is: savings from the selected coupon, then the count of usable
			// coupons, then a note that none are usable, then a note that the user has none.
			couponString = "已省" + StringUtils2.formatDecimal(getCouponDiscount(), 2) + "元";
		} else if (availableCount > 0) {
			couponString = availableCount + "张可用优惠券";
		} else if (unavailableCount > 0) {
			couponString = "暂无可用优惠券";
		} else {
			couponString = "暂无优惠券";
		}
		((TicketEditView) baseView).setCouponText(couponString);
		refreshTotal();
	}

	private double getTotalFee() {
		// The discount never exceeds the service fee, so the total is at least the fine plus the
		// late fee; the max with 0 is a floor. For example, 200 + 10 + 12 with a discount of 10
		// gives 212.
		return Math.max(0f, getOriginalPrice() - getCouponDiscount());
	}

	final void refreshTotal() {
		String ticketFineString = ((TicketEditView) baseView).getTicketFineText();
		boolean fineValidated = validateAmount(ticketFineString, false);
		// Without a valid fine the button shows only the pay text and no total.
		if (!fineValidated) {
			((TicketEditView) baseView).setPayText("去缴费");
		} else {
			double originalFee = getOriginalPrice();
			((TicketEditView) baseView).setTotalVisible(originalFee >= 0);
			StringBuilder payString = new StringBuilder();
			payString.append("合计：￥").append(StringUtils2.formatDecimal(getTotalFee(), 2)).append(" ").append("去缴费");
			((TicketEditView) baseView).setPayText(payString.toString());
		}
	}

	private double getOriginalPrice() {
		return getTicketFine() + getServiceFee() + getSpotTicketFine();
	}

	private double getCouponDiscount() {
		if (selectedCoupon == null) {
			return 0f;
		} else {
			double serviceFee = getServiceFee();
			// The coupon's discount is computed against the service fee and capped at it. For a
			// service fee of 10, a coupon value of 15 yields 10.
			return Math.min(serviceFee, selectedCoupon.getDiscount(serviceFee, null));
		}
	}

	private Coupon getFirstAvailableCoupon(OrderCoupons coupons) {
		if (coupons == null || coupons.getAvailable_coupons() == null || coupons.getAvailable_coupons().size() == 0) {
			return null;
		} else {
			return coupons.getAvailable_coupons().get(0);
		}
	}

	private boolean ensureAgreed(final boolean agreed) {
		if (!agreed) {
			showAgreement(false);
		}
		return agreed;
	}

	private double getTicketFine() {
		String ticketFineString = ((TicketEditView) baseView).getTicketFineText();
		// Empty or unparseable text counts as a fine of 0 instead of throwing.
		double ticketFine = 0f;
		if (!StringUtils2.isEmpty(ticketFineString)) {
			try {
				ticketFine = Double.parseDouble(ticketFineString);
			} catch (NumberFormatException ignore) {
			}
		}
		return ticketFine;
	}

	private double getServiceFee() {
		double serviceFee = 0f;
		if (city != null) {
			CityTicketPaymentConfig config = findCityConfig(city.getId());
			if (config != null) {
				serviceFee = config.getService_fee();
			}
		}
		return serviceFee;
	}

	// late fee: 3% of the fine per day after the 13th day, capped at the fine itself
	private double getSpotTicketFine() {
		String ticketFineString = ((TicketEditView) baseView).getTicketFineText();
		double spotTicketFine;
		// No late fee applies when the city has none, when no date is set, or when the fine is 0.
		if (!hasSpotTicketFine()) {
			spotTicketFine = 0f;
		} else if (ticketDateMillis == 0 || getTicketFine() == 0) {
			spotTicketFine = 0f;
		} else {
			int overDueDays = DateUtil.daysBetween(System.currentTimeMillis(), ticketDateMillis);
			// Up to 13 days since the ticket date there is no late fee, so this returns 0 before
			// the fine amount is used.
			if (overDueDays <= 13) {
				return 0f;
			}

			double fineAmount = getTicketFine();
			int delta = overDueDays - 13;
			// For a fine of 200, 20 days give a delta of 7, so 7 × 200 × 0.03 = 42. At 50 days, 37
			// × 6 = 222, which is capped to 200. 0.03f is a float widened to double, so the result
			// can differ from exact 3% in its last digits.
			spotTicketFine = delta * fineAmount * 0.03f;
			spotTicketFine = Math.min(spotTicketFine, fineAmount);
		}
		return spotTicketFine;
	}

	private boolean validateLicensePlate(String licensePlate) {
		boolean result = true;
		// A required field fails only when it is empty. When the config does not require a field,
		// its check passes no matter what was typed.
		if (needsLicensePlate()) {
			// 车牌号必须输入
			if (StringUtils2.isEmpty(licensePlate)) {
				((TicketEditView) baseView).showError("请输入罚单中的车牌号");
				result = false;
			}
		}

		return result;
	}

	private boolean validateBodyNum(String bodyNum) {
		boolean result = true;
		if (needsBodyNum()) {
			if (StringUtils2.isEmpty(bodyNum)) {
				((TicketEditView) baseView).showError("请输入车架号");
				result = false;
			}
		}

		return result;
	}

	private boolean validateEngineNum(String engineNum) {
		boolean result = true;
		if (needsEngineNum()) {
			if (StringUtils2.isEmpty(engineNum)) {
				((TicketEditView) baseView).showError("请输入发动机号");
				result = false;
			}
		}

		return result;
	}

	private boolean validateOwnerName(String ownerName) {
		boolean result = true;
		if (StringUtils2.isEmpty(ownerName)) {
			((TicketEditView) baseView).showError("请输入被处罚人的姓名");
			result = false;
		}
		return result;
	}

	private boolean validatePhone(String phone) {
		boolean result = true;
		// A number that does not start with "1" gets its own message and returns at once.
		// Otherwise the spaces added by the 3-4-4 format are removed before the length and pattern
		// check.
		if (!StringUtils2.isEmpty(phone) && !phone.startsWith("1")) {
			((TicketEditView) baseView).showError("请输入正确手机号码");
			return false;
		}

		if (StringUtils2.isEmpty(phone) || !StringUtils2.isPhoneNumber(phone.replace(" ", ""))) {
			((TicketEditView) baseView).showError("请输入11位手机号码");
			result = false;
		}
		return result;
	}

	private boolean validateCity(String city) {
		boolean result = true;
		if (StringUtils2.isEmpty(city)) {
			((TicketEditView) baseView).showError("请选择罚单城市");
			result = false;
		}
		return result;
	}

	private boolean needsLicensePlate() {
		// Required fields come from city_need in the general paymentConfig, not from the per-city
		// entry.
		return paymentConfig != null && paymentConfig.getCity_need() != null && paymentConfig.getCity_need().isLicense_plate_num();
	}

	private boolean needsEngineNum() {
		return paymentConfig != null && paymentConfig.getCity_need() != null && paymentConfig.getCity_need().isEngine_num();
	}

	private boolean needsBodyNum() {
		return paymentConfig != null && paymentConfig.getCity_need() != null && paymentConfig.getCity_need().isBody_num();
	}

	private boolean hasSpotTicketFine() {
		// Returns false while no city config is known, even though refreshTicketViews shows the
		// date row in that state.
		return cityPaymentConfig != null && cityPaymentConfig.isHas_spot_ticket_fine();
	}

	private boolean validateFineDate(String fineDate) {
		boolean result = true;
		if (hasSpotTicketFine()) {
			if (StringUtils2.isEmpty(fineDate)) {
				((TicketEditView) baseView).showError("请选择罚单被罚日期");
				result = false;
			}
		}
		return result;
	}

	private boolean validateTicketNoFormat(String ticketNo) {
		boolean result = true;
		// Fewer than 15 characters fails. Once a city config is known, the number must also start
		// with that city's prefix.
		if (StringUtils2.isEmpty(ticketNo) || ticketNo.length() < 15) {
			((TicketEditView) baseView).showError("请输入15～16位处罚决定书编号");
			result = false;
		} else if (cityPaymentConfig != null && !ticketNo.startsWith(cityPaymentConfig.getTicket_no_prefix())) {
			((TicketEditView) baseView).showError("处罚决定书编号和选择城市不匹配");
			result = false;
		}
		return result;
	}

	/**
	 * Accepts values from 5 to 2000 inclusive, so "2000.5" and "abc" both fail. Callers pass
	 * showError false for silent checks, such as pricing and coupon preselection.
	 */
	private boolean validateAmount(String amount, boolean showError) {
		boolean result = true;
		if (StringUtils2.isEmpty(amount)) {
			if (showError) {
				((TicketEditView) baseView).showError("请输入5～2000之间的金额");
			}
			result = false;
		} else {
			try {
				Double ticketFine = Double.parseDouble(amount);
				if (ticketFine < 5 || ticketFine > 2000) {
					if (showError) {
						((TicketEditView) baseView).showError("请输入5～2000之间的金额");
					}
					result = false;
				}
			} catch (NumberFormatException ignore) {
				if (showError) {
					((TicketEditView) baseView).showError("请输入5～2000之间的金额");
				}
				result = false;
			}
		}
		return result;
	}

	private void pickFineDate() {
		// The picker opens on the saved date, or on today when none is set.
		long current = ticketDateMillis == 0 ? System.currentTimeMillis() : ticketDateMillis;
		DialogUtils.showDatePicker(TicketEditActivity.this, current, new DateSelectListener(this));
	}

	private void setTicketDate(long current) {
		// Only stores and displays the date. The late fee and total are recomputed by other
		// callers, not here.
		ticketDateMillis = current;
		String ticketDate = DateUtil.formatDate(ticketDateMillis);
		((TicketEditView) baseView).setTicketDateText(ticketDate);
	}

	private void openServiceIntro() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("extra_url", "https://short.example/1kf");
		intent.putExtra("extra_title", "服务介绍");
		startActivity(intent);
	}

	/**
	 * A protected factory, so a subclass can supply a different TicketEditView. createView returns
	 * whatever this builds.
	 */
	protected TicketEditView createTicketView() {
		return new TicketEditView(this);
	}

	@Override
	public void onAgreementResult(final boolean agreed) {
		// Acceptance is saved so the box starts checked next time, and the submit that was
		// interrupted by the agreement dialog runs again.
		if (agreed) {
			((TicketEditView) baseView).setAgreementChecked(true);
			PreferenceUtils.saveBoolean(READ_AGREEMENT_KEY, true);
			validateAndVerify();
		}
	}

	@Override
	public void onDismissed() {
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Releases the shared loading dialog that collected the config and payment-account
		// requests.
		loadingDialog.release();
	}
}
