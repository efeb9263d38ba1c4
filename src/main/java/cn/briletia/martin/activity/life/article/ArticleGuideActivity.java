/*
 * Shows a guide overlay titled from the extra_title extra, with "今日资讯" when that is empty, and
 * closes it with a fade on touch.
 */
package cn.briletia.martin.activity.life.article;

import android.view.MotionEvent;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.widget.FontTextView;

/**
 * 蒙层页面
 */
public class ArticleGuideActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_guide;
    }

    @Override
    protected void initViews() {
        super.initViews();
        String title = getIntent().getStringExtra("extra_title");
        if (StringUtils.isEmpty(title)) {
            title = "今日资讯";
        }
        FontTextView guide_title = findViewById(R.id.guide_title);
        if (guide_title != null) {
            guide_title.setTextWithLimit(title);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, the first down included, closes the page, and fade_out replaces the
        // default exit animation.
        onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
        return super.onTouchEvent(event);
    }
}
