/*
 * Drives the add/edit vehicle screen. It binds the inflated layout and fades the title bar between
 * two styles as the scroll view moves. It turns links in remotely configured HTML into tappable
 * agreement spans. It also offers a two-wheel picker of day and hour for a reminder. The picker
 * data is two parallel lists, days and per-day hourly slots, which initAlarmTimeSlots fills for 30
 * days from the next full hour, together with a default selection. On confirm the chosen slot
 * becomes alarmTime. checkPermissionAndAdd then either asks for calendar write permission, or
 * sends a delayed-push request when no event exists at that time, and reports the result to
 * AddCalendarListener. onViewInflated must run before setStatusBarHeight, setEditMode or any title
 * update, since those use the views it looks up.
 */
package addvehicle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.CommonTask;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.AutoResizeTextView;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.picker.listener.PickerConfirmListener;
import cn.briletia.martin.widget.picker.listener.PickerLayoutCallback;
import cn.briletia.martin.widget.picker.listener.PickerSelectListener;
import cn.briletia.martin.widget.picker.view.WheelPicker;
import cn.briletia.martin.widget.picker.view.WheelPickerBuilder;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableScrollview;
import cn.briletia.violation.model.beans.violation.vehicle.ProvinceItem;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import com.kwad.sdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Passed to the picker builder as its confirm listener, so the picker's confirmation arrives in
 * onConfirm.
 */
public class AddVehicleView extends BaseView implements PickerConfirmListener {
    private Context context;

    private View titleBar;
    private LinearLayout contentLayout;
    private FontTextView titleText;
    private PullableScrollview scrollView;
    private ImageView backIcon;
    /**
     * iconDrawable is the mutated back icon, and tintedIcon is its DrawableCompat wrapper that
     * receives the tints applied while scrolling.
     */
    private Drawable iconDrawable;
    private Drawable tintedIcon;
    private AutoResizeTextView actionText;
    private TextView subtitleText;
    private View hintView;
    private TextView helpText;
    private TextView agreementText;
    /**
     * Built on the first showAlarmTimePicker call and reused on later calls.
     */
    private WheelPicker pickerDialog;

    private AddCalendarListener calendarListener;
    private Intent intent;
    private InputMethodManager inputMethodManager;

    private int statusBarHeight;
    /**
     * Chosen reminder instant in epoch milliseconds, set by onConfirm; it stays zero until a parse
     * there succeeds.
     */
    private long alarmTime;
    /**
     * Day rows of the picker. Each item's name is the plain yyyy-MM-dd date that onConfirm parses,
     * and its code adds the weekday label.
     */
    private List<ProvinceItem> dateList;
    /**
     * Parallel to dateList: entry i is the HH:mm slot list of day i, the same list object stored
     * as that day's cities.
     */
    private List<List<ProvinceItem.City>> timeSlots;
    /**
     * Current picker selection. It persists across openings and is rewritten by
     * initAlarmTimeSlots, buildTimeSlots and onDayTimeChanged.
     */
    private int selectedDayIndex = 0;
    private int selectedTimeIndex = 0;

    private boolean editMode = false;
    private Vehicle vehicle;

    public AddVehicleView(Context context) {
        this.context = context;
    }

