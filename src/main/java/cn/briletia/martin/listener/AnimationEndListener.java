package cn.briletia.martin.listener;

import android.view.animation.Animation;

/**
 * 只关心动画结束的监听，其余回调为空实现
 */
public class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
