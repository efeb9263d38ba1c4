/*
 * Shows one of six panels in a dialog-style screen for a reminder alarm: creating it, confirming
 * it was set, offering a reset, confirming cancellation, a popup and a tip. The caller picks the
 * first panel through the "extra_page_content" extra, and onClick moves between panels. Picking a
 * time runs a date picker, then a time picker. Both write into pickedTime, and only the time
 * picker's result is copied to alarmTime. submitAlarm sends the seconds left until alarmTime
 * through AlarmTask. showAlarmSuccess stores that time under alarmTimeKey and schedules
 * hideRunnable three seconds out; returning to the create panel and onDestroy unschedule it.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.DateUtil;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.common.AlarmTask;
import cn.briletia.martin.task.common.CancelAlarmTask;

import java.util.Calendar;

public class AlarmDialogActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Preference key for the committed alarm time in epoch milliseconds. The add-vehicle button
	 * writes 0 here, and the reset panel formats whatever is stored.
	 */
	public static final String alarmTimeKey = PrefKeys
			.getKey("key_alarm_time");

	private TextView titleView, alarmSuccessView, alarmDetailView,
			alertTimeView;

	/**
	 * Time shown in alertTimeView and submitted. It starts one minute after the screen opens and
	 * changes only when the time picker confirms.
	 */
	Calendar alarmTime;

	/**
	 * Scratch value while the pickers are open. alarmTime takes it over only in onTimeSet, so
	 * leaving a picker early leaves alarmTime as it was.
	 */
	Calendar pickedTime;

	private View setAlarmContainer, setSuccessContainer,
			resetAlarmContainer, cancelSuccessContainer, alarmContainer,
			dialogContainer, alarmTipContainer;

	/**
	 * When true, which is the default, a click on whole_container closes the screen.
	 */
	private boolean outsideTouchCancel;

	private View setAlarmButton;

	private Context context;
	
	private LoadingDialog dialogManager;
	
	Handler handler;
	
	Runnable hideRunnable = new HideRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setAlarmButton = findViewById(R.id.set_alarm);
		dialogManager = new LoadingDialog(this);
		handler = new Handler(getMainLooper());
		PAGE_TYPE type = (PAGE_TYPE) getIntent().getSerializableExtra(
				"extra_page_content");
		// A missing extra falls back to the create panel.
		if (type == null) {
			type = PAGE_TYPE.CREATE_ALARM;
		}
		outsideTouchCancel = getIntent().getBooleanExtra(
				"extra_outside_touch_cancel", true);
		showPage(type);
	}

	public enum PAGE_TYPE {
		CREATE_ALARM, ALARM_SUCCESS, RESET_ALARM, CANCEL_ALARM, POPUP_ALARM, ALARM_TIP;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_alarm_dialog;
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.title);
		alarmSuccessView = (TextView) findViewById(R.id.alarm_success);
		alarmDetailView = (TextView) findViewById(R.id.alarm_detail);
		alertTimeView = (TextView) findViewById(R.id.tv_alert_time);
		alertTimeView.setOnClickListener(this);
		alarmTime = Calendar.getInstance();
		pickedTime = Calendar.getInstance();
		// The default alarm is one minute ahead, so opening at 10:00:00 shows 10:01:00. A prompt
		// submit without picking then sends about 59 or 60 seconds.
		alarmTime.setTimeInMillis(System.currentTimeMillis() + 60000L);
		pickedTime.setTimeInMillis(alarmTime.getTimeInMillis());
		alertTimeView.setText(DateUtil.formatTime(alarmTime.getTimeInMillis()));
		setAlarmContainer = findViewById(R.id.set_alarm_container);
		setSuccessContainer = findViewById(R.id.set_success_container);
		resetAlarmContainer = findViewById(R.id.reset_alarm_container);
		cancelSuccessContainer = findViewById(R.id.cancel_success_container);
		alarmContainer = findViewById(R.id.alarm_container);
		alarmTipContainer = findViewById(R.id.alarm_tip_container);
		dialogContainer = findViewById(R.id.dialog_container);
		dialogContainer.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_alarm:
			submitAlarm();
			break;
		case R.id.whole_container:
			if (outsideTouchCancel)
				finish();
			break;
		case R.id.tv_alert_time:
			showDatePicker();
			break;
		// There is no break here: the result code is set to 19, then control falls through to
		// finish like ok, no and btn_close.
		case R.id.cancle:
			setResult(19);
		case R.id.ok:
		case R.id.no:
		case R.id.btn_close:
			finish();
			break;
		case R.id.cancel_alarm:
			cancelAlarm();
			break;
		case R.id.reset_alarm:
		case R.id.cancel_reset:
		case R.id.later:
		case R.id.to_create:
			// Each route back to the create panel also drops a pending hideRunnable, so the
			// three-second hide from showAlarmSuccess does not fire on the new panel.
			showPage(PAGE_TYPE.CREATE_ALARM);
			handler.removeCallbacks(hideRunnable);
			break;
		case R.id.add_vehicle: {
			// set alarm time to 0
			PreferenceUtils.putLong(alarmTimeKey, 0);
			Intent intent = new Intent(this, AddVehicleActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an AddVehicleActivity already in the task and
			// removes the activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
			break;

		default:
			break;
		}
	}

	private void showDatePicker() {
		long currentTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// The picker opens on the date one minute from now. In the last minute of the day, that is
		// tomorrow.
		c.setTimeInMillis(currentTime + 60000L);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this, this, year, month,
				day);
		// The earliest selectable date is one second before now, so today stays pickable while
		// past days are blocked.
		dialog.getDatePicker().setMinDate(currentTime - 1000L);
		dialog.setOnCancelListener(new DismissListener(this));
		dialogManager.show(dialog, true);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// Proceeds only while the picker view is still displayed.
		if (datePicker.isShown()) {
			// A fresh Calendar keeps the current time of day, seconds and milliseconds, and only
			// the date fields are replaced. The time picker later overrides hour and minute, so
			// the seconds from this moment stay in the result.
			pickedTime = Calendar.getInstance();
			pickedTime.set(Calendar.YEAR, year);
			pickedTime.set(Calendar.MONTH, month);
			pickedTime.set(Calendar.DAY_OF_MONTH, day);
			int hour = alarmTime.get(Calendar.HOUR_OF_DAY);
			int minute = alarmTime.get(Calendar.MINUTE);
			// The time picker starts at alarmTime's hour and minute, in 24-hour mode.
			TimePickerDialog dialog = new TimePickerDialog(this, this, hour,
					minute, true);
			dialog.setOnCancelListener(new TimeCancelListener(this));
			dialogManager.show(dialog, true);
		}
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		pickedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		pickedTime.set(Calendar.MINUTE, minute);
		alarmTime.setTimeInMillis(pickedTime.getTimeInMillis());
		alertTimeView.setText(DateUtil.formatTime(alarmTime.getTimeInMillis()));
		// A past time still updates alarmTime and the label, but the submit button is greyed and
		// made unclickable until a future time is picked. For example, choosing 09:30 today at
		// 10:00 disables it.
		if (alarmTime.getTimeInMillis() < System.currentTimeMillis()) {
			setAlarmButton.setBackgroundResource(R.drawable.shape_corner_gray_solid);
			setAlarmButton.setClickable(false);
			dialogManager.show("无效的闹钟时间", true);
		} else {
			setAlarmButton.setBackgroundResource(R.drawable.shape_corner_dark_green_solid);
			setAlarmButton.setClickable(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	protected int getExitAnimResId() {
		return R.anim.fade_out_fast;
	}

	private void showPage(PAGE_TYPE type) {
		// Each container compares against its own constant, so only the panel matching type stays
		// visible.
		setAlarmContainer.setVisibility(type == PAGE_TYPE.CREATE_ALARM ? View.VISIBLE
				: View.GONE);
		setSuccessContainer.setVisibility(type == PAGE_TYPE.ALARM_SUCCESS ? View.VISIBLE
				: View.GONE);
		resetAlarmContainer.setVisibility(type == PAGE_TYPE.RESET_ALARM ? View.VISIBLE
				: View.GONE);
		cancelSuccessContainer.setVisibility(type == PAGE_TYPE.CANCEL_ALARM ? View.VISIBLE
				: View.GONE);
		alarmContainer.setVisibility(type == PAGE_TYPE.POPUP_ALARM ? View.VISIBLE
				: View.GONE);
		alarmTipContainer.setVisibility(type == PAGE_TYPE.ALARM_TIP ? View.VISIBLE
				: View.GONE);
		// This array is indexed by ordinal, so the six titles must stay in enum order, from
		// CREATE_ALARM at 0 to ALARM_TIP at 5. A new constant needs a title here, or the lookup
		// goes out of bounds.
		String[] titles = new String[] { "小助手闹钟", "闹钟设置成功", "小助手闹钟", "闹钟已取消",
				"小助手闹钟", "行驶证没在身边？" };
		titleView.setText(titles[type.ordinal()]);
		if (type == PAGE_TYPE.RESET_ALARM) {
			// This local shadows the alarmTime field, so the reset panel shows the persisted time
			// rather than the pending one.
			long alarmTime = PreferenceUtils.getLong(alarmTimeKey);
			alarmDetailView.setText(DateUtil.formatTime(alarmTime));
		}
	}

	private void submitAlarm() {
		// Integer division truncates, so an alarm 59,800 ms away sends 59 seconds. The long is
		// then cast to int for the request.
		long durationSeconds = (alarmTime.getTimeInMillis() - System
				.currentTimeMillis()) / 1000L;
		AlarmTask task = new AlarmTask(
				context,
				ApiRequests.createAlarmRequest((int) durationSeconds));
		task.setCallback(new AlarmResultCallback(this));
		task.execute();
	}

	final void showAlarmSuccess() {
		long alarmTimeMills = alarmTime.getTimeInMillis();
		PreferenceUtils.putLong(alarmTimeKey, alarmTimeMills);
		// Hides after three seconds unless a return to the create panel or onDestroy removes it
		// first.
		handler.postDelayed(hideRunnable, 3000);
		alarmSuccessView.setText("小助手将在"
				+ DateUtil.formatTime(alarmTimeMills) + "提醒您添加爱车");
		showPage(PAGE_TYPE.ALARM_SUCCESS);
		// RESULT_OK tells the caller that an alarm was set.
		setResult(Activity.RESULT_OK);
	}

	private void cancelAlarm() {
		CancelAlarmTask cancelTask = new CancelAlarmTask(context,
				ApiRequests.cancelAlarmRequest());
		cancelTask.setCallback(new CancelAlarmResultCallback(this));
		cancelTask.execute();
	}
}
