/*
 * Corrects an EditText after each change so it keeps at most two decimal places and no leading
 * zero before a digit. bindEditText must run first, because each correction writes to the bound
 * field.
 */
package cn.briletia.martin.mvp.input;

import android.widget.EditText;

/**
 * Description: 小数的输入过滤
 */
public class DecimalInputWatcher extends SimpleTextWatcher {
    private EditText editText;

    public static DecimalInputWatcher create() {
        return new DecimalInputWatcher();
    }

    public void bindEditText(EditText editText) {
        if (editText != null) {
            this.editText = editText;
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // "12.345" has three digits after the point, so it is cut at indexOf('.') + 3, giving
        // "12.34".
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 2 + 1);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor placed after the point.
        if (s.toString().trim().equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        // A leading zero followed by anything but a point, such as "05", resets the text to "0".
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText("0");
                editText.setSelection(1);
            }
        }
    }
}
