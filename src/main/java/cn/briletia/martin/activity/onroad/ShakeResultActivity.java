/*
 * Shows the outcome of a shake for one day, either a PK match or the country rank list, while a
 * cancelable loading dialog with a random message and a 30 second timeout is up. onCreate hides
 * the content, disables the share buttons and sets RESULT_CANCELED, then configures the WebView
 * and starts ShakeResultTask. The callback, timeout, cancel and WebView client objects are all
 * built with this activity and reach its package-private fields. dismissLoading stops the dialog,
 * task, page load and timeout together, and the share buttons capture the share area to a JPEG
 * before sharing.
 */
package cn.briletia.martin.activity.onroad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.briletia.common.device.DeviceInfo;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.json.ShakeResultType;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.task.restful.ShakeResultTask;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotFiles;
import cn.briletia.martin.widget.LoadingDialog;

public class ShakeResultActivity extends Activity implements View.OnClickListener {
	private LinearLayout container;
	private View shareArea;
	/**
	 * Fields without private are reachable from the same-package helper objects built with this
	 * activity.
	 */
	Button weixinFriendsButton;
	private Button friendCircleButton;

	private LoadingDialog loadingDialog;
	long pageDate;
	boolean isShakeForPk;
	private ShakeResultType resultType;
	View contentView;
	WebView webView;
	ShakeResultTask resultTask;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * timeout runs there.
	 */
	private Handler handler = new Handler();
	private Runnable timeoutRunnable;
	Context context;
	WebViewClient webViewClient;
	String shareText;

	public static final String[] resultMessages = new String[] {
			"你太强，对手纷纷逃离\n正全力抓捕中",
			"你的对手堵在路上了，一会就到",
			"匹配的对手正在等红-灯，等灯等灯",
			"你的对手太快了，正重新抓取",
			"帅到没朋友，强到没对手\n我们已尽力",
			"这次要是输了\n一定是你摇太多了"
	};

	@Override
	public void onBackPressed() {
		// Back finishes with whatever result was last set; initViews sets RESULT_CANCELED, and
		// ShakeActivity consumes a chance only on RESULT_OK.
		finishActivity();
	}

	/**
	 * The share buttons start disabled in initViews.
	 */
	private void setButtonsClickable(boolean clickable) {
		weixinFriendsButton.setClickable(clickable);
		friendCircleButton.setClickable(clickable);
	}

	private void adjustShareAreaMargins() {
		if (shareArea != null) {
			double density = ScreenUtils.getDensity(context);
			double height = ScreenUtils.getScreenHeight(context);
			double minMargin;
			// Example: with height 470 and density 2 the margin is min(20, 10) = 10; with height
			// 800 and density 3 it is min(60, 160) = 60.
			if (height <= 450) {
				minMargin = density * 3.0;
			} else if (height <= 480) {
				minMargin = Math.min(density * 10.0, (height - 450.0) / 2.0);
			} else {
				minMargin = Math.min(density * 20.0, (height - 480.0) / 2.0);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareArea.getLayoutParams();
			int top = params.topMargin;
			// The top margin is kept and also used as the bottom margin, replacing the previous
			// bottom value.
			params.setMargins((int) minMargin, top, (int) minMargin, top);
			shareArea.setLayoutParams(params);
			shareArea.requestLayout();
		}
	}

	private void shareScreenshot(APIShareChannel channel) {
		// The file name depends only on the page date, so later shares of the same day reuse the
		// same path.
		String path = ScreenShotFiles.getPath(TimeUtils.formatDate(pageDate) + "_shake.jpg");
		// At density 2 the padding is 40 and the wall padding 20.
		int pad = (int) (20.0F * ScreenUtils.getDensity(context));
		int wallPad = (int) (10.0F * ScreenUtils.getDensity(context));
		ScreenShotConfig builder = new ScreenShotConfig(findViewById(R.id.v_share_area), path).setBackgroundColor(
				-14275537).setWallPadding(wallPad).setPadding(pad);
		ScreenShotTask task = new ScreenShotTask(this, builder);
		task.setResultListener(new ShareCallback(this, channel));
		task.setShowProgress(true);
		task.execute();
	}

	private void initViews() {
		contentView = findViewById(2131558551);
		webView = (WebView) findViewById(R.id.webview);
		container = (LinearLayout) findViewById(R.id.ll_shake_result_container);
		// The content stays invisible until a helper shows it.
		contentView.setVisibility(View.INVISIBLE);
		shareArea = findViewById(R.id.v_share_area);

		adjustShareAreaMargins();
		setResult(RESULT_CANCELED);

		weixinFriendsButton = (Button) findViewById(R.id.btn_share_weixin_friends);
		friendCircleButton = (Button) findViewById(R.id.btn_share_friend_circle);
		setButtonsClickable(false);
	}

	private String randomResultMessage() {
		// Math.random is in [0, 1), so the index is always 0 to 5.
		int index = (int) (Math.random() * resultMessages.length);
		return resultMessages[index];
	}

	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		// The dialog can be cancelled, and the cancel listener gets this activity.
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogCancelListener(this));
		Window window = loadingDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.8f;
		window.setAttributes(params);
		loadingDialog.setLoadingText(randomResultMessage());
		loadingDialog.show();

		timeoutRunnable = new TimeoutRunnable(this);

		// The 30000 ms timeout is removed again in dismissLoading.
		handler.postDelayed(timeoutRunnable, 30000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(2130903128);

		initViews();

		pageDate = getIntent().getLongExtra("extra_page_date", 0);
		isShakeForPk = getIntent().getBooleanExtra("EXTRA_IS_SHAKE_FOR_PK", false);
		// The default of false for a missing extra selects the country rank list.
		resultType = isShakeForPk ? ShakeResultType.PK : ShakeResultType.COUNTRY_RANK_LIST;

		showLoadingDialog();

		// The WebView is configured before the result task is started.
		setupWebView();
		startResultTask();

	}

	final void dismissLoading() {
		// An exception from dismiss is swallowed so the task, page load and timeout are still
		// stopped.
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
		if (resultTask != null && !resultTask.isCancelled()) {
			resultTask.cancelTask();
		}
		webView.stopLoading();
		handler.removeCallbacks(timeoutRunnable);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// The device suffix is appended to the WebView's default user agent.
		String userAgent = webView.getSettings().getUserAgentString() + DeviceInfo.getUserAgentSuffix(context);
		webView.getSettings().setUserAgentString(userAgent);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);// 设置该属性可以让webview使用手机的默认缩放模式

		// LOAD_NO_CACHE makes every load fetch the page again rather than use the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient());
		webViewClient = new ShakeWebViewClient(this);
		webView.setWebViewClient(webViewClient);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131558953:
			finishActivity();
			break;
		case R.id.btn_share_weixin_friends:
			shareScreenshot(APIShareChannel.WEIXIN_FRIENDS);
			break;
		case R.id.btn_share_friend_circle:
			shareScreenshot(APIShareChannel.WEIXIN_FRIEND_CIRCLE);
			break;
		default:
			break;
		}
	}

	private void startResultTask() {
		// The task receives the page date and the result type chosen in onCreate.
		resultTask = new ShakeResultTask(this, pageDate, resultType);
		resultTask.setCallback(new ResultTaskCallback(this));
		resultTask.execute();
	}

	final void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs before the WebView is destroyed, so page loading has already stopped and
		// the timeout is removed.
		dismissLoading();
		webView.destroy();
		super.onDestroy();
	}
}
