/*
 * Shows the app version and a logo image, and counts rapid taps on the logo to open a developer
 * dialog. initViews fills the version text, loads the logo from the config URL when one is set,
 * and routes logo clicks through onClick to onLogoClicked. The tap count and the last tap time
 * live in fields, so their values carry over from one click to the next.
 */
package cn.briletia.martin.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.util.LogUtils;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.dev.DevModeDialog;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.StringUtils2;

/**
 * About us(version).
 */
public class AboutUsActivity extends BaseActivity {

	private TextView versionText;

	private int logoClickCount;// 点击Logo的次数
	private long lastLogoClickTime;// 上次点击的时间，注意用currentTImemills表示时间。
	private DevModeDialog devModeDialog;

	private void onLogoClicked() {
		long currentTime = System.currentTimeMillis();
		// The first tap in a burst counts as 0. Because lastLogoClickTime starts at 0, the first
		// tap ever also resets. Each further tap less than 300 ms after the previous one adds 1,
		// so quick taps give 0, 1, 2, 3, 4, 5 and so on.
		if (currentTime - lastLogoClickTime >= 300) {
			this.logoClickCount = 0;
		} else {
			this.logoClickCount++;
		}
		lastLogoClickTime = currentTime;
		// The count reaches 7 on the eighth quick tap. Any later quick tap keeps it at 7 or more,
		// so each such tap creates and shows another dialog and replaces the field.
		if (logoClickCount >= 7) {
			// goto development mode
			ToastUtils.makeText(this, "已经进入开发模式", Toast.LENGTH_SHORT).show();
			this.devModeDialog = new DevModeDialog(this);
			devModeDialog.show();
		} else if (logoClickCount >= 5) {
			// On the sixth quick tap the count is 5 and the toast says 2 more; on the seventh it
			// says 1.
			ToastUtils.makeText(this, "点击" + (7 - logoClickCount) + "次进入开发模式", Toast.LENGTH_SHORT).show();
		}

		LogUtils.debug("mLogoClickCount=========" + logoClickCount);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("关于我们");
		versionText = (TextView) findViewById(R.id.version_info);
		versionText.setText("Version " + PackageUtils.getVersionName(this));
		AsyncImageView logoImage = (AsyncImageView) findViewById(R.id.logo_image);

		String url = ConfigManager.getInstance(this).getConfig().getAbout_us_image_url();
		// With an empty URL the view keeps whatever image the layout gives it.
		if (StringUtils2.isNotEmpty(url)) {
			logoImage.setImageUrl(url);
		}
		logoImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A null view is ignored, and ids other than the logo go to the base class.
		if (v != null) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleBarLayoutId() {
		return 2130968613;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected int getTitleBarBackgroundId() {
		return 2130968609;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.about_us_activity;
	}

}
