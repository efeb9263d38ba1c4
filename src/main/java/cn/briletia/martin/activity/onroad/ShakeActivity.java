/*
 * Shake screen for one day. A ShakeDetector, started in onResume and stopped in onPause, calls
 * onShake, which plays a sound, vibrates, and either warns that the day's chances are used up or
 * opens ShakeResultActivity with request code 100. canShake is cleared on that launch and set
 * again only in onActivityResult, so one shake opens one result screen. That callback may forward
 * a share, consumes a chance when the result is OK, and reloads the chance count and hint text for
 * pageDate.
 */
package cn.briletia.martin.activity.onroad;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.widget.CustomToast;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.model.ShakeChanceManager;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.util.LogUtils;
import cn.briletia.martin.util.OnShakeListener;
import cn.briletia.martin.util.ShakeDetector;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.share.ShareChannel;

import java.io.Serializable;

public class ShakeActivity extends BaseActivity implements View.OnClickListener, OnShakeListener {
	private SoundPool soundPool;
	private Vibrator vibrator;
	private ShakeDetector shakeDetector;
	private int soundId;
	private int shakeChance;
	private TextView chanceText;
	/**
	 * Guards onShake so repeated shake events while a result screen is open do not launch more of
	 * them.
	 */
	private boolean canShake;
	private long pageDate;
	/**
	 * Set false by refreshShakeChance when the manager reports -1, and passed to the result screen
	 * to choose between PK and the rank list.
	 */
	private boolean isShakeForPk = true;

	@Override
	protected int getLayoutId() {
		return 2130903127;
	}

	@Override
	protected Class getNextActivityClass() {
		return TimeLineActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("requestCode=" + requestCode + ", resultCode=" + resultCode);
		if (data != null) {
			// Request 100 is the one onShake uses; a missing channel extra falls back to -1 before
			// the lookup.
			if (requestCode == 100) {
				Serializable serializable = data.getSerializableExtra("EXTRA_SHARE_CONTENT");
				APIShareChannel channel = APIShareChannel.findByValue(data.getIntExtra("EXTRA_SHARE_CHANNEL",
						-1));
				if (resultCode == RESULT_OK && serializable instanceof ShareContent && channel != null) {
					shareContent((ShareContent) serializable, channel);
				}
			}
		}

		// Consumes a chance for any OK result, even when data is null, so the count reloaded below
		// reflects it.
		if (resultCode == RESULT_OK) {
			ShakeChanceManager.getInstance(this).consumeShakeChance(pageDate);
		}
		refreshShakeChance();
		// Shaking is re-enabled for every result, including a cancel, which consumes nothing.
		canShake = true;
	}

	private void shareContent(ShareContent content, APIShareChannel channel) {
		ShareChannel shareChannel = null;
		// Only WEIXIN_FRIEND_CIRCLE and WEIXIN_FRIENDS map to a ShareChannel; any other value
		// leaves it null and nothing is shared.
		switch (channel) {
		case WEIXIN_FRIEND_CIRCLE:
			shareChannel = ShareChannel.FRIEND_CIRCLE;
			break;
		case WEIXIN_FRIENDS:
			shareChannel = ShareChannel.WEIXIN;
			break;
		default:
			break;
		}

		if (shareChannel != null) {
			if (canShare()) {
				ShareUtils.share(this, content, shareChannel, null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, TimeLineActivity.class);
		// Returns the page date so the caller can stay on the same day.
		intent.putExtra("extra_page_date", pageDate);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131558544:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void updateChanceHint(boolean isPlaySuccess) {
		// A negative count, such as the -1 case, is shown as 0.
		int shakeChance = this.shakeChance < 0 ? 0 : this.shakeChance;
		SpannableString spanString;
		if (isPlaySuccess) {
			chanceText.setBackgroundResource(2130837581);
			spanString = new SpannableString("今日还能摇 " + shakeChance + " 次");
			// For "今日还能摇 3 次" the length is 9, so the span covers indices 5 to 7, the space before
			// the number and the digit itself.
			spanString.setSpan(new ForegroundColorSpan(0xe600cb7c), 5, spanString.length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			chanceText.setBackgroundResource(2130837573);
			spanString = new SpannableString("今天您还没有驾驶记录\n摇一摇查看全国排行榜");
		}
		chanceText.setText(spanString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		chanceText = (TextView) findViewById(R.id.tv_chance);
		// Without an extra, the page date defaults to the start of the current day.
		pageDate = getIntent().getLongExtra("extra_page_date", TimeUtils.getDayStart(System.currentTimeMillis()));
		refreshShakeChance();
		canShake = true;

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pool plays at most two streams at once; the loaded id is reused on every shake.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, 2131099654, 1);

		shakeDetector = new ShakeDetector(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any exception from release or cancel is swallowed so destruction continues.
		try {
			soundPool.release();
			vibrator.cancel();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The detector is active only while the activity is resumed.
		shakeDetector.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		shakeDetector.start();
	}

	@Override
	public void onShake() {
		if (canShake) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
			// Cancelling first restarts the full 1000 ms vibration on each shake.
			vibrator.cancel();
			vibrator.vibrate(1000);
			// Sound and vibration still run when no chance is left; only the toast shows and
			// canShake stays true.
			if (shakeChance <= 0) {
				CustomToast.makeText(this, "已经用完这一天的摇一摇机会！", Toast.LENGTH_SHORT).show();
			} else {
				canShake = false;
				Intent intent = new Intent(this, ShakeResultActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a result screen already on top of the stack
				// instead of stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("extra_page_date", pageDate);
				intent.putExtra("EXTRA_IS_SHAKE_FOR_PK", isShakeForPk);
				startActivityForResult(intent, 100);
			}
		}
	}

	private int getShakeChance() {
		int chanceNum = ShakeChanceManager.getInstance(this).getShakeChance(pageDate);
		// Caps the count at 9 while letting -1 through; for example 12 gives 9 and -1 stays -1.
		if (chanceNum <= 9) {
			return chanceNum;
		}
		return 9;
	}

	// A chance of -1 means no driving record for the day: allow one shake for the country rank list
	private void refreshShakeChance() {
		shakeChance = getShakeChance();
		LogUtils.d("mShakeChance = " + shakeChance);
		// Not shaking for PK switches the hint to the no-record message and lets one shake
		// through.
		if (shakeChance == -1) {
			shakeChance = 1;
			isShakeForPk = false;
		} else {
			isShakeForPk = true;
		}
		updateChanceHint(isShakeForPk);
	}
}
