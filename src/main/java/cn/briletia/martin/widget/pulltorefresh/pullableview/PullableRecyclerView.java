/*
 * Exposes a RecyclerView through the Pullable contract. It keeps its own copy of the layout
 * manager so that isAtTop and isParentAtTop can ask a LinearLayoutManager for the first visible
 * position. With any other manager that position test is skipped, and only the first child's
 * offset is checked. Touches are consumed, with a jump to position 0, whenever isParentAtTop
 * returns false.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.widget.pulltorefresh.Pullable;

public class PullableRecyclerView extends RecyclerView implements Pullable {

    /**
     * Mirrors the manager passed to setLayoutManager and stays null until that method is called.
     */
    private LayoutManager layoutManager;

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isAtTop() {
        Adapter adapter = getAdapter();
        if(adapter==null) {
            return false;
        }
        if(adapter.getItemCount()<=0) {
            return true;
        }

        // With a manager that is not a LinearLayoutManager, position 0 is never confirmed, so only
        // the first laid-out child is compared against the top padding.
        if (layoutManager instanceof LinearLayoutManager &&
                ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() != 0) {
            return false;
        }
        // For example, a top padding of 16 with a first child top of 16 gives true, while a child
        // top of 4 gives false.
        return getChildAt(0) != null && getChildAt(0).getTop() - getPaddingTop() == 0;
    }

    @Override
    public void scrollToTop() {
        // Jumps without animation.
        scrollToPosition(0);
    }

    @Override
    public View getPullableView() {
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isParentAtTop()) {
            scrollToTop();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isParentAtTop() {
        ViewParent parent = this.getParent();
        // When a LinearLayoutManager shows anything past position 0, the parent is reported at top
        // whatever its own scroll is, so touches pass on to the list.
        if (layoutManager instanceof LinearLayoutManager &&
                ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() != 0) {
            return true;
        }
        if (parent instanceof View) {
            return ((View) parent).getScrollY() == 0;
        }
        return true;
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // The cached copy is what lets the position checks test for LinearLayoutManager.
        this.layoutManager = layoutManager;
    }
}
