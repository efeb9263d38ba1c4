package cn.briletia.martin.animation;

import android.view.animation.Animation;

/**
 * 动画的公共设置。
 */
public class AnimationHelper {

    /**
     * 让动画从头重复 repeatCount 次
     */
    public static void applyAnimation(Animation animation, int repeatCount) {
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(repeatCount);
    }
}
