package com.zhpan.indicator.utils;

import android.content.res.Resources;

/**
 * Stand-in for ViewPagerIndicator's helpers (not served): dp to px with the system density.
 */
public class IndicatorUtils {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
