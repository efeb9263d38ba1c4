/*
 * Date and time helpers built on TimeUtils3, using the default time zone. They cover display
 * formatting, a coarse activity level by hour of day, durations, and parsing of the 19-character
 * file timestamp layout that formatFileTimestamp2 writes.
 */
package cn.briletia.martin.util;

import cn.briletia.common.util.TimeUtils3;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils extends TimeUtils3 {
    /**
     * Row 0 holds start indices and row 1 inclusive end indices for year, month, day, hour,
     * minute, second and millisecond in yyyyMMdd_HHmmss_SSS; the underscores at 8 and 15 are
     * skipped.
     */
    private final static int[][] DATE_FIELD_RANGES
            = new int[][]{{0, 4, 6, 9, 11, 13, 16}, {3, 5, 7, 10, 12, 14, 18}};

    public static String formatMonthDay2(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Calendar.MONTH counts from 0, hence the +1.
        return (calendar.get(Calendar.MONTH) + 1) + "月" +
                calendar.get(Calendar.DATE) + "日";
    }

    public static String formatFileTimestamp2(long ts) {
        if (ts < 0) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return sdf.format(new Date(ts));
    }

    public enum Activeness {
        LOW, MEDIUM, HIGH
    }

    public static Activeness currentActiveness() {
        Calendar currentInstance = Calendar.getInstance();
        currentInstance.setTimeInMillis(System.currentTimeMillis());
        int week = currentInstance.get(Calendar.DAY_OF_WEEK);//1星期天，2~6星期1~5，7星期6
        int hour = currentInstance.get(Calendar.HOUR_OF_DAY);
        // Hours 8 to 19 give HIGH, hours 7 and 20 to 22 give MEDIUM, and hours 23 through 6 give
        // LOW.
        if (6 < hour && hour < 23) {
            if (8 <= hour && hour <= 19) {
                return Activeness.HIGH;
            }
            return Activeness.MEDIUM;
        }
        return Activeness.LOW;
    }

    public static String formatDurationMinutes(long start, long end) {
        // The division is integer, so minutes are truncated before rounding: 150,000 ms gives
        // 2min. The order of the two arguments does not matter.
        return Math.round((double) (Math.abs(start - end) / 1000 / 60)) + "min";
    }

    public static int getYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isOlderThanADay(long timestamp) {
        final long ONE_DAY_IN_MILLIS = 86400 * 1000;
        // A negative timestamp never counts as old; a timestamp exactly 24 hours old already does.
        return timestamp < 0 ? false : (System.currentTimeMillis() - timestamp) >= ONE_DAY_IN_MILLIS;
    }

    public static long parseTimestamp(String timeStamp) {
        if (timeStamp == null)
            return -1;
        timeStamp = timeStamp.trim();
        if (timeStamp.length() != 19)
            return -1;
        int length = TimeUtils3.TIME_FIELDS.length;
        int[] values = new int[length];
        Arrays.fill(values, -1);
        Calendar calendar = Calendar.getInstance();
        // The calendar starts at the current time, and each parsed field overwrites one calendar
        // field. The loop reads as many ranges as TimeUtils3.TIME_FIELDS has entries.
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < length; ++i) {
            try {
                values[i] = Integer.valueOf(timeStamp.substring(
                        DATE_FIELD_RANGES[0][i], DATE_FIELD_RANGES[1][i] + 1));
                if (TimeUtils3.TIME_FIELDS[i] == Calendar.MONTH) {
                    // The month is stored 0-based, so "05" becomes 4 and "00" becomes -1, which
                    // the next check rejects; non-numeric text ends in the catch.
                    --values[i];
                }
                if (values[i] < 0) {
                    return -1;
                }
                calendar.set(TimeUtils3.TIME_FIELDS[i], values[i]);
            } catch (Exception e) {
                return -1;
            }
        }
        // The time is to the second: files of one second share it.
        return calendar.getTimeInMillis();
    }

}
