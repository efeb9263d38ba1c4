/*
 * Lets the user create or edit a custom reminder for a vehicle and save it to the server and the
 * device calendar. The vehicle load job runs at startup, and once it finishes setupView reads the
 * vehicle id and reminder id from the intent, looks up the vehicle and picks CREATE, EDIT or
 * UNKNOWN mode. Picking a date opens a time picker, and both fill reminderCalendar. On save the
 * content and date are checked, the old calendar event is replaced, and saveRemind sends the
 * reminder and then puts the server's copy into the cached vehicle.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.vehicle.manager.VehicleManager;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.view.remind.ReminderEditView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

public class VehicleCustomRemindDetailActivity extends RewriteLifecycleActivity<ReminderEditView> implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Set only by loadRemindFromIntent, and it decides whether saving creates or updates.
     */
    RemindEditMode mode;
    CustomRemind remind;
    Vehicle vehicle;
    /**
     * Stays null in CREATE mode until a date is picked; submitReminder refuses to save while it is
     * null.
     */
    Calendar reminderCalendar;

    private DialogHelper dialogManager;

    @Override
    public JobSet _onBuildInitJobSet() {
        // The vehicle load job is in the startup job set, and setupView runs only from
        // _onCreateAndInitialized.
        return JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // Built before any click or dialog can use it; it shows messages and pickers and is bound
        // to the save request.
        dialogManager = new DialogHelper(this);
    }

    @Override
    protected void _onClick(View view) {
        int id = view.getId();
        // Only the two ids that setupView registers are handled here; any other view goes to the
        // base class.
        switch (id) {
            case R.id.txt_reminder_date:
                showDatePicker();
                break;
            case R.id.btn_save_edit:
                submitReminder();
                break;
            default:
                super._onClick(view);
        }
    }

    private void saveRemind(CustomRemind remind) {
        // Decides whether saveCustomRemind creates a new reminder or updates an existing one.
        boolean isCreate = mode == RemindEditMode.CREATE;
        ApiJob<CustomRemind> request = new ApiJob<>(ApiRequests.saveCustomRemind(remind, isCreate));
        DialogOptions config = request.getStatusConfig();
        config.putMessage(2, "保存成功", true);
        config.putMessage(3, "保存失败，请重试", true);
        request.setErrorToastEnabled(true);
        request.setLoadingEnabled(true);
        request.setLoadingDialog(new LoadingDialog(this));
        request.setSuccessHandler(new Action1<CustomRemind>() {
            @Override
            public void call(CustomRemind saved) {
                // 车辆保留服务器保存的提醒（新建的带上提醒 id），替换编辑前的那条
                List<CustomRemind> reminders = vehicle.getCustom_reminders() == null ? new ArrayList<CustomRemind>() : new ArrayList<>(vehicle.getCustom_reminders());
                // Walks backwards so a removal never shifts an entry not yet checked; in CREATE
                // mode nothing is removed. For example, in EDIT mode [a(5), b(7)] with a saved id
                // of 7 drops index 1, and the add below gives [a, saved].
                for (int i = reminders.size() - 1; i >= 0; i--) {
                    if (!isCreate && reminders.get(i).getReminder_id() == saved.getReminder_id()) {
                        reminders.remove(i);
                    }
                }
                reminders.add(saved);
                vehicle.setCustom_reminders(reminders);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                // Tells the calling screen that a reminder was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialogManager.bindRequest(request);
        request.execute();
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        setupView();
    }

    private void setupView() {
        loadRemindFromIntent();
        mViewIns.bindRemind(mode, remind);
        mViewIns.setClickListeners(this, R.id.txt_reminder_date, R.id.btn_save_edit);
    }

    private void loadRemindFromIntent() {
        Intent intent = getIntent();
        int vehicleId = intent.getIntExtra("EXTRA_VEHICLE_ID", -1);
        long remindId = intent.getIntExtra("EXTRA_REMIND_ID", -1);
        // Both ids present gives EDIT, a vehicle id with no reminder id gives CREATE, and a
        // missing vehicle id gives UNKNOWN. For example, vehicle 3 with reminder -1 gives CREATE.
        mode = remindId == -1 ? vehicleId == -1 ? RemindEditMode.UNKNOWN : RemindEditMode.CREATE : vehicleId == -1 ? RemindEditMode.UNKNOWN : RemindEditMode.EDIT;
        if (mode == RemindEditMode.UNKNOWN) {
            dialogManager.showMessage("未找到保存的提醒数据", true);
            finish();
            return;
        }
        vehicle = VehicleManager.getInstance().findVehicle(vehicleId);

        if (mode == RemindEditMode.EDIT) {
            List<CustomRemind> reminders = vehicle.getCustom_reminders();
            if (reminders != null && reminders.size() > 0) {
                for (int i = 0; i < reminders.size(); i++) {
                    CustomRemind candidate = reminders.get(i);
                    if (remindId == candidate.getReminder_id()) {
                        remind = candidate;
                        // The reminder stores its time in seconds, so 1,700,000,000 becomes
                        // 1,700,000,000,000 ms here.
                        long reminderDate = remind.getTime() * 1000L;
                        reminderCalendar = Calendar.getInstance();
                        reminderCalendar.setTimeInMillis(reminderDate);
                        break;
                    }
                }
            }
            // Reached when the list is null, empty or has no entry with a matching reminder_id.
            if (remind == null) {
                dialogManager.showMessage("未找到保存的提醒数据", true);
                finish();
            }
        }
    }

    private void submitReminder() {
        String theme = mViewIns.getReminderContent();
        // The content is checked before the date, so only the first problem is shown.
        if (StringUtils2.isEmpty(theme)) {
            dialogManager.showMessage("请填写提醒内容", true);
            return;
        }
        if (reminderCalendar == null) {
            dialogManager.showMessage("请选择提醒日期", true);
            return;
        }
        long candalendarTime = reminderCalendar.getTimeInMillis();
        // 如果是创建，则new一个出来，如果是编辑，则代表原有对象
        remind = (mode == RemindEditMode.CREATE && remind == null) ? new CustomRemind() : remind;
        // Removes the event from the earlier save; a reminder with no parsable calendar id passes
        // 0.
        CalendarHelper.getInstance(this).deleteEvent(StringUtils2.parseLong(remind.getCalendar_id(), 0L));
        // The new event starts and ends at the chosen moment, and its id is kept as a string.
        String calendarId = "" + CalendarHelper.getInstance(this).insertEvent(theme, "", candalendarTime, candalendarTime);
        remind.setVehicle_id(vehicle.getVehicle_id());
        // Stored in seconds, so the milliseconds are dropped, matching the multiply by 1000 used
        // when loading.
        remind.setTime(candalendarTime / 1000);
        remind.setTheme(theme);
        remind.setCalendar_id(calendarId);
        saveRemind(remind);
    }

    private void showDatePicker() {
        long now = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(now);
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(this, this, year, month, day);
        // The lower limit is one second before now, so earlier days cannot be picked.
        picker.getDatePicker().setMinDate(now - 1000L);
        dialogManager.showDialog(picker, true);
    }

    @Override
    protected ReminderEditView getViewIns() {
        return new ReminderEditView(this);
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // Nothing happens unless the date picker view is shown.
        if (picker.isShown()) {
            // In create mode the time picker starts at the current time. Otherwise it starts at
            // the saved reminder time, read before reminderCalendar is replaced below.
            long referenceTime = mode == RemindEditMode.CREATE ? System.currentTimeMillis() : reminderCalendar.getTimeInMillis();
            // A fresh calendar keeps the current clock time; only the date fields are replaced
            // here, and onTimeSet later sets the hour and minute.
            reminderCalendar = Calendar.getInstance();
            reminderCalendar.set(Calendar.YEAR, year);
            reminderCalendar.set(Calendar.MONTH, month);
            reminderCalendar.set(Calendar.DAY_OF_MONTH, day);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(referenceTime);
            int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = currentCalendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker = new TimePickerDialog(this, this, hour, minute, true);
            // 不选时间时提醒在所选日期的当前时刻
            timePicker.setOnCancelListener(dialog -> mViewIns.setReminderTime(reminderCalendar.getTimeInMillis()));
            dialogManager.showDialog(timePicker, true);
        }
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        // Changes only the hour and minute of the calendar built in onDateSet, so the seconds and
        // milliseconds stay at the moment the date was set. For example, a date set at 10:15:42
        // and a pick of 08:30 give 08:30:42.
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hour);
        reminderCalendar.set(Calendar.MINUTE, minute);
        mViewIns.setReminderTime(reminderCalendar.getTimeInMillis());
    }
}
