/*
 * Collects a fixed number of digits and draws them as a row of square cells, with one filled dot
 * per entered digit. A touch takes focus and asks for the soft keyboard. onCreateInputConnection
 * requests numeric input and wraps the connection, so keyboard deletes and typed digits both
 * arrive as key events in onKeyDown. onKeyDown is where typed input edits the buffer: digits
 * append until the row is full and DEL removes the last one. Filling the last cell hides the
 * keyboard and reports the whole string to the listener. Focus changes only recolor the frame
 * lines.
 */
package cn.briletia.martin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

import cn.briletia.martin.R;

/**
 * Password view with a fixed number of digits input inside
 */
public class DigitPasswordView extends View {
    /**
     * Number of cells, from dpv_digitCount with 6 as the default. It caps the buffer in onKeyDown
     * and divides the width in onMeasure, so it has to be above zero.
     */
    private int digitCount;
    private int defaultColor;
    /**
     * Current frame color: the main blue while focused and defaultColor otherwise, switched in
     * onFocusChanged.
     */
    private int lineColor;
    private float lineWidth;
    private Paint paint;
    /**
     * Entered digits; onKeyDown, setPassword and clear are the only code that changes it.
     */
    private StringBuilder password;
    /**
     * Side in pixels of one square cell, set in onMeasure and used by every draw method.
     */
    private int itemSize;
    private OnPasswordInputListener listener;

    public DigitPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Lets a touch give this view focus, which the key events and the input connection need.
        setFocusableInTouchMode(true);
        password = new StringBuilder(digitCount);
        lineWidth = 1f;
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitPasswordView, defStyleAttr, 0);
        digitCount = a.getInt(R.styleable.DigitPasswordView_dpv_digitCount, 6);
        defaultColor = a.getColor(R.styleable.DigitPasswordView_dpv_defaultColor, getResources().getColor(R.color.digit_password_text));
        lineColor = defaultColor;
        a.recycle();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Routes keyboard deletes into onKeyDown, since a soft keyboard may delete by editing
     * surrounding text rather than by sending a DEL key.
     */
    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single-character backspace becomes a DEL down and up pair. Only the down event
            // reaches onKeyDown, through sendKeyEvent below. Other ranges go to the wrapped
            // connection.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Each DEL press is handed straight to onKeyDown and reported as handled; all other
            // events go to the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                DigitPasswordView.this.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for a numeric layout. A BaseInputConnection made with fullEditor false
        // passes committed text on as key events, which is how typed digits reach onKeyDown.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        return new DeleteKeyInputConnection(
                new BaseInputConnection(this, false), true
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame goes first so the dots are painted over it.
        drawFrame(canvas);
        drawDots(canvas);
    }

    /**
     * set the password input state change listener
     *
     * @param listener listener object
     */
    public void setOnInputStateChangedListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            lineColor = getResources().getColor(R.color.main_blue);
        } else {
            lineColor = defaultColor;
        }
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is left unhandled so the normal back behavior still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // DEL on an empty buffer, a digit once the row is full, and any other key all fall to the
        // last branch and are reported as invalid.
        if (keyCode == KeyEvent.KEYCODE_DEL && password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            invalidate();
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && password.length() < digitCount) {
            // key code minus KEYCODE_0 gives the digit
            password.append(keyCode - KeyEvent.KEYCODE_0);
            // Digit key codes are consecutive, so KEYCODE_7 appends 7. With 6 cells, the sixth
            // digit reaches this branch, hides the keyboard and passes the full string to the
            // listener.
            if (password.length() >= digitCount) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                if (listener != null) {
                    listener.onPasswordFilled(getPassword());
                }
            }
            invalidate();
        } else {
            if (listener != null) {
                listener.onInvalidKey();
            }
        }
        // Every key except back is reported as consumed, rejected keys included.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cells split the width left after padding, and the remainder is dropped. For example, 605
        // px with 6 cells gives itemSize 100 and a 600 px frame. The measured height is one cell,
        // so each cell is square, and the size set here replaces what super.onMeasure chose.
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        itemSize = contentWidth / digitCount;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                contentWidth,
                itemSize
        );
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches; an enabled one consumes every touch.
        if (!isEnabled()) {
            return false;
        }
        requestFocus();
        InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Class clazz = service.getClass();
        try {
            // focusIn and viewClicked are looked up by reflection on the manager's runtime class.
            // Any failure is swallowed, and showSoftInput below still runs.
            Method m = clazz.getDeclaredMethod("focusIn", View.class);
            m.invoke(service, this);
            Method v = clazz.getDeclaredMethod("viewClicked", View.class);
            v.invoke(service, this);
        } catch (Exception e) {
            // hidden methods may be unavailable
        }
        service.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        return true;
    }

    /**
     * set current password string
     *
     * @param pwd password string
     */
    public void setPassword(String pwd) {
        // Replaces the buffer with pwd and redraws; the listener is not called.
        if (password.length() > 0) {
            password.delete(0, password.length());
        }
        password.append(pwd);
        invalidate();
    }

    /**
     * clear all digits in the view
     */
    public void clear() {
        password.delete(0, password.length());
        invalidate();
    }

    /**
     * get current entered password
     *
     * @return password string
     */
    public String getPassword() {
        return password.toString();
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // The outline spans the cells only, so 6 cells of 100 px make a 600 by 100 rectangle.
        int contentWidth = digitCount * itemSize;
        int h = itemSize;
        canvas.drawRect(
                new Rect(0, 0, contentWidth, h),
                paint
        );
    }

    private void drawDividers(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // One line goes between each pair of cells: with itemSize 100, 6 cells give 5 lines at x =
        // 100 to 500.
        for (int i = 0; i < digitCount - 1; i += 1) {
            float x = (i + 1) * itemSize;
            canvas.drawLine(
                    x,
                    0,
                    x,
                    itemSize,
                    paint
            );
        }
    }

    private void drawFrame(Canvas canvas) {
        // The paint is shared with drawDots, which leaves it in FILL, so the stroke style is set
        // again before each frame.
        paint.setStyle(Paint.Style.STROKE);
        drawBorder(canvas);
        drawDividers(canvas);
    }

    private void drawDots(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.digit_password_text));
        paint.setStyle(Paint.Style.FILL);
        int length = password.length();
        // Each dot is centered in its cell with a radius of a tenth of the cell. With itemSize
        // 100, the third dot sits at (250, 50) with radius 10.
        int dotSize = itemSize / 10;
        for (int i = 0; i < length; i += 1) {
            canvas.drawCircle(
                    (float)((i + 0.5) * itemSize),
                    (float)(itemSize * 0.5),
                    dotSize,
                    paint
            );
        }
    }

    /**
     * Callbacks for a completed entry and for keys that onKeyDown rejects.
     */
    public interface OnPasswordInputListener {
        /**
         * passowrd is all entered
         *
         * @param password password string
         */
        void onPasswordFilled(String password);

        /**
         * user pressed a key that was not accepted
         */
        void onInvalidKey();
    }
}
