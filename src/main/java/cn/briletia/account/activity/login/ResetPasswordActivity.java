/*
 * Asks for a phone number and requests a server password reset for it; on success it opens the
 * change-password screen in reset mode with request code 0, and when that screen returns this one
 * finishes, forwarding RESULT_OK. The request runs in an inner ApiTask that shows a progress
 * dialog and maps some result codes to fixed messages.
 */
package cn.briletia.account.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.login.ChangeLoginPasswordActivity;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class ResetPasswordActivity extends BaseActivity {

    private EditText phoneEditText;
    private View nextHintView;

    @Override
    protected void initViews() {
        super.initViews();
        View confirmButton = findViewById(R.id.confirm_button);
        View backButton = findViewById(R.id.reset_back_button);
        phoneEditText = findViewById(R.id.phone_edit_text);
        phoneEditText.setBackgroundResource(R.drawable.reset_phone_edit_bg);
        // Made visible here at setup, whatever its state in the layout.
        phoneEditText.setVisibility(View.VISIBLE);
        nextHintView = this.findViewById(R.id.next_hint_view);

        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the change-password screen opened after a successful reset; its OK
        // result goes on to this screen's caller and the screen closes either way.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK)
                setResult(RESULT_OK);
            finish();
        }
    }

    private final int defaultCode = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                final String phoneNumber = phoneEditText.getText().toString();
                // Only the number's format is checked locally before the request is sent.
                if (!StringUtils.isMobileNumber(phoneNumber)) {
                    ToastUtils.makeText(this, "您输入的手机号码无效，请重新输入").show();
                    return;
                }

                ResetPasswordTask task = new ResetPasswordTask(this, phoneNumber);
                task.setListener(new BaseTask.TaskListener() {
                    @Override
                    public void onSuccess(BaseTask task, Object result) {
                        Intent intent = new Intent(ResetPasswordActivity.this, ChangeLoginPasswordActivity.class);
                        // Passes the reset flag and the phone as the username to the
                        // change-password screen.
                        intent.putExtra("extra_reset", true);
                        intent.putExtra("extra_username", phoneNumber);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onFail(BaseTask task, Object result) {
                        // Result 1005 clears the field and reveals the hint view; no other failure
                        // code gets handling in this listener.
                        if (result.equals(1005)) {
                            phoneEditText.setText("");
                            nextHintView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                task.execute();
                break;
            case R.id.reset_back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    /**
     * Registers messages per code: 1007 and the success value 1 get fixed texts, and 1005 an empty
     * one.
     */
    private class ResetPasswordTask extends ApiTask {
        private String phone;

        public ResetPasswordTask(Context context, String phone) {
            super(context);
            setShowProgressDialog(true);
            setShowErrorMessage(true);
            addCodeMessage(1007, "一天最多只能重置三次密码");
            addCodeMessage(1, "密码重置成功，请查收短信，并尽快更改密码");
            addCodeMessage(1005, "");
            this.phone = phone;
        }

        @Override
        protected boolean handleErrorCode(int errorCode) {
            // 1005 and 1007 return false without consulting super.handleErrorCode; every other
            // code is decided by the superclass.
            if (errorCode == 1005
                    || errorCode == 1007) {
                return false;
            } else
                return super.handleErrorCode(errorCode);
        }

        @Override
        protected Object request() throws CustomException {
            // The loaded response is not kept; reaching the return means no CustomException was
            // thrown, and 1 is the success value registered with its message in the constructor.
            CachedRequests.loadWithCache(ApiRequests.requestPasswordReset(phone), -1L, -1L);
            return 1;
        }
    }
}
