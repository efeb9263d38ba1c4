/*
 * Turns presses on an Android Keyboard into edits of a target EditText and moves focus through a
 * registered list of EditTexts. onKey first tells the optional KeyboardKeyListener. For the code
 * stored in R.integer.keyboard_next_code it then focuses the next visible field after the target;
 * for any other code it inserts the character or applies delete at the target's selection.
 * Subclasses decide through isNextKey which codes skip text editing. KeyStyle lets callers supply
 * a per-key icon, text size, color and label, with DefaultKeyStyle as a stock choice.
 */
package cn.briletia.martin.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.IntegerRes;

import cn.briletia.martin.R;
import java.util.ArrayList;
import java.util.List;

import cn.briletia.common.AppContext;

public abstract class BaseKeyboard extends Keyboard implements KeyboardView.OnKeyboardActionListener {
    protected Context context;

    private EditText targetEditText;
    /**
     * Private and never changed in this class, so the next-key focus jump in onKey always runs.
     */
    private boolean autoFocusNext = true;
    private KeyStyle keyStyle;
    private KeyboardKeyListener keyListener;
    /**
     * Focus order used by the next key; fields only enter it through moveToEnd.
     */
    private List<EditText> editTexts;

    public BaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        this.context = context;
        editTexts = new ArrayList<>();
    }

    /**
     * Reads the integer through the application-wide context rather than the keyboard's own, so it
     * can be called statically, as DefaultKeyStyle and subclasses do.
     */
    public static int getIntegerRes(@IntegerRes int id) {
        return AppContext.getContext().getResources().getInteger(id);
    }

    private void focusNextEditText() {
        if (editTexts == null || editTexts.size() < 2) {
            return; // 如果只有一个就不要切换了
        }

        // If the target is not in the list, indexOf gives -1 and the search starts at the first
        // field. Invisible fields are skipped; for [a, b, c] with target a and b gone, c gets
        // focus. If no later field is visible, focus stays put.
        int index = editTexts.indexOf(targetEditText);
        for (int i = index + 1; i < editTexts.size(); i++) {
            if (editTexts.get(i).getVisibility() == View.VISIBLE) {
                editTexts.get(i).requestFocus();
                break;
            }
        }
    }


    /**
     * 让对应的EditText移动到焦点顺序队列的最后面
     */
    public void moveToEnd(EditText targetEditText) {
        // Removing first keeps a field from appearing twice, so calling this on an unregistered
        // field simply appends it.
        editTexts.remove(targetEditText);
        editTexts.add(targetEditText);
    }

    /**
     * 设置Key的文字说明
     *
     * @param primaryCode    Code
     * @param keyPreviewText 说明文字
     */
    public void setKeyLabel(int primaryCode, String keyPreviewText) {
        int size = getKeys().size();
        for (int i = 0; i < size; i++) {
            Keyboard.Key key = getKeys().get(i);
            // Every key whose first code matches is relabelled, not just the first; keys with no
            // codes are ignored.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == primaryCode) {
                key.label = keyPreviewText;
            }
        }
    }

    /**
     * 根据primaryCode寻找对应的Key
     */
    public Keyboard.Key findKey(int primaryCode) {
        int size = getKeys().size();
        Keyboard.Key currentKey = null;
        // The loop leaves currentKey on the last key examined, so without a match the keyboard's
        // last key is returned, and null only when there are no keys.
        for (int i = 0; i < size; i++) {
            currentKey = getKeys().get(i);
            if (currentKey.codes != null && currentKey.codes.length > 0 && currentKey.codes[0] ==
                    primaryCode) {
                break;
            }
        }
        return currentKey;
    }

    public EditText getTargetEditText() {
        return targetEditText;
    }

    public KeyStyle getKeyStyle() {
        return keyStyle;
    }

    public void setKeyListener(KeyboardKeyListener listener) {
        this.keyListener = listener;
    }

    public void setTargetEditText(EditText targetEditText) {
        this.targetEditText = targetEditText;
    }

    public void setKeyStyle(KeyStyle style) {
        this.keyStyle = style;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (keyListener != null) {
            // The listener hears every key, including next and delete, before any focus change or
            // edit.
            keyListener.onKeyPressed(primaryCode, findKey(primaryCode));
        }

        if (autoFocusNext) {
            // integer resource holding the code of the "next" key
            if (primaryCode == context.getResources().getInteger(R.integer.keyboard_next_code)) {
                focusNextEditText();
            }
        }

        // This runs after the focus jump, so once the next key has moved focus the target no
        // longer has it; isNextKey also keeps the next code from being typed.
        if (targetEditText != null && targetEditText.hasFocus() &&
                !isNextKey(primaryCode)) { // 如果是下一个，就不插入了
            Editable editable = targetEditText.getText();
            int start = targetEditText.getSelectionStart();
            int end = targetEditText.getSelectionEnd();
            // A selected range is removed first; delete removes the character before the cursor
            // only when nothing was selected.
            if (end > start) {
                editable.delete(start, end);
            }
            // Example: in "abc" with the cursor at 2 and no selection, delete removes "b". With
            // 1..3 selected, the range was already removed above and end <= start fails, so
            // nothing more is deleted.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && !TextUtils.isEmpty(editable) && start > 0 && end <= start) {
                    editable.delete(start - 1, start);
                }
            } else {
                // The code is cast to a char and inserted at start, which after a selection is
                // removed is where that text began, so typing replaces the selection.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

    }

    /**
     * Returns true for codes that should only move focus and never be written into the text.
     */
    public abstract boolean isNextKey(int primaryCode);

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }


    public interface KeyboardKeyListener {
        void onKeyPressed(int primaryCode, Keyboard.Key key);
    }


    /**
     * 设置按钮的显示
     */

    public interface KeyStyle {

        Drawable getIcon(Keyboard.Key key);

        Float getTextSize(Keyboard.Key key);

        Integer getColor(Keyboard.Key key);

        CharSequence getLabel(Keyboard.Key key);
    }

    /**
     * Falls back to the key's own preview icon and label and returns null for text size. It
     * returns white only for the key whose first code equals the next-key code.
     */
    public static class DefaultKeyStyle implements KeyStyle {

        @Override
        public Drawable getIcon(Keyboard.Key key) {
            return key.iconPreview;
        }

        @Override
        public Float getTextSize(Keyboard.Key key) {
            return null;
        }

        @Override
        public Integer getColor(Keyboard.Key key) {
            int code = R.integer.keyboard_next_code;
            if (key != null && key.codes != null && key.codes.length > 0 && key.codes[0] == getIntegerRes(code)) {
                return Color.parseColor("#ffffff");
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getLabel(Keyboard.Key key) {
            return key.label;
        }
    }
}
