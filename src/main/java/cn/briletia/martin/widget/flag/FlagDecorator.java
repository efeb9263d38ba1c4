/*
 * Contract for a marker drawn over a host view: load attributes, recompute bounds on resize, then
 * draw.
 */
package cn.briletia.martin.widget.flag;

import android.content.res.TypedArray;
import android.graphics.Canvas;

/**
 * 在原有的view中绘制标记
 */
public interface FlagDecorator {

    void updateBounds(int w, int h);

    void loadAttributes(TypedArray a);

    //要求FlagView的onDraw需要执行该方法
    void drawDecoration(Canvas canvas);
}
