/*
 * A check box with no check mark, whose text colour alone shows its state. init installs an empty
 * StateListDrawable as the button and reads checked and unchecked colour lists from attributes,
 * falling back to the current text colours. It then applies the list that matches isChecked.
 * setChecked swaps the colours on each real change of state.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.briletia.martin.R;

public class TextCheckableCheckBox extends AppCompatCheckBox {

    private ColorStateList checkedColor;
    private ColorStateList uncheckedColor;

    public TextCheckableCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public TextCheckableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextCheckableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init (Context context, AttributeSet attrs) {
        // An empty StateListDrawable has no states, so nothing is drawn where the box would be.
        setButtonDrawable(new StateListDrawable());
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextCheckableCheckBox);
            checkedColor = ta.getColorStateList(R.styleable.TextCheckableCheckBox_tccb_checkedColor);
            uncheckedColor = ta.getColorStateList(R.styleable.TextCheckableCheckBox_tccb_uncheckedColor);
            ta.recycle();
        }
        // If an attribute is missing or attrs is null, that colour falls back to the text colours
        // the view already has. If both fall back, checking brings no colour change.
        if (checkedColor == null)
            checkedColor = getTextColors();
        if (uncheckedColor == null)
            uncheckedColor = getTextColors();
        setTextColor(isChecked() ? checkedColor : uncheckedColor);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again is ignored, so the colour is only reapplied on an actual
        // change.
        if (this.isChecked() != checked) {
            super.setChecked(checked);
            ColorStateList color = checked ? checkedColor : uncheckedColor;
            // During construction the colours are not set yet; init applies them afterwards.
            if (color != null)
                setTextColor(color);
        }
    }

}
