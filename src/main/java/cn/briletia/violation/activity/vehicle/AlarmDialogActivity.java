/*
 * Shows a small dialog-style screen that schedules, shows or cancels a server-side reminder, and
 * showPage switches it among five layouts by PAGE_TYPE. The intent chooses the first page, whether
 * an outside tap closes the screen, and an optional plate string. A non-blank plate makes every
 * request and stored time use that plate's own preference key instead of the shared one. Tapping
 * the time label opens a date picker, which leads to a time picker, and only onTimeSet commits the
 * choice. Create and delete run as async tasks; on success they store the time, set a result code
 * and post a finish three seconds later.
 */
package cn.briletia.violation.activity.vehicle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.CommonTask;
import cn.briletia.martin.task.base.SimpleTask;

import com.kwad.sdk.R;

import java.util.Calendar;

public class AlarmDialogActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Read in onCreate with a default of true, so an outside tap closes the screen unless the
     * caller passes false.
     */
    public static final String EXTRA_OUTSIDE_TOUCH_CANCEL = "extra_outside_touch_cancel";
    /**
     * Holds a serialized PAGE_TYPE; when it is absent, onCreate opens CREATE_ALARM.
     */
    public static final String EXTRA_PAGE_CONTENT = "extra_page_content";
    /**
     * A non-blank value here turns on per-plate mode for requests, stored times and the hint text.
     */
    public static final String EXTRA_COMPLETE_LICENSE = "extra_complete_license";

    /**
     * Set when the tip page's close button is used; RESULT_ALARM_DELETED is set after a successful
     * delete.
     */
    public static final int RESULT_ALARM_CANCELED = 19;
    public static final int RESULT_ALARM_DELETED = 20;

    /**
     * showPage indexes its title array by ordinal, so reordering or adding constants must keep
     * that array in step.
     */
    public enum PAGE_TYPE {
        CREATE_ALARM, //设置添加爱车提醒
        ALARM_SUCCESS, //设置成功
        RESET_ALARM, //重设
        CANCEL_ALARM, //取消
        ALARM_TIP //微车提醒，无后续操作
    }

    /**
     * Stores the reminder time in milliseconds when no plate is given; a successful cancel writes
     * 0 to it.
     */
    public static final String KEY_ALARM_TIME = PrefKeys.buildKey("key_alarm_time");

    private Context context;
    private TextView titleText;
    private TextView reminderText; // 闹钟设置成功后，提醒几月几号的文本
    private TextView resetTimeText; // 选择MORE，再次设置闹钟页面的已设置闹钟时间
    private TextView timeText; // CREATE_ALARM页面选择的时间
    private TextView hintText;

    private View createLayout;
    private View successLayout;
    private View resetLayout;
    private View cancelLayout;
    private View tipLayout;
    private View extraView;
    private View alarmButton;

    private DialogHelper dialogManager;
    private boolean outsideTouchCancel;

    /**
     * alarmCalendar is the committed time that is sent and stored; pickedCalendar is scratch space
     * while the pickers are open and is reset from alarmCalendar when either picker is cancelled.
     */
    private Calendar alarmCalendar;
    private Calendar pickedCalendar;

    private Handler handler;
    /**
     * Posted three seconds after a successful create or cancel, and removed when the user goes
     * back to the create page or the activity is destroyed.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                AlarmDialogActivity.this.finish();
            }
        }
    };

    private boolean hasCompleteLicense = false; // 根据车牌号判断
    private String completeLicense;
    /**
     * The per-plate key is built again from this built key plus the plate, and reads and writes
     * must compose it the same way.
     */
    public static final String KEY_COMPLETE_ALARM_TIME = PrefKeys.buildKey("key_complete_alarm_time");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText = findViewById(R.id.title);
        reminderText = findViewById(R.id.reminder_text);
        resetTimeText = findViewById(R.id.reset_time_text);
        timeText = findViewById(R.id.time_text);
        timeText.setOnClickListener(this);
        hintText = findViewById(R.id.bottom_hint);

        alarmCalendar = Calendar.getInstance();
        pickedCalendar = Calendar.getInstance();
        // The default alarm is one minute ahead, so pressing the button straight away passes the
        // interval check in createAlarm.
        alarmCalendar.setTimeInMillis(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS);
        pickedCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis());
        timeText.setText(TimeUtils3.formatTime(alarmCalendar.getTimeInMillis()));

        createLayout = findViewById(R.id.create_alarm_layout);
        successLayout = findViewById(R.id.alarm_success_layout);
        resetLayout = findViewById(R.id.reset_alarm_layout);
        cancelLayout = findViewById(R.id.cancel_alarm_layout);
        tipLayout = findViewById(R.id.alarm_tip_layout);
        extraView = findViewById(R.id.extra_view);
        extraView.setOnClickListener(this);
        findViewById(R.id.bottom_cover_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_alarm_button:
                cancelAlarm();
                break;
            case R.id.alarm_button:
                createAlarm();
                break;
            case R.id.close_create_button:
            case R.id.success_next_button:
                finish();
                break;
            case R.id.alarm_more_btn:
            case R.id.close_cancel_button:
            case R.id.ignore_button:
                // Going back to the create page also drops any pending auto-finish, so a success
                // or cancel page left this way does not close three seconds later.
                showPage(PAGE_TYPE.CREATE_ALARM);
                handler.removeCallbacks(finishRunnable);
                break;
            case R.id.close_tip_button:
                // There is no break here, so execution falls through to finish after the result
                // code is set.
                setResult(RESULT_ALARM_CANCELED);
            case R.id.bottom_cover_view:
                finish();
                break;
            case R.id.time_text:
                showDatePicker();
                break;
            case R.id.outside_touch_view:
                if (outsideTouchCancel) {
                    finish();
                }
                break;
        }
    }

    private void showPage(PAGE_TYPE type) {
        createLayout.setVisibility(type == PAGE_TYPE.CREATE_ALARM ? View.VISIBLE : View.GONE);
        successLayout.setVisibility(type == PAGE_TYPE.ALARM_SUCCESS ? View.VISIBLE : View.GONE);
        resetLayout.setVisibility(type == PAGE_TYPE.RESET_ALARM ? View.VISIBLE : View.GONE);
        cancelLayout.setVisibility(type == PAGE_TYPE.CANCEL_ALARM ? View.VISIBLE : View.GONE);
        tipLayout.setVisibility(type == PAGE_TYPE.ALARM_TIP ? View.VISIBLE : View.GONE);

        // The entry is chosen by ordinal; for example, CANCEL_ALARM has ordinal 3 and gets the
        // fourth title.
        String[] titles = new String[] { "微车闹钟", "闹钟设置成功", "微车闹钟", "闹钟已取消", "行驶证不在身边"};
        titleText.setText(titles[type.ordinal()]);

        // Only per-plate mode replaces the hint; otherwise the layout's own text stays.
        if (hasCompleteLicense) {
            hintText.setText("您可以设置闹钟，提醒您完善车辆信息，享违章召回服务");
        }

        if (type == PAGE_TYPE.RESET_ALARM) {
            String key = KEY_COMPLETE_ALARM_TIME + completeLicense;
            key = PrefKeys.buildKey(key);
            // 根据是否完整车牌号，获取闹钟时间
            long alarmTime = hasCompleteLicense ? PreferenceUtils.getLong(key) : PreferenceUtils.getLong(KEY_ALARM_TIME);
            resetTimeText.setText(TimeUtils3.formatTime(alarmTime));
        }
    }

    private void showDatePicker() {
        long currentTime = System.currentTimeMillis();

        Calendar minCalendar = Calendar.getInstance();
        // The date picker opens on the date that is one minute from now, which is tomorrow when
        // called in the last minute of the day.
        minCalendar.setTimeInMillis(currentTime + DateUtils.MINUTE_IN_MILLIS);

        int year = minCalendar.get(Calendar.YEAR);
        int month = minCalendar.get(Calendar.MONTH);
        int day = minCalendar.get(Calendar.DATE);

        DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
        // Setting the minimum one second in the past keeps today selectable while blocking earlier
        // days.
        dialog.getDatePicker().setMinDate(currentTime - 1000);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Dropping the scratch value here means a cancelled pick leaves the committed
                // alarm time unchanged.
                pickedCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis());
            }
        });
        dialogManager.showDialog(dialog, true);
    }

    private void createAlarm() {
        // Whole seconds are sent, so an alarm 90,500 ms ahead sends 90, and one 900 ms ahead
        // truncates to 0 and is rejected.
        long interval = alarmCalendar.getTimeInMillis() - System.currentTimeMillis();
        if (interval / 1000 <= 0) {
            dialogManager.showMessage("无效的闹钟时间", true);
            return;
        }

        ApiRequest request;
        // With a plate the server request is tied to that plate; otherwise it is a plain delay in
        // seconds.
        if (hasCompleteLicense) {
            request = ApiRequests.addVehiclePush((int) (interval / 1000), completeLicense);
        }
        else {
            request = ApiRequests.addVehiclePushDelay((int) (interval / 1000));
        }
        CommonTask task = new CommonTask(context, request);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Nothing is stored or shown until the server call succeeds.
                onAlarmCreated();
            }

            @Override
            public void onFail(BaseTask task, Object error) {

            }
        });
        task.execute();
    }

    private void onAlarmCreated() {
        long alarmTime = alarmCalendar.getTimeInMillis();

        if (hasCompleteLicense) {
            String key = KEY_COMPLETE_ALARM_TIME + completeLicense;
            PreferenceUtils.putLong(PrefKeys.buildKey(key), alarmTime);
        }
        else {
            PreferenceUtils.putLong(KEY_ALARM_TIME, alarmTime);
        }
        // The success page closes itself after three seconds unless the user moves back to the
        // create page first.
        handler.postDelayed(finishRunnable, 3 * DateUtils.SECOND_IN_MILLIS);

        String content = "微车将在" + TimeUtils3.formatTime(alarmTime) + "提醒您添加爱车";
        reminderText.setText(content);
        showPage(PAGE_TYPE.ALARM_SUCCESS);

        setResult(RESULT_OK);
    }

    private void cancelAlarm() {
        ApiRequest request;
        if (hasCompleteLicense) {
            request = ApiRequests.deleteAddVehiclePushByPlate(completeLicense);
        }
        else {
            request = ApiRequests.deleteAddVehiclePush();
        }
        SimpleTask task = new SimpleTask(context, request);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Zero is written under the same key the create path used, so the reset page then
                // formats time 0.
                if (hasCompleteLicense) {
                    PreferenceUtils.putLong(PrefKeys.buildKey(KEY_COMPLETE_ALARM_TIME + completeLicense), 0L);
                }
                else {
                    PreferenceUtils.putLong(KEY_ALARM_TIME, 0L);
                }
                showPage(PAGE_TYPE.CANCEL_ALARM);

                handler.postDelayed(finishRunnable, 3 * DateUtils.SECOND_IN_MILLIS);

                setResult(RESULT_ALARM_DELETED);
            }

            @Override
            public void onFail(BaseTask task, Object error) {

            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        alarmButton = findViewById(R.id.alarm_button);
        dialogManager = new DialogHelper(this);
        // Bound to the main looper, so finishRunnable runs on the UI thread.
        handler = new Handler(getMainLooper());

        final PAGE_TYPE contentType = (PAGE_TYPE) getIntent().getSerializableExtra(EXTRA_PAGE_CONTENT);
        PAGE_TYPE type = (contentType != null) ? contentType : PAGE_TYPE.CREATE_ALARM;
        completeLicense = getIntent().getStringExtra(EXTRA_COMPLETE_LICENSE);
        // A null or blank plate leaves the shared, plate-free mode on.
        if (StringUtils.isNotBlank(completeLicense)) {
            hasCompleteLicense = true;
        }

        outsideTouchCancel = getIntent().getBooleanExtra(EXTRA_OUTSIDE_TOUCH_CANCEL, true);

        showPage(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The callback is ignored while the picker is not on screen, and no time picker opens
        // then.
        if (!datePicker.isShown()) {
            return;
        }

        // A fresh calendar starts at the current instant, so only the date is replaced here, while
        // seconds and milliseconds keep the value from this moment.
        pickedCalendar = Calendar.getInstance();
        pickedCalendar.set(Calendar.YEAR, year);
        pickedCalendar.set(Calendar.MONTH, month);
        pickedCalendar.set(Calendar.DAY_OF_MONTH, day);

        // The time picker starts at the committed hour and minute, in 24-hour form.
        int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = alarmCalendar.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(this, this, hour, minute, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pickedCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis());
            }
        });
        dialogManager.showDialog(dialog, true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        pickedCalendar.set(Calendar.HOUR_OF_DAY, hour);
        pickedCalendar.set(Calendar.MINUTE, minute);

        // The pick is committed and shown before it is validated, so a past time still appears in
        // the label.
        alarmCalendar.setTimeInMillis(pickedCalendar.getTimeInMillis());
        timeText.setText(TimeUtils3.formatTime(alarmCalendar.getTimeInMillis()));

        // A past time disables the create button until a later time is picked; for example,
        // picking 09:00 at 09:05 today greys it out.
        if (alarmCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            alarmButton.setBackgroundResource(R.drawable.bg_alarm_button_invalid);
            alarmButton.setClickable(false);
            dialogManager.showMessage("无效的闹钟时间", true);
        }
        else {
            alarmButton.setBackgroundResource(R.drawable.bg_alarm_button);
            alarmButton.setClickable(true);
        }
    }
}
