package cn.briletia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与日期计算，时间都是毫秒时间戳（本地时区），一周从周一开始。
 */
public class TimeUtils3 {
    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final long WEEK = 7 * DAY;

    /**
     * "yyyy-MM-dd HH:mm:ss" 中依次出现的字段。
     */
    public static final int[] TIME_FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private static final String WEEKDAYS = "日一二三四五六";

    // ---------------- 格式化 ----------------

    public static String formatWithPattern(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(String pattern, long time) {
        return formatWithPattern(pattern, time);
    }

    /**
     * 2016-05-08
     */
    public static String formatDate(long time) {
        return formatWithPattern("yyyy-MM-dd", time);
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    /**
     * 2016-05-08 09:30
     */
    public static String formatDateTime(long time) {
        return formatWithPattern("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 2016-05-08 09:30:15
     */
    public static String formatDateTimeSeconds(long time) {
        return formatWithPattern("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 09:30
     */
    public static String formatTime(long time) {
        return formatWithPattern("HH:mm", time);
    }

    public static String formatHourMinute(long time) {
        return formatWithPattern("HH:mm", time);
    }

    /**
     * 05.08
     */
    public static String formatShortDate(long time) {
        return formatWithPattern("MM.dd", time);
    }

    /**
     * 05月08日
     */
    public static String formatMonthDay(long time) {
        return formatWithPattern("MM月dd日", time);
    }

    /**
     * 20160508，用于文件名
     */
    public static String formatFileDate(long time) {
        return formatWithPattern("yyyyMMdd", time);
    }

    /**
     * 20160508_093015，用于文件名
     */
    public static String formatFileTimestamp(long time) {
        return formatWithPattern("yyyyMMdd_HHmmss", time);
    }

    /**
     * 20160508093015
     */
    public static String formatTimestamp(long time) {
        return formatWithPattern("yyyyMMddHHmmss", time);
    }

    /**
     * 周一（shortForm 为 false 时为 星期一）
     */
    public static String formatWeekday(long time, boolean shortForm) {
        return (shortForm ? "周" : "星期") + WEEKDAYS.charAt(getWeekdayIndex(time));
    }

    /**
     * 刚刚 / N分钟前 / N小时前（当天）/ 昨天 HH:mm / MM-dd（当年）/ yyyy-MM-dd
     */
    public static String formatFriendlyTime(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff >= 0 && isSameDay(now, time)) {
            return (diff / HOUR) + "小时前";
        }
        if (isSameDay(addDays(now, -1), time)) {
            return "昨天 " + formatHourMinute(time);
        }
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(now);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time);
        if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)) {
            return formatWithPattern("MM-dd", time);
        }
        return formatDate(time);
    }

    /**
     * 按格式解析，失败返回 -1。
     */
    public static long parseTime(String pattern, String text) {
        if (text == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * 毫秒转为秒。
     */
    public static long toTimestamp(long time) {
        return time / 1000L;
    }

    // ---------------- 日期计算 ----------------

    public static long getDayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 所在周的周一 00:00。
     */
    public static long getWeekStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayStart(time));
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c.getTimeInMillis();
    }

    /**
     * 所在周的周日 00:00。
     */
    public static long getWeekEnd(long time) {
        return addDays(getWeekStart(time), 6);
    }

    public static long addDays(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static long addHours(long time, int hours) {
        return time + hours * HOUR;
    }

    public static long addWeeks(long time, int weeks) {
        return addDays(time, weeks * 7);
    }

    public static boolean isSameDay(long a, long b) {
        return getDayStart(a) == getDayStart(b);
    }

    /**
     * 两个时间相隔的自然日数（不计先后）。
     */
    public static int daysBetween(long a, long b) {
        long start = getDayStart(Math.min(a, b));
        long end = getDayStart(Math.max(a, b));
        return (int) Math.round((end - start) / (double) DAY);
    }

    public static int weeksBetween(long a, long b) {
        long start = getWeekStart(Math.min(a, b));
        long end = getWeekStart(Math.max(a, b));
        return (int) Math.round((end - start) / (double) WEEK);
    }

    public static long hoursBetween(long a, long b) {
        return Math.abs(b - a) / HOUR;
    }

    public static long minutesBetween(long a, long b) {
        return Math.abs(b - a) / MINUTE;
    }

    /**
     * 0 为周日，1 为周一 … 6 为周六。
     */
    public static int getWeekdayIndex(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getDayOfWeek(long time) {
        return getWeekdayIndex(time);
    }

    /**
     * 22:00 至次日 8:00。
     */
    public static boolean isNightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 8;
    }
}
