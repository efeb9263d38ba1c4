package cn.briletia.martin.mvp.presenter.remind;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.RxRequestBuilder;
import cn.briletia.common.rx.request.RequestConfig;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.api.RemindRequests;
import cn.briletia.martin.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.base.MvpPresenterActivity;
import cn.briletia.martin.mvp.view.remind.ReminderEditView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.StringUtils;
import cn.briletia.martin.widget.dialog.ErrorDialogListener;

import java.util.Calendar;
import java.util.List;

public class VehicleCustomRemindDetailActivity extends MvpPresenterActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    RemindEditMode mode;
    CustomRemind remind;
    Vehicle vehicle;
    Calendar reminderCalendar;

    private DialogHelper dialogManager;

    @Override
    public RxRequestBuilder createRequestParams() {
        return new RxRequestBuilder().add(VehicleRepository.getInstance().createLoadRequest());
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        dialogManager = new DialogHelper(this);
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txt_reminder_date:
                showDatePicker();
                break;
            case R.id.btn_save_edit:
                submitReminder();
                break;
            default:
                super.onViewClick(view);
        }
    }

    private void saveRemind(CustomRemind remind) {
        boolean isCreate = mode == RemindEditMode.CREATE;
        ApiRequest request = new ApiRequest(RemindRequests.buildSaveRequest(remind, isCreate));
        RequestConfig config = request.getConfig();
        config.setMessage(2, "保存成功");
        config.setMessage(3, "保存失败，请重试");
        config.setDialogListener(new ErrorDialogListener(this));
        request.setConfig(config);
        request.addSuccessCallback(new SaveResultCallback(this, isCreate));
        request.addErrorCallback(new ErrorCallback(this));
        request.getConfig().setShowDialog(true).setDialogListener(new ErrorDialogListener(this));
        dialogManager.attach(request);
        request.execute();
    }

    @Override
    public void onDataLoaded(List data) {
        setupView();
    }

    private void setupView() {
        loadRemindFromIntent();
        ((ReminderEditView) mvpView).bindRemind(mode, remind);
        ((ReminderEditView) mvpView).setOnClickListeners(this, R.id.txt_reminder_date, R.id.btn_save_edit);
    }

    private void loadRemindFromIntent() {
        Intent intent = getIntent();
        int vehicleId = intent.getIntExtra("EXTRA_VEHICLE_ID", -1);
        // The remind id is read with getIntExtra, so it must be passed as an int extra; a long
        // extra is not found and gives -1, which is treated as create mode.
        long remindId = intent.getIntExtra("EXTRA_REMIND_ID", -1);
        // Without a vehicle id the mode is always UNKNOWN. With one, a remind id of -1 means
        // CREATE and any other value means EDIT.
        mode = remindId == -1 ? vehicleId == -1 ? RemindEditMode.UNKNOWN : RemindEditMode.CREATE : vehicleId == -1 ? RemindEditMode.UNKNOWN : RemindEditMode.EDIT;
        if (mode == RemindEditMode.UNKNOWN) {
            // An UNKNOWN mode ends the screen before vehicle is looked up, so no later step runs
            // with a null vehicle.
            dialogManager.showMessage("未找到保存的提醒数据", true);
            finish();
            return;
        }
        vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);

        if (mode == RemindEditMode.EDIT) {
            List<CustomRemind> reminders = vehicle.getCustom_reminders();
            if (reminders != null && reminders.size() > 0) {
                for (int i = 0; i < reminders.size(); i++) {
                    CustomRemind candidate = reminders.get(i);
                    if (remindId == candidate.getReminder_id()) {
                        remind = candidate;
                        // The stored time is in seconds and Calendar needs milliseconds, so
                        // 1700000000 becomes 1700000000000.
                        long reminderDate = remind.getTime() * 1000L;
                        reminderCalendar = Calendar.getInstance();
                        reminderCalendar.setTimeInMillis(reminderDate);
                        break;
                    }
                }
            }
            // An EDIT id that matches no reminder of this vehicle also closes the screen, so
            // submitReminder never gets a null remind in edit mode.
            if (remind == null) {
                dialogManager.showMessage("未找到保存的提醒数据", true);
                finish();
            }
        }
    }

    private void submitReminder() {
        String theme = ((ReminderEditView) mvpView).getReminderContent();
        if (StringUtils.isEmpty(theme)) {
            dialogManager.showMessage("请填写提醒内容", true);
            return;
        }
        if (reminderCalendar == null) {
            dialogManager.showMessage("请选择提醒日期", true);
            return;
        }
        long candalendarTime = reminderCalendar.getTimeInMillis();
        // 如果是创建，则new一个出来，如果是编辑，则代表原有对象
        remind = (mode == RemindEditMode.CREATE) ? new CustomRemind() : remind;
        // Any calendar event already linked to the remind is deleted first, so re-saving an edited
        // remind leaves only one event. A new remind has no id, and the fallback of 0 is passed
        // instead.
        CalendarHelper.getInstance(this).deleteEvent(StringUtils.parseLong(remind.getCalendar_id(), 0L));
        // The new event starts and ends at the same instant. Its id is kept as a string on the
        // remind.
        String calendarId = "" + CalendarHelper.getInstance(this).addEvent(theme, "", candalendarTime, candalendarTime);
        remind.setVehicle_id(vehicle.getVehicle_id());
        // This is converted back to seconds to match the stored format read in
        // loadRemindFromIntent.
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
        // Setting the minimum one second before now lets today be chosen while earlier days are
        // blocked.
        picker.getDatePicker().setMinDate(now - 1000L);
        picker.setOnCancelListener(new DateCancelListener(this));
        dialogManager.showDialog(picker, true);
    }

    protected ReminderEditView createEditView() {
        return new ReminderEditView(this);
    }

    @Override
    protected BaseView createView() {
        return createEditView();
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The time picker opens only while the date picker is still on screen.
        if (picker.isShown()) {
            // A fresh Calendar keeps the current time of day until onTimeSet overwrites the hour
            // and minute. Seconds and milliseconds stay from the moment of picking.
            reminderCalendar = Calendar.getInstance();
            reminderCalendar.set(Calendar.YEAR, year);
            reminderCalendar.set(Calendar.MONTH, month);
            reminderCalendar.set(Calendar.DAY_OF_MONTH, day);

            // In create mode the time picker starts at the current time. Otherwise it starts at
            // reminderCalendar, which by now holds the new date with the current clock time.
            long referenceTime = mode == RemindEditMode.CREATE ? System.currentTimeMillis() : reminderCalendar.getTimeInMillis();
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(referenceTime);
            int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = currentCalendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker = new TimePickerDialog(this, this, hour, minute, true);
            timePicker.setOnCancelListener(new TimeCancelListener(this));
            dialogManager.showDialog(timePicker, true);
        }
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        // This relies on onDateSet having set reminderCalendar, because the time picker is only
        // opened from there.
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hour);
        reminderCalendar.set(Calendar.MINUTE, minute);
        ((ReminderEditView) mvpView).setReminderTime(reminderCalendar.getTimeInMillis());
    }
}
