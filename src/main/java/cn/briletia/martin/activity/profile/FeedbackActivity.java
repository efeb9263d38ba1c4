/*
 * Feedback form: the content and contact text are checked locally, and then a request built by
 * ApiUrls is sent with SubmitFeedbackTask, whose result goes to FeedbackListener. The title bar is
 * set in onCreate, and up navigation leads to MoreActivity.
 */
package cn.briletia.martin.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.task.restful.SubmitFeedbackTask;
import cn.briletia.common.widget.ToastUtils;

public class FeedbackActivity extends BaseActivity {

	private void submitFeedback() {
		// The fields are looked up on each submit instead of being kept in fields.
		EditText contentEdit = (EditText) findViewById(R.id.feedback_content);
		EditText contactEdit = (EditText) findViewById(R.id.feedback_contact);
		String contact = contactEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Thanks to short-circuiting, the contact is checked only when the content passes, so at
		// most one toast appears.
		if (checkContent(content) && checkContact(contact)) {
			ApiRequest request = ApiUrls.createFeedbackRequest(content, contact);
			SubmitFeedbackTask task = new SubmitFeedbackTask(this, request);
			task.setCallback(new FeedbackListener(FeedbackActivity.this));
			task.execute();
		}
	}

	// Return whether content is valid.
	private boolean checkContent(String content) {
		boolean result = true;
		// Length counts Java chars. 0 asks for input, 1 to 3 is too short, and over 200 is too
		// long. For example, 3 chars are rejected, while 4 and 200 pass.
		int length = content.length();
		if (length == 0) {
			ToastUtils.make(this, "请输入您的反馈意见").show();
			result = false;
		} else if (length < 4) {
			ToastUtils.make(this, "请至少输入4个字").show();
			result = false;
		} else if (length > 200) {
			ToastUtils.make(this, "您最多只能输入200个字").show();
			result = false;
		}
		return result;
	}

	// Return whether contact is valid.
	private boolean checkContact(String contact) {
		boolean result = true;
		int length = contact.length();
		// The contact only has to be non-empty; a single space passes.
		if (length == 0) {
			result = false;
			ToastUtils.make(this, "请输入您的联系方式").show();
		}
		return result;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.feedback_activity;
	}

	@Override
	protected Class<?> getParentClass() {
		return MoreActivity.class;
	}

	@Override
	public void onClick(View v) {
		// The base click handling always runs before the submit check.
		super.onClick(v);
		if (v.getId() == R.id.submit_button) {
			submitFeedback();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar("意见反馈", R.drawable.ic_left_more);
	}

	@Override
	protected int getTitleBarLayoutId() {
		return 2130968613;
	}

	@Override
	protected int getTitleBarBackgroundId() {
		return 2130968609;
	}
}
