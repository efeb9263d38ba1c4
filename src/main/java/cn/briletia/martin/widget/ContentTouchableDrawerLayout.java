/*
 * A DrawerLayout that leaves each touch sequence to its content until the finger has moved further
 * horizontally than vertically from where it went down, so mostly vertical gestures stay with the
 * content. It also forces exact measure specs. If the parent's touch handling throws an
 * IllegalArgumentException or ArrayIndexOutOfBoundsException, the event is replayed to it as a
 * cancel.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 侧滑菜单的竖灵敏度
 */
public class ContentTouchableDrawerLayout extends DrawerLayout {
    private boolean contentTouchable;
    private float downX;
    private float downY;

    public ContentTouchableDrawerLayout(Context context) {
        super(context);
    }

    public ContentTouchableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTouchableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent sees every event first, so its own drag tracking stays current even while
        // interception is vetoed.
        boolean superIntercepts = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float diffX = Math.abs(moveX - downX);
                float diffY = Math.abs(moveY - downY);
                // Example: down at (100, 100) and a move to (130, 110) give diffX 30 and diffY 10,
                // so the gesture counts as horizontal. The flag then stays false until the next
                // down. Equal distances keep it true.
                if (diffY < diffX) {
                    //content是否接收事件
                    contentTouchable = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                contentTouchable = true;
                break;
        }
        // While the flag is set this never intercepts. Otherwise the parent's own decision stands.
        return contentTouchable ? false : superIntercepts;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DrawerLayout throws unless it is measured with EXACTLY specs, so the given sizes are
        // reused with that mode.
        int _widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

        super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
    }

    /**
     * 出现指针索引异常时，改以取消事件交给父类处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superResult;
        try {
            superResult = super.onTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
            // A copy is cancelled rather than the original, so the caller's event stays unchanged.
            // The copy is recycled after use, and an exception from the cancel call still
            // propagates.
            MotionEvent ev = MotionEvent.obtain(event);
            ev.setAction(MotionEvent.ACTION_CANCEL);
            superResult = super.onTouchEvent(ev);
            ev.recycle();
        }

        return superResult;
    }
}
