/*
 * An EditText that caps its text at limitCount characters and paints a "current/limit" counter in
 * a bottom corner. One internal TextWatcher stays registered. The external watcher given through
 * addTextChangedListener is stored and called from it, so only the most recent external watcher is
 * kept. When the text grows past the limit, the watcher can show a toast, cuts the text with
 * setText and moves the cursor to the end. It also records the text in currentText, which onDraw
 * counts.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

/**
 * 支持限制输入字数。
 *
 */
public class LimitEditText extends AppCompatEditText {
    private class LimitTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalWatcher != null) {
                externalWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example with limit 200: pasting up to 205 characters cuts the text to the first 200
            // and puts the cursor at 200. The setText call runs this watcher again, but the
            // shorter text is within the limit, so it stops there. The external watcher receives
            // the shortened text.
            if (limitText) {
                currentText = s;
                if (s.length() > limitCount) {
                    System.out.println("s.length() > mLimitCount");
                    System.out.println("mIsNotifyWhenBeyondTheLimits: " + notifyWhenBeyondLimits);
                    if (notifyWhenBeyondLimits) {
                        Toast.makeText(getContext(), notifyText, Toast.LENGTH_SHORT).show();
                    }
                    s = s.subSequence(0, limitCount);
                    currentText = s;
                    setText(currentText);
                    setSelection(currentText.length());
                }
            }
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
        }
    }

    private TextWatcher externalWatcher;

    /**
     * Only updated while limiting is on; the counter in onDraw is based on it.
     */
    private CharSequence currentText;

    private Paint paint;
    private Rect textBounds;

    private boolean showLimitCount = true;
    private int limitCount = 200;
    private boolean limitText = true;

    private float textSize;
    private int textColor;
    private boolean notifyWhenBeyondLimits;
    private String notifyText;
    private int notifyLeft = 20;
    private int notifyRight = 20;
    private int notifyTop = 5;
    private int notifyBottom = 5;
    /**
     * When true the counter is drawn at the bottom left; otherwise at the bottom right.
     */
    private boolean limitCountEnabled = false;

    private TextWatcher internalWatcher;

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        internalWatcher = new LimitTextWatcher();
        // The superclass method is called directly, because the override below would store the
        // internal watcher as the external one.
        super.addTextChangedListener(internalWatcher);
        currentText = getText();
        if (null != context && null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LimitEditText);
            showLimitCount = typedArray.getBoolean(R.styleable.LimitEditText_let_showLimitCount,
                    showLimitCount);
            limitCount = typedArray.getInteger(R.styleable.LimitEditText_let_limitCount, limitCount);
            limitText = typedArray.getBoolean(R.styleable.LimitEditText_let_limitText, limitText);
            notifyWhenBeyondLimits = typedArray
                    .getBoolean(2, notifyWhenBeyondLimits);
            notifyLeft = typedArray.getDimensionPixelSize(
                    7, notifyLeft);
            notifyRight = typedArray.getDimensionPixelSize(
                    8, notifyRight);
            notifyTop = typedArray.getDimensionPixelSize(
                    9, notifyTop);
            notifyBottom = typedArray.getDimensionPixelSize(
                    6, notifyBottom);
            limitCountEnabled = typedArray.getBoolean(R.styleable.LimitEditText_let_limitCountEnabled,false);
            // Without the attribute, 13 is returned unconverted and used as a pixel size.
            textSize = typedArray.getDimension(R.styleable.LimitEditText_let_textSize, 13);
            textColor = typedArray.getColor(R.styleable.LimitEditText_let_textColor,
                    getResources().getColor(R.color.limit_edit_text));
            notifyText = typedArray.getString(R.styleable.LimitEditText_let_notifyText);
            // The fallback message includes the limit read at construction; a later setmLimitCount
            // does not update it.
            if (StringUtils.isBlank(notifyText)) {
                notifyText = "您输入的已经超过" + limitCount + "字";
            }
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        textBounds = new Rect();
    }

    @Override
    public void addTextChangedListener(TextWatcher textWatcher) {
        // Replaces any earlier external watcher. Removing and re-adding keeps the internal watcher
        // registered exactly once.
        externalWatcher = textWatcher;
        super.removeTextChangedListener(internalWatcher);
        super.addTextChangedListener(internalWatcher);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LimitEditText(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public String getNotifyText() {
        return notifyText;
    }

    public int getmLimitCount() {
        return limitCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLimitCount) {
            // For example "12/200", or "0/200" when the text is empty or null.
            String text = "" + (TextUtils.isEmpty(currentText) ? 0 : currentText.length()) + "/"
                    + limitCount;
            paint.setTextSize((int) textSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int x = textBounds.left;
            int y = textBounds.top;
            int l = textBounds.right - textBounds.left;
            int h = textBounds.bottom - textBounds.top;
            int totalL = getMeasuredWidth();
            int totalH = getMeasuredHeight();
            if(limitCountEnabled) {
                x = notifyLeft;
                // drawText takes a baseline y: a height of 100, text height of 20 and notifyBottom
                // of 5 give a baseline at 75.
                y = totalH - h - notifyBottom;
                canvas.drawText(text, 0, text.length(), x, y, paint);
            } else {
                // Right-aligned: a width of 300, text width of 40 and notifyRight of 20 place the
                // counter at x = 240.
                x = totalL - l - notifyRight;
                y = totalH - h - notifyBottom;
                canvas.drawText(text, 0, text.length(), x, y, paint);
            }
        }
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setNotifyWhenBeyondTheLimits(boolean notifyWhenBeyondTheLimits) {
        this.notifyWhenBeyondLimits = notifyWhenBeyondTheLimits;
    }

    public void setmIsLimitText(boolean isLimitText) {
        this.limitText = isLimitText;
    }

    public void setmIsShowLimitCount(boolean isShowLimitCount) {
        this.showLimitCount = isShowLimitCount;
    }

    public void setmLimitCount(int limitCount) {
        // The new limit applies from the next text change and the next redraw; it does not trim
        // the current text.
        this.limitCount = limitCount;
    }
}
