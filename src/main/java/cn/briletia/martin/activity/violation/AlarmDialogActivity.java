/*
 * Runs a reminder to add a vehicle: the user picks a delay, the server is told through
 * SetAlarmTask, and then an AlarmManager broadcast is scheduled locally with its time kept in
 * preferences under key_alarm_time. Intent extras choose which of six panels is shown first and
 * whether a click on main_view closes the screen. showPage switches the panels and the title, and
 * the reset page reads the stored time back. Cancelling goes through CancelAlarmTask before the
 * local alarm is cancelled and the stored time is zeroed. After a successful set, hideRunnable
 * closes the screen three seconds later unless the user returns to the create page first.
 */
package cn.briletia.martin.activity.violation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.briletia.common.asynctask.OnStateChangedListener;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.task.restful.CancelAlarmTask;
import cn.briletia.martin.task.restful.SetAlarmTask;
import cn.briletia.martin.util.PrefsHelper;

public class AlarmDialogActivity extends BaseActivity2 {
    Context context;

    /**
     * Index into both delayLabels and delaySeconds. initViews starts it at 3, which is "2小时" and
     * 7200 seconds.
     */
    int selectedIndex;
    private TextView titleView, hintView, timeView;
    /**
     * Main-thread handler used to post and remove hideRunnable.
     */
    Handler handler;

    private AlarmManager alarmManager;
    /**
     * Built lazily by cancelScheduledAlarm and reused by scheduleAlarm, so the same PendingIntent
     * is both set and cancelled.
     */
    private PendingIntent alarmIntent;

    /**
     * Parallel to delaySeconds: the label and the seconds at the same index must describe the same
     * delay.
     */
    private String[] delayLabels = new String[]{"10分钟", "30分钟", "1小时", "2小时", "3小时", "5小时", "8小时", "10小时"};
    private int[] delaySeconds = new int[]{
            600, 1800, 3600, 3600 * 2, 3600 * 3, 3600 * 5, 3600 * 8, 3600 * 10};

    private View createPanel, successPanel, resetPanel, cancelPanel;
    private View popupView;
    private View tipView;
    private View closeButton;
    private Spinner delaySpinner;

    /**
     * Comes from extra_outside_touch_cancel, default true. It decides whether a click on main_view
     * finishes the screen.
     */
    private boolean outsideTouchCancel;

    /**
     * Declaration order matters, because showPage picks the title by ordinal. Reordering or adding
     * a constant needs the same change in titleLabels.
     */
    public enum PAGE_TYPE {
        CREATE_ALARM,
        ALARM_SUCCESS,
        RESET_ALARM,
        CANCEL_ALARM,
        POPUP_ALARM,
        ALARM_TIP,
    }

    /**
     * Formats the alarm time as today/tomorrow, morning/afternoon and clock time.
     */
    private String formatAlarmTime(long alarmTime) {
        // Midnight today and midnight tomorrow, as millisecond timestamps, are the reference
        // points.
        long today = TimeUtils.getDayStart(System.currentTimeMillis());
        long tomorrow = TimeUtils.addDays(today, 1);

        // Minutes from today's start. For example, 14:30 today gives 870 minutes and 14 hours, so
        // the text becomes 今天下午 plus the clock time.
        long delta = Math.abs(alarmTime - today) / 1000 / 60;
        int hours = (int) delta / 60;

        String timeDesc = "";
        // Anything 24 or more hours past today's start reads as 明天, and the hours are recounted
        // from tomorrow's start. For example, 01:10 tomorrow gives 1510 minutes and 25 hours, then
        // 70 minutes and 1 hour, so the text is 明天上午.
        if (hours / 24 > 0) {
            timeDesc += "明天";
            delta = Math.abs(alarmTime - tomorrow) / 1000 / 60;
            hours = (int) delta / 60;
        } else {
            timeDesc += "今天";
        }

        // Hours before 12 count as morning, so any time from 12:00 to 12:59 is labelled 下午.
        if (hours < 12) {
            timeDesc += "上午";
        } else {
            timeDesc += "下午";
        }

        // hh is the 12-hour clock, so 14:30 is written as 02:30 after the 下午 prefix.
        timeDesc += TimeUtils.format("hh:mm", alarmTime);
        return timeDesc;
    }

