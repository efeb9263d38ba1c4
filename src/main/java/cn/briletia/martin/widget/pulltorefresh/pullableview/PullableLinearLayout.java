/*
 * Lets a pull-to-refresh parent ask whether a registered child scroll container is at its top, and
 * reset that child. The child set through setChildView drives both isAtTop and scrollToTop. With
 * no child, the layout reports being at top. While the parent view is scrolled, touch events are
 * swallowed at dispatch, so neither this layout nor its children handle them until the parent's
 * scroll offset returns to 0.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.briletia.martin.widget.pulltorefresh.Pullable;
import cn.briletia.martin.widget.viewpager.CustomViewPager;

public class PullableLinearLayout extends LinearLayout implements Pullable {

	/**
	 * Set only through setChildView and may stay null. Only ScrollView and ListView instances are
	 * inspected; any other type makes isAtTop false and scrollToTop do nothing.
	 */
	private ViewGroup childView;

	public PullableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableLinearLayout(Context context) {
		super(context);
	}

	private boolean isChildAtTop() {
		if (childView == null)
			return true;

		// A ScrollView held by a CustomViewPager counts as not at top while the pager reports a
		// non-zero scroll state, whatever the ScrollView's own offset is.
		if (childView instanceof ScrollView) {
			ViewParent parent = childView.getParent();
			if (parent instanceof CustomViewPager) {
				CustomViewPager pager = (CustomViewPager) parent;
				if (pager.getScrollState() != 0) {
					return false;
				}
			}
			return childView.getScrollY() == 0;
		} else if (childView instanceof ListView) {
			ListView listview = (ListView) childView;
			ListAdapter adapter = listview.getAdapter();
			if (adapter == null)
				return false;

			if (adapter.getCount() <= 0)
				return true;
			else if (listview.getFirstVisiblePosition() != 0) {
				return false;
			}
			// This is the same rule as the list classes: row 0 must be visible and flush with the
			// list's top padding. For example, a padding of 0 with a child top of -5 gives false.
			return listview.getChildAt(0) != null && listview.getChildAt(0).getTop() - listview.getPaddingTop() == 0;
		}
		return false;
	}

	private void scrollChildToTop() {
		if (childView == null) {
			return;
		}
		if (childView instanceof ScrollView) {
			if (childView.getScrollY() != 0) {
				// The reset keeps this layout's horizontal offset, not the child's, while setting
				// the child's vertical scroll to 0.
				childView.scrollTo(getScrollX(), 0);
			}
		} else if (childView instanceof ListView) {
			ListView listview = (ListView) childView;
			listview.setSelection(0);
		}
	}

	@Override
	public boolean isAtTop() {
		return isChildAtTop();
	}

	@Override
	public void scrollToTop() {
		scrollChildToTop();
	}

	public boolean isParentAtTop() {
		ViewParent parent = this.getParent();
		if (parent instanceof View) {
			return ((View) parent).getScrollY() == 0;
		}
		return true;
	}

	@Override
	public View getPullableView() {
		return this;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true here consumes the event before any child or onTouchEvent sees it.
		if (isParentAtTop() == false) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isParentAtTop()) {
			scrollToTop();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Must be called before isAtTop and scrollToTop can inspect anything. Passing null restores
	 * the at-top answer.
	 */
	public void setChildView(ViewGroup childView) {
		this.childView = childView;
	}
}
