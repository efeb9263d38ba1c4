/*
 * Shows a full-screen guide with a title taken from the intent, or the configured default title
 * when the extra is empty. Any touch closes it with a slide-down exit animation.
 */
package cn.briletia.martin.activity.life;

import android.view.MotionEvent;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.widget.FontTextView;

public class ArticleGuideActivity extends BaseActivity2 {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_guide;
	}

	@Override
	protected void initViews() {
		super.initViews();
		String title = getIntent().getStringExtra("extra_title");
		if (StringUtils.isEmpty(title)) {
			title = ConfigManager.getInstance(this).getDefaultTitle();
		}
		FontTextView tvTitle = (FontTextView) findViewById(R.id.guide_name);
		if (tvTitle != null) {
			tvTitle.setTextWithLimit(title);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event closes the screen, not only a tap on a particular view.
		onBackPressed();
		overridePendingTransition(0, R.anim.push_down_out);
		return super.onTouchEvent(event);
	}
}
