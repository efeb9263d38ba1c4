/*
 * Shows a shake result page fetched from the server in a WebView and lets the user share a
 * screenshot of it. onCreate reads the intent extras, opens a loading dialog with a 30-second
 * timeout, configures the WebView and starts a ShakeResultTask. When the task succeeds, its URL is
 * loaded, and onPageFinished closes the dialog, reveals the page, runs its animation and enables
 * the share buttons. A share button captures the share view as an image and returns it with the
 * chosen channel in the result intent before finishing. dismissLoadingAndCancel is the shared
 * cleanup step for cancel, timeout, failure, page load and destroy.
 */
package cn.briletia.martin.activity.life.onroad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import cn.briletia.common.device.DeviceInfo;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ImageUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.beans.life.onroad.ShakeResult;
import cn.briletia.martin.model.beans.life.onroad.ShakeResultType;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.task.base.ShakeResultTask;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.share.ShareEntity;

public class ShakeResultActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ShakeResultActivity";
	/**
	 * One of these texts is picked at random each time the loading dialog opens.
	 */
	public static final String[] mLoadingTexts = {
		"你太强，对手纷纷逃离\n正全力抓捕中",
		"你的对手堵在路上了，一会就到",
		"匹配的对手正在等红-灯，等灯等灯",
		"你的对手太快了，正重新抓取",
		"帅到没朋友，强到没对手\n我们已尽力",
		"这次要是输了\n一定是你摇太多了",
	};

	public static final String EXTRA_IS_SHAKE_FOR_PK = "EXTRA_IS_SHAKE_FOR_PK";
	private LoadingDialog loadingDialog;
	private Context context;
	private Handler handler = new Handler();
	/**
	 * Kept so that cleanup can remove the pending timeout from the handler.
	 */
	private Runnable timeoutRunnable;

	/**
	 * Read from the intent, and used both for the screenshot file name and for the share
	 * timestamp.
	 */
	private long pageDate;
	private boolean shakeForPk;
	private ShakeResultType resultType;
	private ShakeResultTask resultTask;

	private View container;
	private LinearLayout contentLayout;
	private WebView webView;
	private WebViewClient webViewClient;

	private View shareView;
	private Button friendsButton;
	private Button friendCircleButton;
	/**
	 * Filled from the task result and later set as the summary of the shared content.
	 */
	private String shareSummary;

	private String pickLoadingText() {
		double rand = Math.random();
		// Math.random() is in [0, 1), so the index is always from 0 to length - 1; with 6 texts,
		// 0.99 gives 5.94, truncated to 5.
		int index = (int) (rand * mLoadingTexts.length);
		return mLoadingTexts[index];
	}

	private void initViews() {
		container = findViewById(R.id.container);
		webView = findViewById(R.id.shake_result_web_view);
		contentLayout = findViewById(R.id.content_container);
		// The page stays hidden until the WebView finishes loading.
		container.setVisibility(View.INVISIBLE);

		shareView = findViewById(R.id.share_content);
		adjustLayoutMargins();
		// The default result, so that leaving before the page loads reports cancellation;
		// onPageFinished and a successful share replace it.
		setResult(RESULT_CANCELED);
		friendsButton = findViewById(R.id.share_friends);
		friendCircleButton = findViewById(R.id.share_friend_circle);
		// The buttons stay unclickable until the result animation has had time to play.
		setButtonsClickable(false);
	}

	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissLoadingAndCancel();
				exitPage();
			}
		});

		Window window = loadingDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.8f;
		window.setAttributes(params);
		loadingDialog.setWaveText(pickLoadingText());
		loadingDialog.show();

		// Stop waiting for the result after 30 seconds
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				dismissLoadingAndCancel();
			}
		};
		// 30 * 1000 = 30000 ms. Unlike a cancel, the timeout only cleans up and does not finish
		// the activity.
		handler.postDelayed(timeoutRunnable, 30 * 1000);
	}

	private void requestShakeResult() {
		// The result type must already be read from the intent, because the task captures it here.
		resultTask = new ShakeResultTask(this, LocationManager2.getInstance().getCurrentCity().getId(), resultType);
		resultTask.setTaskListener(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				ShakeResult shakeResult = (ShakeResult) resultTask.getResult();
				String url = shakeResult.getResult_url();
				shareSummary = shakeResult.getShare_content();
				// Calling the client directly makes the WebView load the URL itself, which later
				// leads to onPageFinished; webViewClient is already set because onCreate runs
				// setupWebView before this request.
				webViewClient.shouldOverrideUrlLoading(webView, url);
			}

			@Override
			public void onFail(BaseTask task, Object error) {
				dismissLoadingAndCancel();
				// On failure the activity closes at once, keeping the RESULT_CANCELED set in
				// initViews.
				finish();
			}
		});
		resultTask.execute();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		String originalUA = webView.getSettings().getUserAgentString();
		// The device-specific suffix is appended to the WebView's own user agent.
		String customUA = originalUA + DeviceInfo.getUserAgentSuffix(context);
		webView.getSettings().setUserAgentString(customUA);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient());

		webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every navigation inside this WebView instead of handing it
				// to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingAndCancel();
				// A finished load counts as success even if the user never shares.
				setResult(RESULT_OK);
				if (container != null) {
					container.setVisibility(View.VISIBLE);
				}
				try {
					// Calls runAnimate in the loaded page; the share buttons are enabled 1600 ms
					// after this call.
					webView.loadUrl("javascript: runAnimate()");
					// Enable the share buttons once the animation has played
					friendsButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							setButtonsClickable(true);
						}
					}, 1600);
				} catch (Exception e) {
					Log.d(TAG, "Js:runAnimate execute failed: " + e);
				}
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	private void shareResultImage(final APIShareChannel channel) {
		String path = ScreenShotter.getScreenshotPath(TimeUtils3.formatDate(pageDate) + "_shake.jpg");
		// Converts 20 and 10 density-independent units to pixels; at density 3 that is 60 px
		// padding and 30 px text.
		int paddingLeft = (int) (ScreenUtils.getDensity(context) * 20);
		int textSize = (int) (ScreenUtils.getDensity(context) * 10);
		ScreenShotConfig config = new ScreenShotConfig(findViewById(R.id.share_content), path).setBackgroundColor(0xFF262C2F).setTextSize(textSize).setPaddingLeft(paddingLeft);
		ScreenShotTask screenShotTask = new ScreenShotTask(this, config);
		screenShotTask.setCallback(new ScreenShotTask.ScreenShotCallback() {
			@Override
			public void onError(ScreenShotTask.SnapError error) {
				if (error != null) {
					String msg = getErrorMessage(error);
					if (msg != null) {
						ToastUtils.makeText(ShakeResultActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Any screenshot error closes the page, with a toast only when a message exists
				// for the error.
				exitPage();
			}

			@Override
			public void onSuccess(ScreenShotConfig[] result) {
				if (result != null && result.length > 0) {
					ScreenShotConfig screenShotConfig = result[0];
					// Only the first config is used; if it is null or has no save path, nothing
					// happens and the page stays open.
					if (screenShotConfig == null) {
						return;
					}
					if (screenShotConfig.savePath != null) {
						long time = TimeUtils3.toTimestamp(pageDate);
						// The share page depends on whether this result came from a PK shake or
						// the rank list.
						ShareEntity sc = new ShareContent(shakeForPk ? SharePage.ONROAD_SHAKE_PK : SharePage.ONROAD_SHAKE_RANK, time);
						sc.setSummary(shareSummary).setTitle("").setImageByLocalRes(screenShotConfig.savePath);
						// Registers the saved image with the media scanner so other apps can see
						// it.
						ImageUtils.scanMedia(context, screenShotConfig.savePath);

						Intent intent = new Intent();
						intent.putExtra("EXTRA_SHARE_CONTENT", sc);
						intent.putExtra("EXTRA_SHARE_CHANNEL", channel.getValue());
						// The caller receives the share content and channel value under these two
						// extra keys.
						setResult(RESULT_OK, intent);
						exitPage();
					}
				}
			}
		});
		screenShotTask.setShowProgress(true);
		screenShotTask.execute();
	}

	// Side margins of the share view grow with the screen width
	private void adjustLayoutMargins() {
		if (shareView == null) {
			return;
		}

		double density = ScreenUtils.getDensity(context);
		double width = ScreenUtils.getScreenWidth(context);
		double margin;
		// Example: at width 470 and density 2, the margin is min(20, 10) = 10; at width 1080 and
		// density 3 it is min(60, 300) = 60.
		if (width <= 450) {
			margin = density * 3;
		} else if (width <= 480) {
			margin = Math.min(density * 10, (width - 450) / 2);
		} else {
			margin = Math.min(density * 20, (width - 480) / 2);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareView.getLayoutParams();
		// The existing top margin is reused for the bottom too, so only the side margins change.
		int height = params.topMargin;
		params.setMargins((int) margin, height, (int) margin, height);
		shareView.setLayoutParams(params);
		shareView.requestLayout();
	}

	private void setButtonsClickable(boolean clickable) {
		friendsButton.setClickable(clickable);
		friendCircleButton.setClickable(clickable);
	}

	private void dismissLoadingAndCancel() {
		// Errors from dismissing the dialog are ignored so that the rest of the cleanup still
		// runs.
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
		// The checks let this method run several times, since several paths call it.
		if (resultTask != null && !resultTask.isCancelled()) {
			resultTask.cancel();
		}
		webView.stopLoading();
		// Removing the timeout stops it from running after another path has already cleaned up.
		handler.removeCallbacks(timeoutRunnable);
	}

	private void exitPage() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before destroy because it calls stopLoading on the WebView.
		dismissLoadingAndCancel();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_close:
				exitPage();
				break;
			case R.id.share_friend_circle:
				shareResultImage(APIShareChannel.WEIXIN_FRIEND_CIRCLE);
				break;
			case R.id.share_friends:
				shareResultImage(APIShareChannel.WEIXIN_FRIENDS);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before initViews, because adjustLayoutMargins reads screen metrics
		// through it.
		context = this;
		setContentView(R.layout.activity_shake_result);
		initViews();
		// A missing date defaults to 0.
		pageDate = getIntent().getLongExtra("extra_page_date", 0);
		shakeForPk = getIntent().getBooleanExtra(EXTRA_IS_SHAKE_FOR_PK, false);
		// A missing extra means false, so the country rank list is the default result type.
		resultType = shakeForPk ? ShakeResultType.PK : ShakeResultType.COUNTRY_RANK_LIST;
		showLoadingDialog();
		// The WebView client is created here, before the request starts, since the task's success
		// callback uses it.
		setupWebView();
		requestShakeResult();
	}
}
