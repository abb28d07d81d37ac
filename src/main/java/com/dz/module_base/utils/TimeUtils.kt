/*
 * Turns millisecond timestamps into display strings in many fixed patterns, parses a few patterns
 * back into timestamps, and computes the bounds of today, this week and this month. Every
 * formatter and parser builds a new SimpleDateFormat per call, with the default time zone and
 * locale, so no formatting state is shared between calls. The range helpers chain: week and month
 * bounds pick a day, then pass it to getDayStartTime or getDayEndTime to move it to 00:00:00.000
 * or 23:59:59.999. A failed parse gives -1 from getTime and getTimeTwo, but 0 from dateToStamp.
 */
package com.dz.module_base.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * @类名: TimeUtils
 * @描述:    时间格式化函数
 */
fun getYandMString(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy年MM月")
    return format.format(data)
}

fun getM_D_H_M_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("MM/dd HH:mm")
    return format.format(data)
}

fun getM_D_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("MM/dd")
    return format.format(data)
}

/**
 * 获取分秒
 *
 * @param time 毫秒时间戳
 * @return mm:ss
 */
fun getm_sString(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("mm:ss")
    return format.format(data)
}

fun getM_DString(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("MM-dd")
    return format.format(data)
}

fun getY_M_D_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy年MM月dd日")
    return format.format(data)
}

fun get_M_D_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("MM月dd日")
    return format.format(data)
}

fun getY_M_D_H_M_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
    return format.format(data)
}

fun gety_m_d_h_m_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    return format.format(data)
}

/**
 * Compares text, not numbers: yyyy-MM-dd HH:mm:ss is zero-padded and runs from year down to
 * second, so sorting the strings sorts the instants. The result is true when limit sorts first,
 * meaning it is at or before now. For example, a limit of ...09:30:00 against a current time of
 * ...10:00:00 on the same day gives true. limit must use the same pattern for the order to mean
 * anything, and an empty limit counts as not passed.
 */
fun overTime(limit: String): Boolean {
    if (TextUtils.isEmpty(limit)) {
        return false
    }
    val data = arrayOf(gety_m_d_h_m_s_String(System.currentTimeMillis()), limit)
    data.sort()
    // Equal strings also match, so a limit equal to the current second counts as passed.
    return data[0] == limit
}

@JvmName("overTimeExt")
fun String.overTime(): Boolean = overTime(this)

// 格式：年-月-日 时:分:秒
fun gety_m_d_h_m_s_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return format.format(data)
}

@JvmName("gety_m_d_h_m_s_StringExt")
fun Long.gety_m_d_h_m_s_String(): String = gety_m_d_h_m_s_String(this)

// 格式：年-月-日 时:分:秒 毫秒
fun getTimeSSSString(time: Long): String {
    // SSS is the three-digit millisecond count, and the characters after it are printed as literal
    // text.
    val data = Date(time)
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS毫秒")
    return format.format(data)
}

fun getY_M_D_h_m_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
    return format.format(data)
}

fun gety_m_d_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy-MM-dd")
    return format.format(data)
}

fun gety_M_d_String(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy/MM/dd")
    return format.format(data)
}

fun getH_M_String(time: Long): String {
    val data = Date(time)
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("HH:mm")
    return format.format(data)
}

fun getM_String(time: Long): String {
    val data = Date(time)
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("mm")
    return format.format(data)
}

fun getM_S_String(time: Long): String {
    val data = Date(time)
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("mm:ss")
    return format.format(data)
}

fun getS_String(time: Long): String {
    val data = Date(time)
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("ss")
    return format.format(data)
}

fun getH_M_S_String(time: Long): String {
    val data = Date(time)
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("HH:mm:ss")
    return format.format(data)
}

fun getymd_hmsString(time: Long): String {
    val data = Date(time)
    val format = SimpleDateFormat("yyyyMMdd_HHmmss")
    return format.format(data)
}

/**
 * Starts from the current moment and clears hour, minute, second and millisecond, which gives
 * local midnight at the start of today.
 */
