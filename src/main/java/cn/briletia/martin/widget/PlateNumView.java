/*
 * A six-cell input box for plate characters, drawn by the view itself and fed by the soft
 * keyboard. A touch focuses the view and shows the keyboard. onCreateInputConnection wraps a
 * BaseInputConnection so that single-character deletes reach onKeyDown. onKeyDown appends digits
 * and letters A-Z up to maxLength, removes the last character on DEL, and reports each change,
 * completion or rejected key to the listener. With needAppendTail set, only five cells are typed
 * and appendTail fills the sixth and ends the returned plate; onDraw outlines the cells in a
 * focus-dependent colour.
 */
package cn.briletia.martin.widget;

import android.content.Context;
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

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;

public class PlateNumView extends View {

    /**
     * 默认非激活下的边框颜色
     */
    private int normalBorderColor;

    /**
     * 边框颜色
     * 如果激活则是激活色
     * 如果不激活则是正常颜色
     */
    private int borderColor;

    /**
     * 线的宽度
     */
    private float lineWidth;

    private Paint paint;

    /**
     * 最大的文字位数
     */
    private int maxLength;

    /**
     * 当前的插入的文字
     */
    private StringBuilder plateChars;

    /**
     * Drawn in the last cell and added to getPlateNum only while needAppendTail is true; the NUL
     * character leaves the cell blank.
     */
    private char appendTail;

    /**
     * Side of each square cell in pixels, set in onMeasure; drawing and text placement all depend
     * on it, so they need a measure pass first.
     */
    private int cellSize;

    private boolean needAppendTail = false;

    public PlateNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlateNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Being focusable in touch mode lets the requestFocus call in onTouchEvent succeed, which
        // triggers the focus border colour and lets the keyboard attach.
        setFocusableInTouchMode(true);

