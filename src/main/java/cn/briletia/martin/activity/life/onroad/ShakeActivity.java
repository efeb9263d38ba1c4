/*
 * Runs a shake-to-reveal screen for one day, pageDate, which defaults to the start of today. The
 * ShakeDetector runs only between onResume and onPause. Each accepted shake plays a sound and
 * vibrates. If chances remain, it opens ShakeResultActivity for a result and blocks further shakes
 * until that result returns. A RESULT_OK return uses one chance for pageDate and may share to a
 * mapped channel. Afterward the chance count is refreshed and shaking is allowed again.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.ShakeDetector;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareChannel;

import java.io.Serializable;

public class ShakeActivity extends BaseActivity implements ShakeDetector.OnShakeListener, View.OnClickListener {

	private SoundPool soundPool;
	private int shakeSoundId;
	private Vibrator vibrator;
	private TextView chanceText;

	private ShakeDetector shakeDetector;
	/**
	 * Capped at 9. A stored -1 becomes 1, with hasChance set false.
	 */
	private int shakeChance;
	private long pageDate;
	/**
	 * False while ShakeResultActivity is open, so repeated shakes cannot stack result screens.
	 */
	private boolean canShake;

	public static final String EXTRA_PAGE_DATE = "extra_page_date";
	public static final String EXTRA_SHARE_CONTENT = "EXTRA_SHARE_CONTENT";
	public static final String EXTRA_SHARE_CHANNEL = "EXTRA_SHARE_CHANNEL";
	/**
	 * Passed to the result screen as EXTRA_IS_SHAKE_FOR_PK, and it picks which text the chance
	 * label shows.
	 */
	private boolean hasChance = true;
	public static final int REQUEST_SHAKE_RESULT = 100;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shake;
	}

	@Override
	protected Class getBackPage() {
		return TimeLineActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chanceText = findViewById(R.id.chance_text);
		pageDate = getIntent().getLongExtra(EXTRA_PAGE_DATE,
				TimeUtils3.getDayStart(System.currentTimeMillis()));
		refreshShakeChance();
		canShake = true;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		shakeSoundId = soundPool.load(this, R.raw.shake_sound, 1);
		shakeDetector = new ShakeDetector(this, this);
	}

	private void updateChanceText(boolean hasChance) {
		SpannableString spannableString;
		if (hasChance) {
			chanceText.setBackgroundResource(R.drawable.shake_chance_bg);
			// The span runs from index 5 to length - 2. With 3 chances the string has 9
			// characters, so indexes 5 to 7 (the space and the digit) are colored. Negative counts
			// are shown as 0.
			spannableString = new SpannableString("今日还能摇 " + (shakeChance >= 0 ? shakeChance : 0) + " 次");
			spannableString.setSpan(new ForegroundColorSpan(0xE600CB7C), 5, spannableString.length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			chanceText.setBackgroundResource(R.drawable.shake_no_chance_bg);
			spannableString = new SpannableString("今天您还没有驾驶记录\n摇一摇查看全国排行榜");
		}
		chanceText.setText(spannableString);
	}

	private void refreshShakeChance() {
		shakeChance = getRemainingChances();
		Logger.debug("mShakeChance = " + shakeChance);
		// -1 switches to the no-record text and still allows a single shake.
		if (shakeChance == -1) {
			shakeChance = 1;
			hasChance = false;
		} else {
			hasChance = true;
		}
		updateChanceText(hasChance);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.error("requestCode=" + requestCode + ", resultCode=" + resultCode);
		// data can be null, for example when the result screen was simply closed. Sharing needs
		// RESULT_OK, a ShareContent and a channel that is found.
		if (data != null && requestCode == REQUEST_SHAKE_RESULT) {
			Serializable shareContentSerializable = data.getSerializableExtra(EXTRA_SHARE_CONTENT);
			int shareChannelInt = data.getIntExtra(EXTRA_SHARE_CHANNEL, -1);
			APIShareChannel channel = APIShareChannel.findByValue(shareChannelInt);
			if (resultCode == RESULT_OK && shareContentSerializable instanceof ShareContent && channel != null) {
				shareResult((ShareContent) shareContentSerializable, channel);
			}
		}
		// A chance is used on any RESULT_OK, even without data or a share.
		if (resultCode == RESULT_OK) {
			PowerSettings.getInstance(this).useShakeChance(pageDate);
		}
		refreshShakeChance();
		canShake = true;
	}

	private int getRemainingChances() {
		int remainingChances = PowerSettings.getInstance(this).getShakeChance(pageDate);
		// For example, a stored 12 returns 9, while values of 9 or less, including -1, pass
		// through unchanged.
		return remainingChances <= 9 ? remainingChances : 9;
	}

	private void shareResult(ShareContent content, APIShareChannel channelOff) {
		ShareChannel channel = null;

		// Only the two WEIXIN values map to a channel; any other value leaves it null and nothing
		// is shared.
		switch (channelOff) {
		case WEIXIN_FRIENDS:
			channel = ShareChannel.WEIXIN;
			break;
		case WEIXIN_FRIEND_CIRCLE:
			channel = ShareChannel.FRIEND_CIRCLE;
			break;
		default:
			break;
		}
		if (channel != null && !isFinishing() && !isDestroyed()) {
			ShareUtils.shareContent(this, content, channel, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from release or cancel is swallowed during teardown.
		try {
			soundPool.release();
			vibrator.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onShake() {
		if (canShake) {
			// Sound and vibration play on every accepted shake, even when no chances are left.
			soundPool.play(shakeSoundId, 1, 1, 0, 0, 1);
			vibrator.cancel();
			vibrator.vibrate(1000);
			// With 0 chances only a toast appears, and canShake stays true.
			if (shakeChance <= 0) {
				ToastUtils.makeText(this, "已经用完这一天的摇一摇机会！", Toast.LENGTH_SHORT)
						.show();
			} else {
				canShake = false;
				Intent intent = new Intent(this, ShakeResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_PAGE_DATE, pageDate);
				intent.putExtra("EXTRA_IS_SHAKE_FOR_PK", hasChance);
				startActivityForResult(intent, REQUEST_SHAKE_RESULT);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopped while in the background and restarted in onResume.
		shakeDetector.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeDetector.start();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, TimeLineActivity.class);
		intent.putExtra(EXTRA_PAGE_DATE, pageDate);
		// Returns pageDate to the caller with RESULT_OK on every back press, including one from
		// the close button.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
