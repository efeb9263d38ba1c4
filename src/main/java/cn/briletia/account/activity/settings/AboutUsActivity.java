/*
 * Shows the about screen with the app version name and, when RemoteConfig supplies a non-blank
 * URL, an image loaded into the logo view; the loading view is hidden once that load ends, or at
 * once when there is no URL. Taps on the logo are counted while each comes within 300 ms of the
 * one before. Counting starts at 0 on the first tap, so the sixth and seventh quick taps show a
 * countdown toast, and the eighth and any further quick taps each open a new DevPasswordDialog.
 */
package cn.briletia.account.activity.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.dev.DevPasswordDialog;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RemoteConfig;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class AboutUsActivity extends BaseFrameActivity {
	private TextView versionText;
	private ImageView logoImage;
	private View loadingView;
	private DevPasswordDialog devModeDialog;
	private long lastLogoClickTime;
	private int logoClickCount;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("关于我们");
		versionText = findViewById(R.id.version_text);
		versionText.setText("Version " + AppInfoUtils.getVersionName(this));

		logoImage = findViewById(R.id.logo_image);
		loadingView = findViewById(R.id.error_layout);
		// A blank or missing URL skips loading entirely and goes to the else branch.
		String about_us_image_url = RemoteConfig.getInstance().getConfig().getAbout_us_image_url();
		if (StringUtils.isNotBlank(about_us_image_url)) {
			ImageLoader.loadUrl(this, about_us_image_url).
					placeholder(0).
					listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							// Returning false lets the image loader handle the failure itself; the
							// loading view is hidden.
							loadingView.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// Returning false lets the loaded drawable be placed into logoImage as
							// usual.
							loadingView.setVisibility(View.GONE);
							return false;
						}
					}).
					into(logoImage);
		} else {
			loadingView.setVisibility(View.GONE);
		}
		// The activity itself handles the click in onClick, which sends logo taps to
		// onLogoClicked.
		logoImage.setOnClickListener(this);
	}

	private boolean pendingFlag = false;

	private void onLogoClicked() {
		long current = System.currentTimeMillis();
		// lastLogoClickTime starts at 0, so the first tap always falls outside the window and
		// resets the count to 0.
		if (current - lastLogoClickTime < 300) {
			logoClickCount++;
		} else {
			logoClickCount = 0;
		}
		lastLogoClickTime = current;
		// Example: taps 100 ms apart give counts 0 to 7 over eight taps; count 5 shows "2 more"
		// and count 6 shows "1 more".
		if (logoClickCount >= 7) {
			ToastUtils.makeWithDuration(this, "已经进入开发模式", Toast.LENGTH_SHORT).show();

			devModeDialog = new DevPasswordDialog(this);
			devModeDialog.show();
		} else if (logoClickCount >= 5) {
			ToastUtils.makeWithDuration(this, "点击" + (7 - logoClickCount) + "次进入开发模式", Toast.LENGTH_SHORT).show();
		}
		Logger.error("mLogoClickCount=========" + logoClickCount);
	}

	// a screen setting the base screens do not read
	protected boolean isTitleBarHidden() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the logo fall through to the base class handler.
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.logo_image:
				onLogoClicked();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
}
