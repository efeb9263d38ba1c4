/*
 * Shows a horizontally scrollable row of text tabs, one per page of a CustomViewPager, with an
 * underline drawn under the current tab. setViewPager must be called once the pager has its
 * adapter: it subscribes to page changes, builds the tabs and selects the first. During a drag,
 * onPageScrolled moves the underline with the scroll offset and scrolls the strip to keep the
 * upcoming tab in view, and onPageSelected recolors the titles. Tapping a tab switches pages, and
 * touches also go to a PullTouchHelper for an enclosing pull layout.
 */
package cn.briletia.martin.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.ScreenUtils;
import android.widget.HorizontalScrollView;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.flag.FlagTextView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTitleIndicator extends HorizontalScrollView implements CustomViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager viewPager;

    private LinearLayout tabContainer;

    private List<FlagTextView> tabViews = new ArrayList<>();

    private Paint indicatorPaint;

    /**
     * Screen width in pixels, compared with on-screen tab positions to test whether a tab is fully
     * visible.
     */
    private int screenWidth;

    private int tabWidth;

    private int tabHeight;

    private int tabPadding;

    private int indicatorHeight;

    private int indicatorColor;

    private int selectedTextColor;

    private int unSelectedTextColor;

    private int textSize;

    private PullTouchHelper touchHelper;

    private boolean clickable = true;

    private Context context;

    public ViewPagerTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setViewPager(CustomViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        populateTabs();
        setSelectedTab(0);
    }

    /**
     * Returns the x position on the screen, not within this view.
     */
    private int getViewScreenX(View view) {
        if (view == null) {
            return 0;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes nothing below runs, so the tab row, the paint and the touch helper
        // exist only when attributes are given.
        if (attrs == null) {
            return;
        }

        touchHelper = new PullTouchHelper(this);

        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerTitleIndicator);
        tabWidth = typedArray.getDimensionPixelSize(R.styleable.ViewPagerTitleIndicator_vpti_tabWidth, 0);
        tabHeight = typedArray.getDimensionPixelSize(R.styleable.ViewPagerTitleIndicator_vpti_tabHeight, 0);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.ViewPagerTitleIndicator_vpti_indicatorHeight, 0);
        tabPadding = typedArray.getDimensionPixelSize(R.styleable.ViewPagerTitleIndicator_vpti_tabPadding, 0);
        indicatorColor = typedArray.getColor(R.styleable.ViewPagerTitleIndicator_vpti_indicatorColor, 0);
        selectedTextColor = typedArray.getColor(R.styleable.ViewPagerTitleIndicator_vpti_selectedTextColor, getResources().getColor(R.color.main_blue));
        unSelectedTextColor = typedArray.getColor(R.styleable.ViewPagerTitleIndicator_vpti_unSelectedTextColor, getResources().getColor(R.color.text_hint_grey));
        textSize = typedArray.getDimensionPixelSize(R.styleable.ViewPagerTitleIndicator_vpti_textSize, 0);
        typedArray.recycle();

        // The underline starts under the first tab, which sits after the row's left padding.
        indicatorX = tabPadding;

        tabContainer = new LinearLayout(context);
        // The row is tall enough for the tabs plus the underline strip below them.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight + indicatorHeight);
        tabContainer.setLayoutParams(lParams);
        tabContainer.setPadding(tabPadding, 0, tabPadding, 0);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setBackgroundColor(getResources().getColor(R.color.tab_strip_bg));
        addView(tabContainer);


        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // The stroke width equals the underline height, so the line drawn in onDraw fills the
        // strip.
        indicatorPaint.setStrokeWidth(indicatorHeight);

    }

    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        int viewScreenX = getViewScreenX(view);
        // A tab is visible only if its left edge is more than tabPadding from the screen's left
        // edge and its right edge more than tabPadding from the right. With screen 1080, padding
        // 20 and tab width 200, x must be over 20 and under 860.
        return viewScreenX > tabPadding && viewScreenX + tabWidth < screenWidth - tabPadding;
    }

    /**
     * Left x of the underline in content coordinates, matching the left edge of a tab.
     */
    private float indicatorX = 0;

    /**
     * The current page when the last drag began, compared with position to tell forward drags from
     * backward ones.
     */
    private int lastPosition;

    /**
     * The strip's scroll when the last drag began; scrolls during the drag are computed from it.
     */
    private float scrollStart;

    private void updateIndicator(int position, float positionOffset) {
        if (tabViews.isEmpty()) {
            return;
        }

        // With tab width 200, padding 20, position 1 and offset 0.5, the underline starts at 200 +
        // 100 + 20 = 320.
        indicatorX = (int) (position * tabWidth + tabWidth * positionOffset) + tabPadding;
        invalidate();

        // Offset 0 means the page has settled, so the strip aligns to the current tab instead of
        // following the drag.
        if (positionOffset == 0) {
            scrollToCurrentTab();
            return;
        }

        int nextIndex;
        // On a forward drag position equals the starting page, so the tab two after it is checked.
        // On a backward drag position is the previous page, so the tab before that is checked. The
        // result is clamped, and -1 becomes 0.
        if (lastPosition == position) {
            nextIndex = position + 2;
        } else {
            nextIndex = position - 1;
        }
        if (nextIndex < 0) {
            nextIndex += 1;
        } else if (nextIndex >= tabViews.size()) {
            nextIndex = tabViews.size() - 1;
        }

        // On a backward drag the offset becomes negative, e.g. 0.7 turns into -0.3, which is how
        // far the pager has moved back from the starting page.
        if (nextIndex < position) {
            positionOffset--;
        }

        View nextView = tabViews.get(nextIndex);

        if (!isViewVisible(nextView)) {
            // The strip follows the drag from its starting scroll, plus one padding in the drag
            // direction: scrollStart 0, tab width 200 and offset 0.3 scroll to 60 + tabPadding.
            scrollTo((int) (scrollStart + tabWidth * positionOffset) + (positionOffset > 0 ? tabPadding : -tabPadding), 0);
        }
    }

    private void scrollToCurrentTab() {
        if (tabViews.isEmpty()) {
            return;
        }

        final int currentItem = viewPager.getCurrentItem();
        View tabView = tabViews.get(currentItem);
        if (!isViewVisible(tabView)) {
            int viewScreenX = getViewScreenX(tabView);
            if (viewScreenX < 0) {
                // Scrolling by dx moves a tab at screen x to x - dx. A tab off the left edge
                // therefore ends half a tab in from the left, and otherwise the tab ends at
                // screenWidth - 1.5 × tabWidth.
                scrollBy(viewScreenX - tabWidth / 2, 0);
            } else {
                scrollBy((int) (viewScreenX + 1.5 * tabWidth - screenWidth), 0);
            }
        }
    }

    public String getFlagName(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return null;
        }
        // Uses the same flag name format that populateTabs gives each tab.
        return "view_pager_indicator_text_" + adapter.getPageTitle(position);
    }

    public void setSelectedTab(int tabPosition) {
        // Out-of-range positions are ignored, including every call made before tabs exist.
        if (tabPosition < 0 || tabPosition >= tabViews.size()) {
            return;
        }

        for (TextView textView : tabViews) {
            textView.setTextColor(unSelectedTextColor);
        }

        tabViews.get(tabPosition).setTextColor(selectedTextColor);

        // Snaps the underline to the tab without animation.
        indicatorX = tabPosition * tabWidth + tabPadding;
        invalidate();
    }

    /**
     * Set when a tab is tapped so the pager's scripted scroll does not drive updateIndicator. It
     * is cleared when onPageScrolled reports offset 0.
     */
    private boolean ignoreScroll = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rebuilding from scratch keeps the tab list and the row index-aligned with the adapter's
        // pages.
        tabContainer.removeAllViews();
        tabViews.clear();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Tabs are inflated without a parent, so explicit layout params give each one the
            // configured size.
            LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_title_indicator_tab, null);
            container.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, tabHeight));
            // The tag holds the page index that onClick reads back.
            container.setTag(i);
            container.setOnClickListener(this);

            FlagTextView textView = container.findViewById(R.id.tab_item_flag_text);
            textView.setFlagName("view_pager_indicator_text_" + adapter.getPageTitle(i));
            textView.setText(adapter.getPageTitle(i));
            // The size is applied in pixels, as read from the dimension attribute.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTag(i);
            tabContainer.addView(container);
            tabViews.add(i, textView);
        }
    }

    public void setTabHighlight(int position, boolean needHighlight) {
        if (position < 0 || position >= tabViews.size()) {
            return;
        }

        final FlagTextView flagTextView = tabViews.get(position);
        flagTextView.setFlagState(needHighlight);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing while setClickable(false) is in effect.
        if (clickable) {
            ignoreScroll = true;
            int position = (int) v.getTag();
            viewPager.setCurrentItem(position, true);
            scrollToCurrentTab();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // y is the middle of the underline strip: tabHeight 100 and indicatorHeight 6 give y 103,
        // so the 6px stroke covers 100 to 106.
        canvas.drawLine(
                indicatorX,
                tabHeight + indicatorHeight / 2,
                indicatorX + tabWidth,
                tabHeight + indicatorHeight / 2,
                indicatorPaint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a drag starts, the strip aligns to the current tab, then its scroll and page are
        // stored as the baseline for updateIndicator.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrollToCurrentTab();
            scrollStart = getScrollX();
            lastPosition = viewPager.getCurrentItem();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!ignoreScroll) {
            updateIndicator(position, positionOffset);
        }

        if (positionOffset == 0) {
            ignoreScroll = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedTab(position);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    public void setScrollViewChildBackGround(int resColor) {
        // The argument is applied as a color value.
        tabContainer.setBackgroundColor(resColor);
    }
}
