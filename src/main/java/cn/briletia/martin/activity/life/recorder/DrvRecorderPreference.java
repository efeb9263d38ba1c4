/*
 * Shows the recorder settings screen from a preference XML, keeps the summaries of the video
 * quality and segment duration entries in step with their values, and opens a paged usage guide
 * dialog when the guide entry is clicked. RecorderSettings reads the same values from the default
 * shared preferences, with defaults and range checks. Its getInstance also records the calling
 * context, and refreshSummaries only updates summaries when that context is this activity.
 */
package cn.briletia.martin.activity.life.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.R;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

public class DrvRecorderPreference extends PreferenceActivity implements
		OnPreferenceChangeListener, OnClickListener {
	/**
	 * Segment length in minutes used when no valid duration is stored; getSegmentDurationMillis
	 * turns 5 into 300000 ms.
	 */
	public static final int DEFAULT_PREF_DURATION = 5;// 分
	public static final int DEFAULT_PREF_QUALITY = 1;
	public static final int DEFAULT_PREF_CACHE_SIZE = 600;
	private Context context;
	/**
	 * Summary labels indexed by the quality value 0 to 2, a range that getQualityIndex and
	 * onPreferenceChange both keep to.
	 */
	private static final String[] qualityLabels = { "低清", "标清", "高清" };

	@Override
	public void onClick(View v) {
		if (v.getId() == cn.briletia.martin.R.id.tv_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.briletia.martin.R.layout.drv_recorder_setting_content);

		this.addPreferencesFromResource(cn.briletia.martin.R.xml.camera_preferences);

		context = this;
		findViewById(cn.briletia.martin.R.id.tv_back).setOnClickListener(this);
		// The guide entry only opens a new GuideDialog on each click.
		Preference pref = findPreference("recorder_teacher");

		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Dialog dialog = new GuideDialog(context);
				// The no-title feature must be requested before show, because the dialog creates
				// its content during show.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				return false;
			}
		});
		findPreference("vedio_quality").setOnPreferenceChangeListener(this);
		findPreference("vedio_seg_duration").setOnPreferenceChangeListener(this);

		// getInstance stores this activity as the settings context, which lets refreshSummaries
		// find the two preferences and fill their summaries from the saved values.
		RecorderSettings.getInstance(this).refreshSummaries();

		if (Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static context only if it still points at this activity, so the settings
		// class does not keep a destroyed activity reachable, while a context set later by another
		// caller is left alone.
		if (RecorderSettings.context == this) {
			RecorderSettings.context = null;
		}
		super.onDestroy();
	}

	/**
	 * All state is static, so every caller shares one context and one preferences object, and each
	 * getInstance call replaces both with the latest caller's.
	 */
	static public class RecorderSettings {
		static private RecorderSettings instance;
		static private Context context;

		static private SharedPreferences prefs;

		private RecorderSettings(Context cxt) {

		}

		public static RecorderSettings getInstance(Context context) {
			RecorderSettings.context = context;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (instance == null) {
				instance = new RecorderSettings(context);
			}
			return instance;
		}

		/**
		 * 按当前偏好设置更新摘要显示
		 */
		private void refreshSummaries() {
			// Duration comes back in milliseconds and is divided down to minutes: a stored "10"
			// gives 600000 ms and a summary of 10分钟, and with nothing stored the default gives 5.
			// Any failure, such as a missing preference, is swallowed and leaves the summaries as
			// they were.
			try {
				int quality = getQualityIndex();
				int time = this.getSegmentDurationMillis() / 60 / 1000;

				// Only a DrvRecorderPreference context holds these preferences; for any other
				// context nothing is updated.
				if (context instanceof DrvRecorderPreference) {
					DrvRecorderPreference activity = (DrvRecorderPreference) context;
					Preference qualityPref = activity
							.findPreference("vedio_quality");
					qualityPref.setSummary(qualityLabels[quality]);

					Preference secTimePref = activity
							.findPreference("vedio_seg_duration");
					secTimePref.setSummary(time + "分钟");
				}
			} catch (Exception ignored) {
			}
		}

		public int getCacheSize() {

			// 读取的值不参与计算，缓存大小固定为600MB
			getInt("cache_size");

			// 600 * 1024 * 1024 is 629145600 bytes, which still fits in an int.
			return 600 * 1024 * 1024;
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			// On any read failure the result is false, not defaultValue.
			boolean ret = false;
			try {
				ret = prefs.getBoolean(key, defaultValue);
			} catch (Exception ignored) {
			}
			return ret;
		}

		public int getInt(String key) {
			int val = -1;
			try {
				// Values are stored as strings and parsed here; a missing key parses the "-1"
				// default, and a non-numeric or non-string value throws and is caught, so each
				// failure yields -1.
				val = Integer.valueOf(prefs.getString(key, "-1"));
			} catch (Exception ignored) {
			}
			return val;
		}
		/**
		 * 获取视频分段时间长度，单位毫秒
		 */
		public int getSegmentDurationMillis() {
			int videoTime = getInt("vedio_seg_duration");

			// Any negative result, including the -1 failure value, falls back to the default; zero
			// passes through and gives 0 ms.
			if(videoTime < 0){
				videoTime = DEFAULT_PREF_DURATION;
			}

			return videoTime * 60 * 1000;
		}

		public int getQualityIndex() {
			int qualityIndex = getInt("vedio_quality");
			// Missing, unparsable or out-of-range values become 1, keeping the index valid for
			// qualityLabels.
			if (qualityIndex < 0 || qualityIndex > 2)
				qualityIndex = 1;
			return qualityIndex;
		}

		public SharedPreferences getPreferences() {
			return prefs;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The summary is built from newValue because the stored preference still holds the old
		// value at this point.
		try {
			String prefKey = preference.getKey();
			if ("vedio_quality".equals(prefKey)) {
				int val = Integer.valueOf(newValue.toString());
				// A quality outside 0 to 2 leaves the old summary in place.
				if (val >= 0 && val < 3) {
					preference.setSummary(qualityLabels[val]);
				}
			}else if("vedio_seg_duration".equals(prefKey)){
				int val = Integer.valueOf(newValue.toString());
				preference.setSummary(val+"分钟");
			}
		} catch (Exception ignored) {
		}
		// Returning true lets the new value be saved, even when parsing above failed.
		return true;
	}



	/**
	 * Four guide pages are built once and kept in pages; the adapter hands the same View objects
	 * to the pager, and the prev, next, help and back controls move between them or close the
	 * dialog.
	 */
	static public class GuideDialog extends Dialog implements OnClickListener,
			DialogInterface {
		private static final String[] TUTORIAL_URLS = {
				"http://a.m.tmall.com/i16778814679.htm?sid=dd81952ef47bc5be&abtest=4#",
				"http://a.m.tmall.com/i14492520003.htm?sid=dd81952ef47bc5be&abtest=4#" };
		private Context context;
		private ViewPager pager;
		private LayoutInflater inflater;
		private View[] pages = new View[4];

		public GuideDialog(Context context) {
			super(context, cn.briletia.martin.R.style.Theme_Dialog);
			this.context = context;
		}

		private View createPage(int picId, String pre, String percent,
				String desc, final String link) {
			// Image, heading and percent are always set; the description and help link are shown
			// only for non-blank values, and the link text is underlined through HTML and routed
			// to onClick.
			View root = inflater.inflate(
					cn.briletia.martin.R.layout.drv_guide_page, null);
			((ImageView) root.findViewById(cn.briletia.martin.R.id.picture))
					.setImageResource(picId);
			((TextView) root.findViewById(cn.briletia.martin.R.id.text_pre))
					.setText("" + pre);
			((TextView) root.findViewById(cn.briletia.martin.R.id.percent))
					.setText("" + percent);

			if (desc != null && desc.trim().length() > 0) {
				TextView t = (TextView) root
						.findViewById(cn.briletia.martin.R.id.text_desc);
				t.setVisibility(View.VISIBLE);
				t.setText(desc);
			}

			if (link != null && link.trim().length() > 0) {
				TextView t = (TextView) root
						.findViewById(cn.briletia.martin.R.id.view_help);
				t.setVisibility(View.VISIBLE);
				t.setText(Html.fromHtml("<u>" + link + "</u>"));
				t.setOnClickListener(this);
			}
			return root;
		}

		private void initPages() {
			pager = findViewById(cn.briletia.martin.R.id.view_pager);

			pages[0] = createPage(cn.briletia.martin.R.drawable.tutorial_btn_1,
					"WHAT", "30",
					"为“碰瓷”等交通事故提供有效证据，记录旅途风光、沿途囧事趣事，并且方便随时查看、编辑、分享。",
					null);
			pages[1] = createPage(cn.briletia.martin.R.drawable.tutorial_btn_2,
					"HOW", "60", "将底座固定在驾驶台合适的位置上，你需要一个给力的好底座？", "车载手机支架");
			pages[2] = createPage(cn.briletia.martin.R.drawable.tutorial_btn_3,
					"HOW", "100", "把手机固定在底座上，调整好合适的拍摄角度，启动应用，进入行车记录仪。", null);
			pages[3] = createPage(cn.briletia.martin.R.drawable.tutorial_btn_4,
					"TIP", "", "还可以利用光感抓拍精彩瞬间哦~", null);

			// Only the last page gets a visible back button that closes the dialog, and its
			// percent label is hidden.
			View backView = pages[pages.length - 1]
					.findViewById(cn.briletia.martin.R.id.backBtn);
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(this);

			pages[pages.length - 1]
					.findViewById(R.id.percent)
					.setVisibility(View.INVISIBLE);

			findViewById(cn.briletia.martin.R.id.tv_help)
					.setOnClickListener(this);

			final View prevButton = findViewById(cn.briletia.martin.R.id.prev);
			final View nextButton = findViewById(cn.briletia.martin.R.id.next);

			prevButton.setOnClickListener(this);
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(this);

			pager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Visibility follows the current item: index 0 hides prev, index 3, the last
					// of four pages, hides next, and indexes 1 and 2 show both.
					int currentIndex = pager.getCurrentItem();
					boolean enablePrevButton = true, enableNextButton = true;
					if (currentIndex <= 0) {
						enablePrevButton = false;
					} else if (currentIndex >= (pages.length - 1)) {
						enableNextButton = false;
					}

					prevButton.setVisibility(enablePrevButton ? View.VISIBLE
							: View.INVISIBLE);
					nextButton.setVisibility(enableNextButton ? View.VISIBLE
							: View.INVISIBLE);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case cn.briletia.martin.R.id.tv_help:
			case cn.briletia.martin.R.id.backBtn: {
				// These two views are the only ways to close the dialog, since onKeyDown swallows
				// the back key.
				this.dismiss();
			}
				break;
			case cn.briletia.martin.R.id.prev: {
				// The bounds checks keep the index within 0 to pages.length - 1, so prev on the
				// first page and next on the last do nothing.
				int currentIndex = pager.getCurrentItem();
				if (currentIndex > 0)
					pager.setCurrentItem(currentIndex - 1, true);
			}
				break;
			case cn.briletia.martin.R.id.next: {
				int currentIndex = pager.getCurrentItem();
				if (currentIndex < pages.length - 1)
					pager.setCurrentItem(currentIndex + 1, true);
			}
				break;
			case cn.briletia.martin.R.id.view_help: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the second entry of TUTORIAL_URLS with whatever app handles ACTION_VIEW
				// for it.
				intent.setData(Uri.parse(TUTORIAL_URLS[1]));
				context.startActivity(intent);
			}
				break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(cn.briletia.martin.R.layout.drv_guide);
			// The inflater must exist before initPages builds the pages, and initPages must assign
			// pager before the adapter is set on it.
			inflater = LayoutInflater.from(context);

			initPages();

			pager.setAdapter(adapter);

			pager.setCurrentItem(0);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Consuming the back key keeps the dialog from being cancelled that way.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true without calling super skips the dialog's default touch handling, so a
			// touch outside it does not cancel it.
			return true;
		}

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object obj) {
				// Only detaches the view; the page stays in pages and is added again when the
				// pager needs it.
				container.removeView((View) obj);
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if( position < 0 || position > pages.length ){
					position=0;
				}
				// The prebuilt page is both the added view and the key object, which
				// isViewFromObject matches by identity.
				container.addView(pages[position]);
				return pages[position];
			}
		};
	}
}
