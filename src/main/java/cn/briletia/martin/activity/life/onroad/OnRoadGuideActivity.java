/*
 * Shows a swipe guide held in a ViewFlipper: two image pages followed by a blank third child.
 * Swiping up advances and swiping down goes back, and currentStep tracks which child index is
 * shown. Touch is ignored while an in-animation runs. When an in-animation ends, the action bar is
 * shown or hidden for the new step. Reaching step 2 opens OnRoadStartPage, stores the
 * ONROAD_GUIDE_USED flag and finishes. The next button on the second page also advances.
 */
package cn.briletia.martin.activity.life.onroad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;

public class OnRoadGuideActivity extends OldBaseFrameActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, Animation.AnimationListener {

	private GestureDetector gestureDetector;
	private ViewFlipper flipper;
	/**
	 * The order here sets the page order. Its length of 2 must match the step limits in onFling
	 * (currentStep <= 1) and the cases in onAnimationEnd.
	 */
	private int[] guideImages = new int[] { R.drawable.onroad_guide_first,
			R.drawable.onroad_guide_second };

	private Animation nextInAnim;
	private Animation prevInAnim;
	private Animation nextOutAnim;
	private Animation prevOutAnim;
	/**
	 * Set false from the start of an in-animation until its end, so flings made during a
	 * transition are swallowed.
	 */
	private boolean touchEnabled = true;
	/**
	 * Mirrors the flipper's displayed child: 0 and 1 are image pages, and 2 is the trailing blank
	 * view.
	 */
	private int currentStep = 0;

	/**
	 * OnRoadStartPage reads the same key to decide whether to launch this guide.
	 */
	public static final String ONROAD_GUIDE_USED = PrefKeys
			.buildKey("onroad_guide_used");
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_on_road_guide;
	}

	@Override
	protected int getActionBarStyle() {
		return 1;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setTitle("在路上");
		setActionBarVisible(false);
		flipper = (ViewFlipper) findViewById(R.id.guide_flipper);
		gestureDetector = new GestureDetector(this, this);
		loadAnimations();
		addGuidePages(flipper);
	}

	private void loadAnimations() {
		nextInAnim = AnimationUtils.loadAnimation(this,
				cn.briletia.martin.R.anim.guide_next_in);
		nextOutAnim = AnimationUtils.loadAnimation(this,
				cn.briletia.martin.R.anim.guide_next_out);
		prevInAnim = AnimationUtils.loadAnimation(this,
				cn.briletia.martin.R.anim.guide_prev_in);
		prevOutAnim = AnimationUtils.loadAnimation(this,
				cn.briletia.martin.R.anim.guide_prev_out);
		// All four animations report here, but onAnimationStart and onAnimationEnd only react to
		// the two in-animations.
		nextInAnim.setAnimationListener(this);
		nextOutAnim.setAnimationListener(this);
		prevInAnim.setAnimationListener(this);
		prevOutAnim.setAnimationListener(this);
	}

	private void addGuidePages(ViewFlipper flipper) {
		for (int i = 0; i < guideImages.length; i++) {
			int guideImage = guideImages[i];
			// The first page hides the next button and shows the first-page hint; later pages do
			// the reverse.
			View view = getLayoutInflater().inflate(
					R.layout.item_on_road_guide, null);
			((ImageView) view.findViewById(R.id.guide_image))
					.setBackgroundResource(guideImage);
			((ImageView) view.findViewById(R.id.guide_next_button))
					.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			((ImageView) view.findViewById(R.id.guide_first_hint))
					.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
			flipper.addView(view);
		}
		// The blank child gives the last step a page to move to. When its in-animation ends at
		// step 2, the start page opens.
		View view = new View(this);
		flipper.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_next_button:
			// The flipper uses whichever in and out animations onFling last set on it.
			currentStep++;
			flipper.showNext();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, the event is consumed without reaching the gesture detector.
		return touchEnabled?gestureDetector.onTouchEvent(event):true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Swipe up
		if (e2.getY() - e1.getY() < -120) {
			flipper.setInAnimation(nextInAnim);
			flipper.setOutAnimation(nextOutAnim);
			// Forward moves happen only from steps 0 and 1. For example, e1.y = 800 and e2.y = 600
			// gives -200, which is below -120, so from step 1 both durations become 500 ms and the
			// flipper moves to the blank page. The durations stay at 500 afterward.
			if(currentStep<=1){
				if(currentStep==1){
					nextInAnim.setDuration(500);
					nextOutAnim.setDuration(500);
				}
				currentStep++;
				flipper.showNext();
			}
			// Swipe down
		} else if (e2.getY() - e1.getY() > 120) {
			flipper.setInAnimation(prevInAnim);
			flipper.setOutAnimation(prevOutAnim);
			// Backward moves stop at step 0.
			if(currentStep>0){
				currentStep--;
				flipper.showPrevious();
			}
		}
		// Every fling is reported as handled, including short ones that cross neither threshold.
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == nextInAnim || animation == prevInAnim) {
			touchEnabled = true;
			// Step 0 hides the action bar, step 1 shows it, and step 2 or higher leaves the guide.
			switch (currentStep) {
			case 0:
				setActionBarVisible(false);
				break;
			case 1:
				setActionBarVisible(true);
				break;
			default:
				openStartPage();
				break;
			}

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == nextInAnim || animation == prevInAnim) {
			touchEnabled = false;
			// Hides the action bar as the blank page slides in, so it is not visible during the
			// final transition.
			if(animation == nextInAnim && currentStep==2){
				setActionBarVisible(false);
			}
		}
	}

	private void openStartPage() {
		Intent intent = new Intent(this, OnRoadStartPage.class);
		// Together these flags bring an existing OnRoadStartPage in the task to the front instead
		// of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// The flag is saved before finish, so the start page skips the guide next time.
		PreferenceUtils.putBoolean(ONROAD_GUIDE_USED,
				true);
		finish();
	}

}
