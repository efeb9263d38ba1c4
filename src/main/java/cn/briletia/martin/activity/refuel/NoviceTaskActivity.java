/*
 * Walks a new user through a three-step task (register, recharge, then claim a reward) using task
 * info from the launching intent. initViews inflates one step view per step and copies the
 * finished flags from the task info. onCreate then fills the banner, summary and steps, and adds
 * the three step views to the container. Each step is enabled only once the one before it is
 * finished, and the stepNFinished flags are the shared state that every bindStepN reads. Results
 * from the registration and recharge screens, and from the reward request, set those flags and
 * call bindSteps again.
 */
package cn.briletia.martin.activity.refuel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.wallet.RechargeActivity;
import cn.briletia.martin.model.json.NoviceTaskInfo;
import cn.briletia.martin.task.restful.CityTask;

public class NoviceTaskActivity extends BaseActivity3 {
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private final int REQUEST_REGISTER = 100;
	private final int REQUEST_RECHARGE = 101;
 
	private AsyncImageView bannerImage;
	private LinearLayout stepsContainer;
	private TextView summaryView;

	private View firstStepView;
	private TextView step1Title;
	private TextView step1Desc;
	private TextView step1Button;
	private ImageView step1Done;
	private View secondStepView;
	private TextView step2Title;
	private TextView step2Desc;
	private TextView step2Button;
	private ImageView step2Done;
	private View thirdStepView;
	private TextView step3Title;
	private TextView step3Desc;
	private TextView step3Button;
	private ImageView step3Done;

	private NoviceTaskInfo taskInfo;

