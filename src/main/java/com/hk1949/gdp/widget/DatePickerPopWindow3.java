/*
 * Date-and-time popup built on the shared wheel window. Its DateWheels has day, hour and minute
 * wheels, and getCurrentTime copies all five wheel positions into a new bean on each call. Seconds
 * are not offered and always come out as zero.
 */
package com.hk1949.gdp.widget;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的年、月、日、时、分滚轮（测量时间）。设置了 Callback 时，"确定""取消"只回调，由回调方决定何时
 * dismiss；没有 Callback 时两个按钮都直接关闭。选中的时间由 getCurrentTime() 取得。
 */
public class DatePickerPopWindow3 extends WheelPopWindow {

    /**
     * @param initTime 初始时间，格式 yyyyMMddHHmm；为空或格式不对时为现在
     */
    public DatePickerPopWindow3(Context context, String initTime) {
        // Both flags are true, so five wheels are built; DateWheels parses only the first 12
        // characters of a longer string.
        super(context, new DateWheels(context, initTime, true, true));
    }

    public void setCallBack(Callback callback) {
        setButtons(callback);
    }

    /**
     * 每次调用都按滚轮当前位置新建一个 DatePickBean。
     */
    public DatePickBean getCurrentTime() {
        DatePickBean bean = new DatePickBean();
        bean.year = mWheels.getYear();
        bean.month = mWheels.getMonth();
        bean.day = mWheels.getDay();
        bean.hour = mWheels.getHour();
        bean.minute = mWheels.getMinute();
        return bean;
    }

    public interface Callback extends Buttons {
    }

    /**
     * 选中的时间，month 从 1 起，hour 为 0 到 23。
     */
    public static class DatePickBean {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;

        /**
         * @return 该分钟开始（0 秒）的时间
         */
        public Date getTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Month moves to Calendar's zero-based form: year Y, month 3, day 8, hour 14, minute 5
            // gives March 8 of year Y at 14:05:00.000 in the default time zone.
            calendar.set(year, month - 1, day, hour, minute);
            return calendar.getTime();
        }
    }
}
