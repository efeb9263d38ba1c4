package cn.briletia.finance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 理财首页的纵向布局（头部、标签栏、分页）；每次布局完成后通知一次监听者，
 * 引导要用量好的位置。
 */
public class StickyNavLayout extends LinearLayout {
    private OnLayoutCompleteListener onLayoutCompleteListener;

    public interface OnLayoutCompleteListener {
        void onLayoutComplete();
    }

    public StickyNavLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 下一次布局完成时调用一次
     */
    public void setOnLayoutCompleteListener(OnLayoutCompleteListener listener) {
        this.onLayoutCompleteListener = listener;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        OnLayoutCompleteListener listener = onLayoutCompleteListener;
        if (listener != null) {
            onLayoutCompleteListener = null;
            listener.onLayoutComplete();
        }
    }
}