    /**
     * Joins today's date with the given HH:mm:ss, so "11:30:00" becomes today at 11:30 local time.
     * Returns null if the combined string fails to parse.
     */
    private Date getAlarmDateTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat();
        Calendar calendar = Calendar.getInstance();
        format.applyPattern("yyyy-MM-dd");
        time = format.format(calendar.getTime()) + " " + time;
        Date date = null;
        try {
            format.applyPattern("yyyy-MM-dd HH:mm:ss");
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Appends 30 days to dateList and timeSlots, advancing calendar one hour per slot until the
     * hour wraps to 0. Day 0 therefore runs from the starting hour to 23:00, and each later day
     * has 24 slots from 00:00. While filling day 0 it also picks the default hour: the 19:00 slot
     * with isFirstDayTime19, otherwise the 12:00 slot when day 0 is selected. Example: starting at
     * 15:00, day 0 holds 15:00 to 23:00 and 19:00 lands at index 4.
     */
    private void buildTimeSlots(Calendar calendar, String datePattern, String timePattern, SimpleDateFormat format, boolean isFirstDayTime19) {
        for (int dayIndex = 0; dayIndex < 30; dayIndex++) {
            // The hour patterns applied below replace the date pattern, so it has to be reapplied
            // at the start of each day.
            format.applyPattern(datePattern);
            ProvinceItem dayItem = new ProvinceItem();
            String day = format.format(calendar.getTime());
            dayItem.setCode(day + " " + getWeekdayName(calendar));
            dayItem.setName(format.format(calendar.getTime()));
            ArrayList<ProvinceItem.City> cities = new ArrayList<>();
            dayItem.setCities(cities);
            dateList.add(dayItem);
            for (int i = 0; i < 24; i++) {
                if (dayIndex == 0) {
                    format.applyPattern("HH");
                    String currentTime = format.format(calendar.getTime());
                    if ("19".equals(currentTime) && dayIndex == 0 && isFirstDayTime19) {
                        selectedTimeIndex = i;
                    } else if (!isFirstDayTime19 && selectedDayIndex == 0) {
                        if ("12".equals(format.format(calendar.getTime()))) {
                            selectedTimeIndex = i;
                        }
                    }
                }
                ProvinceItem.City item = new ProvinceItem.City();
                format.applyPattern(timePattern);
                item.setName(format.format(calendar.getTime()));
                cities.add(item);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Setting HOUR_OF_DAY past 23 rolls the lenient calendar into the next day at
                // 00:00. That ends this day's loop and leaves the calendar at the start of the
                // next day.
                calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
                if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                    break;
                }
            }
            timeSlots.add(cities);
        }
    }