        plateChars = new StringBuilder(maxLength);
        lineWidth = ScreenUtils.getDensity(context) * 0.8f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_bigger));

        // Six typed characters by default; setNeedAppendTail switches this between 5 and 6.
        maxLength = 6;
        // 默认边框颜色
        borderColor = getResources().getColor(R.color.plate_border);
        // Keeps the unfocused colour so onFocusChanged can restore it after borderColor takes the
        // activated colour.
        normalBorderColor = borderColor;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width size is used whatever its mode. For example, 720 with 24 padding on each side
        // gives a content width of 672 and cells of 112, and the view is set to 672 by 112, which
        // overrides what super.onMeasure produced.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int contentWidth = screenWidth - getPaddingRight() - getPaddingLeft();
        cellSize = contentWidth / 6;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(contentWidth, cellSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
        drawPlateChars(canvas);
    }

    private void drawGridLines(Canvas canvas) {
        paint.setColor(normalBorderColor);
        paint.setStrokeWidth(lineWidth);
        // Five inner vertical lines, at one to five cell widths, split the outline into six cells.
        for (int i = 1; i < 6; i++) {
            float tempx = i * cellSize;
            canvas.drawLine(tempx, 0, tempx, cellSize, paint);
        }
    }

    private void drawOutline(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStrokeWidth(lineWidth);
        // Because of integer division, six cells can be a few pixels narrower than the measured
        // width; the outline follows the cells.
        canvas.drawRect(new Rect(0, 0, cellSize * 6, cellSize), paint);
    }

    private void drawFrame(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        drawOutline(canvas);
        drawGridLines(canvas);
    }

    private void drawPlateChars(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.text_color_primary));
        paint.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text vertically in a cell. For example, with cellSize 112, ascent -30 and
        // descent 8, the baseline is 56 - 8 + 19 = 67, so the text spans 37 to 75 and its middle
        // falls on 56.
        float baseline = cellSize / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;

        int length = plateChars.length();
        // With CENTER alignment, character i is centred horizontally at (i + 0.5) cell widths.
        for (int i = 0; i < length; i++)
            canvas.drawText(String.valueOf(plateChars.charAt(i)), (float) ((i + 0.5) * cellSize),
                    baseline, paint);

        if (needAppendTail && appendTail != '\0') {
            // The tail always goes in the sixth cell, centred at 5.5 cell widths, whatever the
            // number of typed characters.
            canvas.drawText(String.valueOf(appendTail), (float) (cellSize * 5.5), baseline, paint);
        }
    }

    /**
     * Empties only the typed characters; the tail is kept and the listener is not told.
     */
    public void clear() {
        plateChars.delete(0, plateChars.length());
        invalidate();
    }

    /**
     * For example, typed 12345 with tail X returns 12345X.
     */
    public String getPlateNum() {
        if (needAppendTail) {
            return plateChars.toString() + appendTail;
        } else {
            return plateChars.toString();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a text keyboard without suggestions; the wrapper returned below turns
        // single-character deletes into DEL key events.
        outAttrs.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        return new DelKeyInputConnection(new BaseInputConnection(this, false), true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Declaring the view a text editor lets the input method manager connect a keyboard to it.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Swaps the border colour on focus change; invalidate redraws the outline in the new
        // colour.
        if (gainFocus) {
            borderColor = getResources().getColor(R.color.default_bg_color_activated);
        } else {
            borderColor = normalBorderColor;
        }
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves Back to the default handling instead of consuming it here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // DEL on an empty plate fails this test and falls through to the invalid-input branch at
        // the end.
        if (keyCode == KeyEvent.KEYCODE_DEL && plateChars.length() > 0) {
            plateChars.deleteCharAt(plateChars.length() - 1);
            if (listener != null) {
                listener.onChanged(getPlateNum());
            }
            invalidate();
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
                && plateChars.length() < maxLength) {
            // StringBuilder.append(int) writes the decimal digit; KEYCODE_5 minus KEYCODE_0 is 5,
            // so 5 is appended.
            plateChars.append(keyCode - KeyEvent.KEYCODE_0);
            if (listener != null) {
                listener.onChanged(getPlateNum());
            }
            // On reaching maxLength the keyboard is hidden and focus cleared, which also resets
            // the border colour through onFocusChanged; onComplete then gets the full plate.
            if (plateChars.length() >= maxLength) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                clearFocus();
                if (listener != null) {
                    listener.onComplete(getPlateNum());
                }
            }
            invalidate();
        } else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z
                && plateChars.length() < maxLength) {
            // Works because KEYCODE_A to KEYCODE_Z are consecutive; KEYCODE_C gives 'A' + 2, which
            // is C.
            plateChars.append((char) ('A' + keyCode - KeyEvent.KEYCODE_A));
            if (listener != null) {
                listener.onChanged(getPlateNum());
            }

            if (plateChars.length() >= maxLength) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                clearFocus();
                if (listener != null) {
                    listener.onComplete(getPlateNum());
                }
            }
            invalidate();
        } else {
            // System, Tab, Enter and D-pad keys keep their default handling and are not reported
            // as invalid.
            if (event.isSystem() || keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_ENTER
                    || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)) {
                return super.onKeyDown(keyCode, event);
            }
            // DEL on an empty plate, and any other key once the plate is full, also count as
            // invalid input.
            if (listener != null) {
                listener.onInvalidInput();
            }
        }
        // Every key not passed to super is reported as consumed, including the rejected ones.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed and the keyboard is not
        // shown.
        if (!isEnabled()) {
            return false;
        }
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focusIn and viewClicked methods are looked up by name and invoked on the manager
        // through reflection. Any exception from the lookup or the call is ignored, and
        // showSoftInput below runs either way.
        Class inputMethodManagerClass = imm.getClass();

        try {
            Method focusInMethod = inputMethodManagerClass.getDeclaredMethod("focusIn", View.class);
            focusInMethod.invoke(imm, this);
            Method viewClickedMethod = inputMethodManagerClass.getDeclaredMethod("viewClicked", View.class);
            viewClickedMethod.invoke(imm, this);
        } catch (Exception ignored) {

        }

        // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(this, 1);
        // Every touch on an enabled view is consumed, whatever its action.
        return true;
    }


    // 将输入法的单字符删除转为DEL按键事件，交由onKeyDown处理
    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);

        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character backspace from the keyboard is replayed as a DEL down and up pair;
            // any other delete goes on to the wrapped connection.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // A DEL down goes straight to the view's onKeyDown, bypassing the wrapped connection;
            // the matching up event and every other key are passed on.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return true;
            }
            return super.sendKeyEvent(event);
        }

    }

    public void setAppendTail(char appendTail) {
        this.appendTail = appendTail;
        invalidate();
    }

    /**
     * Only the length limit changes here; characters already typed are not trimmed and the view is
     * not redrawn.
     */
    public void setNeedAppendTail(boolean need) {
        this.needAppendTail = need;
        if (need) {
            maxLength = 5;
        } else {
            maxLength = 6;
        }
    }


    public interface OnInputStateListener {
        /**
         * 在输入完成时候回调
         */
        void onComplete(String plate);

        /**
         * 当输入了无效输入的时候
         */
        void onInvalidInput();

        /**
         * 每一次输入之后的回调
         */
        void onChanged(String plate);
    }


    /**
     * Can be null; each call site in onKeyDown checks it before calling.
     */
    private OnInputStateListener listener;

    public void setOnInputStateChangedListener(OnInputStateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the typed characters with the given string as it is, with no length or character
     * check and no listener call.
     */
    public void setPlateNum(String plateNum) {
        if (plateChars.length() > 0) {
            plateChars.delete(0, plateChars.length());
        }
        plateChars.append(plateNum);
        invalidate();
    }
}
