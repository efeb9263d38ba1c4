/*
 * Collects a feedback text and a contact string and submits them through a FeedbackTask, finishing
 * the screen when the task succeeds. A KeyboardVisibilityWatcher on the scroll view scrolls the
 * contact field into view when the soft keyboard opens and scrolls back to the top when it closes.
 * The watcher is unregistered in onDestroy. Validation stops at the first failed rule and shows a
 * toast for it.
 */
package cn.briletia.account.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import app.task.FeedbackTask;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.KeyboardVisibilityWatcher;

import com.kwad.sdk.R;

public class FeedbackActivity extends BaseFrameActivity {
	private ScrollView scrollView;
	private View contactView;
	private View submitButton;
	private KeyboardVisibilityWatcher keyboardHelper;

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it with the
	 * watcher.
	 */
	private KeyboardVisibilityWatcher.OnSoftKeyboardListener keyboardListener = new KeyboardVisibilityWatcher.OnSoftKeyboardListener() {
		@Override
		public void onSoftKeyboardOpened(int keyboardHeightInPx) {
			FeedbackActivity.this.scrollToInputBottom();
		}

		@Override
		public void onSoftKeyboardClosed() {
			scrollView.scrollTo(0, 0);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle("意见反馈");
		scrollView = findViewById(R.id.scrollview);
		submitButton = findViewById(R.id.submit);
		contactView = findViewById(R.id.contact_view);
		keyboardHelper = new KeyboardVisibilityWatcher(scrollView);
		keyboardHelper.setListener(keyboardListener);
		// Submit is only wired when the layout contains that view.
		if (submitButton != null) {
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	protected boolean shouldAdaptKeyboard() {
		return true;
	}


	// a screen setting the base screens do not read
	protected boolean isTitleBarHidden() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		keyboardHelper.unregister();
	}

	private void scrollToInputBottom() {
		// Scrolling only happens while the keyboard is reported as shown.
		if (!keyboardHelper.isSoftKeyboardShown()) {
			return;
		}
		// Posted so the measurement runs on a later pass of the UI thread, after the current
		// layout work.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int bottom = contactView.getBottom();
				// Scrolls only forward. For example, with the contact bottom at 900 and scrollY at
				// 300 it smooth-scrolls toward 900; with scrollY already at 900 or beyond it
				// leaves the view alone.
				if (bottom > scrollView.getScrollY()) {
					scrollView.smoothScrollTo(0, bottom);
				}
			}
		});
	}

	private void submitFeedback() {
		EditText feedbackEdit = findViewById(R.id.content);
		EditText contactEdit = findViewById(R.id.contact_edit);
		String contact = contactEdit.getText().toString();
		String content = feedbackEdit.getText().toString();
		// Content is checked first, and the || short-circuits, so a bad content shows only its own
		// toast and the contact is not checked.
		if (!isContentValid(content) || !isContactValid(contact)) {
			return;
		}
		ApiRequest request = ApiRequests.submitFeedback(content, contact);
		FeedbackTask task = new FeedbackTask(this, request);
		task.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onFail(BaseTask task, Object data) {

			}

			@Override
			public void onSuccess(BaseTask task, Object data) {
				// Only success closes the screen; a failure leaves the entered text in place.
				finish();
			}
		});
		task.execute();
	}

	private boolean isContactValid(String contact) {
		if (contact.length() == 0) {
			ToastUtils.make(this, "请输入您的联系方式").show();
			return false;
		}
		return true;
	}

	private boolean isContentValid(String content) {
		// Lengths are counted in Java chars. "好的" has length 2 and fails the minimum, while
		// lengths 4 through 200 pass.
		if (content.length() == 0) {
			ToastUtils.make(this, "请输入您的反馈意见").show();
			return false;
		} else if (content.length() < 4) {
			ToastUtils.make(this, "请至少输入4个字").show();
			return false;
		} else if (content.length() > 200) {
			ToastUtils.make(this, "您最多只能输入200个字").show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, then the submit id triggers validation and
		// sending.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.submit:
				submitFeedback();
				break;
		}
	}
}
