/*
 * An edit text that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the text when a touch is released over that icon. Focus changes and a text
 * watcher both call setDrawable, which adds or removes the icon. The watcher reads the hasFocus
 * field because afterTextChanged receives no focus information.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;

public class EditTextWithClear extends AppCompatEditText {
    private Context context;
    private Drawable closeDrawable;
    private float drawablePadding;
    private boolean hasFocus;

    public EditTextWithClear(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, no default icon is loaded and
        // no watcher is added, so the icon can appear only after setCloseDrawable followed by a
        // focus change.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithClear, 0, 0);

        // The default gap is 5 density-scaled pixels, for example 15px at density 3.
        drawablePadding = a.getDimension(R.styleable.EditTextWithClear_etwc_drawablePadding, ScreenUtils.getDensity(context) * 5);
        closeDrawable = a.getDrawable(R.styleable.EditTextWithClear_etwc_closeDrawable);
        a.recycle();

        if (closeDrawable == null) {
            closeDrawable = context.getResources().getDrawable(R.drawable.login_close);
        }

        addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable(hasFocus);
            }
        });
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private boolean hasClearDrawable() {
        // Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
        // bottom.
        return getCompoundDrawables()[2] != null;
    }

    private boolean isClearIconTouched(int touchX) {
        // The hit region runs from where the total right padding begins, which includes the icon
        // and its gap, to the inner edge of the plain padding; width 300, padding 10, icon 40 and
        // gap 15 give x in (235, 290).
        return touchX > getWidth() - getTotalPaddingRight()
                && touchX < (getWidth() - getPaddingRight());
    }

    private void setDrawable(boolean hasFocus) {
        if (hasFocus && getText().length() > 0) {
            // The icon is added only when absent, so typing does not reset the drawables on every
            // change.
            if (getCompoundDrawables()[2] == null) {
                setCompoundDrawablePadding((int) drawablePadding);
                setCompoundDrawablesWithIntrinsicBounds(null, null, closeDrawable, null);
            }
        } else {
            // This clears all four compound drawables, not only the right one.
            setCompoundDrawablePadding(0);
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void hideClearIcon() {
        setDrawable(false);
    }

    public void showClearIcon() {
        // Focus is forced, but the text must still be non-empty; with empty text the icon is
        // removed instead.
        setDrawable(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.hasFocus = focused;
        setDrawable(focused);
    }

    public void setCloseDrawable(Drawable closeDrawable) {
        this.closeDrawable = closeDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeDrawable != null && event.getAction() == MotionEvent.ACTION_UP && hasClearDrawable()
                && isClearIconTouched((int) event.getX())) {
            // Clearing fires the watcher, which then removes the icon because the text is empty;
            // the event still goes to super, so the usual touch handling continues.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
