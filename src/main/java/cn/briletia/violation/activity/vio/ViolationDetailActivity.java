/*
 * Shows one traffic violation for one vehicle: its time, type, fine, address, status, points and
 * count, whether it can be paid on the user's behalf, and a pay bar at the bottom. onCreate reads
 * the vehicle, violation and id from the intent. If both objects are present, initContent fills
 * the views at once; otherwise loadViolation fetches them by id and then calls initContent. The
 * vehicle and violation fields are shared state, read by the click handlers for payment, address
 * editing, sharing and the help popup. A local broadcast receiver and a screenshot callback are
 * registered in onCreate and removed in onDestroy.
 */
package cn.briletia.violation.activity.vio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ViolationDetailTask;
import cn.briletia.martin.util.ColorPalette;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.activity.pay.PaymentUnavailableActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.Violation;
import cn.briletia.violation.mvp.presenter.ticket.VerifyTicketNumActivity;
import cn.briletia.violation.util.FromType;

import com.kwad.sdk.R;

public class ViolationDetailActivity extends BaseMapActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys read in onCreate; EXTRA_VEHICLE and EXTRA_VIOLATION are also written when
	 * this screen starts other screens.
	 */
	public static final String EXTRA_FROM = "extra_from";
	public static final String EXTRA_VEHICLE = "extra_vehicle";
	public static final String EXTRA_VIOLATION = "extra_violation";
	public static final String EXTRA_VIOLATION_ID = "extra_violation_id";
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	public static final int REQUEST_ADD_ADDRESS = 10;
	public static final int REQUEST_PAYMENT = 11;
	
	/**
	 * Label on whether the violation can be paid on the user's behalf; its selected state follows
	 * isAcceptable.
	 */
	public TextView mViolationAcceptable;

	private TextView timeView;
	private TextView typeView;
	private TextView fineView;
	
	private TextView addressView;
	private TextView statusView;
	private TextView pointsView;
	private TextView countView;
	
	private TextView tipView;
	private View editAddressButton;
	private View payButton;
	private ViewGroup container;

	private Vehicle vehicle;
	private Violation violation;
	/**
	 * Id used by loadViolation, taken from EXTRA_VIOLATION_ID, or from the passed violation when
	 * that extra is missing or 0.
	 */
	private int violationId;
	/**
	 * Stays null unless EXTRA_FROM is passed; onBackPressed compares it against the order detail
	 * entry.
	 */
	private FromType fromType;
	/**
	 * Created in onCreate and tied to that thread's looper; it runs the delayed hide scheduled by
	 * showTip.
	 */
	private Handler handler;
	
	/**
	 * Format string with one argument that showPayViolationTips fills with the vehicle's ticket
	 * count; onCreate loads it before the first call.
	 */
	private String payTipFormat;
	private Spanned unsupportedPayTip;
	private TextView payTipView;
	private ImageView helpIcon;

	/**
	 * Preference flag set the first time the address correction tip is shown, so that tip appears
	 * only once across launches.
	 */
	public static final String KEY_HINT_IS_READ = PrefKeys.buildKey("key_hint_is_read");

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_violationpre_detail_2;
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		editAddressButton = findViewById(R.id.edit_address);
		editAddressButton.setOnClickListener(this);
		mViolationAcceptable = findViewById(R.id.violaiton_can_pay);//可代缴事项
		timeView = findViewById(R.id.time);
		typeView = findViewById(R.id.content);
		fineView = findViewById(R.id.fine);
		addressView = findViewById(R.id.address);
		statusView = findViewById(R.id.status);
		pointsView = findViewById(R.id.points);
		container = findViewById(R.id.map_sharedialog_container);
		tipView = findViewById(R.id.edit_address_tip);
		countView = findViewById(R.id.count);
		
		// Runs on every scroll, taking the first child's measured height as the full content
		// height.
		final BaseScrollView scrollView = findViewById(R.id.violation_detail_scrollview);
		final View hintView = findViewById(R.id.scroll_tip_image);
		scrollView.setOnScrollChangedListener(new BaseScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				int scrollY=scrollView.getScrollY();
				int height=scrollView.getHeight();
				int scrollViewMeasuredHeight=scrollView.getChildAt(0).getMeasuredHeight();
				// The hint stays visible while the bottom of the viewport (scrollY + height) is
				// above the content's measured height. For example, 300 + 400 < 900 shows it.
				if(height+scrollY<scrollViewMeasuredHeight) {
					hintView.setVisibility(View.VISIBLE);
				} else {
					hintView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Replaces the container's children with the pay bar; inflate with a root attaches the
		// layout and returns that root, so the lookups below search inside the container.
		ViewGroup checkContainer = findViewById(R.id.share_dialog_container);
		checkContainer.removeAllViews();
		checkContainer.setVisibility(View.VISIBLE);
		View checkContainerContent = getLayoutInflater().inflate(R.layout.fragment_map_sharedialog_bottom, checkContainer);
		payButton = checkContainerContent.findViewById(R.id.pay);
		payButton.setOnClickListener(this);
		payTipView = checkContainerContent.findViewById(R.id.tip);
		checkContainerContent.findViewById(R.id.all_rules).setOnClickListener(this);

		// initContent shows this icon only for violations that cannot be paid on the user's behalf
		// when the vehicle has ticket payment available.
		helpIcon = this.findViewById(R.id.iv_help);
		helpIcon.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful address edit shows a thanks tip that hides after 3000 ms, and a cancel
		// hides the tip view, which may still hold the one-time hint. A successful payment reloads
		// by violationId so the status and pay button follow the new data.
		switch (requestCode)
		{
		case REQUEST_ADD_ADDRESS:
			if (resultCode == RESULT_OK)
			{
				showTip("提交成功,感谢您的帮助", 3000);
			}
			else
			{
				tipView.setVisibility(View.INVISIBLE);
			}
			break;
		case REQUEST_PAYMENT:
			if (resultCode == RESULT_OK)
			{
				loadViolation();
			}
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// From a push this goes to the violation tab of the main screen, and from an order detail
		// it just finishes. Otherwise it returns to the vehicle's violation list, where CLEAR_TOP
		// with SINGLE_TOP reuses an instance already in the stack.
		if (isEnterFromPush())
		{
			goToMainTab();
		}
		else
		{
			if (fromType == FromType.fromViolationOrderDetail)
			{
				finish();
			}
			else
			{
				Intent intent = new Intent(ViolationDetailActivity.this, ViolationListActivity.class);
				intent.putExtra(ViolationDetailActivity.EXTRA_VEHICLE, vehicle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
		{
			return;
		}
		switch (v.getId())
		{
		case R.id.edit_address:
			goToEditAddress();
			break;
		case R.id.pay:
			goToPayment();
			SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName,"违章详情页面").putString(AnalyticsEventKeys.Common.elementName,"违章详情页面-去缴费按钮").send();
			break;
		case R.id.all_rules:
			//缴费须知
			RedirectUtils.openUrl(this, "http://link.example/GN", "缴费须知", 1);
			break;
		case R.id.iv_help:
			showHintPopup();
			break;
		// onCreate creates the share button with this id.
		case R.id.iv_map_share:
			LogManager.getInstance(this).logEvent("1228");
			shareViolation();
			break;
		// Any other id goes to the base activity's handler.
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keyed by the class name; onDestroy unregisters with the same key.
		registerScreenShotObserver();

		LogManager.getInstance(this).logEvent("1203");

		// 注册分享结果接收器
		IntentFilter shareResultFilter = new IntentFilter("cn.briletia.martin.action_share_result");
		// Share results arrive as a local broadcast with this action; onDestroy unregisters the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(shareResultReceiver, shareResultFilter);

		View shareButton = addTextButton(R.id.iv_map_share, "分享");
		// When sharing is disabled the button keeps its place in the layout but is not seen.
		if (!isShareEnabled())
		{
			shareButton.setVisibility(View.INVISIBLE);
		}

		vehicle = (Vehicle) getIntent().getSerializableExtra(EXTRA_VEHICLE);
		// Both tip resources must be loaded before showPayViolationTips runs. The tip is set now
		// from the passed vehicle and again after initContent.
		payTipFormat = getResources().getString(R.string.violation_detail_support_pay_format);
		unsupportedPayTip = Html.fromHtml(getResources().getString(R.string.violation_detail_unsupported_pay_tip));
		showPayViolationTips(vehicle);

		handler = new Handler();

		if (getIntent().hasExtra(EXTRA_FROM))
		{
			fromType = (FromType) getIntent().getSerializableExtra(EXTRA_FROM);
		}

		violation = (Violation) getIntent().getSerializableExtra(EXTRA_VIOLATION);
		violationId = getIntent().getIntExtra(EXTRA_VIOLATION_ID, 0);
		// Example: with no id extra and a passed violation, the id comes from that violation; with
		// neither, the id stays 0.
		if (violationId == 0 && violation != null)
		{
			violationId = violation.getViolation_id();
		}
		// Having no id and lacking either object leaves nothing to show or load, so the screen
		// closes, and the return skips the branch below.
		if ((violation == null || vehicle == null) && violationId == 0)
		{
			finish();
			return;
		}
		// Views are filled without a request only when both objects came in the intent; having
		// just one of them still triggers a load by id.
		if (violation != null && vehicle != null)
		{
			initContent();
		}
		else
		{
			loadViolation();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel,"查违章频道").putString(AnalyticsEventKeys.Common.pageName,"违章详情页面").send();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		ScreenshotObserver.unregisterCallback(ViolationDetailActivity.class.getName());

        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareResultReceiver);
    }

    /**
     * Logs one event per channel only for successful shares to WEIXIN or FRIEND_CIRCLE; failed
     * shares and other channels log nothing.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean result = intent.getBooleanExtra("extra_share_result", false);
			ShareChannel channel = (ShareChannel) intent.getSerializableExtra("extra_share_channel");
			if (result)
			{
				if (ShareChannel.WEIXIN.NAME.equals(channel.NAME))
				{
					LogManager.getInstance(ViolationDetailActivity.this).logEvent("1229");
				}
				else if (ShareChannel.FRIEND_CIRCLE.NAME.equals(channel.NAME))
				{
					LogManager.getInstance(ViolationDetailActivity.this).logEvent("1230");
				}
			}
		}
	};

	/**
	 * Needs vehicle and violation to be non-null and initViews to have run. It is called from
	 * onCreate and after each successful load, so it sets every view's state each time.
	 */
	private void initContent()
	{
		setTitle(vehicle.getLicense_plate_num());
		statusView.setText(violation.getViolation_status());
		int statusColor = ColorPalette.getPaletteColor(violation.getViolation_status_color());
		statusView.setTextColor(statusColor);
		// The violation time is in seconds; multiplying by 1000L gives milliseconds in long
		// arithmetic, so large values do not overflow int.
		String time = TimeUtils3.formatDateTime(violation.getViolation_time() * 1000L);
		timeView.setText(time);
		int fine = violation.getViolation_fine();
		// A negative fine means unknown; 0 shows as a zero amount.
		if (fine >= 0)
		{
			fineView.setText("￥" + fine);
		}
		else
		{
			fineView.setText("未知");
		}

		typeView.setText(violation.getViolation_type());
		addressView.setText(violation.getViolation_address());
		int points = violation.getViolation_points();
		pointsView.setText(formatPoints(points));

		int count = violation.getViolation_count();
		// A negative count shows as unknown.
		countView.setText(count >= 0 ? "" + count : "未知");

		if (violation.isModifiable())
		{
			editAddressButton.setVisibility(View.VISIBLE);
			// The flag is written before the tip shows, so it appears once. A delay of -1 keeps
			// the tip visible with no scheduled hide.
			if (!PreferenceUtils.getBoolean(KEY_HINT_IS_READ))
			{
				PreferenceUtils.putBoolean(KEY_HINT_IS_READ, true);
				showTip("如果您发现位置有误，还请帮忙修正哦，举手之劳可以帮助更多车友！", -1);
			}
		}
		else
		{
			editAddressButton.setVisibility(View.INVISIBLE);
		}
		//是否可代缴提示
		if (violation.isShow_acceptable_tip())
		{
			mViolationAcceptable.setVisibility(View.VISIBLE);
			if (violation.isAcceptable())
			{
				mViolationAcceptable.setText("可代缴");
				mViolationAcceptable.setSelected(true);
			} else {
				mViolationAcceptable.setText("暂不可代缴");
				mViolationAcceptable.setSelected(false);
				if (vehicle == null) {
					helpIcon.setVisibility(View.GONE);
				} else {
					helpIcon.setVisibility(vehicle.isTicket_payment_available() ? View.VISIBLE : View.GONE);
				}
			}
		} else {
			mViolationAcceptable.setVisibility(View.INVISIBLE);
		}
		// Payment is enabled only when the vehicle type supports it, the violation is acceptable
		// and the vehicle info status is 0; any other status value disables the button.
		payButton.setEnabled(vehicle.isVehicleTypeSupportPay() && violation.isAcceptable() && vehicle.getVehicle_info_ok() == 0);
		showPayViolationTips(vehicle);
	}

	/**
	 * Fetches the vehicle and violation by violationId with a progress dialog, then replaces both
	 * fields and refills the views on success.
	 */
	private void loadViolation()
	{
		final ViolationDetailTask task = new ViolationDetailTask(this, violationId);
		task.setShowProgressDialog(true);
		task.setCallback(new BaseTask.TaskListener()
		{
			@Override
			public void onSuccess(BaseTask t, Object result)
			{
				vehicle = task.getVehicle();
				violation = task.getViolation();
				initContent();
			}

			@Override
			public void onFail(BaseTask t, Object result)
			{
				// A failed reload keeps the screen if content was already shown. Only a first load
				// with no violation or no vehicle leaves for the main tab.
				if (violation == null || vehicle == null)
				{
					goToMainTab();
				}
			}
		});
		task.execute();
	}


	/**
	 * Fades the tip in. A delay of -1 leaves it shown; any other value schedules the fade-out and
	 * hide on handler after that many milliseconds, so 3000 hides it three seconds later. A null
	 * tip changes nothing.
	 */
	private void showTip(String tip, long delay)
	{
		if (tip == null)
		{
			return;
		}
		tipView.setText(tip);

		final Animation modifyTipIn = AnimationUtils.loadAnimation(this, R.anim.modify_tip_in);
		final Animation modifyTipOut = AnimationUtils.loadAnimation(this, R.anim.modify_tip_out);

		tipView.setVisibility(View.VISIBLE);
		tipView.startAnimation(modifyTipIn);
		if (delay == -1)
		{
			return;
		}
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				tipView.startAnimation(modifyTipOut);
				tipView.setVisibility(View.INVISIBLE);
			}
		}, delay);
	}

	/**
	 * Negative points give the unknown text, positive points get the unit appended (6 gives "6分"),
	 * and zero gives the no-deduction text.
	 */
	private String formatPoints(int points)
	{
		if (points < 0)
		{
			return "未知";
		}
		if (points > 0)
		{
			return points + "分";
		}
		return "没有扣分";
	}
	
	private void showHintPopup(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_black, null);
		TextView textView = contentView.findViewById(R.id.tv_pop_black);
		textView.setText(Html.fromHtml(getResources().getString(R.string.hint_violation_no_detail_hint)));
		float density = ScreenUtils.getDensity(this);
		// On screens with density below 2, the text is 12sp with no margins and the triangle icon
		// gets a 5dp left margin.
		if(density<2) {
			LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			laParams.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(laParams);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			laParams.setMargins(ScreenUtils.dpToPx(this, 5), 0, 0, 0);
			contentView.findViewById(R.id.triangle_icon).setLayoutParams(laParams);
		}
		
		// Measuring without limits before creating the popup provides the content width used for
		// the offset.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final PopupWindow popup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		int dpToPx = ScreenUtils.dpToPx(this, 5);
		int popupWidth = popup.getContentView().getMeasuredWidth(); //获取弹出布局的宽
        // Centres the popup under the icon, less 5dp. Example: a 200px wide popup at density 1
        // gives xOffset 100 - 5 = 95, so it shows 95px to the left and 5px below the anchor.
        int xOffset = popupWidth / 2 - dpToPx;
        
		// A background drawable is set so that touches outside can dismiss the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);  
		popup.showAsDropDown(helpIcon, -xOffset, dpToPx);
		
		// Tapping the popup logs an event, opens the helper flow and then closes the popup.
		popup.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.getInstance(AppContext.getContext()).logEvent("1978");
				goToHelper();
				popup.dismiss();
			}
		});
	}
	
    private void goToPayment()
	{
    	LogManager.getInstance(this).logEvent("1126");
    	// Vehicles without payment available open an explanation screen with the vehicle's wish
    	// URL. Others open payment for a result, which onActivityResult handles as
    	// REQUEST_PAYMENT.
    	if(!vehicle.isViolation_payment_available()){
    		Intent intent = new Intent(this,PaymentUnavailableActivity.class);
			intent.putExtra("extra_url", vehicle.getWish_url());
			startActivity(intent);
    	}else{
    		Intent intent = new Intent(this, ViolationPaymentActivity.class);
        	intent.putExtra(ViolationDetailActivity.EXTRA_VEHICLE, vehicle);
        	intent.putExtra("extra_entry", "violation");
        	startActivityForResult(intent, REQUEST_PAYMENT);
    	}
	}

	private void goToEditAddress()
	{
		// Passes the current violation to the editor; its result returns as REQUEST_ADD_ADDRESS.
		Intent intent = new Intent(this, EditVioAddressActivity.class);
		intent.putExtra(EXTRA_VIOLATION, violation);
		startActivityForResult(intent, REQUEST_ADD_ADDRESS);
		AnalyticsHelper.addEvent(this, "VIOLATION_ADDRESS_CORRECT");
	}

	private void goToMainTab()
	{
		// Opens the main screen on the violation tab, clearing activities above an existing
		// instance, then closes this one.
		Intent intent = new Intent(ViolationDetailActivity.this, MainActivity.class);
		intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void shareViolation()
	{
		// Sharing needs both objects, so nothing happens until they are loaded.
		if (vehicle == null || violation == null)
		{
			return;
		}
		
		ShareDialogData shareDialogData = ShareDialogData.newIns(ShareDialogData.SharePageType.VIOLATION);
		String vehicle_icon = "";
		// If the vehicle type is null, the title icon stays an empty string.
		if (vehicle.getVehicle_type() != null)
		{
			vehicle_icon = vehicle.getVehicle_type().getImage_url();
		}
		
		// Four label and value rows with colors follow the map data; a negative fine shows as
		// unknown here as well, and points use formatPoints.
		ShareDialogData.PairContent violationAddressContent = new ShareDialogData.PairContent("违章地点", violation.getViolation_address(), 0xE6008DBC);
		ShareDialogData.PairContent violationTypeContent = new ShareDialogData.PairContent("违章内容", violation.getViolation_type(), 0xFF545454);
		ShareDialogData.PairContent violationFineContent = new ShareDialogData.PairContent("罚款金额", violation.getViolation_fine() >= 0 ? violation.getViolation_fine() + "元" : "未知", 0xFF545454);
		ShareDialogData.PairContent violationPointsContent = new ShareDialogData.PairContent("扣分情况", formatPoints(violation.getViolation_points()), 0xFF545454);
		shareDialogData.addMapData(violation).title("我的违章").titleIcon(vehicle_icon).mapCenter(1).mapZoom(3) 
						.addPairContent(violationAddressContent)
						.addPairContent(violationTypeContent)
						.addPairContent(violationFineContent)
						.addPairContent(violationPointsContent);

		// CLEAR_TOP with SINGLE_TOP reuses a share dialog already in the stack and delivers the
		// new data to it.
		Intent intent = new Intent(this,ShareDialogActivity.class);
		intent.putExtra("EXTRA_SHAREDIALOG_DATA",shareDialogData);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		AnalyticsHelper.addEvent(this, "VIOLATION_SHARE");
	}

	private void registerScreenShotObserver() {
		ScreenshotObserver.registerCallback(ViolationDetailActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
			@Override
			public void onScreenshot() {
				LogManager.getInstance(ViolationDetailActivity.this).logEvent("1184");
			}
		});
	}

	private void goToHelper()
	{
		// Logged-in users go to ticket number verification; others go to login with the violation
		// tab index.
		if (AccountManager.getInstance().isLoggedIn())
		{
			startActivity(new Intent(this, VerifyTicketNumActivity.class));
		}
		else
		{
			startActivity(RedirectUtils.getLoginWithTabIntent(this, BaseTabController.TabType.TAB_VIOLATION.value));
		}
	}

	public void showPayViolationTips(Vehicle vehicle) {
		// A null vehicle leaves the current tip unchanged.
		if(vehicle == null) {
			return;
		}

		// A supported vehicle type gets the format filled with its ticket count; any other type
		// gets the fixed HTML tip loaded in onCreate.
		Spanned tip = vehicle.isVehicleTypeSupportPay() ? Html.fromHtml(String.format(payTipFormat, vehicle.getViolation_ticket_count()))
				: unsupportedPayTip;
		payTipView.setText(tip);
	}
}
