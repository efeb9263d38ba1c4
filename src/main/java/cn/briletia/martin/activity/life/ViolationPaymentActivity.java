/*
 * Shows the unpaid violation tickets for one vehicle and turns the selected tickets, the owner's
 * details and an optional coupon into a payment order. A logged-in user's vehicle from the intent
 * starts a violation query; a logged-out user sees a login fragment instead. refreshState fills
 * the header rows from the account, the locally saved name and phone, and the vehicle's license
 * and ID-card statuses. selectedTickets and selectedCoupon are the shared state behind every sum,
 * discount and order, so a change to either should be followed by updateTotal. Results from the
 * owner-info, coupon and finish screens return through onActivityResult, told apart by the three
 * request codes.
 */
package cn.briletia.martin.activity.life;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.cache.ImageCache;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.activity.wallet.LoginFragment;
import cn.briletia.martin.activity.wallet.LoginListener;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.OrderCoupons;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.ViolationPaymentNotification;
import cn.briletia.martin.model.json.ViolationPaymentOrder;
import cn.briletia.martin.model.json.ViolationTicket;
import cn.briletia.martin.task.restful.CouponQueryTask;
import cn.briletia.martin.task.restful.PaymentTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.AlwaysMarqueeTextView;
import cn.briletia.martin.widget.SwitchableImageView;
import cn.briletia.share.ShareEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViolationPaymentActivity extends BaseActivity3 implements LoginListener {
	/**
	 * Preference flag that refreshState sets to true the first time it runs, so the payment guide
	 * screen opens only while the stored flag is still false.
	 */
	public static final String payGuideKey = PrefKeys.buildKey("key_show_pay_guide");
	private LoginFragment walletFragment;
	private Vehicle vehicle;
	private TextView tipView;
	private TextView phoneWarning;
	private TextView nameSummary, phoneSummary;
	private TextView nameView, phoneView, idCardView, licenseView;
	private View emptyHintRow;
	private View infoCompleteRow;
	private View idCardRow;
	private View licenseRow;
	/**
	 * Filled from the account, from the saved name/phone store or from the owner-info result;
	 * buildPaymentOrder refuses to build an order unless the name is non-empty and the phone is
	 * valid.
	 */
	private String userName, userPhone;
	/**
	 * Set only when the vehicle's status is 0 or after an owner-info result; empty values block
	 * the order whenever the vehicle still needs that document.
	 */
	private String idCard, licenseError, licenseImageFront, licenseImageBack;
	private ListView ticketList;
	private TicketAdapter ticketAdapter;
	private TextView totalText;
	private TextView couponLabel;
	View hintView;
	Button payButton;
	ImageView loadingIcon;
	private TextView savedText;
	SwitchableImageView switchImage;
	private AlwaysMarqueeTextView noticeText;
	private AsyncImageView noticeImage;
	private View noticeBar;
	private VehicleOwnerInfoActivity.IntentArgs ownerInfoArgs;
	CouponQueryTask couponTask;
	Coupon selectedCoupon;
	ViolationPaymentNotification notification;
	private Animation spinAnim;
	/**
	 * Replaced with every acceptable ticket by setTickets; the sums, the coupon query and the
	 * order all read this list.
	 */
	final ArrayList<ViolationTicket> selectedTickets = new ArrayList<ViolationTicket>();
	/**
	 * A non-empty value makes confirmPayment ask for confirmation before submitting.
	 */
	String unpayableMessage;
	String pendingMessage;
	/**
	 * Read by showPhoneDialog, so it must be non-null before that dialog is shown.
	 */
	String phoneMessage;
	/**
	 * Request codes that onActivityResult uses to tell the coupon, finish and owner-info results
	 * apart.
	 */
	private final int couponRequestCode = 10;
	private final int finishRequestCode = 30;
	private final int ownerRequestCode = 40;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_pending_tickets;
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.setTitle("违章缴费");
		addRightTextButton(R.id.btn_right, "服务说明");
		findViewById(R.id.coupon_row).setOnClickListener(this);
		couponLabel = (TextView) findViewById(R.id.coupon_label);
		loadingIcon = (ImageView) findViewById(R.id.loading_icon);
		// Endless rotation, restarted on loadingIcon each time a coupon query begins.
		spinAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate360_inf);
		loadingIcon.setAnimation(spinAnim);
		totalText = (TextView) this.findViewById(R.id.total_text);
		savedText = (TextView) this.findViewById(R.id.saved_text);
		payButton = (Button) this.findViewById(R.id.pay_button);
		payButton.setOnClickListener(this);
		payButton.setEnabled(true);
		payButton.setSelected(true);

		hintView = findViewById(R.id.reload_row);
		hintView.setOnClickListener(this);

		ticketList = (ListView) findViewById(R.id.pending_ticket_list);
		ticketAdapter = new TicketAdapter(this);
		// Older ListView versions require header views to be added before setAdapter, so this
		// order matters.
		ticketList.addHeaderView(createHeaderView());
		ticketList.setAdapter(ticketAdapter);
		ticketList.setOnScrollListener(new TicketListScrollListener(this));
		noticeBar = findViewById(R.id.notice_row);
		noticeText = (AlwaysMarqueeTextView) findViewById(R.id.notice_text);
		noticeText.setOnClickListener(this);
		noticeImage = (AsyncImageView) findViewById(R.id.notice_image);

		idCardRow = findViewById(R.id.id_card_row);
		licenseRow = findViewById(R.id.vehicle_license_row);

		switchImage = (SwitchableImageView) findViewById(R.id.switch_image);
		switchImage.setOnStateChangeListener(new SwitchStateListener(this));
	}

	private View createHeaderView() {
		// Inflated without a parent; the ListView supplies layout params when it adds the header.
		View header = getLayoutInflater().inflate(R.layout.simple_ticket_header_box, null);
		emptyHintRow = header.findViewById(R.id.empty_hint_row);
		infoCompleteRow = header.findViewById(R.id.basic_ticket_info_box);
		tipView = (TextView) header.findViewById(R.id.careful_tip_text);
		phoneWarning = (TextView) header.findViewById(R.id.add_phone_number_tip_text);
		nameSummary = (TextView) header.findViewById(R.id.user_name_text);
		phoneSummary = (TextView) header.findViewById(R.id.user_phone_text);
		nameView = (TextView) header.findViewById(R.id.name_text);
		phoneView = (TextView) header.findViewById(R.id.phone_text);
		idCardView = (TextView) header.findViewById(R.id.id_card_arrow_text);
		licenseView = (TextView) header.findViewById(R.id.vehicle_license_arrow_text);
		return header;
	}

	final void openOnlineService() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("extra_title", "在线客服");
		intent.putExtra("extra_url", "http://service.example/MP");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a logged-in user gets the ticket flow; otherwise the login fragment is shown and no
		// vehicle is read.
		if (UserManager.getInstance().isLoggedIn()) {
			Serializable extra = getIntent().getSerializableExtra("extra_vehicle");
			if (extra instanceof Vehicle) {
				vehicle = (Vehicle) extra;
			}
			// Cancel is the default result; only a successful finish-screen result changes it to
			// OK.
			setResult(RESULT_CANCELED);
			// A missing vehicle, or one with a negative id, closes the screen before any query
			// runs.
			if (vehicle == null || vehicle.getVehicle_id() < 0) {
				finish();
			} else {
				// With no tickets selected yet, this shows a zero total and leaves the pay button
				// disabled.
				updateTotal();
				queryViolations();
			}
		} else {
			initWalletFragment();
		}
	}

	@Override
	protected boolean usesDefaultTitle() {
		return false;
	}

	@Override
	public void onAccountChanged() {
		i().a().a(walletFragment).a();
		// The dialog's confirm button is handled by AccountChangedListener, which asks the user to
		// pick the vehicle again.
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage("账户信息发生变化，请重新选择您要缴费的车辆哦~").setPositiveButton("确定", new AccountChangedListener(this));
		builder.show();
	}

	private void initWalletFragment() {
		if (walletFragment == null) {
			// Created once and reused, with the launching intent's extras as its arguments.
			walletFragment = (LoginFragment) LoginFragment.instantiate(this, LoginFragment.class.getName(), getIntent().getExtras());
		}
		walletFragment.setHintText("立即登录\n享受乐行会员专属服务");
		View loginFrame = findViewById(R.id.login_container);
		loginFrame.setVisibility(View.VISIBLE);
		loginFrame.setOnClickListener(this);
		i().a().b(R.id.login_container, walletFragment).a();
	}

	private void bindVehicleInfo() {
		if (vehicle != null) {
			bindLicenseStatus();
			bindIdentityStatus();
		}
	}

	private void bindLicenseStatus() {
		// Status 0 keeps both image URLs, 1 shows the server's short error and 2 shows the
		// not-uploaded text. Any other value, such as 3, leaves the row text unchanged.
		switch (vehicle.getVehicle_license_image_status()) {
			case 0:
				licenseImageFront = vehicle.getVehicle_license_image_0();
				licenseImageBack = vehicle.getVehicle_license_image_1();
				setColoredText(licenseView, "已上传行驶证", 0xff808080);
				break;
			case 1:
				setColoredText(licenseView, vehicle.getBrief_vehicle_license_image_error_message(), 0xffff5a5a);
				break;
			case 2:
				setColoredText(licenseView, "未上传行驶证照片", 0xffff5a5a);
				break;
		}
	}

	private void bindIdentityStatus() {
		switch (vehicle.getIdentity_card_status()) {
			case 0:
				idCard = vehicle.getIdentity_card();
				// Status 0 with an invalid number still stores idCard, but shows the not-filled
				// text; buildPaymentOrder will then reject the order.
				if (!StringUtils2.isValidIdCard(idCard)) {
					setColoredText(idCardView, "未填写身份证号", 0xffff5a5a);
				} else {
					setColoredText(idCardView, StringUtils2.maskIdCard(idCard), 0xff808080);
				}
				break;
			case 1:
				setColoredText(idCardView, vehicle.getBrief_identity_card_error_message(), 0xffff5a5a);
				break;
			case 2:
				setColoredText(idCardView, "未填写身份证号", 0xffff5a5a);
				break;
		}
	}

	private void loadSavedUser() {
		String passport = UserManager.getInstance().getUserKey();
		// Saved details are keyed by the current account's user key.
		UserNamePhone namePhone = UserInfoStore.getInstance().getNamePhone(passport);
		if (namePhone != null) {
			String name = namePhone.getName();
			// Empty saved fields never overwrite values that are already set.
			if (StringUtils2.isNotEmpty(name)) {
				userName = name;
				nameView.setText(userName);
				nameSummary.setText(userName);
			}

			String phone = namePhone.getPhoneNum();
			if (StringUtils2.isNotEmpty(phone)) {
				userPhone = phone;
				showPhone(userPhone);
			}
		}
	}

	final void refreshState() {
		updateTotal();
		hintView.setVisibility(View.GONE);

		// The account phone is shown first, then loadSavedUser replaces it when a non-empty saved
		// phone exists.
		if (UserManager.getInstance().isLoggedIn()) {
			userPhone = UserManager.getInstance().getUserInfo().getUser_phone();
			showPhone(userPhone);
		}
		loadSavedUser();
		if (!PreferenceUtils.getBoolean(payGuideKey)) {
			PreferenceUtils.putBoolean(payGuideKey, true);
			startActivity(new Intent(this, ViolationPaymentGuideActivity.class));
		}
		updateNotice();
		// Must run before updateRowVisibility, which reads the idCard and license image fields
		// that this call sets.
		bindVehicleInfo();
		updateRowVisibility();
	}

	private void updateNotice() {
		// The notice bar shows only for a non-null, valid notification; this also keeps the notice
		// text from being clickable otherwise.
		if (notification == null || !notification.isValid()) {
			noticeBar.setVisibility(View.GONE);
		} else {
			noticeBar.setVisibility(View.VISIBLE);
			noticeText.setText(notification.getNotification());
			noticeImage.loadImage(notification.getPic_url());
		}
	}

	final void showHelpDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(R.layout.dialog_pending_ticket_service_guide);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new CloseDialogListener(this, dialog));
		DialogUtils.setupDialog(dialog);
		dialog.show();
	}

	final void updateTotal() {
		double floatTotal = payableTotal();
		// Example: fines of 200 plus service fees of 20 minus a coupon of 10 gives 210, formatted
		// to two decimals as ￥210.00.
		String text = "￥" + StringUtils2.formatDecimal(payableTotal(), 2);
		totalText.setText(StringUtils2.toPriceText(text));
		// Payment needs at least one selected ticket and a non-negative total.
		payButton.setEnabled(floatTotal >= 0 && selectedTickets.size() > 0);

		double floatSaved = couponDiscount();
		// The savings line stays INVISIBLE rather than GONE, so it still takes its space in the
		// layout.
		if (floatSaved <= 0) {
			savedText.setVisibility(View.INVISIBLE);
		} else {
			savedText.setVisibility(View.VISIBLE);
			String saved = "已节省服务费：￥" + StringUtils2.formatDecimal(floatSaved, 2);
			savedText.setText(saved);
		}
	}

	private double sumServiceFee() {
		double total = 0;
		for (ViolationTicket ticket : selectedTickets) {
			total += ticket.getService_fee();
		}
		return total;
	}

	private double sumViolationFine() {
		double total = 0;
		for (ViolationTicket ticket : selectedTickets) {
			total += ticket.getViolation_fine();
		}
		return total;
	}

	/**
	 * The coupon is subtracted from the full sum of fines and fees over selectedTickets.
	 */
	private double payableTotal() {
		return sumViolationFine() + sumServiceFee() - couponDiscount();
	}

	final void showPhoneDialog() {
		// Phone numbers such as 400-123-4567 become tappable tel: links
		Pattern pattern = Pattern.compile("[0-9]{3}\\-[0-9]{3}\\-[0-9]{4}");
		Matcher matcher = pattern.matcher(phoneMessage);
		SpannableString s = new SpannableString(phoneMessage);
		while (matcher.find()) {
			String phone = phoneMessage.substring(matcher.start(), matcher.end());
			// Each match gets its own tel: span, so every number in the message can be tapped.
			s.setSpan(new URLSpan("tel:" + phone), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.simple_dialog_scrollmessage, null, false);
		messageView.setText(s);
		// Without LinkMovementMethod the URLSpans are drawn but cannot be tapped.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle("温馨提示").setView(messageView);
		builder.show();
	}

	private boolean needsLicenseUpload() {
		// Status 3 means nothing is needed. Every other status counts as needing the document,
		// including 0, whose images are then sent with the order.
		return vehicle != null && vehicle.getVehicle_license_image_status() != 3;
	}

	private boolean needsIdCard() {
		return vehicle != null && vehicle.getIdentity_card_status() != 3;
	}

	private void updateRowVisibility() {
		// The complete-info row shows only when both name and phone are present and the vehicle
		// needs neither document.
		boolean allComplete = StringUtils2.isNotEmpty(userName) && StringUtils2.isNotEmpty(userPhone) && !needsLicenseUpload() && !needsIdCard();
		infoCompleteRow.setVisibility(allComplete ? View.VISIBLE : View.GONE);
		idCardRow.setVisibility(needsIdCard() ? View.VISIBLE : View.GONE);
		licenseRow.setVisibility(needsLicenseUpload() ? View.VISIBLE : View.GONE);

		boolean showAddPhone = StringUtils2.isEmpty(userName) || StringUtils2.isEmpty(userPhone);
		phoneWarning.setVisibility(showAddPhone ? View.VISIBLE : View.GONE);
		// Example: name and phone are set, but an ID card is needed and idCard is empty. Then
		// allComplete and showAddPhone are false and showAddInfo is true; needsInfo is true, so
		// the tip is shown.
		boolean showAddInfo = !allComplete && !showAddPhone;
		emptyHintRow.setVisibility(showAddInfo ? View.VISIBLE : View.GONE);

		boolean needsInfo = (needsLicenseUpload() && (StringUtils2.isEmpty(licenseImageFront) || StringUtils2.isEmpty(licenseImageBack)))
				|| (needsIdCard() && StringUtils2.isEmpty(idCard));
		boolean showTip = showAddPhone || (showAddInfo && needsInfo);
		tipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
	}

	final void queryCoupons() {
		// Any earlier coupon query is cancelled before couponTask is replaced.
		TaskUtils.cancel(couponTask);
		int[] idArray = new int[selectedTickets.size()];
		for (int i = 0; i < selectedTickets.size(); i++) {
			idArray[i] = selectedTickets.get(i).getViolation_id();
		}
		// The query covers the current vehicle and the violation ids of every selected ticket, in
		// list order.
		couponTask = new CouponQueryTask(this, vehicle.getVehicle_id(), idArray);
		couponTask.setCallback(new CouponsQueryListener(this));
		// Payment clicks are blocked while the query runs, since the total may still change with
		// the coupon.
		payButton.setClickable(false);
		loadingIcon.setVisibility(View.VISIBLE);
		// Clearing first makes startAnimation restart the spin from the beginning.
		loadingIcon.clearAnimation();
		loadingIcon.startAnimation(spinAnim);
		couponTask.execute();
	}

	final void onRefresh() {
		queryCoupons();
	}

	private Coupon pickFirstCoupon(OrderCoupons couponInfo) {
		// Returns null for a null info object, a null list or an empty list; otherwise returns the
		// first available coupon in list order.
		if (couponInfo == null || couponInfo.getAvailable_coupons() == null || couponInfo.getAvailable_coupons().size() == 0) {
			return null;
		} else {
			return (Coupon) couponInfo.getAvailable_coupons().get(0);
		}
	}

	private void queryViolations() {
		String ps = vehicle.getLicense_plate_num();
		// The plate number is normalized before it is sent with the vehicle id.
		ps = LicensePlateFilter.normalize(ps);
		VehicleQueryTask task = new VehicleQueryTask(this, this, vehicle.getVehicle_id(), ps);
		task.setCallback(new VehicleQueryListener(this, task));
		task.setShowLoading(true);
		task.execute();
	}

	private void showPhone(String phone) {
		// A valid phone is shown masked, a non-empty invalid one is shown as typed, and an empty
		// one leaves the previous text.
		if (StringUtils2.isValidPhone(phone)) {
			phoneView.setText(StringUtils2.maskPhone(phone));
			phoneSummary.setText(StringUtils2.maskPhone(phone));
		} else if (StringUtils2.isNotEmpty(phone)) {
			phoneView.setText(phone);
			phoneSummary.setText(phone);
		}
	}

	private void setColoredText(TextView v, CharSequence content, int color) {
		v.setText(content);
		v.setTextColor(color);
	}

	private void applyCoupon(Coupon coupon, int availCount, int unavailCount) {
		String couponText = null;
		// Grey text is used unless a coupon is applied.
		int textColor = 0xffb2b2b2;
		// Must be set before couponDiscount is called, because that method reads selectedCoupon.
		selectedCoupon = coupon;
		if (coupon != null) {
			couponText = "已省" + StringUtils2.formatDecimal(couponDiscount(), 2) + "元";
			textColor = 0xff333333;
		} else {
			// With no coupon chosen, the label shows the available count if there is one,
			// otherwise one of two texts depending on whether only unavailable coupons exist.
			if (availCount > 0) {
				couponText = availCount + "张可用优惠券";
			} else if (unavailCount > 0) {
				couponText = "暂无可用优惠券";
			} else {
				couponText = "暂无优惠券";
			}
		}
		couponLabel.setText(couponText);
		couponLabel.setTextColor(textColor);
		updateTotal();
	}

	private void saveUserInfo(String name, String phone) {
		UserNamePhone namePhone = new UserNamePhone(name, phone);
		String key = UserManager.getInstance().getUserKey();
		UserInfoStore.getInstance().putNamePhone(key, namePhone);
	}

	private double couponDiscount() {
		// The coupon computes its own discount from the pre-discount sum and the selected tickets;
		// no coupon means zero.
		double floatSaved = selectedCoupon == null ? 0 : selectedCoupon.getDiscount(sumViolationFine() + sumServiceFee(), selectedTickets);
		return floatSaved;
	}

	private void setTickets(List<ViolationTicket> vs) {
		// A null list leaves the adapter and the current selection untouched.
		if (vs != null) {
			List<ViolationTicket> acceptable = new ArrayList<ViolationTicket>();
			List<ViolationTicket> unacceptable = new ArrayList<ViolationTicket>();
			acceptable.clear();
			unacceptable.clear();
			for (ViolationTicket v : vs) {
				if (v.isAcceptable()) {
					acceptable.add(v);
				} else {
					unacceptable.add(v);
				}
			}
			ticketAdapter.setData(acceptable, unacceptable);
			// Every acceptable ticket is selected; unacceptable ones are handed to the adapter but
			// never paid.
			selectedTickets.clear();
			selectedTickets.addAll(acceptable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == finishRequestCode) {
				// Passes success back to this screen's caller before closing.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == ownerRequestCode) {
				ownerInfoArgs = (VehicleOwnerInfoActivity.IntentArgs) intent
						.getSerializableExtra("extra_out_vehicle_owner_info");
				userName = ownerInfoArgs.getName();
				String phone = ownerInfoArgs.getPhone();
				userPhone = phone;

				// The returned name and phone are saved under the account key, just as
				// saveUserInfo does.
				String passport = UserManager.getInstance().getUserKey();
				UserNamePhone namePhone = new UserNamePhone(userName, userPhone);
				UserInfoStore.getInstance().putNamePhone(passport, namePhone);

				nameView.setText(userName);
				nameSummary.setText(userName);
				showPhone(userPhone);

				// The returned document fields replace the local ones only when the vehicle still
				// needs them.
				if (needsLicenseUpload()) {
					licenseImageFront = ownerInfoArgs.getVehicleLicenseUrlLeft();
					licenseImageBack = ownerInfoArgs.getVehicleLicenseUrlRight();
					setColoredText(licenseView, "已上传行驶证", 0xff808080);
				}

				if (needsIdCard()) {
					idCard = ownerInfoArgs.getIdCard();
					setColoredText(idCardView, StringUtils2.maskIdCard(idCard), 0xff808080);
				}

				updateRowVisibility();
			} else if (requestCode == couponRequestCode) {
				// A null coupon makes applyCoupon show the count text instead of a saving.
				Coupon coupon = (Coupon) intent.getSerializableExtra("extra_selected_coupon");
				ArrayList<Coupon> available = (ArrayList<Coupon>) intent.getSerializableExtra("extra_available_coupons");
				ArrayList<Coupon> unavailable = (ArrayList<Coupon>) intent.getSerializableExtra("extra_unavailable_coupons");
				applyCoupon(coupon, available.size(), unavailable.size());
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private void openOwnerInfo() {
		Intent intent;
		intent = new Intent(this, VehicleOwnerInfoActivity.class);
		licenseError = vehicle.getVehicle_license_image_error_message();
		// The args are built from the vehicle and the current fields only once; later opens reuse
		// the object stored from the last result.
		if (ownerInfoArgs == null) {
			ownerInfoArgs = new VehicleOwnerInfoActivity.IntentArgs();
			ownerInfoArgs.updateFromVehicle(vehicle);
			ownerInfoArgs.setIsNeedVehicleLicense(needsLicenseUpload());
			ownerInfoArgs.setIsNeedIdCard(needsIdCard());
			ownerInfoArgs.setIsNeedUpload(false);
			ownerInfoArgs.setName(userName);
			ownerInfoArgs.setPhone(userPhone);
			if (StringUtils2.isNotEmpty(licenseImageFront) && StringUtils2.isNotEmpty(licenseImageBack) && StringUtils2.isNotEmpty(idCard)) {
				ownerInfoArgs.setVehicleLicenseUrlLeft(licenseImageFront);
			}
		}
		intent.putExtra("extra_vehicle_owner_info", ownerInfoArgs);

		// The edited details return through onActivityResult under ownerRequestCode.
		startActivityForResult(intent, ownerRequestCode);
	}

	private void openNotification() {
		// Nothing opens when the notification has no URL.
		if (!StringUtils2.isEmpty(notification.getUrl())) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_url", notification.getUrl());
			intent.putExtra("extra_title", notification.getTitle());
			String shareUrl = notification.getShare_url();
			if (!StringUtils2.isEmpty(shareUrl)) {
				ShareContent shareContent = new ShareContent();
				shareContent.setType(ShareEntity.Type.WEBVIEW).setUrl(shareUrl)
						.setSummary(notification.getNotification()).setTitle(notification.getTitle());
				// A share image is attached only if the picture is already in the image cache.
				File f = ImageCache.getInstance().getCachedFile(notification.getShare_pic_url());
				if (f != null) {
					shareContent.setImageByLocalRes(f.getAbsolutePath());
				}
				intent.putExtra("extra_share_content", shareContent);
				intent.putExtra("extra_share_enabled", true);
			}
			startActivity(intent);
		}
	}

	private void openCouponSelect() {
		Analytics.onEvent(this, "PAYMENT_SELECT_COUPON");
		Intent intent = new Intent(this, ViolationCouponActivity.class);
		// The coupon screen receives the current selection and coupon so that it can show which
		// coupons apply.
		intent.putExtra("extra_violation_tickets", selectedTickets);
		intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
		intent.putExtra("extra_selected_coupon", selectedCoupon);
		startActivityForResult(intent, couponRequestCode);
	}

	private ViolationPaymentOrder buildPaymentOrder() {
		// Checks run in this order, and the first failure shows its toast and returns null.
		if (StringUtils2.isEmpty(userName)) {
			ToastUtils.make(this, "请填写您的姓名").show();
			return null;
		}

		if (!StringUtils2.isValidPhone(userPhone)) {
			ToastUtils.make(this, "请填写11位手机号码").show();
			return null;
		}

		double floatSum = payableTotal();
		// The limit applies to the discounted total. Example: fines of 9950 plus fees of 80 minus
		// a coupon of 20 gives 10010, which is rejected.
		if (floatSum > 10000) {
			ToastUtils.make(this, "抱歉，微信支付每日限额10000元，请减少您要处理的违章条数，明日再进行处理").show();
			return null;
		}

		if (needsIdCard() && !StringUtils2.isValidIdCard(idCard)) {
			ToastUtils.make(this, "请填写行驶证中所有人身份证号").show();
			return null;
		}

		if (needsLicenseUpload() && (StringUtils2.isEmpty(licenseImageFront) || StringUtils2.isEmpty(licenseImageBack))) {
			ToastUtils.make(this, "请上传车辆行驶证照片").show();
			return null;
		}

		// An empty selection returns null without any message.
		if (selectedTickets.isEmpty()) {
			return null;
		}

		ViolationPaymentOrder order = new ViolationPaymentOrder();
		order.setPhone(userPhone);
		order.setUser_name(userName);
		order.setVehicle_id(vehicle.getVehicle_id());
		ViolationTicket[] binding = new ViolationTicket[selectedTickets.size()];
		selectedTickets.toArray(binding);
		order.setViolation_tickets(binding);
		// The order carries the discounted total computed above, not the raw fines plus fees.
		order.setTotal_fee(floatSum);

		// Document fields are attached only when the vehicle's status says they are needed.
		if (needsLicenseUpload()) {
			order.setVehicle_license_image_0(licenseImageFront);
			order.setVehicle_license_image_1(licenseImageBack);
		}
		if (needsIdCard()) {
			order.setIdentity_card(idCard);
		}
		return order;
	}


	private void confirmPayment() {
		// With no unpayable message the order is submitted at once; otherwise the user must
		// confirm through ConfirmPayListener.
		if (StringUtils2.isEmpty(unpayableMessage)) {
			submitPayment();
		} else {
			TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.simple_dialog_scrollmessage, null, false);
			messageView.setText(unpayableMessage);
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle("温馨提示").setView(messageView).setNegativeButton("取消", null).setPositiveButton("继续提交", new ConfirmPayListener(this));
			builder.show();
		}
	}

	final void submitPayment() {
		ViolationPaymentOrder order = buildPaymentOrder();
		// A null order means validation failed and its toast has already been shown.
		if (order != null) {
			// The task is also told whether any owner document is required for this vehicle.
			PaymentTask task = new PaymentTask(this, order, needsLicenseUpload() || needsIdCard());
			task.setCallback(new PaymentResultListener(this, task));
			task.execute();
		}
	}

	final void goHome() {
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes the screens above
		// it, and then this screen finishes as well.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_right:
				Analytics.onEvent(this, "PAYMENT_HELP");
				RedirectUtils.a(this, "http://help.example/violation-payment-help.html", "服务说明", 1);
				break;
			case R.id.coupon_row:
				openCouponSelect();
				break;
			case R.id.pay_button:
				confirmPayment();
				break;
			case R.id.reload_row:
				// The reload row repeats the violation query for the same vehicle.
				queryViolations();
				break;
			case R.id.notice_text:
				openNotification();
				break;
			case R.id.owner_info_row:
				openOwnerInfo();
				break;
			default:
				// Views not listed here, such as the login container, are handled by the base
				// class.
				super.onClick(view);
				break;
		}
	}
}
