/*
 * Exposes a sectioned list view through the Pullable contract. It is at top when row 0 is visible
 * and flush with the top padding, and it is reset by selecting row 0. While its parent is
 * scrolled, it ignores touch apart from that reset.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;

import cn.briletia.martin.widget.pulltorefresh.Pullable;
import cn.briletia.martin.widget.sectionlist.SectionedListView;

public class PullableSectionedListview extends SectionedListView implements Pullable {
	public PullableSectionedListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullableSectionedListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableSectionedListview(Context context) {
		super(context);
	}


	@Override
	public boolean isAtTop() {
        // A null adapter means not at top, while an empty adapter means at top.
        ListAdapter adapter = getAdapter();
        if(adapter==null) {
        	return false;
        }
        if(adapter.getCount()<=0) {
        	return true;
        } else if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// Unlike the other list classes, a missing first child counts as at top here. For example,
		// when the first visible position is 0 but no child has been laid out, the result is true.
		return getChildAt(0) == null || getChildAt(0).getTop() - getPaddingTop() == 0;
	}

	
	@Override
	public void scrollToTop() {
		setSelection(0);
	}

	
	@Override
	public View getPullableView() {
		return this;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming the event keeps the list from scrolling while the parent is offset.
		if (!isParentAtTop()) {
			scrollToTop();
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Returns true when there is no View parent.
	 */
	public boolean isParentAtTop() {
		ViewParent parent = this.getParent();
		if (parent instanceof View) {
			return ((View) parent).getScrollY() == 0;
		}
		return true;
	}

}
