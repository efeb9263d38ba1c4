/*
 * Collects feedback about on-road recording errors. Taps on checkable labels toggle error types in
 * a list, an edit field holds free text, and submit sends both with a segment id through
 * OnroadFeedbackTask. Submission is refused with a toast when neither an error type nor any text
 * has been given.
 */
package cn.briletia.martin.activity.onroad;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.model.ModelStore;
import cn.briletia.martin.model.json.OnroadErrorType;
import cn.briletia.martin.task.restful.OnroadFeedbackTask;

import java.util.ArrayList;
import java.util.List;

public class OnRoadFeedbackActivity extends BaseActivity {
	private List<OnroadErrorType> errorTypes;
	private String feedbackText;
	private EditText feedbackEdit;

	@Override
	protected int getLayoutResId() {
		return R.layout.onroad_feedback_activity;
	}

	@Override
	protected void initContent() {
		super.initContent();
		setTitleWithIcon("反馈", 2130837881);

		feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
		// The list must exist before any label tap or submit reaches it.
		resetErrorTypes();
	}

	@Override
	public void onClick(View v) {
		// Every CheckedTextView click counts as an error-type toggle. The list entry and the check
		// mark are flipped together, so they stay in step.
		if (v instanceof CheckedTextView) {
			String label = (String) ((CheckedTextView) v).getText();
			toggleErrorByLabel(label);
			((CheckedTextView) v).toggle();
		} else {
			switch (v.getId()) {
				case R.id.btn_feedback_submit:
					feedbackText = feedbackEdit.getText().toString();
					// For example, no types and empty text shows the toast, while one type with
					// empty text still submits.
					if (errorTypes.size() == 0 && (feedbackText == null || feedbackText.length() == 0)) {
						ToastUtils.makeText(this, "您还没有任何反馈！", 0).show();
					} else {
						submitFeedback();
					}
					break;

				default:
					super.onClick(v);
					break;
			}
		}
	}

	/**
	 * Labels are matched exactly. Any other non-null label falls through to ERROR_STATUS_STAY, and
	 * a null label is ignored.
	 */
	private void toggleErrorByLabel(String label) {
		if (label != null) {
			OnroadErrorType type;
			if ("偶尔没有".equals(label)) {
				type = OnroadErrorType.NO_DATA_OCCASIONALLY;
			} else if ("一直没有".equals(label)) {
				type = OnroadErrorType.NO_DATA_ALWAYS;
			} else if ("行驶里程有误".equals(label)) {
				type = OnroadErrorType.ERROR_DATA_DISTANCE;
			} else if ("平均速度有误".equals(label)) {
				type = OnroadErrorType.ERROR_DATA_AVERAGE_SPEED;
			} else if ("最高时速有误".equals(label)) {
				type = OnroadErrorType.ERROR_DATA_MAX_SPEED;
			} else if ("起、终时间有误".equals(label)) {
				type = OnroadErrorType.ERROR_DATA_START_END_TIME;
			} else if ("起、终地址有误".equals(label)) {
				type = OnroadErrorType.ERROR_DATA_START_END_LOCATION;
			} else if ("非驾驶状态被识别成驾车".equals(label)) {
				type = OnroadErrorType.ERROR_STATUS_MOTION;
			} else {
				type = OnroadErrorType.ERROR_STATUS_STAY;
			}

			toggleErrorType(type);
		}
	}

	private void resetErrorTypes() {
		errorTypes = new ArrayList<OnroadErrorType>();
		errorTypes.clear();
	}

	/**
	 * Adding only when the type is absent means this list never holds duplicates.
	 */
	private void toggleErrorType(OnroadErrorType errorType) {
		if (errorTypes.contains(errorType)) {
			errorTypes.remove(errorType);
		} else {
			errorTypes.add(errorType);
		}
	}

	private void submitFeedback() {
		// The segment id stays 0 unless ModelStore reports it is running; in that case it is the
		// current epoch time in seconds, cast to int.
		int segmentId = 0;
		ModelStore modelStore = ModelStore.getInstance(this);
		if (modelStore.isRunning()) {
			segmentId = (int) (System.currentTimeMillis() / 1000);
		}

		OnroadFeedbackTask task = new OnroadFeedbackTask(this, errorTypes, feedbackText, segmentId);
		// FeedbackTaskListener handles the outcome of the request.
		task.setListener(new FeedbackTaskListener(this));
		task.setShowProgress(true);
		task.execute();
	}

}
