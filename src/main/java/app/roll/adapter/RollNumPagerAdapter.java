/*
 * Pager adapter for roll-number share cards built from one UserRollNum. The constructor picks one
 * or two SharePage2 entries from the account flag, the roll status and the total count. Each page
 * holds a primary view shown in the pager and a secondary view laid out off-screen at screen
 * width. A share button in a primary view logs an event for that page and channel, then captures,
 * saves and shares the secondary view as an image, and a touch outside the padded card finishes
 * the activity.
 */
package app.roll.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.common.device.DeviceInfo;
import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.model.beans.roll.UserRollNum;

import java.util.ArrayList;
import java.util.List;

public class RollNumPagerAdapter extends PagerAdapter {
	private List<SharePage2> pages = new ArrayList<SharePage2>();
	private Activity activity;
	private UserRollNum rollNum;

	public RollNumPagerAdapter(Activity activity, UserRollNum rollNum) {
		this.activity = activity;
		this.rollNum = rollNum;

		// With a null rollNum no pages are built, so getCount returns 0.
		if (rollNum == null)
			return;

		this.buildPages(rollNum.getIs_account() == 1, rollNum.getRoll_status() == 1);
	}

	/**
	 * Width is exactly the screen width and height is unbounded, so the view takes its content
	 * height; layout then gives the view real bounds, although no container here ever holds it, so
	 * it can be captured.
	 */
	private View inflateMeasured(int layoutId) {
		final View view = View.inflate(activity, layoutId, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(activity), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(activity), View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private View inflateLayout(int layoutId) {
		return View.inflate(activity, layoutId, null);
	}

	private View inflateFilledMeasured(int layoutId) {
		final View view = View.inflate(activity, layoutId, null);
		this.fillDetails(view);

		view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(activity), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(activity), View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private View inflateFilled(int layoutId) {
		final View view = View.inflate(activity, layoutId, null);
		this.fillDetails(view);
		return view;
	}

	/**
	 * Pairs a primary layout for the pager with a secondary layout for the shared image; one of
	 * the inflate methods must run before the getters return views.
	 */
	private class SharePage2 {
		private int primaryLayoutId, secondaryLayoutId;
		private View primaryView, secondaryView;

		public SharePage2(int primaryLayoutId, int secondaryLayoutId){
			this.primaryLayoutId = primaryLayoutId;
			this.secondaryLayoutId = secondaryLayoutId;
		}

		/**
		 * Neither view gets fillDetails, and only the secondary one is measured and laid out.
		 */
		public void inflateCompact(){
			primaryView = RollNumPagerAdapter.this.inflateLayout(this.primaryLayoutId);
			secondaryView = RollNumPagerAdapter.this.inflateMeasured(this.secondaryLayoutId);
		}

		/**
		 * Both views get fillDetails, so both layouts need the five detail ids.
		 */
		public void inflateFull(){
			primaryView = RollNumPagerAdapter.this.inflateFilled(this.primaryLayoutId);
			secondaryView = RollNumPagerAdapter.this.inflateFilledMeasured(this.secondaryLayoutId);
		}

		public View getPrimaryView(){
			return primaryView;
		}

		public View getSecondaryView(){
			return secondaryView;
		}
	}

	/**
	 * Resulting pages: account with success and a total count above 0 gives page5 then page1;
	 * account with success and a count of 0 gives page1 alone; account with failure gives page6
	 * then page2; otherwise page1 or page2 alone. The order matters because the page index selects
	 * the logged account event.
	 */
	private void buildPages(boolean isAccount, boolean rollSuccess){
		final SharePage2 page5 = new SharePage2(R.layout.page_youaretime_counted, R.layout.share_youaretime_counted); //帐号快速查询 轮证成功 累计轮证数> 0
		final SharePage2 page6 = new SharePage2(R.layout.page_youaretime_account, R.layout.share_youaretime_account); //帐号快速查询 轮证失败
		final SharePage2 page1 = new SharePage2(R.layout.page_youaretime_for_all_counted, R.layout.share_youaretime_for_all_counted); //轮证成功
		final SharePage2 page2 = new SharePage2(R.layout.page_youaretime_for_all_loser, R.layout.share_youaretime_for_all_loser); //轮证失败

		//创建分享卡片
		if (isAccount){
			if (rollSuccess){
				if (rollNum.getTotal_count() > 0){
					page5.inflateFull();
					pages.add(page5);
				}
			}else{
				page6.inflateFull();
				pages.add(page6);
			}
		}

		if (rollSuccess){
			page1.inflateCompact();
			pages.add(page1);
		}else{
			page2.inflateCompact();
			pages.add(page2);
		}
	}

	/**
	 * Timestamps are seconds and are converted to milliseconds. Each looked-up id must exist in
	 * the layout, since the views are used without null checks.
	 */
	private void fillDetails(View view) {
		if (rollNum == null)
			return;

		TextView tv_year = view.findViewById(R.id.tv_year);
		TextView tv_publish_date = view.findViewById(R.id.tv_publish_date);
		TextView tv_roll_days = view.findViewById(R.id.tv_roll_days);
		TextView tv_total_count = view.findViewById(R.id.tv_total_count);
		TextView tv_times = view.findViewById(R.id.tv_times);
		
		tv_year.setText(TimeUtils.getYear(rollNum.getStart_roll_date() * 1000L) + "");
		tv_publish_date.setText(TimeUtils3.formatDate(rollNum.getPublish_date() * 1000L));
		tv_roll_days.setText(rollNum.getRoll_days() + " 天");
		tv_total_count.setText(rollNum.getTotal_count() + " 次");
		tv_times.setText(rollNum.getTimes() + "倍");
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position,
			final Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Both paddings are fractions of the screen height: on a 1920-pixel screen the vertical
		// padding is 230 and the horizontal padding 98.
		final int paddingVertical = (int) (ScreenUtils.getScreenHeight(activity) * 0.12);
		final int paddingHorizontal = (int) (ScreenUtils.getScreenHeight(activity) * 0.0514);
		// A page's primary view is reused, so the padding and listeners are set again each time
		// the item is instantiated.
		final View view = pages.get(position).getPrimaryView();
		view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

		final View wxBtn = view.findViewById(R.id.btn_wx);
		final View momentBtn = view.findViewById(R.id.btn_moments);
		wxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured here and later selects the page whose secondary view is
				// captured and the row of the account event table.
				handleShareClick(v.getId(), position);

			}
		});
		momentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleShareClick(v.getId(), position);

			}
		});

		// a touch outside the padded card area closes the activity
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				// The visible rectangle shrunk by the paddings marks the card area; returning
				// false leaves the event unconsumed.
				Rect rect = new Rect();
				view.getLocalVisibleRect(rect);
				rect.top += paddingVertical;
				rect.left += paddingHorizontal;
				rect.right -= paddingHorizontal;
				rect.bottom -= paddingVertical;

				if (!rect.contains((int) event.getX(), (int) event.getY())) {
					if (activity != null && !activity.isFinishing())
						activity.finish();
				}
				return false;
			}

		});

		// The view itself serves as the key object, which matches isViewFromObject and the cast in
		// destroyItem.
		container.addView(view);
		return view;
	}

	private void handleShareClick(int vid, int position) {
		// Ids other than the two share buttons are ignored.
		switch (vid) {
			case R.id.btn_wx: {
				shareScreenshot(ShareChannel.WEIXIN, position);
				break;
			}
			case R.id.btn_moments: {
				shareScreenshot(ShareChannel.FRIEND_CIRCLE, position);
				break;
			}
		}
	}

	private void shareScreenshot(ShareChannel channel, int index) {
		// Account events are indexed by page and then channel, other events by channel alone, with
		// 0 for WEIXIN and 1 for any other channel.
		if (rollNum.getIs_account() == 1) {
			if (rollNum.getRoll_status() == 1)
				LogManager.getInstance(activity).logEvent(Event.ROLL_NUM_ACCOUNT_QUERY_SUCCESS_SHARE[index][channel == ShareChannel.WEIXIN ? 0 : 1]);
			else
				LogManager.getInstance(activity).logEvent(Event.ROLL_NUM_ACCOUNT_QUERY_FAIL_SHARE[index][channel == ShareChannel.WEIXIN ? 0 : 1]);
		}else{
			if (rollNum.getRoll_status() == 1)
				LogManager.getInstance(activity).logEvent(Event.ROLL_NUM_QUERY_SUCCESS_SHARE[channel == ShareChannel.WEIXIN ? 0 : 1]);
			else
				LogManager.getInstance(activity).logEvent(Event.ROLL_NUM_QUERY_FAIL_SHARE[channel == ShareChannel.WEIXIN ? 0 : 1]);
		}

		final SharePage2 page = pages.get(index);
		final Bitmap bitmap = ScreenShotter.getInstance(activity).captureView(page.getSecondaryView());
		// Every share writes the same path, replacing the previous image.
		String filePath = BitmapUtil.saveBitmap(DeviceInfo.baseDir + "/cn.briletia.martin/lottery/roll.jpg", bitmap);

		ShareContent content = new ShareContent();
		content.setImageByLocalRes(filePath).setType(ShareEntity.Type.IMAGE);

		ShareUtils.shareContent(activity, content, channel, null);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
