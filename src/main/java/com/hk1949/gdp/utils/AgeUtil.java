/*
 * Computes whole years of age from a birth instant, using the device's default time zone and
 * calendar.
 */
package com.hk1949.gdp.utils;

import java.util.Calendar;

/**
 * 年龄计算。
 */
public class AgeUtil {

    /**
     * 由出生时间（毫秒）算到今天的周岁：今年的生日还没到时减一。
     */
    public static int getAge(long birthMillis) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // For a birthday in month 5 on day 20, if today is month 5 day 19, the year difference
        // drops by one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