    private void showPage(PAGE_TYPE pageType) {
        // Exactly one panel is visible afterwards; every other panel is set to GONE.
        createPanel.setVisibility(pageType == PAGE_TYPE.CREATE_ALARM ? View.VISIBLE : View.GONE);
        successPanel.setVisibility(pageType == PAGE_TYPE.ALARM_SUCCESS ? View.VISIBLE : View.GONE);
        resetPanel.setVisibility(pageType == PAGE_TYPE.RESET_ALARM ? View.VISIBLE : View.GONE);
        cancelPanel.setVisibility(pageType == PAGE_TYPE.CANCEL_ALARM ? View.VISIBLE : View.GONE);
        popupView.setVisibility(pageType == PAGE_TYPE.POPUP_ALARM ? View.VISIBLE : View.GONE);
        tipView.setVisibility(pageType == PAGE_TYPE.ALARM_TIP ? View.VISIBLE : View.GONE);

        String[] titleLabels = new String[]{
                "易行闹钟",
                "闹钟设置成功",
                "易行闹钟",
                "闹钟已取消",
                "易行闹钟",
                "行驶证没在身边？",
        };
        titleView.setText(titleLabels[pageType.ordinal()]);

        if (pageType == PAGE_TYPE.RESET_ALARM) {
            // Only the reset page shows the stored alarm time; the other pages leave timeView
            // untouched.
            long alarmTime = PrefsHelper.getLong(context, "key_alarm_time");
            timeView.setText(formatAlarmTime(alarmTime));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_dialog;
    }

    @Override
    protected int getContentLayoutId() {
        return R.anim.activity_alarm_dialog_content;
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView = (TextView) findViewById(R.id.txt_title);
        hintView = (TextView) findViewById(R.id.hint);
        timeView = (TextView) findViewById(R.id.txt_alarm_time);

        delaySpinner = (Spinner) findViewById(R.id.spinner_time);
        ArrayAdapter<String> delayAdapter = new ArrayAdapter<String>(this,
                R.layout.item_time_spinner, delayLabels);
        delayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        delaySpinner.setAdapter(delayAdapter);
        // Default choice of two hours, set before the listener is attached.
        selectedIndex = 3;
        delaySpinner.setSelection(selectedIndex);
        delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        createPanel = findViewById(R.id.create_panel);
        successPanel = findViewById(R.id.success_panel);
        resetPanel = findViewById(R.id.reset_panel);
        cancelPanel = findViewById(R.id.cancel_panel);

        popupView = findViewById(R.id.popup_panel);
        tipView = findViewById(R.id.tip_dialog_panel);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.main_view:
                // A click on main_view closes the screen only when the intent allowed it.
                if (outsideTouchCancel) {
                    finish();
                }
                break;
            case R.id.btn_close:
            case R.id.btn_back:
            case R.id.btn_cancel_exit:
                finish();
                break;
            case R.id.btn_ok:
                createAlarm();
                break;
            case R.id.reset_by_add_vehicle:
                // Resetting by adding a vehicle first cancels the alarm on the server. The local
                // alarm is cancelled only when that call succeeds.
                cancelAlarmRemote();
                break;
            case R.id.reset_alarm:
            case R.id.btn_continue_exit:
            case R.id.btn_continue_cancel:
            case R.id.btn_continue_tip_exit:
                showPage(PAGE_TYPE.CREATE_ALARM);
                // Going back to the create page also stops the pending auto-close from the success
                // page, so the screen stays open for a new choice.
                handler.removeCallbacks(hideRunnable);
                break;
            case R.id.btn_confirm_cancel: {
                /*
                 * Clear the alarm and go to the add vehicle page.
                 */
                PrefsHelper.putLong(context, "key_alarm_time", 0L);
                Intent addIntent = new Intent(this, AddVehicleActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing AddVehicleActivity on the stack is
                // brought forward and the activities above it are closed, instead of a new copy
                // being stacked.
                addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addIntent);
                finish();
            }
            break;
            case R.id.btn_confirm_tip_exit:
                finish();
                break;
        }
    }

    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            AlarmDialogActivity.this.finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Bound to the main looper, so hideRunnable runs on the UI thread.
        handler = new Handler(getMainLooper());

