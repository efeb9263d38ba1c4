/*
 * Formats timestamps into strings and parses them back, using one SimpleDateFormat per thread for
 * the default locale and a second per-thread formatter with US symbols for HTTP-style GMT dates.
 * It also works out day and week boundaries, differences, offsets and relative labels with
 * Calendar objects in the default zone and locale. All the formatting wrappers and timeToString
 * funnel into timeToStr, which reapplies the pattern on the shared per-thread formatter for every
 * call. A time zone passed to timeToStr, or set by the GMT parser, stays on that thread's
 * formatter for every later format or parse on the same thread.
 */
package cn.briletia.core.utils

import android.util.Log
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object TimeUtils {
    private const val TAG = "TimeUtils"

    /**
     * Chooses whether getMondayZeroTime and getSundayZeroTime target Monday or Sunday; because it
     * is a true constant, their else branches are never taken.
     */
    const val FLAG_WEEK_START_FROM_MONDAY = true
    /**
     * Indexed by getWeekDay's 0..6 result, so index 0 is the Sunday character, matching
     * Calendar.SUNDAY mapped to index 0.
     */
    const val WEEK_INDEX = "日一二三四五六"
    private val MONTH_INDEX = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")
    /**
     * Holds Calendar.SUNDAY through Calendar.SATURDAY (1..7), so a value's position gives a
     * 0-based weekday with Sunday as 0.
     */
    private val WEEK_DAYS = intArrayOf(1, 2, 3, 4, 5, 6, 7)
    private val WEEK_SYMBOLS = arrayOf(" ", "")
    private val TIMESTAMP_FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    const val YYYYdMMdDD = "yyyy.MM.dd"
    const val HH_MM = "HH:mm"
    const val HH_MM_SS = "HH:mm:ss"
    const val HH_MM_SS_UNDERL = "HH_mm_ss"
    const val TIME_HTTP_GMT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"
    const val YYYY_MM_DD = "yyyy-MM-dd"
    const val MM_DD_SLASH = "MM/dd"
    const val MM_DD_CN = "MM月dd日"
    const val YYYY_MM_DD_UNDERL = "yyyy_MM_dd"
    /**
     * The product 86,400,000 fits in Int before it is widened to Long, so no overflow occurs.
     */
    const val MILLISECONDS_DAY: Long = 24 * 60 * 60 * 1000
    const val MILLISECONDS_HOUR: Long = 60 * 60 * 1000
    const val MILLISECONDS_MINUTE: Long = 60 * 1000
    const val MILLISECONDS_SECOND: Long = 1000
    const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    const val MM_DD_HH_MM_SLASH = "MM/dd HH:mm"
    const val YYYY_MM_DD_HH_MM_SLASH = "yyyy/MM/dd HH:mm"
    const val YYYY_MM_DD_SLASH = "yyyy/MM/dd"
    const val YY_MM_DD_SLASH = "yy/MM/dd"
    const val YYYYMMDD = "yyyyMMdd"
    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    const val MM_DD_HH_MM_CN = "MM月dd日 HH时mm分"
    const val YYYY_MM_DD_CN = "yyyy年MM月dd日"
    const val YYYY_MM_DD_A_HH_MM = "yyyy-MM-dd   aHH时mm分"
    const val YYYY_MM_DD_A_HH_MM_SIMPLE_12 = "yyyy-MM-dd   ah:mm"

    const val YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS"
    const val YYYY_MM_DD_HH_MM_SS_SSS_UNDERL = "yyyy_MM_dd_HH_mm_ss_SSS"
    /**
     * SimpleDateFormat keeps mutable pattern and zone state, so each thread gets its own instance,
     * created lazily by getFormater.
     */
    private val mLocalFormater = ThreadLocal<SimpleDateFormat>()
    private val mLocalUSFormater = ThreadLocal<SimpleDateFormat>()
    /**
     * Each access looks up the GMT+8 zone again; none of the methods shown here read it.
     */
    val timeZone: TimeZone
        get() = TimeZone.getTimeZone("GMT+8")

    /**
     * Applies the pattern to the given (by default the thread's shared) formatter and formats the
     * instant; a null formatter or any exception yields an empty string, with exceptions logged.
     */
    @JvmOverloads
    fun timeToStr(format: String, timestamp: Long, formater: SimpleDateFormat? = getFormater(),
                  timezone: TimeZone? = null): String {
        try {
            var ret = ""
            if (null == formater) {
                return ret
            }
            // The pattern must be reapplied on every call because the same per-thread formatter
            // serves every pattern.
            formater.applyPattern(format)
            // Setting the zone mutates the formatter, so a zone passed here persists for later
            // calls on this thread that pass null.
            timezone?.let {
                formater.timeZone = it
            }
            ret = formater.format(Date(timestamp))
            return ret
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
            return ""
        }
    }

    /**
     * Both instants are moved to local midnight first, so only calendar days count: 23:00 one day
     * and 01:00 the next give 1, not 0.
     */
    fun calcDateSubInDay(startTime: Long, endTime: Long): Int {
        return ((abs(getZeroTime(startTime) - getZeroTime(endTime)) / 1000) / 60 / 60 / 24).toInt()
    }

    /**
     * 计算两个时间戳所在周（以周一零点为准）之间相差的周数
     *
     * @param startLong start日期
     * @param endLong   end日期
     * @return 相差的周数
     */
    fun calcDateSubInWeek(startLong: Long, endLong: Long): Int {
        // Normalising both instants to their week's Monday midnight makes any two days of the same
        // week give 0, and adjacent weeks give 1, whatever the times of day.
        return ((abs(getMondayZeroTime(startLong) - getMondayZeroTime(endLong)) / 1000) / 60 / 60 / 24 / 7).toInt()
    }

    /**
     * Long division truncates toward zero before abs, so 90 minutes either way gives 1.
     */
    fun calcDateSubInHour(startLong: Long, endLong: Long): Long {
        return abs(((startLong - endLong) / 1000) / 60 / 60)
    }

    /**
     * The division is done on Long before conversion, so fractional minutes are dropped: 90
     * seconds gives 1.0.
     */
    fun calDateSubInMinute(startLong: Long, endLong: Long): Double {
        return abs(((startLong - endLong) / 1000 / 60).toDouble())
    }


    /**
     * Clears the time-of-day fields in the default zone, giving the start of the local day that
     * contains the timestamp.
     */
    fun getZeroTime(timestamp: Long): Long {
        val ca = Calendar.getInstance()
        ca.timeInMillis = timestamp
        ca[Calendar.HOUR_OF_DAY] = 0
        ca[Calendar.MINUTE] = 0
        ca[Calendar.SECOND] = 0
        ca[Calendar.MILLISECOND] = 0
        return ca.timeInMillis

    }

    fun getMondayZeroTime(timestamp: Long): Long {
        val ca = Calendar.getInstance()
        ca.timeInMillis = timestamp
        // Setting DAY_OF_WEEK moves within the calendar's week, which in locales starting on
        // Sunday puts Sunday before Monday; a Sunday input would then land on the next Monday, so
        // in that case it is stepped back one week.
        val isSunday = ca[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
        ca[Calendar.DAY_OF_WEEK] = if (FLAG_WEEK_START_FROM_MONDAY) Calendar.MONDAY else Calendar.SUNDAY
        // Example: in a Sunday-first locale, setting MONDAY on a Sunday gives the next day, which
        // is later than the input, so it steps back to the Monday six days before; in a
        // Monday-first locale the Monday found is already earlier and nothing changes.
        if (isSunday && ca.timeInMillis > timestamp) {
            ca.add(Calendar.WEEK_OF_MONTH, -1)//如果当前是星期天，则再减一周
        }
        // Setting DAY_OF_WEEK keeps the original time of day, so the result is truncated to
        // midnight last.
        return getZeroTime(ca.timeInMillis)
    }

    /**
     * The result depends on the locale's first weekday: with Sunday first, a Wednesday is set to
     * the previous Sunday and the added week gives the coming Sunday's midnight; with Monday
     * first, setting SUNDAY already moves forward, so the added week lands a week after that
     * Sunday.
     */
    fun getSundayZeroTime(timestamp: Long): Long {
        val ca = Calendar.getInstance()
        ca.timeInMillis = timestamp
        ca[Calendar.DAY_OF_WEEK] = if (FLAG_WEEK_START_FROM_MONDAY) Calendar.SUNDAY else Calendar.MONDAY
        ca.add(Calendar.WEEK_OF_MONTH, 1)
        return getZeroTime(ca.timeInMillis)
    }

    fun TIME_HTTP_GMT(time: Long): String {
        // Uses the US-locale formatter so weekday and month abbreviations are English, and passes
        // zone offset 0, which yields plain GMT.
        return timeToStr(TIME_HTTP_GMT, time, getUsFormater(), getTimeZone(0))
    }
    /**
     * @param time 为0则返回GMT
     */
    private fun getTimeZone(time: Int): TimeZone {
        val timezone: TimeZone
        var offset = Math.abs(time)
        if (offset > 12) offset = 12
        val sb = StringBuilder()
        if (time == 0) {
            return TimeZone.getTimeZone("GMT")
        }
        sb.append("GMT")
            .append(if (time < 0) "-" else "+")
            .append(offset)
        timezone = TimeZone.getTimeZone(sb.toString())
        return timezone
    }

    /**
     * Parses with the thread's shared formatter, so the zone used is whatever an earlier timeToStr
     * call on this thread last set; any failure is logged and gives -1.
     */
    fun strToTime(format: String, str: String): Long {
        val formater = getFormater()
        try {
            formater.applyPattern(format)
            return formater.parse(str).time
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
        }
        return -1
    }

    /**
     * Each wrapper formats with the thread's default-locale formatter and whatever zone that
     * formatter currently holds.
     */
    fun HH_MM_SS(timestamp: Long) = timeToStr(HH_MM_SS, timestamp)

    fun HH_MM_SS_UNDERL(timestamp: Long) = timeToStr(HH_MM_SS_UNDERL, timestamp)

    fun YYYY_MM_DD_A_HH_MM_SIMPLE_12(timestamp: Long) = timeToStr(YYYY_MM_DD_A_HH_MM_SIMPLE_12, timestamp)

    fun HH_MM(timestamp: Long) = timeToStr(HH_MM, timestamp)

    fun YYYY_MM_DD(timestamp: Long) = timeToStr(YYYY_MM_DD, timestamp)

    fun MM_DD_CN(timestamp: Long) = timeToStr(MM_DD_CN, timestamp)

    fun MM_DD_SLASH(timestamp: Long) = timeToStr(MM_DD_SLASH, timestamp)

    fun YY_MM_DD_SLASH(timestamp: Long) = timeToStr(YY_MM_DD_SLASH, timestamp)

    fun YYYY_MM_DD_HH_MM(timestamp: Long) = timeToStr(YYYY_MM_DD_HH_MM, timestamp)

    fun YYYY_MM_DD_SLASH(timestamp: Long) = timeToStr(YYYY_MM_DD_SLASH, timestamp)

    fun YYYY_MM_DD_CN(timestamp: Long) = timeToStr(YYYY_MM_DD_CN, timestamp)

    fun YYYY_MM_DD_HH_MM_SS(timestamp: Long) = timeToStr(YYYY_MM_DD_HH_MM_SS, timestamp)

    fun YYYY_MM_DD_HH_MM_SS_SSS(timestamp: Long) = timeToStr(YYYY_MM_DD_HH_MM_SS_SSS, timestamp)

    fun YYYY_MM_DD_HH_MM_SS_SSS_UNDERL(timestamp: Long) = timeToStr(YYYY_MM_DD_HH_MM_SS_SSS_UNDERL, timestamp)

    fun YYYY_MM_DD_UNDERL(timestamp: Long) = timeToStr(YYYY_MM_DD_UNDERL, timestamp)

    fun YYYY_MM_DD_A_HH_MM(timestamp: Long) = timeToStr(YYYY_MM_DD_A_HH_MM, timestamp)

    /**
     * True from 23:00 through 06:59 local time: hour 6 gives true, hour 7 gives false.
     */
    fun withinHourOfSleep(): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        val hour = cal[Calendar.HOUR_OF_DAY]
        return hour >= 23 || hour <= 6
    }

    /**
     * Calendar arithmetic keeps the local wall-clock time while moving the date; negative counts
     * go back.
     */
    fun addDays(timestamp: Long, day: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        cal.add(Calendar.DAY_OF_MONTH, day)
        return cal.timeInMillis
    }

    fun addHours(timestamp: Long, hour: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        cal.add(Calendar.HOUR_OF_DAY, hour)
        return cal.timeInMillis
    }

    /**
     * The day parameter counts weeks, each added as one WEEK_OF_MONTH step.
     */
    fun addWeeks(timestamp: Long, day: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        cal.add(Calendar.WEEK_OF_MONTH, day)
        return cal.timeInMillis
    }

    /**
     * Picks a label by how far the timestamp lies before now: future instants get the full date
     * and time, the same day gets HH:mm, one or two days back get 昨天 or 前天 plus HH:mm, other days
     * this year get month/day and time, and older ones get the date only.
     */
    fun timeToString(timestamp: Long): String {
        val now = System.currentTimeMillis()
        if (timestamp > now) {
            return timeToStr(YYYY_MM_DD_HH_MM_SLASH, timestamp)
        }
        val calendarNow = Calendar.getInstance()
        val calendarOne = Calendar.getInstance()
        calendarNow.timeInMillis = now
        calendarOne.timeInMillis = timestamp
        val isSameYear = calendarNow[Calendar.YEAR] == calendarOne[Calendar.YEAR]
        val isSameDay = calendarNow[Calendar.DAY_OF_YEAR] == calendarOne[Calendar.DAY_OF_YEAR]
        val isPastYear = calendarNow[Calendar.YEAR] > calendarOne[Calendar.YEAR]
        return if (isSameYear) {
            // Both days are in the same year, so a plain DAY_OF_YEAR difference counts calendar
            // days: day 100 now and day 98 for the timestamp gives 2, hence 前天.
            val dataDiff = calendarNow[Calendar.DAY_OF_YEAR] - calendarOne[Calendar.DAY_OF_YEAR]
            if (isSameDay) {
                timeToStr(HH_MM, timestamp)
            } else if (dataDiff == 1) {
                "昨天" + timeToStr(HH_MM, timestamp)
            } else if (dataDiff == 2) {
                "前天" + timeToStr(HH_MM, timestamp)
            } else {
                timeToStr(MM_DD_HH_MM_SLASH, timestamp)
            }
        } else if (isPastYear) {
            val yearDiff = calendarNow[Calendar.YEAR] - calendarOne[Calendar.YEAR]
            if (yearDiff == 1) {
                // Since the timestamp is exactly one year back, this is 365 or 366, the number of
                // its year's final day.
                val dayOfLastYear = getLastDayOfYear(timestamp)
                val isLastYearLastDay = isTargetDayOfYear(timestamp, dayOfLastYear)
                val isLastYearSecLastDay = isTargetDayOfYear(timestamp, dayOfLastYear - 1)
                // 跨年时，今天是一年中的第一天或第二天，才可能显示昨天/前天
                when (calendarNow[Calendar.DAY_OF_YEAR]) {
                    1 -> {
                        if (isLastYearLastDay) {
                            "昨天" + timeToStr(HH_MM, timestamp)
                        } else if (isLastYearSecLastDay) {
                            "前天" + timeToStr(HH_MM, timestamp)
                        } else {
                            timeToStr(YYYY_MM_DD_SLASH, timestamp)
                        }
                    }
                    2 -> if (isLastYearLastDay) {
                        "前天" + timeToStr(HH_MM, timestamp)
                    } else {
                        timeToStr(YYYY_MM_DD_SLASH, timestamp)
                    }
                    else -> {
                        timeToStr(YYYY_MM_DD_SLASH, timestamp)
                    }
                }
            } else {
                timeToStr(YYYY_MM_DD_SLASH, timestamp)
            }
        } else {
            // Reached when the timestamp's year is later than now's, which the earlier future
            // check already covers; it falls back to the date only.
            timeToStr(YYYY_MM_DD_SLASH, timestamp)
        }
    }

    /**
     * 获取指定时间戳所在年份的天数
     * @param timestamp
     * @return 该年的天数
     */
    private fun getLastDayOfYear(timestamp: Long): Int {
        // getActualMaximum reports the length of the timestamp's own year, so it accounts for leap
        // years.
        val ac = Calendar.getInstance()
        ac.timeInMillis = timestamp
        return ac.getActualMaximum(Calendar.DAY_OF_YEAR)
    }

    private fun isTargetDayOfYear(timestamp: Long, targetDayOfYear: Int): Boolean {
        val ac = Calendar.getInstance()
        ac.timeInMillis = timestamp
        return ac[Calendar.DAY_OF_YEAR] == targetDayOfYear
    }


    /**
     * 获取一个时间戳的月份
     *
     * @param timestamp 时间戳
     * @return 月份
     */
    fun getMonth(timestamp: Long): Int {
        // Calendar months are zero-based, so January returns 0 and December 11.
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        return c[Calendar.MONTH]
    }

    /**
     * @return 返回当前时间戳是周几
     */
    @Suppress("unused")
    fun getWeekDay(timestamp: Long): Int {
        // Maps Calendar's 1..7 DAY_OF_WEEK to 0..6 with Sunday as 0; an unmatched value would fall
        // through to 0.
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        val i = c[Calendar.DAY_OF_WEEK]
        for (j in WEEK_DAYS.indices) {
            if (WEEK_DAYS[j] == i) {
                return j
            }
        }
        return 0
    }

    /**
     * 是否是同一天
     *
     * @param time1 时间戳一
     * @param time2 时间戳二
     * @return 两时间为同一天返回 true
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        // One Calendar is reused for both instants; both year and day-of-year must match, since
        // the same day number recurs every year.
        val first = Calendar.getInstance()
        first.timeInMillis = time1
        val year1 = first[Calendar.YEAR]
        val days1 = first[Calendar.DAY_OF_YEAR]
        first.timeInMillis = time2
        val year2 = first[Calendar.YEAR]
        val days2 = first[Calendar.DAY_OF_YEAR]
        return year1 == year2 && days1 == days2
    }

    /**
     * 是否是同一周
     *
     * @param time1 时间戳一
     * @param time2 时间戳二
     * @return 两时间为同一周返回 true
     */
    @Suppress("unused")
    fun isSameWeek(time1: Long, time2: Long): Boolean {
        // Week numbers come from the default locale's Calendar rules, so the year must also be
        // adjusted for weeks that span a year boundary before comparing.
        val first = Calendar.getInstance()
        first.timeInMillis = time1
        val y1 = getWeekBasedYear(first)
        val w1 = first[Calendar.WEEK_OF_YEAR]
        first.timeInMillis = time2
        return y1 == getWeekBasedYear(first) && w1 == first[Calendar.WEEK_OF_YEAR]
    }

    /**
     * A late-December day counted in week 1 belongs to the next year's week, and an early-January
     * day in week 52 or 53 belongs to the previous year's, so both days of a straddling week get
     * the same year.
     */
    private fun getWeekBasedYear(c: Calendar): Int {
        val w = c[Calendar.WEEK_OF_YEAR]
        val m = c[Calendar.MONTH]
        return when {
            w == 1 && m == Calendar.DECEMBER -> c[Calendar.YEAR] + 1
            w >= 52 && m == Calendar.JANUARY -> c[Calendar.YEAR] - 1
            else -> c[Calendar.YEAR]
        }
    }

    fun isSameMonth(time1: Long, time2: Long): Boolean {
        val first = Calendar.getInstance()
        first.timeInMillis = time1
        val y1 = first[Calendar.YEAR]
        val m1 = first[Calendar.MONTH]
        first.timeInMillis = time2
        return y1 == first[Calendar.YEAR] && m1 == first[Calendar.MONTH]
    }

    /**
     * 平年或是闰年
     *
     * @param time 时间戳
     * @return 指定年代的2月是平年还是闰年
     */
    @Suppress("unused")
    fun isLeapYear(time: Long): Boolean {
        // Gregorian rule: divisible by 4 and not by 100, or divisible by 400; a century year not
        // divisible by 400 is not a leap year.
        val c = Calendar.getInstance()
        c.timeInMillis = time
        val year = c[Calendar.YEAR]
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0
    }


    /**
     * 得到星期字符串
     *
     * @param time 时间戳, 毫秒级
     * @param flag 布尔值  true 返回 周几 |  false 返回 星期几
     * @return 如果 flag true 返回 周几   false 返回 星期几
     */
    @JvmOverloads
    fun getWeekDayStr(time: Long, flag: Boolean = false): String {
        var sWeek = if (flag) "周" else "星期"
        val index = getWeekDay(time)
        // Any index outside 0..6 falls back to 0, the Sunday character.
        sWeek += WEEK_INDEX[if (index < 0 || index > 6) 0 else index]
        return sWeek
    }

    /**
     * Splits a millisecond span into days, hours, minutes and seconds, dropping leftover
     * milliseconds: 90,061,000 gives [1, 1, 1, 1]; zero or negative spans give all zeros.
     */
    fun parseDuration(duration: Long): IntArray? {
        if (duration <= 0) {
            return intArrayOf(0, 0, 0, 0)
        }
        val d = (duration / MILLISECONDS_DAY).toInt()
        val h = (duration % MILLISECONDS_DAY / MILLISECONDS_HOUR).toInt()
        val m = (duration % MILLISECONDS_DAY
                % MILLISECONDS_HOUR / MILLISECONDS_MINUTE).toInt()
        val s = (duration % MILLISECONDS_DAY
                % MILLISECONDS_HOUR
                % MILLISECONDS_MINUTE / MILLISECONDS_SECOND).toInt()
        return intArrayOf(d, h, m, s)
    }

    /**
     * These getters return the internal arrays themselves, with no copy made here, so a caller
     * writing into them changes the shared values.
     */
    fun getMONTH_INDEX(): Array<String> {
        return MONTH_INDEX
    }

    fun getWEEK_DAYS(): IntArray? {
        return WEEK_DAYS
    }

    fun getWEEK_SYMBOLS(): Array<String> {
        return WEEK_SYMBOLS
    }

    fun getTIMESTAMP_FIELDS(): IntArray? {
        return TIMESTAMP_FIELDS
    }

    /**
     * The initial pattern is only a placeholder; every caller applies its own pattern before use.
     */
    private fun getFormater(): SimpleDateFormat {
        var ret = mLocalFormater.get()
        if (null == ret) {
            ret = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault())
            mLocalFormater.set(ret)
        }
        return ret
    }

    /**
     * Locale.US keeps day and month names in English for the HTTP date pattern.
     */
    private fun getUsFormater(): SimpleDateFormat {
        var ret = mLocalUSFormater.get()
        if (null == ret) {
            ret = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.US)
            mLocalUSFormater.set(ret)
        }
        return ret
    }

    /**
     * Configures the thread's US formatter for the HTTP pattern in GMT and parses; a
     * ParseException is printed and gives -1. The GMT zone set here stays on that formatter for
     * later calls on this thread.
     */
    fun TIME_HTTP_GMT_strToTime(str: String): Long {
        val dfs = DateFormatSymbols(Locale.US)
        val sdf = getUsFormater()
        sdf.dateFormatSymbols = dfs
        sdf.applyLocalizedPattern(TIME_HTTP_GMT)
        sdf.timeZone = getTimeZone(0)
        return try {
            sdf.parse(str).time
        } catch (e: ParseException) {
            e.printStackTrace()
            -1
        }
    }
}
