/*
 * Builds the current year, month and day as strings from a fresh default Calendar per call, with
 * month and day zero-padded to two digits.
 */
package com.pelvivel.chenming.hupeng.utils;

import java.util.Calendar;

public class DateTimeUtil {
    /**
     * 获得年
     */
    public static String getYear() {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
       return ca.get(Calendar.YEAR)+"";//获取年份
    }

    /**
     * 获得月
     */
    public static String getMonth() {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        // MONTH is zero-based, so one is added before padding: MONTH 2 gives "03", MONTH 10 gives
        // "11".
        return ca.get(Calendar.MONTH) + 1 > 9 ? ((ca.get(Calendar.MONTH) + 1) + "") : ("0" + (ca.get(Calendar.MONTH) + 1));  //获取月份,0表示1月份
    }

    /**
     * 获得日
     */
    public static String getDay() {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        return ca.get(Calendar.DAY_OF_MONTH) > 9 ? ca.get(Calendar.DAY_OF_MONTH) + "" : "0" + ca.get(Calendar.DAY_OF_MONTH);  //获取日期
    }
}
