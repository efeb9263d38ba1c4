/*
 * Runs a four-page intro pager whose text and images fade in on a schedule, all timed through one
 * Handler. initViews inflates the four page layouts into pageViews, hands them to the pager
 * through VideoPagerAdapter and looks up the views the reveals animate. onCreate then creates the
 * handler and posts the first page's reveal 700 ms later. showPage queues the next automatic page
 * turn, showThirdPage posts four timed step runnables, and handleStep maps a step number to a page
 * reveal; onDestroy empties the handler queue and cancels the steps.
 */
package cn.briletia.martin.activity.oil.pay;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.briletia.common.util.BriletiaUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.widget.CirclePageIndicator;

public class OilVideoActivity extends BaseActivity {

  ViewPager pager;
  CirclePageIndicator pageIndicator;

  /**
   * One shared instance that showPage removes and re-posts, so at most one automatic page turn is
   * queued at a time.
   */
  private AutoPlayRunnable autoPlayRunnable = new AutoPlayRunnable(this);

  private View firstPageView;
  private View secondPageView;
  private View thirdPageView;
  private View fourthPageView;
  private View fourthPageTextView;
  private View fourthPageBadgeView;
  ImageView logoImage;
  ImageView tipImage;
  ImageView arrowImage;
  ImageView bannerImage;

  /**
   * Loaded once in onCreate and reused by every page's text reveal, so each startAnimation
   * restarts the same Animation object.
   */
  private Animation fadeInAnimation;

  Handler handler;
  /**
   * Starts as an empty array and is replaced by the four inflated pages in initViews.
   */
  View[] pageViews = new View[0];

  private PagerAdapter pagerAdapter = new VideoPagerAdapter(this);

  /**
   * Loads the animation fresh on each call and forces a 600 ms duration; a start offset is set
   * only for a positive delay, so zero or negative delays start at once.
   */
  private void animateView(View v, int anim, long delayMs) {
    final Animation a = AnimationUtils.loadAnimation(this, anim);
    a.setDuration(600);
    if (delayMs > 0) {
      a.setStartOffset(delayMs);
    }
    a.setAnimationListener(new OilVideoAnimationListener(this, v));
    v.startAnimation(a);
  }

  @Override
  protected void initViews() {
    View backBtn = findViewById(R.id.action_back);
    backBtn.setOnClickListener(this);

    LayoutInflater inflater = LayoutInflater.from(this);
    this.pageViews = new View[4];
    this.pageViews[0] = inflater.inflate(R.layout.item_video_page_1, null);
    this.pageViews[1] = inflater.inflate(R.layout.item_video_page_2, null);
    this.pageViews[2] = inflater.inflate(R.layout.item_video_page_3, null);
    this.pageViews[3] = inflater.inflate(R.layout.item_video_page_4, null);

    this.pageIndicator = (CirclePageIndicator) findViewById(R.id.video_page_indicator);
    this.pager = (ViewPager) findViewById(R.id.video_pager);
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setCurrentItem(0);
    this.pager.setPageMargin(BriletiaUtils.dip2px(this, 20));
    this.pager.setOnPageChangeListener(new VideoPageChangeListener(this));

    // Every page layout reuses the id txt_life, so each lookup must go through its own page view
    // rather than the activity.
    this.firstPageView = pageViews[0].findViewById(R.id.txt_life);
    this.secondPageView = pageViews[1].findViewById(R.id.txt_life);
    this.thirdPageView = pageViews[2].findViewById(R.id.txt_life);
    this.logoImage = (ImageView) pageViews[2].findViewById(R.id.img_logo);
    this.tipImage = (ImageView) pageViews[2].findViewById(R.id.img_tips);
    this.arrowImage = (ImageView) pageViews[2].findViewById(R.id.img_arrow);
    this.bannerImage = (ImageView) pageViews[2].findViewById(R.id.img_banner);

    this.fourthPageView = pageViews[3].findViewById(R.id.txt_life);
    this.fourthPageTextView = pageViews[3].findViewById(R.id.txt_free_cost_forever);
    this.fourthPageBadgeView = pageViews[3].findViewById(R.id.img_badge);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_oil_video;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.action_back:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
    this.handler = new Handler();
    // The handler must exist before anything is posted here; the first page's text appears 700 ms
    // after creation.
    this.handler.postDelayed(new ShowFirstPageRunnable(this), 700);
  }

