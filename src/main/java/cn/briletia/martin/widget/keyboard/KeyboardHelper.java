package cn.briletia.martin.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import cn.briletia.martin.R;

/**
 * 自定义键盘的显示与绑定：绑定的输入框获得焦点时，在页面底部弹出它的键盘（不弹系统输入法），
 * 失去焦点或调用 hide 时收起。输入框的 tag（R.integer.tag_key_action_code / tag_key_action_label）
 * 给出动作键的键码与文字，例如“下一项”“确定”。
 */
public class KeyboardHelper {
    public interface KeyboardFocusListener {
        void onKeyboardStateChanged(boolean keyboardShowing);

        void onEditFocusChanged(EditText view, boolean focus);
    }

    private final Context context;
    private final Map<EditText, BaseKeyboard> keyboards = new HashMap<>();
    private KeyboardView keyboardView;
    private KeyboardFocusListener focusListener;

    public KeyboardHelper(Context context) {
        this.context = context;
    }

    public void setFocusListener(KeyboardFocusListener listener) {
        this.focusListener = listener;
    }

    public void bindKeyboard(final EditText editText, BaseKeyboard keyboard) {
        if (editText == null || keyboard == null) {
            return;
        }
        keyboards.put(editText, keyboard);
        keyboard.moveToEnd(editText);
        editText.setShowSoftInputOnFocus(false);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(editText);
                } else {
                    // 焦点移到另一个绑定的输入框时键盘留着，移到别处时收起
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            for (EditText bound : keyboards.keySet()) {
                                if (bound.hasFocus()) {
                                    return;
                                }
                            }
                            hide();
                        }
                    });
                }
                if (focusListener != null) {
                    focusListener.onEditFocusChanged(editText, hasFocus);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(editText);
            }
        });
    }

    public void showKeyboard(EditText editText) {
        BaseKeyboard keyboard = keyboards.get(editText);
        if (keyboard == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        Object code = editText.getTag(R.integer.tag_key_action_code);
        Object label = editText.getTag(R.integer.tag_key_action_label);
        if (code instanceof Integer && label != null) {
            keyboard.setKeyLabel((Integer) code, label.toString());
        }
        keyboard.setTargetEditText(editText);
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity, null);
            keyboardView.setPreviewEnabled(false);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(keyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(keyboard);
        boolean wasShowing = isKeyboardShowing();
        keyboardView.setVisibility(View.VISIBLE);
        if (!wasShowing && focusListener != null) {
            focusListener.onKeyboardStateChanged(true);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (!isKeyboardShowing()) {
            return;
        }
        keyboardView.setVisibility(View.GONE);
        if (focusListener != null) {
            focusListener.onKeyboardStateChanged(false);
        }
    }
}
