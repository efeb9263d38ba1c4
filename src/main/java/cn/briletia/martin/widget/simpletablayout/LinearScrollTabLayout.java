package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 可横向滚动的 {@link LinearTabLayout}：tab 多时可以滑动，选中的 tab 滚到可见处。
 */
public class LinearScrollTabLayout extends HorizontalScrollView implements OnTabSelectedListener {
    public enum Mode {
        LEFT,
        WEIGHT
    }

    private final LinearTabLayout tabLayout;

    public LinearScrollTabLayout(Context context) {
        this(context, null);
    }

    public LinearScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearTabLayout(context);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDisplayWays(Mode mode) {
        // 平分宽度时 tab 行占满滚动区域
        setFillViewport(mode == Mode.WEIGHT);
        tabLayout.setDisplayWays(mode == Mode.WEIGHT ? LinearTabLayout.Mode.WEIGHT : LinearTabLayout.Mode.LEFT);
    }

    public void addTab(TabItem tab) {
        tabLayout.addTab(tab);
        tab.addListener(this);
    }

    public void removeAllTabs() {
        tabLayout.removeAllTabs();
    }

    public void clearTabs() {
        tabLayout.clearTabs();
    }

    public int getSelectedIndex() {
        return tabLayout.getSelectedIndex();
    }

    @Override
    public boolean onTabSelected(TabItem tabItem) {
        final View view = tabItem.getView();
        post(new Runnable() {
            @Override
            public void run() {
                int target = view.getLeft() - (getWidth() - view.getWidth()) / 2;
                smoothScrollTo(Math.max(0, target), 0);
            }
        });
        return true;
    }
}
