package cn.briletia.martin.util.transition;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;

/**
 * 转场的起点：列表里各个视图（按转场 id）在屏幕上的位置和大小，由 TransitionLauncher 带给新页面。
 */
public class TransitionOptions {
    public static final String EXTRA_TRANSITION_BOUNDS = "extra_transition_bounds";

    private final Bundle bounds = new Bundle();

    @SafeVarargs
    public static TransitionOptions makeOptions(Activity activity, Pair<View, Integer>... pairs) {
        TransitionOptions options = new TransitionOptions();
        for (Pair<View, Integer> pair : pairs) {
            View view = pair.first;
            if (view == null || pair.second == null) {
                continue;
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            options.bounds.putParcelable(String.valueOf(pair.second),
                    new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
        }
        return options;
    }

    public Bundle toBundle() {
        return bounds;
    }
}
