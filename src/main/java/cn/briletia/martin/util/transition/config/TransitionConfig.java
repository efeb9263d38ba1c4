package cn.briletia.martin.util.transition.config;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;

import cn.briletia.martin.util.transition.TransitionOptions;

/**
 * 一个页面的转场设置：页面和打开它时带来的起点（列表里最大的那个视图的位置）。
 */
public class TransitionConfig {
    private final Activity activity;
    private final long duration;

    public TransitionConfig(Activity activity) {
        this.activity = activity;
        this.duration = 300;
    }

    public Activity getActivity() {
        return activity;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 起点；不是从列表带着位置打开时为 null
     */
    public Rect getStartBounds() {
        Bundle bounds = activity.getIntent().getBundleExtra(TransitionOptions.EXTRA_TRANSITION_BOUNDS);
        if (bounds == null) {
            return null;
        }
        Rect largest = null;
        for (String key : bounds.keySet()) {
            Object value = bounds.get(key);
            if (value instanceof Rect) {
                Rect rect = (Rect) value;
                if (largest == null || rect.width() * rect.height() > largest.width() * largest.height()) {
                    largest = rect;
                }
            }
        }
        return largest == null || largest.isEmpty() ? null : largest;
    }
}