fun getTodayBeginTime(): Long {
    val todayStart = GregorianCalendar()
    todayStart[Calendar.HOUR_OF_DAY] = 0
    todayStart[Calendar.MINUTE] = 0
    todayStart[Calendar.SECOND] = 0
    todayStart[Calendar.MILLISECOND] = 0
    return todayStart.timeInMillis
}

/** Property forms of [getTodayBeginTime], [getWeekBeginTime] and [getBeginDayOfMonth]. */
val todayBeginTime: Long
    /**
     * Recomputed on every read, so the value follows the clock instead of being fixed when first
     * read.
     */
    @JvmName("todayBeginTimeValue") get() = getTodayBeginTime()

val weekBeginTime: Long
    @JvmName("weekBeginTimeValue") get() = getWeekBeginTime()

val beginDayOfMonth: Long
    @JvmName("beginDayOfMonthValue") get() = getBeginDayOfMonth()

fun getTodayEndTime(): Long {
    val today = GregorianCalendar()
    today[Calendar.HOUR_OF_DAY] = 23
    today[Calendar.MINUTE] = 59
    today[Calendar.SECOND] = 59
    return today.timeInMillis
}

/**
 * 本周开始日期
 *
 * @return 本周一 0 点的时间戳
 */
fun getWeekBeginTime(): Long {
    //获取当前时间
    val now = Date()
    val cal = Calendar.getInstance()
    cal.time = now
    val dayWeek = cal[Calendar.DAY_OF_WEEK] //获得当前日期是一个星期的第几天
    // 回退到本周一，周日视为一周的最后一天
    cal.add(Calendar.DAY_OF_MONTH, 2 - if (1 == dayWeek) dayWeek + 7 else dayWeek)
    // Only the date matters here, because getDayStartTime resets the time of day to midnight.
    return getDayStartTime(cal.time).time
}

fun getWeekEndTime(): Long {
    val calendar = Calendar.getInstance()
    // 以本周开始时间为基准
    calendar.time = Date(getWeekBeginTime())
    // Monday plus six days is Sunday, which getDayEndTime then moves to 23:59:59.999.
    calendar.add(Calendar.DAY_OF_WEEK, 6)
    return getDayEndTime(calendar.time).time
}

/**
 * 本月开始
 *
 * @return 本月第一天 0 点的时间戳
 */
fun getBeginDayOfMonth(): Long {
    val calendar = Calendar.getInstance()
    // 设置为本月的第一天
    calendar.set(getNowYear(), getNowMonth() - 1, 1)
    return getDayStartTime(calendar.time).time
}

/**
 * 本月结束
 *
 * @return 本月最后一天 23:59:59.999 的时间戳
 */
fun getEndDayOfMonth(): Long {
    val calendar = Calendar.getInstance()
    // Day 1 is set first so that getActualMaximum reads the length of this month. That length is
    // then set as the day.
    calendar.set(getNowYear(), getNowMonth() - 1, 1)
    // 获得某月的天数
    val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    // 设置日历中月份的某天
    calendar.set(getNowYear(), getNowMonth() - 1, maxDay)
    return getDayEndTime(calendar.time).time
}

@SuppressLint("SimpleDateFormat")
fun getDayStartTime(d: Date?): Timestamp {

    val calendar = Calendar.getInstance()
    // A null date leaves the calendar at the current moment, so the result is the start of today.
    if (null != d) calendar.time = d
    // With five indices Kotlin calls Calendar.set(year, month, date, hourOfDay, minute, second),
    // so the date stays the same and the time becomes 00:00:00.
    calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 0, 0] = 0
    calendar[Calendar.MILLISECOND] = 0
    return Timestamp(calendar.timeInMillis)
}

@SuppressLint("SimpleDateFormat")
fun getDayEndTime(d: Date?): Timestamp {
    val calendar = Calendar.getInstance()
    if (null != d) calendar.time = d
    // Same call shape, but setting 23:59:59. Together with the 999 ms below, the result is the
    // last millisecond of that day.
    calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], 23, 59] = 59
    calendar[Calendar.MILLISECOND] = 999
    return Timestamp(calendar.timeInMillis)
}

/**
 * 当天的24点 时间
 */
