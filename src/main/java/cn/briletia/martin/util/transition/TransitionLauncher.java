package cn.briletia.martin.util.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带着转场起点打开页面；系统的切换动画关掉，新页面用 TransitionManager 自己做转场。
 */
public class TransitionLauncher {

    public static void start(Activity activity, Intent intent, Bundle options) {
        intent.putExtra(TransitionOptions.EXTRA_TRANSITION_BOUNDS, options);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
