/*
 * Concrete keyboard that treats only the code in R.integer.keyboard_next_code as the next key, so
 * that key moves focus and every other code edits the target text.
 */
package cn.briletia.martin.widget.keyboard;

import android.content.Context;

import cn.briletia.martin.R;
public class SecureKeyboardBuilder extends BaseKeyboard {
    protected Context ownerContext;

    public SecureKeyboardBuilder(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        this.ownerContext = context;
    }

    @Override
    public boolean isNextKey(int primaryCode) {
        return primaryCode == BaseKeyboard.getIntegerRes(R.integer.keyboard_next_code);
    }
}