	/**
	 * After initViews these flags are only ever set to true, by onActivityResult and onTaskResult.
	 */
	boolean step1Finished = false;
	boolean step2Finished = false;
	boolean step3Finished = false;
	private final String stepStateKeyPrefix = "key_step_state_";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_novice_task;
	}

	@Override
	protected boolean showsActionBar() {
		return false;
	}

	@Override
	protected void initViews() {
		super.initViews();
		stepsContainer = (LinearLayout) findViewById(R.id.steps_container);
		summaryView = (TextView) findViewById(R.id.summary);
		
		// The three steps share one layout, so each inflated copy has the same ids and must be
		// searched within its own view.
		firstStepView = getLayoutInflater().inflate(R.layout.item_novice_task_step, null);
		step1Title = (TextView) firstStepView.findViewById(R.id.step_title);
		step1Desc = (TextView) firstStepView.findViewById(R.id.step_description);
		step1Button = (TextView) firstStepView.findViewById(R.id.step_button);
		step1Done = (ImageView) firstStepView.findViewById(R.id.step_is_done);

		secondStepView = getLayoutInflater().inflate(R.layout.item_novice_task_step, null);
		step2Title = (TextView) secondStepView.findViewById(R.id.step_title);
		step2Desc = (TextView) secondStepView.findViewById(R.id.step_description);
		step2Button = (TextView) secondStepView.findViewById(R.id.step_button);
		step2Done = (ImageView) secondStepView.findViewById(R.id.step_is_done);

		thirdStepView = getLayoutInflater().inflate(R.layout.item_novice_task_step, null);
		step3Title = (TextView) thirdStepView.findViewById(R.id.step_title);
		step3Desc = (TextView) thirdStepView.findViewById(R.id.step_description);
		step3Button = (TextView) thirdStepView.findViewById(R.id.step_button);
		step3Done = (ImageView) thirdStepView.findViewById(R.id.step_is_done);
		
		bannerImage = (AsyncImageView) findViewById(R.id.banner_image);
		adjustBannerHeight();
		
		Intent intent = getIntent();
		// finish only schedules closing, so later code that reads taskInfo must check it for null
		// itself, as onCreate does.
		if (intent == null) {
			finish();
			return;
		}
		taskInfo = (NoviceTaskInfo) intent.getSerializableExtra("extra_task_info");
		if (taskInfo == null) {
			finish();
			return;
		}
		step1Finished = taskInfo.isStep_1_finished();
		step2Finished = taskInfo.isStep_2_finished();
		// Step 3 always starts unfinished; only a result of 1000 from the reward request marks it
		// done.
		step3Finished = false;
	}

	private void adjustBannerHeight() {
		ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
		int imageWidth = ScreenUtils.getScreenWidth(this);
		// Keeps a 540:240 ratio to the screen width, multiplying before dividing so integer
		// division loses little; a 1080 px wide screen gives 1080 * 240 / 540 = 480 px.
		int imageHeight = imageWidth * 240 / 540;
		params.width = imageWidth;
		params.height = imageHeight;
		bannerImage.setLayoutParams(params);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// taskInfo stays null when initViews closed the screen, and populateContent would
		// dereference it.
		if (taskInfo == null) {
			return;
		}
		populateContent();
	}
	
	private void populateContent() {
		setTitle("新手任务");
		String bannerImageUrl = taskInfo.getImage_url();
		if (StringUtils.isNotEmpty(bannerImageUrl)) {
			bannerImage.setImageUrl(bannerImageUrl);
		}
		bindSummary();
		bindSteps();
		// The same params object goes to all three steps, giving each 28 dp side margins and a 15
		// dp top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = ScreenUtils.dipToPx(this, 28.0F);
		params.setMargins(margin, ScreenUtils.dipToPx(this, 15.0F), margin, 0);
		stepsContainer.addView(firstStepView, params);
		stepsContainer.addView(secondStepView, params);
		stepsContainer.addView(thirdStepView, params);
	}

	private void bindSummary() {
		String summary = taskInfo.getSummary();
		if (!StringUtils.isEmpty(summary)) {
			// endIndex is only used when the phrase is found. For "送10 元加油券" the index is 1, and
			// the seven-character phrase ends at 8.
			int highlightPartIndex = summary.indexOf("10 元加油券");
			int endIndex = highlightPartIndex + "10 元加油券".length();
			SpannableString spannableString = new SpannableString(summary);
			if (highlightPartIndex != -1) {
				// INCLUSIVE_INCLUSIVE lets the colour extend to text later inserted at either end
				// of the span.
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f0ff00")), highlightPartIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			summaryView.setText(spannableString);
		}
	}

	final void bindSteps() {
		bindStep1();
		bindStep2();
		bindStep3();
	}
	
	private void bindStep1() {
		step1Title.setText("第一步：成为微车会员");
		step1Desc.setText("免费注册微车会员，享受9折优惠加油、免费查违章等会员专享福利");
		// Every step is first styled as disabled, and switched to enabled only in the branch where
		// it can be acted on.
		setStepStyle(step1Title, step1Desc, step1Button, false);
		if (step1Finished) {
			step1Done.setVisibility(View.VISIBLE);
			// A finished step keeps its button, but the button no longer reacts to clicks.
			step1Button.setClickable(false);
			step1Button.setText("做任务");
			firstStepView.setOnClickListener(null);
		} else {
			setStepStyle(step1Title, step1Desc, step1Button, true);
			step1Button.setText("快速注册/登录");
			firstStepView.setOnClickListener(new RegisterStepClickListener(this));
		}
	}

	private void bindStep2() {
		step2Title.setText("第二步：微车账户充值");
		step2Desc.setText("余额是您在微车支付油费的资金\n马上充值，即享优惠");
		setStepStyle(step2Title, step2Desc, step2Button, false);
		if (step2Finished) {
			step2Done.setVisibility(View.VISIBLE);
			step2Button.setClickable(false);
			secondStepView.setOnClickListener(null);
		} else {
			// Recharge unlocks only after step 1; until then the step keeps the disabled style and
			// gets the locked listener.
			if (step1Finished) {
				setStepStyle(step2Title, step2Desc, step2Button, true);
				secondStepView.setOnClickListener(new RechargeStepClickListener(this));
			} else {
				secondStepView.setOnClickListener(new RechargeStepLockedClickListener(this));
			}
		}
	}

	private void bindStep3() {
		step3Title.setText("第三步：领取奖励");
		step3Desc.setText("完成以上任务，便可领取任务奖励");
		step3Button.setText("领取");
		setStepStyle(step3Title, step3Desc, step3Button, false);
		if (step3Finished) {
			step3Done.setVisibility(View.VISIBLE);
			step3Button.setClickable(false);
			thirdStepView.setOnClickListener(null);
		} else {
			// The reward likewise waits on step 2.
			if (step2Finished) {
				setStepStyle(step3Title, step3Desc, step3Button, true);
				thirdStepView.setOnClickListener(new RewardStepClickListener(this));
			} else {
				thirdStepView.setOnClickListener(new RewardStepLockedClickListener(this));
			}
		}
	}
	
	final void goToRecharge() {
		Intent intent = new Intent(this, RechargeActivity.class);
		// Started for a result so that onActivityResult can mark step 2 finished on RESULT_OK.
		intent.putExtra("extra_show_success", false);
		startActivityForResult(intent, REQUEST_RECHARGE);
	}

	final void completeTask() {
		String taskId = taskInfo.getTask_id();
		// With an empty task id no request is sent and nothing on screen changes.
		if (!StringUtils.isEmpty(taskId)) {
			NoviceTaskRewardTask task = new NoviceTaskRewardTask(this, this, taskId);
			task.setCallback(new CompleteTaskCallback(this));
			task.execute();
		}
	}

	private void onTaskResult(Object result) {
		// Non-Integer results are ignored; every Integer result ends in the completed dialog,
		// whether or not it was the 1000 case below.
		if (result instanceof Integer) {
			// 1000: 任务已完成过，直接把三步都标记为完成
			if (((Integer)result).intValue() == 1000) {
				step1Finished = true;
				step2Finished = true;
				step3Finished = true;
				bindSteps();
			}
			showTaskCompletedDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_REGISTER:
			if (resultCode == Activity.RESULT_OK) {
				step1Finished = true;
				// After a successful registration, a CityTask is sent for the selected city.
				requestCityTask();
			}
			break;
		case REQUEST_RECHARGE:
			if (resultCode == Activity.RESULT_OK) {
				step2Finished = true;
			}
			break;
		default:
			break;
		}
		// Steps are redrawn after every result, including unknown request codes and cancelled
		// screens.
		bindSteps();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestCityTask() {
		ICity city = CityManager.getInstance(this).getSelectedCity();
		// Without a selected city no request is made.
		if (city != null) {
			int cityId = city.getId();
			CityTask task = new CityTask(this, cityId);
			task.setCallback(new CityTaskCallback(this, task));
			task.execute();
		}
	}
	
	private void showTaskCompletedDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage("任务已经完成").setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * Sets only colours and the button background; clickability and listeners are left to the
	 * caller.
	 */
	private void setStepStyle(TextView title, TextView desc, TextView button, final boolean isEnable) {
		if (isEnable) {
			title.setTextColor(Color.parseColor("#009c5f"));
			desc.setTextColor(Color.parseColor("#808080"));
			button.setBackgroundResource(R.drawable.button_novice_task_enable);
		} else {
			title.setTextColor(Color.parseColor("#808080"));
			desc.setTextColor(Color.parseColor("#b3b3b3"));
			button.setBackgroundResource(R.drawable.button_novice_task_disable);
		}
	}
}
