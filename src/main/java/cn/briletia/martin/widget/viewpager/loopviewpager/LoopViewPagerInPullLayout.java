package cn.briletia.martin.widget.viewpager.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.briletia.martin.widget.viewpager.PullTouchHelper;

/**
 * 放在下拉刷新布局里的 LoopViewPager：横向滑动时不让外层的下拉布局抢走事件
 */
public class LoopViewPagerInPullLayout extends LoopViewPager {
    private final PullTouchHelper touchHelper;

    public LoopViewPagerInPullLayout(Context context) {
        super(context);
        touchHelper = new PullTouchHelper(this);
    }

    public LoopViewPagerInPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new PullTouchHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
