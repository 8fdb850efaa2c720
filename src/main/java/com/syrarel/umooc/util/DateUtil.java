/*
 * Formats dates as text with fixed patterns in the China locale. Each call creates its own
 * SimpleDateFormat, so calls share no formatter state. A null date gives an empty string.
 */
package com.syrarel.umooc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static String format(Date date, String pattern) {
        // Example: a date on the first of a month in a given year comes out as eight digits from
        // toSimpleDateString and as yyyy-MM-dd from toDateString.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String toDateString(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String toLongDateString(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toSimpleDateString(Date date) {
        return format(date, "yyyyMMdd");
    }

    public static String formatDate(long time) {
        return format(new Date(time), "yyyy-MM-dd HH:mm");
    }

    public static String parseDateLong(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * 临时文件名: 当前时间, 如 20240101123000123
     */
    public static String getTempFileName() {
        return format(new Date(), "yyyyMMddHHmmssSSS");
    }

    /**
     * 没有期限(null)的不过期
     */
    public static boolean isExpire(Date limit) {
        // before(now) is strict, so a limit equal to the current instant does not count as expired
        // yet.
        return limit != null && limit.before(new Date());
    }
}
