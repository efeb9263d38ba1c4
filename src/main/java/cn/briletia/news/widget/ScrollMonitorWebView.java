/*
 * Extends WebView to report vertical scrolling to one listener: a direction callback for moves of
 * at least two pixels, then the new top offset. On API levels 21 and 22 the given context is
 * swapped for a configuration context before the view is built.
 */
package cn.briletia.news.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollMonitorWebView extends WebView {
    /**
     * Only one listener is kept; null, the default, turns off all scroll callbacks.
     */
    private ScrollListener listener;

    public interface ScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrollTo(int scrollY);
    }

    /**
     * Empty defaults let a caller override just the callbacks it needs.
     */
    public static abstract class ScrollListenerAdapter implements ScrollListener {

        public void onScrollUp() {

        }

        public void onScrollDown() {

        }

        public void onScrollTo(int scrollY) {

        }
    }

    public ScrollMonitorWebView(Context context) {
        super(getFixedContext(context));
    }

    public ScrollMonitorWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public ScrollMonitorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    /**
     * Applies only when SDK_INT is exactly 21 or 22; every other level gets the caller's context
     * unchanged.
     */
    private static Context getFixedContext(Context context) {
        if ( Build.VERSION.SDK_INT == 21
                || Build.VERSION.SDK_INT == 22 ) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // A vertical change under two pixels fires neither direction, e.g. oldt 100 and t 97
            // gives onScrollUp, while 100 to 99 gives only onScrollTo.
            if ((oldt - t) >= 2) {
                listener.onScrollUp();
            } else if ((t - oldt) >= 2) {
                listener.onScrollDown();
            }
            // Called on every scroll change, including purely horizontal ones, after any direction
            // callback.
            listener.onScrollTo(t);
        }
    }

    public void setOnscrollListener(ScrollListener listener) {
        this.listener = listener;
    }

}
