/*
 * Shows a wallet screen that switches between an embedded web page for signed-in users and a
 * sign-in prompt for everyone else. onCreate loads the login prompt settings and then calls
 * updateWalletView, which checks the account state and shows one of the two containers. The
 * register and login buttons open other screens for a result. When either returns RESULT_OK,
 * onActivityResult calls updateWalletView again, so the page appears without reopening this
 * screen. A delayed task is posted to a Handler in onCreate and removed in onDestroy.
 */
package cn.briletia.martin.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.model.json.GlobalConfig$LoginConfig;
import cn.briletia.martin.util.AccountManager;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.EventTracker;
import cn.briletia.martin.util.ImageCache;
import cn.briletia.martin.widget.GIFView;

import java.io.File;

public class MyWalletActivity extends WebViewActivity {
	/**
	 * Both request codes are final ints set from constants, which makes them constant variables
	 * that can serve as case labels in onActivityResult; they must stay distinct.
	 */
	private final int registerRequestCode = 0;
	private final int loginRequestCode = 10;
	private View webContainer, loginRemindContainer;
	private TextView loginRemindText;
	GIFView loginRemindImage;
	private ImageView defaultLoginRemindImage;
	private GlobalConfig$LoginConfig loginConfig;
	private Handler handler;
	private Runnable refreshTask = new LoginRemindRunnable(this);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected void initViews() {
		super.initViews();
		webContainer = findViewById(R.id.web_container);
		loginRemindContainer = findViewById(R.id.login_remind_container);
		loginRemindImage = (GIFView) findViewById(R.id.login_remind_image);
		loginRemindText = (TextView) findViewById(R.id.login_remind_text);
		defaultLoginRemindImage = (ImageView) findViewById(R.id.default_login_remind_image);
	}

	@Override
	protected Class getParentActivityClass() {
		return MoreActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case registerRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				updateWalletView();
			}
			break;
		case loginRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				updateWalletView();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * When not logged in, hides the web container and fills the prompt from loginConfig if one was
	 * loaded. The GIF replaces the default image only when the cached file exists and the GIF view
	 * reports it holds a drawable; a missing or unreadable file leaves the default image's
	 * visibility unchanged.
	 */
	private void updateWalletView() {
		if (!AccountManager.getInstance(this).isLoggedIn(this)) {
			webContainer.setVisibility(View.GONE);
			loginRemindContainer.setVisibility(View.VISIBLE);
			if (loginConfig != null) {
				loginRemindText.setText(loginConfig.getSummary());
				File localFile = ImageCache.getInstance(this).getCachedFile(loginConfig.getImage_url());
				if (localFile != null && localFile.exists()) {
					loginRemindImage.setDrawable(localFile.getAbsolutePath());
					if (loginRemindImage.hasDrawable()) {
						loginRemindImage.setVisibility(View.VISIBLE);
						defaultLoginRemindImage.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			webContainer.setVisibility(View.VISIBLE);
			loginRemindContainer.setVisibility(View.GONE);
			webViewClient.shouldOverrideUrlLoading(webView,
					"http://wallet.example/coupons.php?martin_session_id=__session_id__");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			// 统计
			EventTracker.trackEvent(this, "REGISTER_WALLET");
			startActivityForResult(new Intent(this, RegistActivity.class),
					registerRequestCode);
			break;
		case R.id.login:
			// 统计
			EventTracker.trackEvent(this, "LOGIN_WALLET");
			startActivityForResult(new Intent(this, LoginActivity.class),
					loginRequestCode);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的钱包");

		// loginConfig must be read before updateWalletView, the one place it is used. It may be
		// null, and then the prompt keeps its layout text and image.
		loginConfig = ConfigManager.getInstance(this).getLoginConfig();
		// 更新显示登录提示
		updateWalletView();

		handler = new Handler();
		// The 800 ms task is removed in onDestroy, so a pending post does not run after the
		// activity is destroyed.
		handler.postDelayed(refreshTask, 800);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		super.onDestroy();
	}

}
