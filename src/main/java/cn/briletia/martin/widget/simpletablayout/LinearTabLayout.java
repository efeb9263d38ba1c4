package cn.briletia.martin.widget.simpletablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的一组 tab，同时只有一个选中：选中一个时取消其它的。
 * Mode.LEFT 按 tab 自身宽度从左排，Mode.WEIGHT 平分宽度。
 */
public class LinearTabLayout extends LinearLayout implements OnTabSelectedListener {
    public enum Mode {
        LEFT,
        WEIGHT
    }

    private final List<TabItem> tabs = new ArrayList<>();
    private Mode mode = Mode.LEFT;
    // 最近选中的位置，tab 重建后还没有选中的时候用它
    private int selectedIndex;

    public LinearTabLayout(Context context) {
        this(context, null);
    }

    public LinearTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDisplayWays(Mode mode) {
        this.mode = mode;
        for (TabItem tab : tabs) {
            tab.getView().setLayoutParams(createParams());
        }
    }

    private LayoutParams createParams() {
        if (mode == Mode.WEIGHT) {
            return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void addTab(TabItem tab) {
        tab.setPosition(tabs.size());
        tab.addListener(this);
        tabs.add(tab);
        View view = tab.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, createParams());
    }

    public void removeAllTabs() {
        tabs.clear();
        removeAllViews();
    }

    // 清掉所有选中状态，tab 保留
    public void clearTabs() {
        for (TabItem tab : tabs) {
            tab.deselect();
        }
    }

    public List<TabItem> getTabs() {
        return tabs;
    }

    public int getSelectedIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isSelected()) {
                return i;
            }
        }
        return selectedIndex;
    }

    @Override
    public boolean onTabSelected(TabItem tabItem) {
        selectedIndex = tabItem.getPosition();
        for (TabItem tab : tabs) {
            if (tab != tabItem) {
                tab.deselect();
            }
        }
        return true;
    }
}
