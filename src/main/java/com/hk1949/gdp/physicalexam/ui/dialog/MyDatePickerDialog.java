/*
 * Puts the DateWheels panel in a dialog pinned to the bottom of the screen. The first listener
 * passed to buildPanel only dismisses. The second dismisses, then sends the wheels' year, month
 * and day to the registered listener. getCurrentTime reads the same wheels at any moment, so
 * callers can take the date without waiting for the callback.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hk1949.gdp.widget.DateWheels;

import java.util.Calendar;
import java.util.Date;

/**
 * 年、月、日滚轮对话框。"确定"关闭对话框并通过 OnDataChangedListener 报告所选日期（月从 1 起），
 * "取消"只关闭。
 */
public class MyDatePickerDialog extends Dialog {

    /**
     * The single source of the selected date for both the callback and getCurrentTime.
     */
    private final DateWheels mWheels;
    private OnDataChangedListener mOnDataChangedListener;

    /**
     * @param initDate 初始日期，格式 yyyyMMdd；为空或格式不对时为今天
     */
    public MyDatePickerDialog(Context context, int theme, String initDate) {
        super(context, theme);
        // Passes initDate through unchanged, so any fallback for a bad or empty date happens
        // inside DateWheels.
        mWheels = new DateWheels(context, initDate, true, false);
        setContentView(DateWheels.buildPanel(context, mWheels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the listener runs with the dialog already closed.
                // If no listener is set, the choice is dropped.
                dismiss();
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged(mWheels.getYear(), mWheels.getMonth(), mWheels.getDay());
                }
            }
        }));
        // getWindow can return null, so the gravity and full-width layout apply only when a window
        // exists.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    /**
     * 每次调用都按滚轮当前位置新建一个 DatePickBean。
     */
    public DatePickBean getCurrentTime() {
        // Returns a new bean on each call, so changing it never moves the wheels.
        DatePickBean bean = new DatePickBean();
        bean.year = mWheels.getYear();
        bean.month = mWheels.getMonth();
        bean.day = mWheels.getDay();
        return bean;
    }

    public interface OnDataChangedListener {
        /**
         * @param month 1 到 12
         */
        void onDataChanged(int year, int month, int day);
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
            // clear() resets the time fields, so the result is midnight instead of the current
            // clock time.
            calendar.clear();
            // Calendar months start at 0, so a bean month of 3 becomes Calendar index 2, which is
            // March.
            calendar.set(year, month - 1, day);
            return calendar.getTime();
        }
    }
}
