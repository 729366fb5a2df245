/*
 * Date-only popup built on the shared wheel window. It gives DateWheels a day wheel but no time
 * wheels, and reads the chosen date back from those wheels when asked. Nothing is cached, so
 * getCurrentTime reflects where the wheels stand at the moment it is called.
 */
package com.hk1949.gdp.widget;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的年、月、日滚轮。设置了 Callback 时，"确定""取消"只回调，由回调方决定何时 dismiss；
 * 没有 Callback 时两个按钮都直接关闭。选中的日期由 getCurrentTime() 取得。
 */
public class DatePickerPopWindow2 extends WheelPopWindow {

    /**
     * @param initDate 初始日期，格式 yyyyMMdd；为空或格式不对时为今天
     */
    public DatePickerPopWindow2(Context context, String initDate) {
        // withDay is true and withTime false, so only the year, month and day wheels are built.
        super(context, new DateWheels(context, initDate, true, false));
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
        return bean;
    }

    public interface Callback extends Buttons {
    }

    /**
     * 选中的日期，month 从 1 起。
     */
    public static class DatePickBean {
        public int year;
        public int month;
        public int day;

        /**
         * @return 该日 00:00:00 的时间
         */
        public Date getTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Calendar months start at 0, so month 3 becomes 2; after clear(), the hour, minute,
            // second and millisecond fields stay 0.
            calendar.set(year, month - 1, day);
            return calendar.getTime();
        }

        /**
         * @return 形如 2017-03-08
         */
        public String getDate() {
            // Pads with zeros in the default locale's number format.
            return String.format("%04d-%02d-%02d", year, month, day);
        }
    }
}
