package cn.briletia.martin.util.transition.config;

import android.animation.Animator;
import android.view.View;

/**
 * 转场的回调：onBindView 给转场布局里的视图填内容（按视图 id），onTransitionEnd 在进入动画结束时调用。
 */
public interface TransitionCallback {
    void onTransitionEnd(View view, Animator animator);

    void onBindView(View view, int transitionId);
}
