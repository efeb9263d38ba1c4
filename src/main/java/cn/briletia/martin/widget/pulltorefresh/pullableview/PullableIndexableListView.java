/*
 * Adapts an indexable list view to the Pullable contract: isAtTop reports whether the first row
 * sits flush with the top padding, scrollToTop jumps to row 0, and the view itself is the pullable
 * view. While the parent view is scrolled away from its own top, touches are swallowed and the
 * list is reset to row 0.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;

import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.pulltorefresh.Pullable;

/**
 * 自定义的IndexableListView
 */
public class PullableIndexableListView extends IndexableListView implements Pullable
{
	public PullableIndexableListView(Context context)
	{
		super(context);
	}

	public PullableIndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableIndexableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isAtTop()
	{
		// A missing adapter counts as not at top, but an adapter with zero items counts as at top
		// because there is nothing to scroll.
		ListAdapter adapter = getAdapter();
		if (adapter == null)
		{
			return false;
		}
		if (adapter.getCount() <= 0)
		{
			return true;
		}
		else if (getFirstVisiblePosition() != 0)
		{
			return false;
		}
		// Row 0 is visible at this point. For example, with 8 px of top padding, its top must be
		// exactly 8 to count as at top, so a child top of 3 gives false. No laid-out child also
		// gives false.
		return getChildAt(0) != null
						&& getChildAt(0).getTop() - getPaddingTop() == 0;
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
		// While the parent is offset, the event is consumed so the list itself does not scroll.
		if (!isParentAtTop()) {
			scrollToTop();
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * A parent that is not a View counts as at top.
	 */
	public boolean isParentAtTop() {
		ViewParent parent = this.getParent();
		if (parent instanceof View) {
			return ((View) parent).getScrollY() == 0;
		}
		return true;
	}
}
