/*
 * A ScrollView that passes each scroll position change to one optional listener after ScrollView's
 * own handling.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BaseScrollView extends ScrollView {
    public BaseScrollView(Context context) {
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // With no listener set, the change is handled by ScrollView alone.
        if (this.scrollListener != null) this.scrollListener.onScrollChanged(left, top, oldLeft, oldTop);
    }

    /**
     * 滚动位置变化的监听
     */
    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener scrollListener;
    /**
     * Only one listener is kept: a new call replaces the previous one, and null removes it.
     */
    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
