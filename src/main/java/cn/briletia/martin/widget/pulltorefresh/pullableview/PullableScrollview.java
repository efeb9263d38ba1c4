/*
 * Exposes a scroll view with a hidden vertical scroll bar through the Pullable contract. It is at
 * top when its vertical offset is 0, and scrollToTop resets that offset while keeping the
 * horizontal one. Touches are consumed, with a reset, while the parent view is scrolled.
 */
package cn.briletia.martin.widget.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.briletia.martin.widget.CompatScrollView;
import cn.briletia.martin.widget.pulltorefresh.Pullable;

public class PullableScrollview extends CompatScrollView implements Pullable {

	public PullableScrollview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullableScrollview(Context context) {
		this(context, null);
	}

	public PullableScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	public boolean isAtTop() {
		return getScrollY() == 0;
	}

	@Override
	public void scrollToTop() {
		// The call is skipped when the offset is already 0.
		if (getScrollY() != 0) {
			scrollTo(getScrollX(), 0);
		}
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
		// An IllegalArgumentException from the superclass's touch handling is swallowed, and the
		// event is reported as handled instead of propagating.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return true;
		}
	}

	public boolean isParentAtTop() {
		ViewParent parent = this.getParent();
		if (parent instanceof View) {
			return ((View) parent).getScrollY() == 0;
		}
		return true;
	}
}
