package cn.briletia.martin.widget.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单行：最后一个子视图是表面，左滑露出压在下面的第一个子视图（如删除按钮），
 * 滑过一半松手即打开，否则收回；没有滑动的点击照常交给本视图的点击监听。
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private float downX, downY, startX;
    private boolean dragging;
    private SwipeListener swipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1 && !isOpen()) getChildAt(0).setVisibility(INVISIBLE);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    // 可滑动的距离：下层视图的宽度
    private int range() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    public boolean isOpen() {
        return getChildCount() > 0 && surface().getTranslationX() != 0;
    }

    public void open() {
        if (getChildCount() < 2) return;
        getChildAt(0).setVisibility(VISIBLE);
        surface().animate().translationX(-range());
        if (swipeListener != null) swipeListener.onOpen(this);
    }

    public void close() {
        if (getChildCount() == 0) return;
        surface().animate().cancel();
        surface().setTranslationX(0);
        // 收起时下层视图藏在表面下：不显示，按在行上的点击也落不到它身上（照常交给本视图）
        if (getChildCount() > 1) getChildAt(0).setVisibility(INVISIBLE);
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                startX = getChildCount() > 0 ? surface().getTranslationX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && range() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getChildAt(0).setVisibility(VISIBLE);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) surface().setTranslationX(Math.max(-range(), Math.min(0, startX + dx)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (surface().getTranslationX() < -range() / 2f) open();
                    else close();
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (dragging) {
            // 滑动不算点击：取消按下状态
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
