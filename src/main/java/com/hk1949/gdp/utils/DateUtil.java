/*
 * Static helpers that convert between epoch milliseconds, Date objects and pattern strings, and
 * that produce Chinese labels for weekdays, months and elapsed time. Every parsing helper builds a
 * fresh SimpleDateFormat per call, so no formatter state is shared between calls. On a
 * ParseException these helpers print the stack trace and return "" or 0 instead of throwing. The
 * weekday helpers use two numberings: the Date and long versions follow Calendar.DAY_OF_WEEK (1 =
 * Sunday), while the int versions take 1 = Monday through 7 = Sunday.
 */
package com.hk1949.gdp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtil {

    /**
     * SimpleDateFormat patterns passed as the in, out, from or to arguments below; PATTERN_3 and
     * PATTERN_DATE are the same string.
     */
    public static final String PATTERN_1 = "MM月dd日 HH:mm";
    public static final String PATTERN_2 = "yyyy年MM月dd日";
    public static final String PATTERN_3 = "yyyy-MM-dd";
    public static final String PATTERN_4 = "yyyy/MM/dd";
    public static final String PATTERN_5 = "yyyyMMdd";
    public static final String PATTERN_6 = "yyyy.MM.dd";
    public static final String PATTERN_7 = "MM月dd日";
    public static final String PATTERN_8 = "HH:mm";
    public static final String PATTERN_9 = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_10 = "dd日";

    /**
     * Full date-time, date-only and time-only patterns with seconds.
     */
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_TIME = "HH:mm:ss";

    /**
     * Reads DAY_OF_WEEK in the default time zone, where 1 is Sunday, so a Sunday date gives 星期天.
     */
    public static String getWeekDay(Date date) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(date);
        String weekDays = "";
        switch (cl.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekDays = "星期天";
                break;
            case 2:
                weekDays = "星期一";
                break;
            case 3:
                weekDays = "星期二";
                break;
            case 4:
                weekDays = "星期三";
                break;
            case 5:
                weekDays = "星期四";
                break;
            case 6:
                weekDays = "星期五";
                break;
            case 7:
                weekDays = "星期六";
                break;
        }
        return weekDays;
    }

    /**
     * 表示每个周的周几
     */
    public static String getWeekDay(int weekDays) {

        // Calls getWeekDay2 twice; a number outside 1–7 gives "" rather than a bare 每, while 3
        // gives 每周三.
        return TextUtils.isEmpty(getWeekDay2(weekDays)) ? "" : "每" + getWeekDay2(weekDays);
    }

    /**
     * 返回周几
     */
    public static String getWeekDay2(int weekDays) {
        String weekDay = "";
        // Input numbering is 1 = Monday to 7 = Sunday, unlike Calendar.DAY_OF_WEEK; any other
        // value, including 0, leaves the empty string.
        switch (weekDays) {
            case 1:
                weekDay = "周一";
                break;
            case 2:
                weekDay = "周二";
                break;
            case 3:
                weekDay = "周三";
                break;
            case 4:
                weekDay = "周四";
                break;
            case 5:
                weekDay = "周五";
                break;
            case 6:
                weekDay = "周六";
                break;
            case 7:
                weekDay = "周日";
                break;
        }
        return weekDay;
    }

    /**
     * 日期转换星期
     */
    public static String getWeekDay3(long time) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(time);
        String weekDays = "";
        // Same Calendar numbering as getWeekDay(Date) but with short 周 labels, so 1 maps to 周日,
        // not 周一 as in getWeekDay2.
        switch (cl.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekDays = "周日";
                break;
            case 2:
                weekDays = "周一";
                break;
            case 3:
                weekDays = "周二";
                break;
            case 4:
                weekDays = "周三";
                break;
            case 5:
                weekDays = "周四";
                break;
            case 6:
                weekDays = "周五";
                break;
            case 7:
                weekDays = "周六";
                break;
        }
        return weekDays;
    }

    /**
     * Both year and day-of-year must match; comparing day-of-year alone would treat 5 March of two
     * different years as the same date.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return isSameYear && isSameDay;
    }

    /**
     * 将日期从原始格式转换成需要的格式
     *
     * @param date 日期
     * @param in   原始日期格式
     * @param out  要转换后的日期格式
     * @return 格式化后的日期
     */
    public static String getFormatDate(String date, String in, String out) {
        // Parses with the in pattern and reformats with the out pattern, e.g. "2020-03-05" with
        // PATTERN_3 to PATTERN_2 gives 2020年03月05日. SimpleDateFormat is lenient by default and
        // parse may stop before the end of the text, so loosely matching input can still succeed.
        SimpleDateFormat setFormat = new SimpleDateFormat(in);
        Date getTime = null;
        try {
            getTime = setFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input yields "" instead of an exception.
            return "";
        }
        SimpleDateFormat getFormat = new SimpleDateFormat(out);
        return getFormat.format(getTime);
    }

    /**
     * Returns epoch milliseconds for the date read in the default time zone; a failed parse
     * returns 0, which cannot be told apart from the epoch itself.
     */
    public static long getTimeInMills(String date, String fromPattern) {
        SimpleDateFormat setFormat = new SimpleDateFormat(fromPattern);
        Date getTime = null;
        try {
            getTime = setFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return getTime.getTime();
    }

    /**
     * @param date      毫秒时间
     * @param toPattern to结尾的都是目标日期格式
     * @return 格式化后的日期
     */
    public static String getFormatDate(long date, String toPattern) {
        // Formats in the default time zone.
        return new SimpleDateFormat(toPattern).format(new Date(date));
    }

    public static int getYear(String date, String fromPattern) {
        SimpleDateFormat setFormat = new SimpleDateFormat(fromPattern);
        Date getTime = null;
        try {
            getTime = setFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 signals a parse failure, as a real year is never 0 here.
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTime);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(String date, String fromPattern) {
        SimpleDateFormat setFormat = new SimpleDateFormat(fromPattern);
        Date getTime = null;
        try {
            getTime = setFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTime);
        // Calendar.MONTH is zero-based, so "2020-03-05" gives 2; add 1 before passing the result
        // to getChineseMonth. The failure value 0 is indistinguishable from January.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(String date, String fromPattern) {
        SimpleDateFormat setFormat = new SimpleDateFormat(fromPattern);
        Date getTime = null;
        try {
            getTime = setFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTime);
        // Calendar.DATE is the day of month, 1 to 31, so 0 can only mean the parse failed.
        return calendar.get(Calendar.DATE);
    }

    /**
     * 刚刚，几分钟前，几小时前，昨天，或者日期
     */
    public static String getElapseTimeString(long date) {
        // Compares the timestamp's calendar fields against the current time in the default zone,
        // from the coarsest field down, and returns at the first field that differs.
        Calendar cl1 = Calendar.getInstance();
        cl1.setTimeInMillis(date);
        Calendar cl2 = Calendar.getInstance();

        int minute1 = cl1.get(Calendar.MINUTE);
        int hour1 = cl1.get(Calendar.HOUR_OF_DAY);
        int date1 = cl1.get(Calendar.DATE);
        int month1 = cl1.get(Calendar.MONTH);
        int year1 = cl1.get(Calendar.YEAR);

        int minute2 = cl2.get(Calendar.MINUTE);
        int hour2 = cl2.get(Calendar.HOUR_OF_DAY);
        int date2 = cl2.get(Calendar.DATE);
        int month2 = cl2.get(Calendar.MONTH);
        int year2 = cl2.get(Calendar.YEAR);

        // A different month always shows the full date, so a time on the 31st viewed on the 1st of
        // the next month gets yyyy-MM-dd, not 昨天.
        if (year2 != year1 || month2 != month1) {
            return getFormatDate(date, PATTERN_3);
        } else {
            if (date2 != date1) {
                // Only a day-of-month gap of exactly 1 counts as yesterday; a gap of 2 or more
                // shows MM月dd日.
                if (date2 - date1 == 1) { // 昨天
                    return "昨天";
                } else {
                    return getFormatDate(date, PATTERN_7);
                }

            } else {
                if (hour2 != hour1) {
                    // Across one hour boundary with fewer than 60 real minutes elapsed, minutes
                    // are counted: 10:50 seen at 11:05 gives 60 - 50 + 5 = 15分钟前. Otherwise only
                    // hour fields are subtracted, so 10:20 seen at 11:40 gives 1小时前, and a gap
                    // above 3 hours shows HH:mm.
                    if (hour2 - hour1 == 1 && minute2 < minute1)
                        return 60 - minute1 + minute2 + "分钟前";
                    else if (hour2 - hour1 <= 3)
                        return hour2 - hour1 + "小时前";
                    else
                        return getFormatDate(date, PATTERN_8);
                } else {
                    // Seconds are ignored, so anything inside the same clock minute is 刚刚 and
                    // 10:20:59 seen at 10:21:00 is 1分钟前.
                    if (minute2 != minute1) {
                        return minute2 - minute1 + "分钟前";
                    } else {
                        return "刚刚";
                    }

                }
            }

        }
    }

    /**
     * Expects 1 to 12; any other value, including a raw zero-based Calendar.MONTH of 0, returns
     * "".
     */
    public static String getChineseMonth(int month) {
        String chineseMonth = "";
        switch (month) {
            case 1:
                chineseMonth = "一月";
                break;
            case 2:
                chineseMonth = "二月";
                break;
            case 3:
                chineseMonth = "三月";
                break;
            case 4:
                chineseMonth = "四月";
                break;
            case 5:
                chineseMonth = "五月";
                break;
            case 6:
                chineseMonth = "六月";
                break;
            case 7:
                chineseMonth = "七月";
                break;
            case 8:
                chineseMonth = "八月";
                break;
            case 9:
                chineseMonth = "九月";
                break;
            case 10:
                chineseMonth = "十月";
                break;
            case 11:
                chineseMonth = "十一月";
                break;
            case 12:
                chineseMonth = "十二月";
                break;
        }
        return chineseMonth;
    }
}
