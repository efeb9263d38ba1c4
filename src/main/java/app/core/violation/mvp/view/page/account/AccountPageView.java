package app.core.violation.mvp.view.page.account;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 122 账户验证弹窗中一页的公共部分：标题、错误/提示文字、加载状态和收起键盘。
 */
public abstract class AccountPageView extends BaseView {

    public View getContentView() {
        return rootView;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.account_page_title)).setText(title);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showTip(String tip) {
        TextView tipText = findViewById(R.id.account_page_message);
        tipText.setTextColor(tipText.getResources().getColor(R.color.violation_text_gray));
        tipText.setText(tip);
        tipText.setVisibility(View.VISIBLE);
    }

    public void showMessage(String message) {
        TextView messageText = findViewById(R.id.account_page_message);
        messageText.setTextColor(messageText.getResources().getColor(R.color.violation_text_error));
        messageText.setText(message);
        messageText.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void clearError() {
        findViewById(R.id.account_page_message).setVisibility(View.GONE);
    }

    /**
     * 提交前清掉上次的错误提示
     */
    public void prepareForSubmit() {
        clearError();
    }

    public void showLoading() {
        findViewById(R.id.account_page_loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.account_page_loading).setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        View focus = rootView.findFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        focus.clearFocus();
    }

    protected String getText(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    protected void setText(int id, String text) {
        ((EditText) findViewById(id)).setText(text);
    }

    protected void setEnabled(int id, boolean enabled) {
        findViewById(id).setEnabled(enabled);
    }

    /**
     * 出错的输入框标红
     */
    protected void setInputError(int id, boolean error) {
        EditText input = findViewById(id);
        input.setTextColor(input.getResources().getColor(error ? R.color.violation_text_error : R.color.violation_text_dark));
    }
}
