/*
 * Builds a WheelPopWindow around a DateWheels created with both boolean flags false and reads the
 * chosen year and month back from it; the button handling comes from the base class.
 */
package com.hk1949.gdp.widget;

import android.content.Context;

/**
 * 从底部弹出的年、月滚轮。设置了 Callback 时，"确定""取消"只回调，由回调方决定何时 dismiss。
 */
public class MonthPickerPopWindow extends WheelPopWindow {

    /**
     * @param initDate 初始日期，格式 yyyyMMdd，取其年月；为空或格式不对时为本月
     */
    public MonthPickerPopWindow(Context context, String initDate) {
        super(context, new DateWheels(context, initDate, false, false));
    }

    public void setCallBack(Callback callback) {
        setButtons(callback);
    }

    public int getCurrentYear() {
        return mWheels.getYear();
    }

    /**
     * @return 1 到 12
     */
    public int getCurrentMonth() {
        return mWheels.getMonth();
    }

    public interface Callback extends Buttons {
    }
}
