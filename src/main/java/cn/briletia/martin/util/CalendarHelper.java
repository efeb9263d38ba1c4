/*
 * Writes this app's reminder events into the Android system calendar through ContentResolver, and
 * removes them again. Each add method first deletes the events recorded last time. It then calls
 * insertEvent once per future reminder date; insertEvent puts an event row plus a zero-minute
 * alert row into the calendar picked by queryFirstCalendarId. The new ids are kept so the next
 * call can delete them: the violation event's id goes to preferences, and inspection and insurance
 * ids are written back into the info objects. The singleton keeps only the application context,
 * and the calendar-touching methods synchronize on it.
 */
package cn.briletia.martin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.RequiresPermission;

import app.vehicle.util.VehicleTimeUtil;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.map.location.LocationManager;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 系统日历事件及提醒的插入与删除
 */
public class CalendarHelper {

    /**
     * Single shared instance; only the context passed on the first getInstance call is used, and
     * later arguments are ignored.
     */
    private static volatile CalendarHelper instance = null;

    @RequiresPermission("android.permission.WRITE_CALENDAR")
    public static CalendarHelper getInstance(Context context) {
        // Double-checked creation. The field is volatile, so a thread that sees it set also sees the
        // fully constructed instance.
        if (instance == null) {
            synchronized (CalendarHelper.class) {
                if (instance == null) {
                    instance = new CalendarHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an activity.
     */
    private CalendarHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * SharedPrefernce的相关Key
     */
    public static String drivingLicenseCalendarId = PrefKeys.getKey("drving_license_calendar_id");

    /**
     * 删除上次缓存的查违章事件，插入新的查违章事件并缓存其ID
     */
    @RequiresPermission(allOf = {"android.permission.WRITE_CALENDAR",
            "android.permission.READ_CALENDAR"})
    public long addViolationEvent(long startAndEndTime) {
        // Removes the event cached by the previous call before inserting; the id read back is
        // whatever the last call stored, including 0 after a failed insert.
        deleteEvent(PreferenceUtils.getLong(drivingLicenseCalendarId));

        String title = "【畅途】添加车辆查违章";
        String description = "";
        // Start and end are the same instant, giving a zero-length event whose alert fires at that
        // time.
        long startMillis = startAndEndTime;
        long endMillis = startAndEndTime;

        // insertEvent returns 0 on failure, and that 0 is cached as well.
        long violationEventId = insertEvent(title, description, startMillis, endMillis);
        // 缓存事件ID
        PreferenceUtils.putLong(drivingLicenseCalendarId, violationEventId);
        return violationEventId;
    }

    /**
     * 在系统日历中插入若干条提醒
     *
     * @param vehicle 车辆信息，在提醒中会有用到
     * @param info    年检信息，按远程配置的提前天数插入事件（系统日历）
     */
    @RequiresPermission(allOf = {"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"})
    public void addInspectionReminders(Vehicle vehicle, VehicleInspectionInfo info) {
        if (vehicle == null || info == null) {
            return;
        }

        //删除旧的事件
        deleteEvents(info.getCalendar_ids());

        // Day offsets parsed from a comma-separated remote config value; each offset yields at
        // most one event per due date.
        List<Integer> reminders = VehicleTimeUtil.parseCommaSeparatedIds
                (RemoteConfig.getInstance().getConfig().getVehicle_inspect_calendar());
        // Old events were already deleted above, so an empty list leaves them removed from the
        // calendar while info still holds their ids.
        if (reminders.isEmpty()) return;

        List<String> eventIds = new ArrayList<>();
        String reminderTextTemplate = "您爱车" + vehicle.getLicense_plate_num() +
                "距离年检到期还有%d天，请及时年检，详情查看畅途";

        // Reminders whose time has already passed are skipped, compared against this single
        // snapshot of the current time.
        long curTime = System.currentTimeMillis();

        //年检提醒
        long inspectTime = TimeUtils3.getDayStart(info.getNext_check_time() * 1000L);
        for (int day: reminders) {
            // next_check_time is in seconds, hence the multiplication by 1000 above. Example: with
            // the check date's day start D and offset 7, the event lands at 10:00 seven days
            // before D; offset 0 gives 10:00 on D itself.
            long eventTime = TimeUtils3.addHours(TimeUtils3.addDays(inspectTime, -day), 10);
            if (eventTime > curTime) {
                long eventId = insertEvent(String.format(Locale.CHINESE, "距离年检到期还有%d天", day),
                        String.format(reminderTextTemplate, day), eventTime, eventTime);
                // Ids are kept as strings; a failed insert still adds "0", which deleteEvents
                // later passes to deleteEvent.
                eventIds.add(eventId + "");
            }
        }

        // 领标时间与年检时间不同时，才添加领标提醒
        if (info.getNext_stamp_time() > 0 && info.getNext_check_time() != info.getNext_stamp_time()) {
            // Stamp reminders reuse the same offsets; the check above compares raw second values,
            // so two times on the same day that differ in seconds still add both sets.
            String stampReminderTextTemplate = "您爱车" + vehicle.getLicense_plate_num() +
                    "距离领标时间还有%d天，请及时领标，详情查看畅途";

            //领标提醒
            long stampTime = TimeUtils3.getDayStart(info.getNext_stamp_time() * 1000L);
            for (int day: reminders) {
                long eventTime = TimeUtils3.addHours(TimeUtils3.addDays(stampTime, -day), 10);
                if (eventTime > curTime) {
                    long eventId = insertEvent(String.format(Locale.CHINESE, "距离领标时间还有%d天", day),
                            String.format(stampReminderTextTemplate, day), eventTime, eventTime);
                    eventIds.add(eventId + "");
                }
            }
        }

        //将日历事件ID更新到VehicleInspectionInfo对象中
        info.setCalendar_ids(eventIds);
    }

    /**
     * 在系统日历中插入若干条保险事件提醒
     *
     * @param vehicle        车辆信息，在提醒中会有用到
     * @param insuranceInfo 保险信息，按远程配置的提前天数插入事件（系统日历）
     */
    @RequiresPermission(allOf = {"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"})
    public void addInsuranceReminders(Vehicle vehicle, VehicleInsuranceInfo insuranceInfo) {
        if (vehicle == null || insuranceInfo == null) {
            return;
        }

        List<Integer> reminders = VehicleTimeUtil.parseCommaSeparatedIds
                (RemoteConfig.getInstance().getConfig().getVehicle_insurance_calendar());
        // Unlike addInspectionReminders, the empty check runs before deleting, so with no offsets
        // configured the old insurance events and ids are left in place.
        if (reminders.isEmpty()) return;

        deleteEvents(insuranceInfo.getCalendar_ids());

        List<String> eventIds = new ArrayList<>();
        String reminderTextTemplate = "您爱车" + vehicle.getLicense_plate_num() +
                "距离保险到期还有%d天，请及时续保，详情查看畅途";

        long curTime = System.currentTimeMillis();
        // next_insurance_time is in seconds; events go at 10:00 on each offset day before its day
        // start, future ones only.
        long insuranceTime = TimeUtils3.getDayStart(insuranceInfo.getNext_insurance_time() * 1000L);
        for (int day: reminders) {
            long eventTime = TimeUtils3.addHours(TimeUtils3.addDays(insuranceTime, -day), 10);
            if (eventTime > curTime) {
                long eventId = insertEvent(String.format(Locale.CHINESE, "距离保险到期还有%d天", day),
                        String.format(reminderTextTemplate, day), eventTime, eventTime);
                eventIds.add(eventId + "");
            }
        }

        //将日历事件ID更新到VehicleInsuranceInfo对象中
        insuranceInfo.setCalendar_ids(eventIds);
    }

    /**
     * 删除日历事件及其提醒，返回删除的事件数
     */
    @RequiresPermission("android.permission.WRITE_CALENDAR")
    public synchronized int deleteEvent(long eventId) {
        // Stays 0 if the events delete throws, and the reminders delete is then skipped.
        int deleteEventCount = 0;
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri deleteUri = CalendarContract.Events.CONTENT_URI;
        String deleteEventWhere = "(_id = ?)";
        String[] deleteEventArgs = new String[]{String.valueOf(eventId)};
        try {
            deleteEventCount = contentResolver.delete(deleteUri, deleteEventWhere, deleteEventArgs);
            final Uri deleteReminderUri = CalendarContract.Reminders.CONTENT_URI;
            String deleteReminderWhere = "(event_id = ?)";
            String[] deleteReminderArgs = new String[]{String.valueOf(eventId)};
            // Only the count of event rows is returned; rows removed from Reminders are not
            // counted.
            contentResolver.delete(deleteReminderUri, deleteReminderWhere, deleteReminderArgs);
        } catch (Exception e) {
            Logger.debug("删除系统日历失败：\n" + e);
        }
        return deleteEventCount;
    }

    @RequiresPermission("android.permission.WRITE_CALENDAR")
    public synchronized void deleteEvents(List<String> events) {
        // Each id string is parsed to a long, with unparseable ones becoming 0; the nested
        // deleteEvent calls reenter the same monitor.
        if (events == null || events.size() <= 0) return;

        for (String eventId : events) {
            deleteEvent(MartinStringUtils.parseLongOrDefault(eventId, 0));
        }
    }

    /**
     * 插入日历事件及其提醒，返回事件ID
     */
    @RequiresPermission(allOf = {"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"})
    public synchronized long insertEvent(String title, String description, long startMillis, long endMillis) {
        // -1 when the device has no calendar; the query sits outside the try below, so its
        // exceptions reach the caller.
        long calId = queryFirstCalendarId();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        final String timeZone = TimeZone.getDefault().getID();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        // Evaluated outside the try, so any exception here reaches the caller rather than yielding
        // 0.
        values.put(CalendarContract.Events.EVENT_LOCATION,
                LocationManager.getInstance().getLastLocation().getAddress());
        values.put(CalendarContract.Events.ORGANIZER, "畅途");
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
        // A timed event, not all-day, flagged as having an alarm because a reminder row is added
        // below.
        values.put(CalendarContract.Events.ALL_DAY, 0);
        values.put(CalendarContract.Events.STATUS, 1);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);

        // Remains 0 if inserting or parsing the returned URI fails.
        long eventId = 0;
        try {
            Uri insertedUri = contentResolver.insert(uri, values);
            // The inserted event's id is the last path segment of the returned content URI.
            eventId = Long.parseLong(insertedUri.getLastPathSegment());

            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // Zero minutes: the alert fires at the event's start time.
            reminders.put(CalendarContract.Reminders.MINUTES, 0);
            reminders.put(CalendarContract.Reminders.METHOD,
                    CalendarContract.Reminders.METHOD_ALERT);
            // The reminder URI is not used; if this insert fails, the event stays and its id is
            // still returned.
            insertedUri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        } catch (Exception e) {
            Logger.debug("插入系统日历失败：\n" + e);
        }
        return eventId;
    }

    /**
     * 查找开始时间为 startMillis 的本应用事件（组织者为“畅途”），返回事件ID；没有时返回 0
     */
    @RequiresPermission("android.permission.READ_CALENDAR")
    public synchronized long findEventId(long startMillis) {
        long eventId = 0;
        // Matches on the exact DTSTART millis and the organizer value that insertEvent writes; if
        // several rows match, only the first is used.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.ORGANIZER + " = ?",
                new String[]{String.valueOf(startMillis), "畅途"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                eventId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.debug("查询系统日历失败：\n" + e);
        }
        return eventId;
    }

    /**
     * Application context set once in the constructor and used for every ContentResolver call.
     */
    private Context context;

    /**
     * 按访问级别升序查询系统日历，返回最后一个日历的ID；没有日历时返回-1
     */
    @RequiresPermission("android.permission.READ_CALENDAR")
    private long queryFirstCalendarId() {
        Uri calUri = CalendarContract.Calendars.CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();
        String ORDER_BY = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " ASC "; //按日历访问级别排序
        Cursor calCursor = contentResolver.query(
                calUri,
                null,
                null,
                null,
                ORDER_BY);
        // A null cursor and an empty result both yield -1, closing the cursor when there is one.
        if (calCursor == null || calCursor.getCount() == 0) {
            if (calCursor != null) {
                calCursor.close();
            }
            return -1;
        }

        // Rows are sorted ascending by access level, so the last row is the calendar with the
        // highest access level.
        calCursor.moveToLast();
        // A null projection returns all columns, so _ID is looked up by name.
        long calId = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
        calCursor.close();
        return calId;
    }

}