        /*
         * Show the requested page, or the create page by default.
         */
        PAGE_TYPE pageType = (PAGE_TYPE) getIntent().getSerializableExtra(
                "extra_page_content");
        if (pageType == null) {
            pageType = PAGE_TYPE.CREATE_ALARM;
        }

        /*
         * Whether touching outside the dialog closes it.
         */
        outsideTouchCancel = getIntent().getBooleanExtra(
                "extra_outside_touch_cancel", true);

        // Runs after initViews has found all the panels, since showPage touches each of them.
        showPage(pageType);
    }

    private void createAlarm() {
        // Reads the current spinner choice; the delay is sent to the server in seconds.
        int delay = delaySeconds[selectedIndex];
        SetAlarmTask task = new SetAlarmTask(context,
                ApiUrls.alarmApi(delay));
        task.setCallback(new OnStateChangedListener<Float>() {

            @Override
            public void onStart() {
                setProgressVisible(true, "设置闹钟中...", true);
            }

            @Override
            public void onError(Exception e, String errorMessage) {
                showMessage(errorMessage, R.drawable.message_box_error, true);
            }

            @Override
            public void onFinish(Float percentage) {
                setProgressVisible(false, "", true);

                // The local alarm is scheduled only after the server call finishes, so an error
                // leaves no local alarm.
                scheduleAlarm();
            }

            @Override
            public void onCancel() {

            }
        });
        task.execute();
    }

    /**
     * Tell system to schedule a notification.
     */
    final void scheduleAlarm() {
        // Clears any earlier alarm and, on first use, creates alarmIntent, which the set call
        // below needs.
        cancelScheduledAlarm();

        // The int product stays small: at most 36000 * 1000 = 36,000,000 ms. The two-hour default
        // adds 7,200,000 ms to the current time.
        long futureInMillis = System.currentTimeMillis()
                + delaySeconds[selectedIndex] * 1000;
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, alarmIntent);
        // Stored so the reset page can show the time later; zero marks that no alarm is set.
        PrefsHelper.putLong(context, "key_alarm_time", futureInMillis);

        // Closes the success page automatically after three seconds.
        handler.postDelayed(hideRunnable, 3000);
        hintView.setText("易行将在" + delayLabels[selectedIndex] + "后提醒您添加爱车");
        showPage(PAGE_TYPE.ALARM_SUCCESS);

        // Tells the caller that an alarm was set.
        setResult(RESULT_OK);
    }

    private void cancelAlarmRemote() {
        CancelAlarmTask task = new CancelAlarmTask(context,
                ApiUrls.cancelAlarmApi());
        task.setCallback(new OnStateChangedListener<Float>() {

            @Override
            public void onStart() {
                setProgressVisible(true, "取消闹钟中...", true);
            }

            @Override
            public void onError(Exception e, String errorMessage) {
                showMessage(errorMessage, R.drawable.message_box_error, true);
            }

            @Override
            public void onFinish(Float percentage) {
                setProgressVisible(false, "", true);

                cancelScheduledAlarm();
                PrefsHelper.putLong(context, "key_alarm_time", 0L);
                showPage(PAGE_TYPE.CANCEL_ALARM);
            }

            @Override
            public void onCancel() {
            }
        });
        task.execute();
    }

    final void cancelScheduledAlarm() {
        if (alarmIntent == null) {
            // The broadcast is identified by this action and request code 0, so the same intent
            // built later matches the alarm set earlier.
            Intent intent = new Intent("cn.briletia.martin.ACTION_ADD_VEHICLE_ALARM");
            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and creates a new one.
            alarmIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        try {
            // Any exception from cancel is swallowed, so cancelling never interrupts the set or
            // cancel flow.
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed close so it cannot call finish after this activity is destroyed.
        handler.removeCallbacks(hideRunnable);
    }
}
