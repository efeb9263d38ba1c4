/*
 * A ScrollView that hands every scroll-position change to one optional listener. The framework
 * handles the change first, and the listener then gets the new and old offsets unchanged.
 */
package cn.briletia.martin.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MonitorScrollView extends ScrollView {
	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener scrollListener;

	public MonitorScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MonitorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollListener = listener;
	}

}
