/*
 * Provides an input panel with a number field and a secret field whose characters all display as
 * asterisks. Watchers and getters expose the raw values to the caller. Number colour and the
 * separator pattern are applied to the number field cached on inflation.
 */
package app.roll.view;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;
import cn.briletia.martin.widget.EditTextWithClear;

public class RollNumberInputView extends BaseView {

    private AutoInsertSeparatorEditText numberInput;
    private EditTextWithClear secretInput;

    @Override
    public int getLayoutId2() {
        return R.layout.martin_frag_roll_number_input;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        numberInput = findViewById2(R.id.number_input);
        secretInput = findViewById2(R.id.secret_input);

        // A custom mask replaces the platform's password display, so every character appears as
        // '*'.
        secretInput.setTransformationMethod(new MaskTransformationMethod());
    }

    public void addSecretWatcher(TextWatcher watcher) {
        secretInput.addTextChangedListener(watcher);
    }

    public void addNumberWatcher(TextWatcher watcher) {
        numberInput.addTextChangedListener(watcher);
    }

    // Getter.

    public String getSecret() {
        // Returns the real typed secret, not the masked display.
        return secretInput.getText().toString();
    }

    public String getNumber() {
        return numberInput.getOriginText();
    }

    // Helper Methods.

    public void setNumberColor(Context context, boolean isEdit) {
        if (context == null) {
            return;
        }

        // This colour check tests the field's displayed text, while getNumber reads getOriginText.
        // It is black only when editing and non-blank, and gray otherwise.
        if (isEdit && StringUtils.isNotBlank(numberInput.getText() + "")) {
            numberInput.setTextColor(context.getResources().getColor(R.color.text_black));
        } else {
            numberInput.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    public void setNumberPattern(String pattern, int[] indexes) {
        numberInput.setSeparator(pattern, indexes);
    }

    /**
     * getTransformation wraps each source in a MaskedCharSequence that hides every character.
     */
    public class MaskTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        /**
         * length and subSequence defer to the wrapped source, and charAt always returns '*'. For
         * example, a source of 1234 displays as four asterisks.
         */
        private class MaskedCharSequence implements CharSequence {

            private CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public char charAt(int index) {
                return '*';
            }
        }
    }
}