  @Override
  protected void onDestroy() {
    // Drops every pending callback, including the first-page reveal and any page advance, and
    // cancels the timed steps so nothing fires after the activity is gone.
    handler.removeCallbacksAndMessages(null);

    cancelSteps();
    super.onDestroy();
  }

  private OilVideoRunnable step1Runnable = new Step1Runnable(this);

  /**
   * Steps 1 and 3 call cancelSteps before revealing, so moving to the second or fourth page
   * cancels the third page's step runnables; steps 0 and 2 reveal without cancelling, and any
   * other value does nothing.
   */
  private void handleStep(int step) {
    switch (step) {
      case 0:
        this.showFirstPage();
        break;
      case 1:
        this.cancelSteps();
        this.showSecondPage();
        break;
      case 2:
        this.showThirdPage();
        break;
      case 3:
        this.cancelSteps();
        this.showFourthPage();
        break;
      default:
    }

  }

  private OilVideoRunnable step2Runnable = new Step2Runnable(this);

  private OilVideoRunnable step3Runnable = new Step3Runnable(this);

  private OilVideoRunnable step4Runnable = new Step4Runnable(this);

  /**
   * Example: showPage(0) queues page 1 after 4000 ms, while showPage(2) waits 12000 ms, longer
   * than the 7000 ms the third page's steps take; showPage(3) only removes the pending turn.
   */
  final void showPage(int page) {
    handler.removeCallbacks(autoPlayRunnable);
    autoPlayRunnable.setNextPage(page + 1);
    int playInterval = 0;
    switch (page) {
      case 0:
      case 1:
        playInterval = 4000;
        break;
      case 2:
        playInterval = 12000;
        break;
      default:
        break;
    }
    // the last page is not advanced automatically
    if (page < 3) {
      handler.postDelayed(autoPlayRunnable, playInterval);
    }
  }

  final void showFirstPage() {
    this.firstPageView.setVisibility(View.VISIBLE);
    this.firstPageView.startAnimation(this.fadeInAnimation);
  }

  private void showSecondPage() {
    this.secondPageView.setVisibility(View.VISIBLE);
    this.secondPageView.startAnimation(this.fadeInAnimation);
  }

  private void showThirdPage() {
    this.thirdPageView.setVisibility(View.VISIBLE);
    this.thirdPageView.startAnimation(this.fadeInAnimation);

    // Offsets add up from this reveal, so the steps fire at 500, 2400, 5450 and 7000 ms after it.
    handler.postDelayed(step1Runnable, 500);
    handler.postDelayed(step2Runnable, 500 + 1900);
    handler.postDelayed(step3Runnable, 500 + 1900 + 3050);
    handler.postDelayed(step4Runnable, 500 + 1900 + 3050 + 1550);
  }

  private void cancelSteps() {
    step1Runnable.cancel();
    step2Runnable.cancel();
    step3Runnable.cancel();
    step4Runnable.cancel();
  }

  private void showFourthPage() {
    this.fourthPageView.setVisibility(View.VISIBLE);
    this.fourthPageView.startAnimation(this.fadeInAnimation);

    Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_big);
    this.fourthPageTextView.startAnimation(a);

    a = AnimationUtils.loadAnimation(this, R.anim.anim_free_cost_forever_badge_bounce);
    // The badge starts 1.5 s after the text, and fillAfter keeps it in its final bounced state
    // instead of snapping back.
    a.setStartOffset(1500);
    a.setFillAfter(true);
    this.fourthPageBadgeView.startAnimation(a);
  }

}
