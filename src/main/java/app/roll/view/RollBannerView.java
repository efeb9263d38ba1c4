/*
 * Shows roll number pages in a ViewPager with a circle indicator overlaid near the bottom. The
 * indicator is placed once the view is inflated. setPagerAdapter then attaches the pages, sizes
 * the indicator to the page count and keeps its current dot in step with the selected page.
 */
package app.roll.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.roll.adapter.RollNumPagerAdapter;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;

public class RollBannerView extends BaseView {

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;

    @Override
    public int getLayoutId2() {
        return R.layout.martin_view_roll_number_banner;
    }

    /**
     * The bottom margin is 8% of the screen height, for example 160 px on a 2000 px screen.
     * Gravity centres the indicator horizontally at the bottom of its FrameLayout parent.
     */
    private void layoutIndicator() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int height = ScreenUtils.getScreenHeight(RollBannerView.this.getRootView().getContext());
        layoutParams.bottomMargin = (int) (height * 0.08);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pageIndicator.setLayoutParams(layoutParams);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        pager = findViewById2(R.id.container);
        pageIndicator = findViewById2(R.id.roll_num_indicator);

        layoutIndicator();
    }

    /**
     * A null adapter is ignored. With zero or one page the indicator is hidden, and with two or
     * more it is shown. Each call replaces the earlier page-change listener, so the indicator
     * follows only the current pager state.
     */
    public void setPagerAdapter(RollNumPagerAdapter pagerAdapter) {
        if (pagerAdapter == null) {
            return;
        }

        pager.setAdapter(pagerAdapter);
        int count = pagerAdapter.getCount();
        pageIndicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        pageIndicator.setPageCount(count);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageIndicator.setCurrentPage(position);
            }
        });
    }
}
