/*
 * Shows a four-page swipeable guide in a ViewPager that moves to the next page by itself and
 * animates a bottom mark into view on each page. 700 ms after onCreate, a posted Runnable shows
 * the first page's mark and schedules a move to page 1. From then on, every page selection
 * schedules the next page 4 s later, updates the indicator and shows that page's mark. One Handler
 * and one reused AutoPageTask hold all pending work, so each new schedule replaces the old one and
 * onDestroy clears everything. The delayed start relies on initViews having already inflated the
 * pages and found the marks.
 */
package cn.briletia.oil.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;

/**
 * 易快付引导页面
 */
public class EasyPayGuideActivity extends BaseActivity {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    /**
     * Starts empty, so the adapter reports zero pages until initViews puts in the four inflated
     * views before the adapter is attached.
     */
    private View[] pages = new View[0];

    private Handler handler;
    private Animation enterAnimation;

    private View firstPageMark;
    private View secondPageMark;
    private View thirdPageMark;
    private View fourthPageMark;

    /**
     * A single reused instance, so handler.removeCallbacks(autoPageTask) can cancel whichever
     * switch is still pending.
     */
    private AutoPageTask autoPageTask = new AutoPageTask();

    /**
     * Serves the prebuilt page views directly: each view is its own key object, which is why
     * isViewFromObject only compares identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position outside 0 to pages.length - 1 is served as page 0 instead of throwing.
            if (position < 0 || position >= pages.length) {
                position = 0;
            }
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in pages and is added again when
            // that position comes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    };

    private class AutoPageTask implements Runnable {

        /**
         * Target page read by run; it is set just before each post.
         */
        private int page;

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        public void run() {
            pager.setCurrentItem(page, true);
        }
    }

    // Switches to the given page after a delay, replacing any pending switch
    private void schedulePageSwitch(int page) {
        handler.removeCallbacks(autoPageTask);
        // Pages run from 0 to 3, so selecting page 3 calls this with 4. That call only cancels,
        // which leaves the guide on the last page. Selecting page 1 schedules page 2 after 4000
        // ms.
        if (page < 4) {
            autoPageTask.setPage(page);
            handler.postDelayed(autoPageTask, 4000);
        }
    }

    private void showPageMark(int position) {
        // Positions 0 to 3 each show their own mark, and any other position does nothing. Nothing
        // here hides a mark again, so returning to a page replays the animation on a mark that is
        // already visible.
        switch (position) {
            case 0:
                showFirstMark();
                break;
            case 1:
                showSecondMark();
                break;
            case 2:
                showThirdMark();
                break;
            case 3:
                showFourthMark();
                break;
        }
    }

    /**
     * Every show method starts the same Animation instance, which is loaded once in onCreate.
     */
    private void showFourthMark() {
        fourthPageMark.setVisibility(View.VISIBLE);
        fourthPageMark.startAnimation(enterAnimation);
    }

    private void showThirdMark() {
        thirdPageMark.setVisibility(View.VISIBLE);
        thirdPageMark.startAnimation(enterAnimation);
    }

    private void showSecondMark() {
        secondPageMark.setVisibility(View.VISIBLE);
        secondPageMark.startAnimation(enterAnimation);
    }

    private void showFirstMark() {
        firstPageMark.setVisibility(View.VISIBLE);
        firstPageMark.startAnimation(enterAnimation);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_easy_pay_guide;
    }

    @Override
    protected void initViews() {
        // The activity itself handles the back button click in onClick.
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Filled before setAdapter, so the adapter's first getCount sees four pages.
        pages = new View[4];
        pages[0] = inflater.inflate(R.layout.easy_pay_guide_page_first, null);
        pages[1] = inflater.inflate(R.layout.easy_pay_guide_page_second, null);
        pages[2] = inflater.inflate(R.layout.easy_pay_guide_page_third, null);
        pages[3] = inflater.inflate(R.layout.easy_pay_guide_page_fourth, null);

        indicator = findViewById(R.id.indicator);
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setPageMargin(ScreenUtils.dpToPx(this, 20.0F));
        // Attached after setCurrentItem(0), so the initial page never arrives here; the 700 ms
        // start Runnable in onCreate covers page 0 instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restarts the 4 s countdown from the selected page, so a manual swipe also resets
                // the timer.
                schedulePageSwitch(position + 1);
                indicator.setVisibility(View.VISIBLE);
                indicator.setCurrentPage(position);
                showPageMark(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Every page layout uses the same bottom_mark id, so each lookup must start from its own
        // page root.
        firstPageMark = pages[0].findViewById(R.id.bottom_mark);
        secondPageMark = pages[1].findViewById(R.id.bottom_mark);
        thirdPageMark = pages[2].findViewById(R.id.bottom_mark);
        fourthPageMark = pages[3].findViewById(R.id.bottom_mark);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_bar_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once and shared by all four marks.
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_mark_enter);
        // Bound to the looper of the thread running onCreate, so posted tasks touch the views on
        // that thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFirstMark();
                // Starts the auto-advance chain; the resulting page selection then schedules each
                // later switch.
                schedulePageSwitch(1);
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        // Both the auto-page task and the 700 ms start Runnable are cancelled here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
