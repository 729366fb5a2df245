/*
 * Computes day bounds, the part of day an instant falls in, and the seven-day window ending today.
 * Every calculation uses Calendar.getInstance, so it follows the device's default time zone and
 * locale. The end-of-day and week helpers build on getBeginOfDayInMills.
 */
package com.hk1949.gdp.utils;

import java.util.Calendar;

/**
 * 日期区间计算。
 */
public class CalendarUtil {

    /** 早上 [5, 12) 点 */
    public static final int RANGE_MORNING = 1;
    /** 中午和下午 [12, 18) 点 */
    public static final int RANGE_AFTERNOON = 2;
    /** 晚上 [18, 24) 点 */
    public static final int RANGE_EVENING = 3;
    /** 其他：凌晨 [0, 5) 点 */
    public static final int RANGE_OTHER = 4;

    /**
     * 当天 00:00:00.000 的毫秒数。
     */
    public static long getBeginOfDayInMills(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 当天 23:59:59.999 的毫秒数。
     */
    public static long getEndOfDayInMills(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getBeginOfDayInMills(time));
        // Next midnight minus 1 ms is the last millisecond of the day. Calendar.add keeps the
        // wall-clock time, so on a clock-shift day the span follows the calendar rather than a
        // fixed 24 hours.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * 测量时间所在的时段：1 早上，2 中午和下午，3 晚上，4 其他（凌晨）。
     */
    public static int getDayRangeByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The checks run from early hours upward, so each branch tests only its upper bound; for
        // example, hour 12 fails < 12 and returns RANGE_AFTERNOON.
        if (hour < 5) {
            return RANGE_OTHER;
        } else if (hour < 12) {
            return RANGE_MORNING;
        } else if (hour < 18) {
            return RANGE_AFTERNOON;
        }
        return RANGE_EVENING;
    }

    /**
     * 最近一周（含今天共七天）的开始：六天前的 00:00:00.000。
     */
    public static long getWeekStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Six days back plus today makes seven days; on a Wednesday the window starts at the
        // previous Thursday 00:00.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        return getBeginOfDayInMills(calendar.getTimeInMillis());
    }

    /**
     * 最近一周的结束：今天 23:59:59.999。
     */
    public static long getWeekEndTime() {
        return getEndOfDayInMills(System.currentTimeMillis());
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        // Only year and day-of-year are compared, each read in its own calendar's time zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
