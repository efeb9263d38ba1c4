/*
 * A CustomViewPager that forwards each touch event to a PullTouchHelper before normal dispatch, so
 * an enclosing pull layout is released only for vertical drags. It can also size its height to its
 * tallest child. That option comes only from the layout attribute, so the one-argument constructor
 * leaves it off.
 */
package cn.briletia.martin.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.martin.R;

public class RedefineViewPagerInPullLayout extends CustomViewPager {
    private boolean wrapChildHeight = false;
    private final PullTouchHelper touchHelper;

    public RedefineViewPagerInPullLayout(Context context) {
        super(context);

        touchHelper = new PullTouchHelper(this);
    }

    public RedefineViewPagerInPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        // The helper is created after the attributes are read; both constructors assign this final
        // field.
        touchHelper = new PullTouchHelper(this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedefineViewPagerInPullLayout);
        wrapChildHeight = typedArray.getBoolean(R.styleable.RedefineViewPagerInPullLayout_rvpipl_wrapChildHeight, false);
        typedArray.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        // The helper only observes the event, so normal dispatch and its result are unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap the height of the tallest child when the height is not fixed
        if (wrapChildHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured with the pager's own width spec and an unconstrained
                // height, so it reports its natural height. The largest becomes an exact height
                // spec: children of 120 and 300 give 300, and no children give 0.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
