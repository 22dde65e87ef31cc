/*
 * Formats millisecond timestamps for display, with every result going through formateDate using a
 * China locale and the device's default time zone. The fixed-pattern methods give dates and times.
 * getElapsedTime and getDate pick a relative or absolute form based on how far the time lies from
 * now. isCloseEnough tells whether two times fall within 30 seconds of each other.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化 (毫秒时间戳)
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** 两条消息间隔在此之内不再显示时间 */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000L;

    public static String formateDate(long time, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** 年月日 : 2020-05-01 */
    public static String formatDateDD(long time) {
        return formateDate(time, "yyyy-MM-dd");
    }

    /** 年月日时分 : 2020-05-01 09:30 */
    public static String formatDetailedDate(long time) {
        return formateDate(time, "yyyy-MM-dd HH:mm");
    }

    /** 年月日时分秒 : 2020-05-01 09:30:00 */
    public static String formatDateDT(long time) {
        return formateDate(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** 月日 : 05-01 */
    public static String formatDateMD(long time) {
        return formateDate(time, "MM-dd");
    }

    /**
     * 距今时间 : 一分钟内"刚刚", 一小时内"N分钟前", 一天内"N小时前", 七天内"N天前", 今年内"MM-dd", 更早"yyyy-MM-dd"
     */
    public static String getElapsedTime(long time) {
        long now = System.currentTimeMillis();
        long elapsed = now - time;
        // The thresholds are checked in order and each count is rounded down: 150000 ms elapsed
        // gives 2 minutes ago, and 90 minutes gives 1 hour ago. A time in the future has a
        // negative elapsed value and yields the "just now" text.
        if (elapsed < MINUTE) {
            return "刚刚";
        }
        if (elapsed < HOUR) {
            return (elapsed / MINUTE) + "分钟前";
        }
        if (elapsed < DAY) {
            return (elapsed / HOUR) + "小时前";
        }
        if (elapsed < 7 * DAY) {
            return (elapsed / DAY) + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Beyond seven days the year decides the form: the same calendar year shows month and day,
        // and any other year shows the full date.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return formatDateMD(time);
        }
        return formatDateDD(time);
    }

    /** 今天"HH:mm", 昨天"昨天 HH:mm", 其他"MM-dd HH:mm" */
    public static String getDate(Context context, long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // A difference in day of year only holds meaning within one year, so a time on Dec 31
        // viewed on Jan 1 falls through to the MM-dd HH:mm form instead of the yesterday form.
        int days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (days == 0) {
                return formateDate(time, "HH:mm");
            }
            if (days == 1) {
                return "昨天 " + formateDate(time, "HH:mm");
            }
        }
        return formateDate(time, "MM-dd HH:mm");
    }

    /** 年月日时分 */
    public static String getNormalDate(Context context, long time) {
        return formatDetailedDate(time);
    }

    /** 两个时间是否足够接近 */
    public static boolean isCloseEnough(long time1, long time2) {
        // The order of the two times does not matter: 20000 ms apart counts as close, and exactly
        // 30000 ms does not.
        long delta = time1 - time2;
        if (delta < 0) {
            delta = -delta;
        }
        return delta < INTERVAL_IN_MILLISECONDS;
    }
}
