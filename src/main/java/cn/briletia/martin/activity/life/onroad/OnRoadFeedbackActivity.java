/*
 * Collects user feedback about on-road trip data. Tapping a CheckedTextView adds or removes its
 * label's error type in a selection list and flips its check mark. The submit button sends the
 * selection and the typed text through an OnroadErrorTask, and it refuses with a toast when both
 * are empty. On success the screen closes. On failure it stays open with the same selection so the
 * user can retry.
 */
package cn.briletia.martin.activity.life.onroad;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.OnroadErrorType;
import cn.briletia.martin.task.base.OnroadErrorTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 在路上的反馈界面
 */
public class OnRoadFeedbackActivity extends OldBaseFrameActivity {

	private EditText feedbackInput;
	/**
	 * Holds each error type at most once, because toggleErrorType removes an entry that is already
	 * present instead of adding it again. It is created in initViews and must exist before any
	 * click arrives.
	 */
	private List<OnroadErrorType> selectedErrors;
	private String feedbackText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_on_road_feedback;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleWithIcon("反馈", R.drawable.title_help_icon);
		feedbackInput = (EditText) findViewById(R.id.feedback_input);
		initContent();
	}

	private void initContent() {
		selectedErrors = new ArrayList<OnroadErrorType>();
		selectedErrors.clear();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof CheckedTextView) {
			CheckedTextView ct = (CheckedTextView) v;
			String content = (String) ct.getText();
			// The list entry and the view's checked state are both flipped on every tap, so they
			// stay in step as long as each tap runs both calls.
			toggleErrorLabel(content);
			ct.toggle();
			return;
		}
		switch (v.getId()) {
		case R.id.feedback_submit_button:
			feedbackText = feedbackInput.getText().toString();
			// Submission goes ahead when at least one label is selected or the input has any
			// characters at all, including whitespace only.
			if (selectedErrors.size() == 0
					&& (feedbackText == null || feedbackText.length() == 0)) {
				ToastUtils.makeText(this, "您还没有任何反馈！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			submitFeedback();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void toggleErrorLabel(final String errorLabel) {
		if (errorLabel == null)
			return;
		// Matches the exact label text from the layout. Any label that matches none of the first
		// eight strings falls through to ERROR_STATUS_STAY, so a changed label text silently maps
		// to that type.
		OnroadErrorType error = "偶尔没有".equals(errorLabel) ? OnroadErrorType.NO_DATA_OCCASIONALLY
				: "一直没有".equals(errorLabel) ? OnroadErrorType.NO_DATA_ALWAYS
						: "行驶里程有误".equals(errorLabel) ? OnroadErrorType.ERROR_DATA_DISTANCE
								: "平均速度有误".equals(errorLabel) ? OnroadErrorType.ERROR_DATA_AVERAGE_SPEED
										: "最高时速有误"
												.equals(errorLabel) ? OnroadErrorType.ERROR_DATA_MAX_SPEED
												: "起、终时间有误"
														.equals(errorLabel) ? OnroadErrorType.ERROR_DATA_START_END_TIME
														: "起、终地址有误"
																.equals(errorLabel) ? OnroadErrorType.ERROR_DATA_START_END_LOCATION
																: "非驾驶状态被识别成驾车"
																		.equals(errorLabel) ? OnroadErrorType.ERROR_STATUS_MOTION
																		: OnroadErrorType.ERROR_STATUS_STAY;
		toggleErrorType(error);
	}

	private void submitFeedback() {
		// Seconds since the epoch, sent only while on-road mode is enabled and 0 otherwise. For
		// example, 1,234,567,890,123 ms becomes 1,234,567,890.
		int timeStamp = PowerSettings.getInstance(this).isOnroadEnabled() ? (int) (System
				.currentTimeMillis() / 1000) : 0;
		OnroadErrorTask task = new OnroadErrorTask(OnRoadFeedbackActivity.this,
				selectedErrors, feedbackText, timeStamp);
		task.setCallback(new BaseTask.TaskListener() {

			@Override
			public void onSuccess(BaseTask task, Object obj) {
				ToastUtils.makeText(OnRoadFeedbackActivity.this,
						"反馈成功，感谢您的支持！", 0).show();
				// Runs the activity's back handling first, then finish makes sure this screen
				// ends.
				OnRoadFeedbackActivity.this.onBackPressed();
				OnRoadFeedbackActivity.this.finish();
			}

			@Override
			public void onFail(BaseTask task, Object obj) {
				ToastUtils.makeText(OnRoadFeedbackActivity.this,
						"发送失败， 请重试！", 0).show();
			}
		});
		task.setShowProgressDialog(true);
		task.execute();
	}

	private void toggleErrorType(OnroadErrorType error) {
		// The lookup relies on enum identity, so the same constant toggles back out on a second
		// tap.
		if (selectedErrors.contains(error))
			selectedErrors.remove(error);
		else
			selectedErrors.add(error);
	}

}
