/*
 * Runs one shared Android countdown and passes its progress to a single listener, and also splits
 * remaining milliseconds into padded day, hour, minute, second and millisecond strings. The static
 * startToCountDown and stopCountDown both act on the lazily created singleton. The singleton owns
 * the current MyCountDownTimer, which can be swapped for a fresh one. Because MyCountDownTimer is
 * an inner class, its onTick and onFinish read the singleton's listener field. The mCancelled flag
 * gates starting and stopping, so a timer starts again only after it has finished or been stopped.
 */
package cn.briletia.core.nebulae.util;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * 倒计时工具类
 * 
 */
public class CountDownTimerUtil {
	private static final long DefauteMillisInFuture = 60 * 1000;
	/**
	 * Tick interval of one millisecond for the default timer.
	 */
	private static final long DefauteCountDownInterval = 1;

	private static CountDownTimerUtil countDownTimerUtil = null;

	private MyCountDownTimer countDownTimer;

	private OnCountDownTimerListener onCountDownTimerListener;

	private CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		//设置COUNTDOWN时间，        间隔为这么多毫秒
		countDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval);
	}

	/**
	 * Only the first call to newInstance sets the duration, so this returns the singleton with
	 * whatever timer it already holds.
	 */
	public static CountDownTimerUtil getDefault() {

		return newInstance(DefauteMillisInFuture, DefauteCountDownInterval);
	}
	/**
	 * 获得格式化的倒计时时间
	 * @param leftTimeMillis
	 * @return {@code String[5]} = {天，时，分，秒，毫秒}
	 */
	public static String[] getLeftTimeFormatedStrings(long leftTimeMillis){
		String day,hour,minute,secondes,millies;
		// Zero or negative input skips the arithmetic and yields all-zero strings.
		if(leftTimeMillis > 0){
			long time = leftTimeMillis;
			// Example: 90061001 ms leaves 1 here, giving "001"; then 90061 seconds gives "01",
			// 1501 minutes gives "01", 25 hours gives "01" and 1 day gives "01".
			millies = time%1000>=100?
					String.valueOf(time%1000):
					time%1000>=10 && time%1000<100?
							String.valueOf("0"+time%1000):
							String.valueOf("00"+time%1000);
			long tempSecond = (time-time%1000)/1000;
			secondes = tempSecond%60<10?
					String.valueOf("0"+tempSecond%60):
					String.valueOf(tempSecond%60);
			long tempMinute = (tempSecond-tempSecond%60)/60;
			minute = tempMinute%60<10? String.valueOf("0"+tempMinute%60):String.valueOf(tempMinute%60);
			long tempHour =(tempMinute-tempMinute%60)/60;
			hour = tempHour%24<10?String.valueOf("0"+tempHour%24):String.valueOf(tempHour%24);
			long tempDay = (tempHour-tempHour%24)/24;
			// Days are not wrapped, so 100 or more days gives three or more digits.
			day = tempDay<10?String.valueOf("0"+tempDay):String.valueOf(tempDay);

		}else{
			day="00"; hour = "00"; minute="00"; secondes = "00"; millies = "000";
		}
		return new String[]{day,hour,minute,secondes,millies};
	}

	public static CountDownTimerUtil newInstance(long millisInFuture,
			long countDownInterval) {
		// Later calls ignore both arguments and return the existing instance.
		if (countDownTimerUtil == null) {
			countDownTimerUtil = new CountDownTimerUtil(millisInFuture,
					countDownInterval);
		}
		return countDownTimerUtil;
	}

	/**
	 * 设置监听 开始倒计时
	 */
	public static void startToCountDown(long time,
			OnCountDownTimerListener onCountDownTimerListener) {
		CountDownTimerUtil countDownTimerUtill = CountDownTimerUtil
				.getDefault();
		// While the current timer is running this does nothing, and the old listener stays in
		// place.
		if (countDownTimerUtill.getCountDownTimer().ismCancelled()) {
			// Because time is a long, this branch takes any positive value and swaps in a timer
			// counting down from time at a 1 ms interval. Zero uses the 60 second default, and a
			// negative value restarts the current timer from its own full duration.
			if (time > 0.005f) {
				countDownTimerUtill.setContinueCountDownTimer(time).toStart();
			} else if (time == 0) {
				countDownTimerUtill.setContinueCountDownTimer().toStart();
			} else {
				countDownTimerUtill.getCountDownTimer().toStart();
			}
			countDownTimerUtill.setTimerListener(onCountDownTimerListener);
		}

	}

	/**
	 * stop the timer,return the left time
	 */
	public static long stopCountDown() {
		CountDownTimerUtil countDownTimerUtill = CountDownTimerUtil
				.getDefault();
		// Clearing the listener first keeps any later onNext or onFinish from reaching the caller.
		countDownTimerUtill.setTimerListener(null);
		// Returns millisUntilFinished from the last tick, or 0 if the timer never ticked.
		return countDownTimerUtill.getCountDownTimer().toStop();
	}

	public CountDownTimerUtil.MyCountDownTimer getCountDownTimer() {
		return countDownTimer;
	}

	public CountDownTimerUtil.MyCountDownTimer setContinueCountDownTimer(
			long time) {
		// The replacement still reads this instance's listener, since MyCountDownTimer is an inner
		// class.
		setCountDownTimer(new MyCountDownTimer(time, 1));
		return getCountDownTimer();
	}

	public void setCountDownTimer(
			CountDownTimerUtil.MyCountDownTimer countDownTimer) {
		this.countDownTimer = countDownTimer;
	}

	public void setOnCountDownTimerListener(
			OnCountDownTimerListener onCountDownTimerListener) {
		this.onCountDownTimerListener = onCountDownTimerListener;
	}

	public void setTimerListener(OnCountDownTimerListener onCountDownTimerListener) {
		this.setOnCountDownTimerListener(onCountDownTimerListener);
	}

	public CountDownTimerUtil.MyCountDownTimer setContinueCountDownTimer() {
		setCountDownTimer(new MyCountDownTimer(DefauteMillisInFuture,
				DefauteCountDownInterval));
		return getCountDownTimer();
	}

	/**
	 * 自定义的内部类 继承计时器
	 * 
	 * 
	 */
	public class MyCountDownTimer extends CountDownTimer {

		/**
		 * Starts true so that a fresh timer counts as startable; it turns false when the timer is
		 * started.
		 */
		private boolean mCancelled = true;
		
		private long currrntTime;		//记录每时的毫秒数

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public long getCurrrntTime() {
			return currrntTime;
		}

		public boolean ismCancelled() {
			return mCancelled;
		}

		@Override
		public void onFinish() {
			// Marking the timer cancelled lets toStart and startToCountDown start it again.
			setmCancelled(true);
			if (onCountDownTimerListener != null) {
				onCountDownTimerListener.onFinish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
			setCurrrntTime(millisUntilFinished);
			setmCancelled(false);
			// A null listener throws here, and the catch logs it after the remaining time and
			// running flag have already been updated.
			onCountDownTimerListener.onNext(millisUntilFinished);
			} catch (Exception e) {
				Log.e("TAG", "onTick:  倒数计时出问题了");
			}
		}

		public void setCurrrntTime(long currrntTime) {
			this.currrntTime = currrntTime;
		}

		public void setmCancelled(boolean mCancelled) {
			if (this.mCancelled != mCancelled) {
				this.mCancelled = mCancelled;
			}
		}
		/**
		 * 启动定时器
		 */
		public void toStart() {
			if (ismCancelled()) {
				start();
				// The flag is cleared here as well as in onTick, so a second toStart before the
				// first tick does not start the timer twice.
				setmCancelled(false);
			}
		}
		/**
		 * 停止定时器
		 */
		public long toStop() {
			// Stopping an idle or finished timer only returns the last recorded time.
			if (!ismCancelled()) {
				setmCancelled(true);
				cancel();
			}
			return getCurrrntTime();
		}

	}

	/**
	 * Callbacks arrive through the singleton, and onNext receives the milliseconds left.
	 */
	public interface OnCountDownTimerListener {
		public void onNext(long time);

		public void onFinish();
	}
}
