/*
 * Text view that can take focus, also in touch mode, and fires its click only from its own touch
 * listener when the finger lifts. onTouch raises performingTouchClick around its performClick
 * call, and performClick returns false without running the click listener whenever that flag is
 * down, as it is for calls from anywhere else.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FocusableTextView extends AppCompatTextView implements View.OnTouchListener {
    /**
     * True only while onTouch is inside its performClick call.
     */
    boolean performingTouchClick = false;

    public FocusableTextView(Context context) {
        super(context);
        initView();
    }

    public FocusableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FocusableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            performingTouchClick = true;
            v.performClick();
            performingTouchClick = false;
        }
        // Returning false leaves the event unconsumed, so onTouchEvent still handles it.
        return false;
    }

    @Override
    public boolean performClick() {
        if (!performingTouchClick) {
            return false;
        }
        return super.performClick();
    }
}
