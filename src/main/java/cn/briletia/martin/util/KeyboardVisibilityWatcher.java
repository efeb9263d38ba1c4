/*
 * Detects the soft keyboard opening and closing by listening to global layout passes on the top of
 * a view hierarchy. On each pass it compares the root view's height with the visible window frame.
 * The constructor climbs to the topmost View ancestor and registers itself. Each pass calls the
 * listener only when the shown state flips, and unregister removes the registration.
 */
package cn.briletia.martin.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.briletia.common.util.ScreenUtils;

public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private int keyboardHeight;
    private boolean keyboardShown;
    private OnSoftKeyboardListener listener;

    public KeyboardVisibilityWatcher(View view) {
        if (view == null) throw new RuntimeException("activity root view is not valid!");
        // Climbing to the top makes the measurement independent of which child view was passed in.
        while (view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        this.rootView = view;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        keyboardShown = false;
    }

    public boolean isSoftKeyboardShown() {
        return keyboardShown;
    }

    public void unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    public void setListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        // Example: with a screen height of 1920 the threshold is about 639. If the root is 1920
        // high and the visible frame is 1100, the difference of 820 marks the keyboard as open
        // with height 820.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

        // the keyboard counts as open once it covers a third of the screen height
        float threshold = ScreenUtils.getScreenHeight(rootView.getContext()) * 0.333f;

        // Fires only on transitions, and keyboardHeight is updated only when the keyboard opens.
        if (!keyboardShown && heightDiff >= threshold) {
            keyboardShown = true;
            keyboardHeight = heightDiff;
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardHeight);
            }
        } else if (keyboardShown && heightDiff < threshold) {
            keyboardShown = false;
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardOpened(int keyboardHeight);

        void onSoftKeyboardClosed();
    }
}
