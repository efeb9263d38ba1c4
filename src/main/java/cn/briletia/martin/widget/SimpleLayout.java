package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 最简单的容器：子 View 按 FrameLayout 的方式叠放，供需要自己绘制背景/边框的容器继承
 */
public class SimpleLayout extends FrameLayout {

    public SimpleLayout(Context context) {
        super(context);
    }

    public SimpleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
