/*
 * Two-page swipeable introduction to on-road mode. Vertical flings move a ViewFlipper forward or
 * back, while the animation callbacks block touches during a slide and switch the title bar for
 * each page. Moving past the last image onto a blank trailing page ends the guide: it opens
 * OnRoadStartPage, records GUIDE_USED_KEY, which the start page checks, and finishes.
 */
package cn.briletia.martin.activity.onroad;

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
import cn.briletia.martin.activity.BaseActivity;

public class OnRoadGuideActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener, Animation.AnimationListener {
	/**
	 * OnRoadStartPage checks only whether this key exists when deciding to launch the guide.
	 */
	public static final String GUIDE_USED_KEY = PrefKeys.buildKey("onroad_guide_used");

	private ViewFlipper flipper;
	private GestureDetector gestureDetector;

	private Animation slideInNext;
	private Animation slideOutNext;
	private Animation slideInPrev;
	private Animation slideOutPrev;

	/**
	 * Is false from the start to the end of an in-animation, and onTouchEvent swallows every touch
	 * during that time.
	 */
	private boolean animationIdle = true;
	private int[] guideImages = {R.drawable.onroad_guide_1, R.drawable.onroad_guide_2,};
	/**
	 * Runs from 0 to 2, where 2 is the blank page that triggers finishGuide.
	 */
	private int pageIndex = 0;

	@Override
	protected int getLayoutResId() {
		return R.layout.onroad_guide_activity;
	}

	@Override
	protected void initContent() {
		super.initContent();

		setTitle("在路上");
		setTitleBarVisible(false);

		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		gestureDetector = new GestureDetector(this, this);
		loadAnimations();
		buildPages(flipper);
	}

	@Override
	protected int getThemeType() {
		return 1;
	}

	private void buildPages(ViewFlipper flipper2) {
		for (int i = 0; i < guideImages.length; i++) {
			int id = guideImages[i];
			View view = getLayoutInflater().inflate(2130903176, null);
			ImageView image = (ImageView) view.findViewById(R.id.onroad_guide_page_image);
			image.setBackgroundResource(id);
			ImageView ele = (ImageView) view.findViewById(R.id.onroad_guide_page_image_element);
			ImageView arrow = (ImageView) view.findViewById(R.id.onroad_guide_page_next_image);
			// The first page shows the arrow and hides the element image; every later page does
			// the reverse.
			ele.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			arrow.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
			flipper2.addView(view);
		}
		// The blank trailing page gives the last forward swipe something to slide in, and its
		// arrival is what ends the guide.
		flipper2.addView(new View(this));
	}

	private void loadAnimations() {
		slideInNext = AnimationUtils.loadAnimation(this, R.anim.left_in);
		slideOutNext = AnimationUtils.loadAnimation(this, R.anim.left_out);
		slideInPrev = AnimationUtils.loadAnimation(this, R.anim.right_in);
		slideOutPrev = AnimationUtils.loadAnimation(this, R.anim.right_out);

		// All four animations share this listener, but only the in-animations change state in the
		// callbacks.
		slideInNext.setAnimationListener(this);
		slideOutNext.setAnimationListener(this);
		slideInPrev.setAnimationListener(this);
		slideOutPrev.setAnimationListener(this);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// An upward fling of more than 120 px moves forward and a downward one of more than 120 px
		// moves back. Shorter flings change nothing, but they are still reported as consumed.
		if (e2.getY() - e1.getY() < -120) {
			flipper.setInAnimation(slideInNext);
			flipper.setOutAnimation(slideOutNext);
			if (pageIndex <= 1) {
				// Leaving page 1 sets both forward animations to 500 ms. These are the shared
				// animation objects, so they keep that duration for any later swipe.
				if (pageIndex == 1) {
					slideInNext.setDuration(500);
					slideOutNext.setDuration(500);
				}
				pageIndex++;
				flipper.showNext();
			}
		} else if (e2.getY() - e1.getY() > 120) {
			flipper.setInAnimation(slideInPrev);
			flipper.setOutAnimation(slideOutPrev);
			if (pageIndex > 0) {
				pageIndex--;
				flipper.showPrevious();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed without reaching the detector while a slide runs, so flings cannot
		// stack up mid-animation.
		if (!animationIdle) {
			return true;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected int getExitAnimRes() {
		return 2130968598;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == slideInNext || animation == slideInPrev) {
			animationIdle = true;
			// pageIndex is updated before showNext or showPrevious, so by now it names the page
			// that has arrived: 0 hides the title bar, 1 shows it and 2 finishes.
			if (pageIndex == 0) {
				setTitleBarVisible(false);
			} else if (pageIndex == 1) {
				setTitleBarVisible(true);
			} else {
				finishGuide();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == slideInNext || animation == slideInPrev) {
			animationIdle = false;
			// Hides the title bar as soon as the slide onto the blank page starts, rather than
			// when it ends.
			if (animation == slideInNext && pageIndex == 2) {
				setTitleBarVisible(false);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.onroad_guide_page_image_element:
				pageIndex++;
				flipper.showNext();
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	private void finishGuide() {
		Intent intent = new Intent(this, OnRoadStartPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Recorded before finishing, so OnRoadStartPage stops opening the guide on later visits.
		PreferenceUtils.putBoolean(GUIDE_USED_KEY, true);
		finish();
	}
}
