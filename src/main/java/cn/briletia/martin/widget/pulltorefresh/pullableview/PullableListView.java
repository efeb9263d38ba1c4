/*
 * Exposes a ListView through the Pullable contract. It is at top when row 0 is visible and flush
 * with the top padding, and scrollToTop selects row 0. While the parent view is scrolled, touches
 * are swallowed and the list is reset to row 0.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.briletia.martin.widget.pulltorefresh.Pullable;

public class PullableListView extends ListView implements Pullable
{

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context) {
		super(context);
	}

	@Override
	public boolean isAtTop() {
        ListAdapter adapter = getAdapter();
        // No adapter means not at top, while an adapter with zero items means at top.
        if(adapter==null) {
        	return false;
        }
        if(adapter.getCount()<=0) {
        	return true;
        } else if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// For example, with a top padding of 0, a first child whose top is -12 means row 0 is
		// partly scrolled off, which gives false.
		return getChildAt(0) != null && getChildAt(0).getTop() - getPaddingTop() == 0;
	}

	@Override
	public void scrollToTop() {
		setSelection(0);
	}

	@Override
	public View getPullableView() {
		return this;
	}

	public boolean isParentAtTop() {
		ViewParent parent = this.getParent();
		if (parent instanceof View) {
			return ((View) parent).getScrollY() == 0;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming the gesture keeps the list from scrolling while its parent is offset.
		if (!isParentAtTop()) {
			scrollToTop();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
