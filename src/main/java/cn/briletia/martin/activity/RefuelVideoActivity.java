/*
 * Plays a four-page walkthrough in a ViewPager, fading in each page's content in timed steps
 * driven by a single Handler. scheduleStep posts the shared StepRunnable for the next step, after
 * 4 s following steps 0 and 1 or 12 s following step 2. Step 2 also posts four delayed tasks at
 * fixed offsets. Showing step 1 or 3 and destroying the activity cancel those tasks. The first
 * post is made 700 ms after onCreate, and the back button finishes the activity.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.CirclePageIndicator;

public class RefuelVideoActivity extends BaseActivity2 {

	// 各个界面（逐步显示）
	ViewPager pager;
	/**
	 * Stays empty until initViews fills the four pages.
	 */
	View[] pageViews = new View[0];

	private View firstStepView, secondStepView, thirdStepView, fourthStepView;

	// 第三步的相关图标
	ImageView thirdStepIconA;
	ImageView thirdStepIconB;
	ImageView thirdStepIconC;
	ImageView thirdStepIconD;
	private Animation fadeInAnimation;

	private View fourthStepImage;
	private View fourthStepText;

	CirclePageIndicator pageIndicator;

	Handler handler;

	/**
	 * One runnable is reused for every step; its target step is set before each post.
	 */
	private StepRunnable stepRunnable = new StepRunnable(this);

	private PagerAdapter pagerAdapter = new StepPagerAdapter(this);

	/**
	 * Each delayed task is named after the delay, in milliseconds, at which showThirdStep posts
	 * it.
	 */
	private DelayedTask delayedTask500 = new FirstDelayedTask(this);

	private DelayedTask delayedTask2400 = new SecondDelayedTask(this);
	private DelayedTask delayedTask5450 = new ThirdDelayedTask(this);

	private DelayedTask delayedTask7000 = new FourthDelayedTask(this);

	/**
	 * Loads the animation and fixes its duration at 600 ms. A start offset is applied only when it
	 * is positive, and AnimationEndListener receives the animated view.
	 */
	private void animateView(final View view, int animId, long indexperiod) {
		final Animation animation = AnimationUtils.loadAnimation(this, animId);
		animation.setDuration(600L);
		if (indexperiod > 0) {
			animation.setStartOffset(indexperiod);
		}
		animation.setAnimationListener(new AnimationEndListener(this, view));
		view.startAnimation(animation);
	}

	/**
	 * Steps 1 and 3 cancel the step-2 timers before showing their page, while steps 0 and 2 do
	 * not; any other index is ignored.
	 */
	private void showStep(int stepIndex) {
		switch (stepIndex) {
		case 0:
			showFirstStep();
			break;
		case 1:
			cancelStepTasks();
			showSecondStep();
			break;
		case 2:
			showThirdStep();
			break;
		case 3:
			cancelStepTasks();
			showFourthStep();
			break;
		default:
			break;
		}
	}

	/**
	 * 逐步显示
	 */
	final void scheduleStep(int stepIndex) {
		// Removing the pending runnable first keeps at most one step transition queued; for
		// example, scheduleStep(2) sets step 3 and posts it after 12000 ms.
		handler.removeCallbacks(stepRunnable);
		stepRunnable.setStep(stepIndex + 1);
		int delay = 0;
		switch (stepIndex) {
		case 0:
		case 1:
			delay = 4000;
			break;
		case 2:
			delay = 12000;
			break;
		default:
			break;
		}
		// From index 3 on, the step is still set but nothing is posted, so the sequence stops at
		// the last page.
		if (stepIndex < 3)
			handler.postDelayed(stepRunnable, delay);
	}

	final void showFirstStep() {
		firstStepView.setVisibility(View.VISIBLE);
		firstStepView.startAnimation(fadeInAnimation);
	}

	private void showSecondStep() {
		secondStepView.setVisibility(View.VISIBLE);
		secondStepView.startAnimation(fadeInAnimation);
	}

	private void showThirdStep() {
		thirdStepView.setVisibility(View.VISIBLE);
		thirdStepView.startAnimation(fadeInAnimation);
		// The four delays count from when step 2 is shown, not from each other.
		handler.postDelayed(delayedTask500, 500);
		handler.postDelayed(delayedTask2400, 2400);
		handler.postDelayed(delayedTask5450, 5450);
		handler.postDelayed(delayedTask7000, 7000);
	}

	private void cancelStepTasks() {
		delayedTask500.cancel();
		delayedTask2400.cancel();
		delayedTask5450.cancel();
		delayedTask7000.cancel();
	}

	private void showFourthStep() {
		fourthStepView.setVisibility(View.VISIBLE);
		fourthStepView.startAnimation(fadeInAnimation);

		// The image animates at once, and the text starts 1500 ms later; fillAfter keeps the text
		// in its end state.
		Animation imageAnimation = AnimationUtils.loadAnimation(this,
				2130968585);
		fourthStepImage.startAnimation(imageAnimation);

		Animation textAnimation = AnimationUtils.loadAnimation(this,
				2130968597);
		textAnimation.setStartOffset(1500);
		textAnimation.setFillAfter(true);
		fourthStepText.startAnimation(textAnimation);
	}

	@Override
	protected int getLayoutId() {
		return 2130903120;
	}

	@Override
	protected void initViews() {
		findViewById(R.id.back_button).setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);

		// initialize PageViews
		pageViews = new View[4];
		pageViews[0] = inflater.inflate(2130903318, null);
		pageViews[1] = inflater.inflate(2130903319, null);
		pageViews[2] = inflater.inflate(2130903320, null);
		pageViews[3] = inflater.inflate(2130903321, null);

		// initialize ViewPager
		pageIndicator = (CirclePageIndicator) findViewById(R.id.point);
		pager = (ViewPager) findViewById(R.id.ScalerPager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// A 20 dp gap between pages, converted to pixels for this screen.
		pager.setPageMargin(ScreenUtils.dpToPx(this, 20.0F));
		pager.setOnPageChangeListener(new PageChangeListener(this));

		// find view for 4 steps
		firstStepView = pageViews[0].findViewById(R.id.step);
		secondStepView = pageViews[1].findViewById(R.id.step);
		thirdStepView = pageViews[2].findViewById(R.id.step);
		thirdStepIconA = (ImageView) pageViews[2].findViewById(R.id.icon);
		thirdStepIconB = (ImageView) pageViews[2].findViewById(R.id.icon2);
		// Icon C takes icon4 and icon D takes icon3, in that order.
		thirdStepIconC = (ImageView) pageViews[2].findViewById(R.id.icon4);
		thirdStepIconD = (ImageView) pageViews[2].findViewById(R.id.icon3);
		fourthStepView = pageViews[3].findViewById(R.id.step);
		fourthStepImage = pageViews[3].findViewById(R.id.icon_of_scale_4);
		fourthStepText = pageViews[3].findViewById(R.id.text_of_step_4);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This one fade-in animation is shared by all four step views.
		fadeInAnimation = AnimationUtils.loadAnimation(this,
				2130968609);

		handler = new Handler();
		final InitialDelayTask stepTask = new InitialDelayTask(this);
		handler.postDelayed(stepTask, 700);
	}

	@Override
	protected void onDestroy() {
		// Clears the step runnable and every callback or message on the handler, then cancels the
		// step-2 tasks, so no step runs after destruction.
		handler.removeCallbacks(stepRunnable);
		handler.removeCallbacksAndMessages(null);
		cancelStepTasks();
		super.onDestroy();
	}
}
