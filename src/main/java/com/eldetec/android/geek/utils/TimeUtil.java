/*
 * Formats millisecond timestamps as fixed date strings in the device's default time zone and
 * locale. Each getter passes its pattern and time to format, which wraps the time in a Date for
 * parseString, where a new SimpleDateFormat is built on each call.
 */
package com.eldetec.android.geek.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 时间格式化（参数为毫秒时间戳，设备时区）
 * @className: TimeUtil.java
 */
public class TimeUtil {

    /**
     * 按 pattern 格式化日期
     */
    public static String parseString(String pattern, Date date) {
        // A fresh formatter on each call, so calls from several threads share no formatter state;
        // an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String format(String pattern, long time) {
        // Milliseconds since the epoch; 0 gives the epoch itself, shown in local time.
        return parseString(pattern, new Date(time));
    }

    /** yyyy-MM-dd HH:mm */
    public static String getDateToString(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** yyyy-MM-dd */
    public static String getDateToStringDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** dd-MM月：日在前，月在后 */
    public static String getDateToStringDayMonth(long time) {
        return format("dd-MM月", time);
    }

    /** yyyy.MM.dd HH:mm */
    public static String getDateToStringDotted(long time) {
        return format("yyyy.MM.dd HH:mm", time);
    }

    /** MM月dd日 */
    public static String getDateToStringMonthDay(long time) {
        // MM and dd are zero-padded to two digits.
        return format("MM月dd日", time);
    }

    /** yyyy年MM月dd日 */
    public static String getDateToStringYearMonthDay(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /** yyyyMMdd：可作数字比较，前 4 位为年 */
    public static String getDateToStringNumeric(long time) {
        return format("yyyyMMdd", time);
    }

    /** MM月dd日 HH:mm */
    public static String getDateToStringMonthDayTime(long time) {
        return format("MM月dd日 HH:mm", time);
    }

    /** HH:mm */
    public static String getDateToStringHour(long time) {
        // 24-hour clock: HH runs from 00 to 23.
        return format("HH:mm", time);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateToStringOrder(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }
}
