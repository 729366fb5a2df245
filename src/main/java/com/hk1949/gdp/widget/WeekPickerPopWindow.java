/*
 * Adds a third WheelView for weeks to the DateWheels row and keeps its range in step with the
 * chosen year and month. updateWeeks rebuilds the adapter from 1 to the month's week count and
 * reselects a week index, clamped into that range. It runs once with the week of initDate and
 * again on every year or month change, keeping the current index where it still fits.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 从底部弹出的年、月、周滚轮：周是该月的第几周（Calendar.WEEK_OF_MONTH，按默认地区的一周起始日），
 * 周数随所选年月变化。设置了 Callback 时，"确定""取消"只回调，由回调方决定何时 dismiss。
 */
public class WeekPickerPopWindow extends WheelPopWindow {

    private final WheelView mWeekView;

    /**
     * @param initDate 初始日期，格式 yyyyMMdd，选中它所在的周；为空或格式不对时为本周
     */
    public WeekPickerPopWindow(Context context, String initDate) {
        super(context, new DateWheels(context, initDate, false, false));
        mWeekView = new WheelView(context);
        mWeekView.setVisibleItems(5);
        // Zero width with weight 1 gives the week wheel a share of the row's width by weight.
        mWheels.addView(mWeekView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        updateWeeks(initialWeek(initDate) - 1);
        mWheels.addYearMonthChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateWeeks(mWeekView.getCurrentItem());
            }
        });
    }

    private static int initialWeek(String initDate) {
        Calendar calendar = Calendar.getInstance();
        if (initDate != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyyMMdd").parse(initDate));
            } catch (ParseException e) {
                calendar = Calendar.getInstance();
            }
        }
        // The week number depends on the default locale's first day of the week, which
        // Calendar.getInstance uses.
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 按所选年月重建周滚轮，并选中 item（超出时为最后一周）。
     */
    private void updateWeeks(int item) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so only the year, the month and day 1 define the
        // calendar; months are 0-based, hence getMonth() - 1.
        calendar.clear();
        calendar.set(mWheels.getYear(), mWheels.getMonth() - 1, 1);
        int weeks = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        NumericWheelAdapter adapter = new NumericWheelAdapter(mWeekView.getContext(), 1, weeks, 1);
        adapter.setLabel("周");
        mWeekView.setViewAdapter(adapter);
        // Example: with item 4 (week 5) selected, switching to a month with 4 weeks selects item
        // 3.
        mWeekView.setCurrentItem(Math.max(0, Math.min(item, weeks - 1)));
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

    /**
     * @return 该月的第几周，从 1 起
     */
    public int getCurrentWeek() {
        return mWeekView.getCurrentItem() + 1;
    }

    public interface Callback extends Buttons {
    }
}
