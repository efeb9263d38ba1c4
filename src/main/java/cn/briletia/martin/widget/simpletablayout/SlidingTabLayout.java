package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 跟随 ViewPager 的滑动 tab 栏：标题取自 adapter 的 getPageTitle，当前 tab 下画指示线，
 * 每个 tab 右上角可以显示消息角标（数字或小红点）。
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private TabPageListener listener;

    private int currentTab = 0;
    private int scrollPosition = 0;
    private float currentOffset = 0;
    private int textSelectColor = Color.parseColor("#FF333333");
    private int textUnselectColor = Color.parseColor("#FF999999");
    private int indicatorColor = Color.parseColor("#FFD33A32");
    private int indicatorHeight;
    private int tabPadding;
    private int tabWidth = 0;
    private int marginWidth = 0;
    private int textRule = RelativeLayout.CENTER_IN_PARENT;
    private float textSize = 15;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(10);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        scrollPosition = currentTab;
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(TabPageListener listener) {
        this.listener = listener;
    }

    /**
     * 按 adapter 重新生成所有 tab
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
    }

    public void updateTabs() {
        notifyDataSetChanged();
    }

    public void refreshTabs() {
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        RelativeLayout tabView = new RelativeLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(textRule);
        tabView.addView(titleView, titleParams);

        TextView msgView = new TextView(getContext());
        msgView.setId(android.R.id.summary);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        msgView.setTextColor(Color.WHITE);
        msgView.setGravity(Gravity.CENTER);
        android.graphics.drawable.GradientDrawable badge = new android.graphics.drawable.GradientDrawable();
        badge.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        badge.setColor(Color.parseColor("#FFFF3B30"));
        msgView.setBackground(badge);
        msgView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.title);
        msgParams.addRule(RelativeLayout.ALIGN_TOP, android.R.id.title);
        tabView.addView(msgView, msgParams);

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        LinearLayout.LayoutParams params = tabWidth > 0
                ? new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = marginWidth;
        tabsContainer.addView(tabView, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tabView = tabsContainer.getChildAt(i);
            tabView.setPadding(tabPadding, 0, tabPadding, 0);
            TextView titleView = tabView.findViewById(android.R.id.title);
            titleView.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            titleParams.addRule(textRule);
            titleView.setLayoutParams(titleParams);
        }
        invalidate();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else {
            selectTab(position);
        }
    }

    private void selectTab(int position) {
        int last = currentTab;
        currentTab = position;
        scrollPosition = position;
        currentOffset = 0;
        updateTabStyles();
        scrollToCurrentTab();
        if (listener != null && last != position) {
            listener.onTabBlurred(last);
            listener.onTabFocused(position);
        }
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    /**
     * 显示消息角标：num > 0 显示数字，否则显示小红点
     */
    public void showMsg(int position, int num) {
        TextView msgView = getMsgView(position);
        if (msgView == null) return;
        ViewGroup.LayoutParams params = msgView.getLayoutParams();
        if (num > 0) {
            msgView.setText(num > 99 ? "99+" : String.valueOf(num));
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            msgView.setMinWidth(dp(16));
            msgView.setMinHeight(dp(16));
        } else {
            msgView.setText("");
            params.width = dp(6);
            params.height = dp(6);
            msgView.setMinWidth(0);
            msgView.setMinHeight(0);
        }
        msgView.setLayoutParams(params);
        msgView.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        TextView msgView = getMsgView(position);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
    }

    public TextView getMsgView(int position) {
        View tab = tabsContainer.getChildAt(position);
        return tab == null ? null : (TextView) tab.findViewById(android.R.id.summary);
    }

    // 角标相对标题右上角的偏移（px）
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView msgView = getMsgView(position);
        if (msgView == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        params.leftMargin = (int) leftPadding;
        params.topMargin = -(int) bottomPadding;
        msgView.setLayoutParams(params);
    }

    public void setTextSelectColor(int color) {
        this.textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        this.textUnselectColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    // tab 左右内边距（dp）
    public void setTabPadding(float padding) {
        this.tabPadding = dp(padding);
        updateTabStyles();
    }

    public void setTabWidthWithPx(int width) {
        this.tabWidth = width;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            ViewGroup.LayoutParams params = tab.getLayoutParams();
            params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            tab.setLayoutParams(params);
        }
    }

    // 标题在 tab 里的位置，RelativeLayout 的规则，例如 ALIGN_PARENT_LEFT
    public void setTabTextRelativeLayoutRule(int rule) {
        this.textRule = rule;
    }

    // tab 之间的间距（px）
    public void setMarginWidth(int margin) {
        this.marginWidth = margin;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.rightMargin = margin;
            tab.setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        indicatorPaint.setColor(indicatorColor);
        float inset = tabPadding;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        currentOffset = positionOffset;
        if (position != currentTab && positionOffset == 0) {
            return;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