fun getTimesnight(): Long {
    val todayEnd = Calendar.getInstance()
    // Hour 24 is outside 0–23, and the default lenient Calendar rolls it over to 00:00 of the next
    // day. The result is therefore the start of tomorrow.
    todayEnd[Calendar.HOUR_OF_DAY] = 24
    todayEnd[Calendar.SECOND] = 0
    todayEnd[Calendar.MINUTE] = 0
    todayEnd[Calendar.MILLISECOND] = 0
    return todayEnd.timeInMillis
}

fun getNowYear(): Int {
    val d = Date()
    val gc = Calendar.getInstance() as GregorianCalendar
    gc.time = d
    return gc[Calendar.YEAR]
}


fun getNowMonth(): Int {
    val d = Date()
    val gc = Calendar.getInstance() as GregorianCalendar
    gc.time = d
    // Calendar.MONTH is 0-based, so adding 1 gives a value from 1 to 12.
    return gc[Calendar.MONTH] + 1
}

//获取指定月份的第一天:yyyy-MM-dd
fun getFirstDayOfMonth(month: Int, year: Int = Calendar.getInstance()[Calendar.YEAR]): String {
    val cal = Calendar.getInstance()
    // 先置为 1 号，避免切换月份时日期溢出到下个月
    cal[Calendar.DAY_OF_MONTH] = 1
    // month is 1-based. The year is the current year unless one is given.
    cal[Calendar.YEAR] = year
    cal[Calendar.MONTH] = month - 1
    cal[Calendar.DAY_OF_MONTH] = cal.getActualMinimum(Calendar.DAY_OF_MONTH)
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(cal.time).toString()
}

//获取指定月份的最后一天:yyyy-MM-dd
fun getLastDayOfMonth(month: Int, year: Int = Calendar.getInstance()[Calendar.YEAR]): String {
    val cal = Calendar.getInstance()
    // 先置为 1 号，避免切换月份时日期溢出到下个月
    cal[Calendar.DAY_OF_MONTH] = 1
    cal[Calendar.YEAR] = year
    // For example, month 4 results in a string ending in -04-30, because April has 30 days.
    cal[Calendar.MONTH] = month - 1
    // getActualMaximum follows the year, so February gives the 29th in a leap year.
    cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(cal.time).toString()
}

/**
 * 获取当前time时间天数的24点时间戳
 *
 * @param time 毫秒时间戳
 * @return 当天 23:59:59 的时间戳，解析失败返回 -1
 */
fun getTonight(time: Long): Long {
    val data = Date(time)
    val format = SimpleDateFormat("yyyy年MM月dd日")
    // Formats only the date, appends 23:59:59 and parses the text back through getTime, whose
    // pattern matches this output. The result is the last second of that day, or -1 if parsing
    // fails.
    return getTime("${format.format(data)} 23:59:59")
}

fun getTime(formatTime: String): Long {
    val fm = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
    try {
        val date = fm.parse(formatTime)
        return date?.time!!
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return -1
}

/**
 * Parses yyyy-MM-dd HH:mm:ss; -1 when the text is null or does not parse.
 */
fun getTimeTwo(formatTime: String?): Long {
    // A null input returns -1 before any parsing, the same value a failed parse gives.
    if (formatTime == null) return -1
    val fm = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    try {
        val date = fm.parse(formatTime)
        return date?.time!!
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return -1
}

@JvmName("getTimeTwoExt")
fun String.getTimeTwo(): Long = getTimeTwo(this)

/**
 * 将字符串转为时间戳
 *
 * @param s 格式为 yyyy-MM-dd HH:mm:ss 的时间字符串
 * @return 时间戳，解析失败返回 0
 */
fun dateToStamp(s: String): Long {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var date2: Date
    // Stays 0 unless parsing succeeds, so 0 is the failure value. Any Exception is caught, not
    // only ParseException, and it is logged through XLog.e.
    var ts = 0L
    try {
        date2 = simpleDateFormat.parse(s)
        ts = date2.time
    } catch (e: Exception) {
        XLog.e("TimeUtils", e.toString())
    }
    return ts
}
