package cn.briletia.martin.util.transition.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.briletia.martin.util.transition.config.TransitionCallback;
import cn.briletia.martin.util.transition.config.TransitionConfig;

/**
 * 页面进出的转场：进入时把转场布局盖在页面上，它的第一个子视图从列表里的位置放大移动到自己的位置，
 * 结束后移走；退出时反过来缩回列表里的位置，再真正关掉页面。没有起点时不做动画。
 */
public class TransitionManager {
    private static TransitionConfig config;
    private static TransitionCallback callback;
    private static int layoutId;

    public static void prepare(TransitionConfig transitionConfig) {
        config = transitionConfig;
    }

    public static void setCallback(TransitionCallback transitionCallback) {
        callback = transitionCallback;
    }

    public static void enter(Activity activity, int transitionLayoutId) {
        layoutId = transitionLayoutId;
        Rect start = config == null ? null : config.getStartBounds();
        if (start == null) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View layer = inflateLayer(activity, content);
        final View target = firstChild(layer);
        runAfterLayout(target, new Runnable() {
            @Override
            public void run() {
                Animator animator = animate(target, start, true);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.removeView(layer);
                        if (callback != null) {
                            callback.onTransitionEnd(target, animation);
                        }
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * 缩回列表里的位置后再调用一次 activity.finish()；页面的 finish 第二次调用时才真正关闭
     */
    public static void exit(final Activity activity) {
        Rect start = config == null || config.getActivity() != activity ? null : config.getStartBounds();
        if (start == null || layoutId == 0) {
            // 在 finish() 里调用，所以放到下一轮再关，免得重入
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View layer = inflateLayer(activity, content);
        final View target = firstChild(layer);
        runAfterLayout(target, new Runnable() {
            @Override
            public void run() {
                Animator animator = animate(target, start, false);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                });
                animator.start();
            }
        });
    }

    public static void release() {
        config = null;
        callback = null;
        layoutId = 0;
    }

    private static View inflateLayer(Activity activity, ViewGroup content) {
        View layer = LayoutInflater.from(activity).inflate(layoutId, content, false);
        content.addView(layer);
        bindViews(layer);
        return layer;
    }

    private static void bindViews(View view) {
        if (callback != null && view.getId() != View.NO_ID) {
            callback.onBindView(view, view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindViews(group.getChildAt(i));
            }
        }
    }

    private static View firstChild(View layer) {
        if (layer instanceof ViewGroup && ((ViewGroup) layer).getChildCount() > 0) {
            return ((ViewGroup) layer).getChildAt(0);
        }
        return layer;
    }

    private static void runAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return true;
            }
        });
    }

    /**
     * entering 为 true 时从 start 变到视图自己的位置，否则从自己的位置变到 start
     */
    private static Animator animate(View view, Rect start, boolean entering) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float scaleX = view.getWidth() == 0 ? 1f : start.width() / (float) view.getWidth();
        float scaleY = view.getHeight() == 0 ? 1f : start.height() / (float) view.getHeight();
        float dx = start.left - location[0];
        float dy = start.top - location[1];
        view.setPivotX(0);
        view.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, entering ? scaleX : 1f, entering ? 1f : scaleX),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, entering ? scaleY : 1f, entering ? 1f : scaleY),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, entering ? dx : 0f, entering ? 0f : dx),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, entering ? dy : 0f, entering ? 0f : dy));
        set.setDuration(config == null ? 300 : config.getDuration());
        return set;
    }
}