    /**
     * Starts the slots at the next full hour (14:25 gives 15:00; any time in the 23:00 hour rolls
     * to tomorrow 00:00) and picks the default selection from the time of day. Before 11:30 it
     * targets 12:00 today, and between 11:30 and 18:30 it targets 19:00 today. Later it targets
     * index 12, which is 12:00 on the first full day: day 1 normally, or day 0 when the start has
     * already rolled to tomorrow.
     */
    private void initAlarmTimeSlots() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
        SimpleDateFormat format = new SimpleDateFormat();
        Date today = Calendar.getInstance().getTime();
        Date start = getAlarmDateTime("00:00:00");
        Date noon = getAlarmDateTime("11:30:00");
        Date evening = getAlarmDateTime("18:30:00");
        boolean isFirstDayTime19 = true;
        // If any boundary fails to parse, the previous day index is kept and the 19:00 search
        // still runs on day 0.
        if (today != null && noon != null && evening != null && start != null) {
            // Comparisons are strict, so a time exactly at 11:30 or 18:30 falls through to the
            // last branch.
            if (today.getTime() > start.getTime() && today.getTime() < noon.getTime()) {
                selectedDayIndex = 0;
                isFirstDayTime19 = false;
            } else if (today.getTime() > noon.getTime() && today.getTime() < evening.getTime()) {
                selectedDayIndex = 0;
            } else {
                selectedDayIndex = hour == 23 ? 0 : 1;
                isFirstDayTime19 = false;
                selectedTimeIndex = 12;
            }
        }
        buildTimeSlots(calendar, "yyyy-MM-dd", "HH:mm", format, isFirstDayTime19);
    }

    /**
     * The slot lists are rebuilt on every call. The picker itself is created only once, and is
     * reloaded with the new lists and selection on every call.
     */
    private void showAlarmTimePicker() {
        // Fresh lists are required because buildTimeSlots only appends.
        dateList = new ArrayList<>();
        timeSlots = new ArrayList<>();
        initAlarmTimeSlots();
        if (pickerDialog == null) {
            WheelPickerBuilder builder = new WheelPickerBuilder(context, this);
            builder.setCancelable(true);
            // The custom layout wires its own cancel and confirm buttons, and the select listener
            // keeps the hour aligned when the day wheel moves.
            builder.setLayoutRes(R.layout.picker_default, new PickerLayoutCallback() {
                @Override
                public void customLayout(View anchor) {
                    View cancel = anchor.findViewById(R.id.pd_iv_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pickerDialog != null) {
                                pickerDialog.dismiss();
                            }
                        }
                    });
                    View confirm = anchor.findViewById(R.id.pd_confirm);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pickerDialog != null) {
                                // Lets the picker confirm its current wheel positions before the
                                // dialog closes.
                                pickerDialog.confirmSelection();
                                pickerDialog.dismiss();
                            }
                        }
                    });
                }
            }, new PickerSelectListener() {
                @Override
                public void onOptionsSelectChanged(int firstIndex, int secondIndex, int thirdIndex) {
                    onDayTimeChanged(firstIndex, secondIndex, thirdIndex);
                }
            });
            builder.setDividerColor(R.color.v5_shadow).setContentTextSize(13)
                    .setTextColorOut(R.color.v7_text_c_262626).setTextColorCenter(R.color.colorFunction2)
                    .setBgColor(android.R.color.transparent).setLineSpacingMultiplier(3.0f).setCyclic(false);
            pickerDialog = builder.build();
        }
        pickerDialog.setPicker(dateList, timeSlots);
        // Applied after setPicker so the indices address the lists just loaded.
        pickerDialog.setSelectOptions(selectedDayIndex, selectedTimeIndex);
        pickerDialog.show();
    }

    /**
     * Keeps the same clock time when the day wheel moves. The label of the hour selected on the
     * old day is searched for in the new day's slots, and index 0 is used if it is absent.
     * Example: 19:00 at index 4 on a day starting at 15:00 becomes index 19 on a full day. 08:00
     * moved back to that first day is absent, so 15:00 is selected. A change within the same day
     * only records the new hour.
     */
    private void onDayTimeChanged(int dayIndex, int timeIndex, int thirdIndex) {
        if (dayIndex == selectedDayIndex) {
            selectedTimeIndex = timeIndex;
            return;
        } else {
            if (timeSlots != null && timeSlots.size() > selectedDayIndex) {
                List<ProvinceItem.City> slot = timeSlots.get(selectedDayIndex);
                if (slot != null && slot.size() > selectedTimeIndex) {
                    String selectTime = slot.get(selectedTimeIndex).getName();
                    if (!TextUtils.isEmpty(selectTime)) {
                        selectedDayIndex = dayIndex;
                        selectedTimeIndex = 0;
                        List<ProvinceItem.City> cityList = timeSlots.get(dayIndex);
                        if (cityList != null) {
                            for (int i = 0; i < cityList.size(); i++) {
                                ProvinceItem.City timeSlot = cityList.get(i);
                                if (timeSlot != null && !TextUtils.isEmpty(timeSlot.getName())) {
                                    if (timeSlot.getName().equals(selectTime)) {
                                        selectedTimeIndex = i;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Pushes the resolved indices back so the hour wheel shows the matched slot.
        if (pickerDialog != null) {
            pickerDialog.setSelectOptions(selectedDayIndex, selectedTimeIndex);
        }
    }

    /**
     * Returns a short weekday label for the calendar's DAY_OF_WEEK, or an empty string for any
     * value outside Sunday to Saturday.
     */
    public static String getWeekdayName(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
        }
        return "";
    }

    /**
     * Fades the title bar over the first dimen_275_px of scroll using alpha = 255 × (scrollY /
     * threshold + 0.5), capped at 255. It starts at half opacity and is fully opaque from half the
     * threshold on; a scroll of a quarter of the threshold gives 0.75, so alpha 191. Zero restores
     * the light style, and any other value outside the range, including negative overscroll,
     * applies the dark style.
     */
    private void updateTitleAlpha(int scrollY) {
        if (scrollY == 0) {
            updateTitleBarStyle(true);
            return;
        }
        if (scrollY > 0 && scrollY < AppContext.getContext().getResources().getDimension(R.dimen.dimen_275_px)) {
            float percent = scrollY / AppContext.getContext().getResources().getDimension(R.dimen.dimen_275_px) + 0.5f;
            int alpha = (int) (255 * percent);
            if (alpha > 255) {
                alpha = 255;
            }
            titleBar.setBackgroundColor(ColorUtil.toHexColorOrDefault(alpha, R.color.v7_background_f5f5f5));
            int color = ColorUtil.toHexColorOrDefault(alpha, R.color.v5_text_cfff);
            titleText.setTextColor(color);
            actionText.setTextColor(color);
            DrawableCompat.setTintList(tintedIcon, ColorStateList.valueOf(ColorUtil.toHexColorOrDefault(alpha, R.color.v5_text_cfff)));
            backIcon.setImageDrawable(tintedIcon);
            hintView.setVisibility(View.GONE);
        } else {
            updateTitleBarStyle(false);
        }
    }

    /**
     * Renders the remotely configured HTML, then rebuilds the text with a ClickableSpan and a
     * colour span over each link's range. Every rebuilt link logs the same analytics event and
     * opens the same fixed agreement page, whatever its href. updateDrawState switches underlining
     * off.
     */
    private void setupAgreementLinks() {
        String bottom = RemoteConfig.getInstance().getConfig().getAdd_vehicle_bottom_content();
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(Html.fromHtml(bottom));
        CharSequence text = agreementText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) agreementText.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Removes every span copied from the HTML, URLSpans included, so only the spans added
            // below react to taps.
            ssb.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.addEvent(context, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
                        RedirectUtils.openUrl(context, "https://links.example/D8","示例用户使用协议",1);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                //对每一个超链接文字进行处理
                ssb.setSpan(clickableSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorFunction2)), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            agreementText.setText(ssb);
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        subtitleText = findViewById(R.id.tv_subtitle);
        backIcon = findViewById(R.id.iv_left);
        titleText = findViewById(R.id.title);
        actionText = findViewById(R.id.tv_action);
        hintView = findViewById(R.id.view_hint);
        hintView.setVisibility(View.GONE);
        titleBar = findViewById(R.id.title_bar);
        contentLayout = findViewById(R.id.ll_contant);

        scrollView = findViewById(R.id.sl_view);
        helpText = findViewById(R.id.tv_help);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be enabled again afterwards.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        agreementText = findViewById(R.id.tv_bottom);

        titleText.setText("添加车辆");
        // mutate keeps the scroll-time tint from altering the state shared with other uses of this
        // icon resource; the wrapped copy is what gets tinted.
        iconDrawable = backIcon.getDrawable().mutate();
        tintedIcon = DrawableCompat.wrap(iconDrawable);
        // Every scroll position is fed to updateTitleAlpha.
        scrollView.setOnScrollChangedListener(new BaseScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int l, int t) {
                updateTitleAlpha(y);
            }
        });
        setupAgreementLinks();
    }

    /**
     * Pads the title bar below the status bar and shifts the content down by the same amount. The
     * margin is added to its current value, so each call moves the content further down. The cast
     * requires contentLayout's layout params to be FrameLayout params.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        titleBar.setPadding(0, statusBarHeight, 0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.topMargin += statusBarHeight;
        contentLayout.setLayoutParams(params);
    }

    public void setCalendarListener(AddCalendarListener turnToHomeListener) {
        this.calendarListener = turnToHomeListener;
    }

    public void show() {
        showAlarmTimePicker();
    }

    /**
     * context must be an Activity for the permission request, which uses request code 200. When
     * permission is missing, the method only asks and returns without scheduling. When granted, a
     * non-zero event id at alarmTime counts as success without sending another request.
     */
    public void checkPermissionAndAdd() {
        AnalyticsHelper.addEvent(context, "ADD_VEHICLE_FIRST_PAGE_SET_ALARM");
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_CALENDAR}, 200);
        } else {
            if (CalendarHelper.getInstance(context).findEventId(alarmTime) == 0) {
                addCalendarEvent();
            } else {
                if (calendarListener != null) {
                    calendarListener.addCalendarSuccess();
                }
            }
        }
    }

    /**
     * Turns the chosen wheel positions into alarmTime by parsing the day's yyyy-MM-dd name joined
     * with the slot's HH:mm label. If parsing fails, alarmTime keeps its previous value and the
     * flow still continues.
     */
    @Override
    public void onConfirm(int dayIndex, int timeIndex, int thirdIndex, View anchor) {
        String day = dateList.get(dayIndex).getName();
        String time = timeSlots.get(dayIndex).get(timeIndex).getName();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            alarmTime = format.parse(day + " " + time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        checkPermissionAndAdd();
    }

    /**
     * Sends the delay until alarmTime in whole seconds, truncated: at 14:25:00 with a 19:00 alarm
     * that is 16500. An alarm already in the past gives a negative value. The outcome is forwarded
     * only when calendarListener is set.
     */
    public void addCalendarEvent() {
        int seconds = (int) ((alarmTime - System.currentTimeMillis()) / 1000);
        ApiRequest request = ApiRequests.addVehiclePushDelay(seconds);
        CommonTask task = new CommonTask(context, request);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                if (calendarListener != null) {
                    calendarListener.addCalendarSuccess();
                }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                if (calendarListener != null) {
                    calendarListener.addCalendarFailed();
                }
            }
        });
        task.execute();
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * true sets the v5_background_f7 background, the plain ic_back icon and v7_text_262626 text,
     * and hides the hint. false sets a v7_text_262626 background, the icon tinted at full alpha
     * and v5_text_cfff text, and shows the hint. updateTitleAlpha uses these two styles at the
     * ends of its fade.
     */
    public void updateTitleBarStyle(boolean showBgColor) {
        if (showBgColor) {
            titleBar.setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.v5_background_f7));
            backIcon.setImageResource(R.drawable.ic_back);
            titleText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.v7_text_262626));
            actionText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.v7_text_262626));
            hintView.setVisibility(View.GONE);
        } else {
            titleBar.setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.v7_text_262626));
            DrawableCompat.setTintList(tintedIcon, ColorStateList.valueOf(ColorUtil.toHexColorOrDefault(255, R.color.v5_text_cfff)));
            backIcon.setImageDrawable(tintedIcon);
            titleText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.v5_text_cfff));
            actionText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.v5_text_cfff));
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the vehicle and input manager, and switches the title, action label and help link
     * between the edit and add wording.
     */
    public void setEditMode(boolean edit, Vehicle vehicle, InputMethodManager inputMethodManager) {
        editMode = edit;
        this.vehicle = vehicle;
        this.inputMethodManager = inputMethodManager;
        if (editMode) {
            titleText.setText("编辑车辆");
            actionText.setText("保存");
            helpText.setVisibility(View.GONE);
        } else {
            titleText.setText("添加车辆");
            actionText.setText("查询");
            helpText.setVisibility(View.VISIBLE);
        }
        // 编辑时才可删除车辆
        findViewById(R.id.title_right).setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports whether scheduling the reminder worked. Success is also reported when a matching
     * calendar event already exists.
     */
    public interface AddCalendarListener {
        void addCalendarSuccess();

        void addCalendarFailed();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_add_vehicle;
    }
}
