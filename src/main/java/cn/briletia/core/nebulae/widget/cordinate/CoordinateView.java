package cn.briletia.core.nebulae.widget.cordinate;

import android.graphics.Point;

/**
 * 记录最近一次按下、抬起的位置（屏幕坐标与广告内坐标），点击上报时带上。
 */
public interface CoordinateView {
    Point getDownPoint();

    Point getUpPoint();

    Point getDownAdPoint();

    Point getUpAdPoint();
}
