package cn.briletia.martin.mvp.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 的空实现，子类只重写需要的回调。
 */
public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
