package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下载进度圆环：进度按百分比（0~100）给出，画法同 {@link RingView}
 */
public class RingProgressBar extends RingView {

    public RingProgressBar(Context context) {
        super(context);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        setProgress(percent / 100f);
    }
}
