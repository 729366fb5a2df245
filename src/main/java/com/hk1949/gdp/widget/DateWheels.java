/*
 * Lays the wheels out as a horizontal row of equal-width columns. Each column is a numeric
 * WheelView whose item index maps to a value by a fixed offset: year is 1900 plus the index, month
 * and day are the index plus 1, and hour and minute equal the index. The constructor parses the
 * initial string into a Calendar and selects the matching items. After that, a change of year or
 * month rebuilds the day adapter through updateDays. The getters read the indexes back, and a
 * wheel that was not built reads as day 1, hour 0 or minute 0. buildPanel is a separate static
 * helper that stacks a button row above any wheel view.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.gdp.utils.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择弹框共用的滚轮组：年、月，可选的日、时、分。月份从 1 起；换年或换月时日滚轮的天数随之改变，
 * 超出的日期落到该月最后一天。也负责把滚轮和"取消 / 确定"按钮排成弹框的内容。
 */
public class DateWheels extends LinearLayout {

    /**
     * This year is index 0 on the year wheel, and parse falls back to now for earlier years, so
     * the initial year index is never negative.
     */
    public static final int MIN_YEAR = 1900;

    private final int mMaxYear;
    private final WheelView mYearView;
    private final WheelView mMonthView;
    private WheelView mDayView;
    private WheelView mHourView;
    private WheelView mMinuteView;

    /**
     * @param initial 初始选中的时间，形如 yyyyMMdd 或 yyyyMMddHHmm；为空或格式不对时用当前时间
     */
    public DateWheels(Context context, String initial, boolean withDay, boolean withTime) {
        super(context);
        setOrientation(HORIZONTAL);
        Calendar calendar = parse(initial);
        // The top year is ten years past the current year, raised to the initial year if that is
        // later: with current year Y and initial year Y + 20, the wheel ends at Y + 20, not Y +
        // 10.
        mMaxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR) + 10, calendar.get(Calendar.YEAR));
        mYearView = addWheel(MIN_YEAR, mMaxYear, null, "年", calendar.get(Calendar.YEAR) - MIN_YEAR);
        // Calendar.MONTH is zero-based, so it is already the index on a 1 to 12 wheel.
        mMonthView = addWheel(1, 12, "%02d", "月", calendar.get(Calendar.MONTH));
        if (withDay) {
            // The day range comes from the initial month, e.g. 29 for February in a leap year, and
            // the selected index is the day minus 1.
            mDayView = addWheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d", "日",
                    calendar.get(Calendar.DAY_OF_MONTH) - 1);
            OnWheelChangedListener updateDays = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays();
                }
            };
            // Both wheels share one listener, since changing either one can change the month
            // length.
            mYearView.addChangingListener(updateDays);
            mMonthView.addChangingListener(updateDays);
        }
        if (withTime) {
            // Hour and minute values equal their indexes because both ranges start at 0.
            mHourView = addWheel(0, 23, "%02d", "时", calendar.get(Calendar.HOUR_OF_DAY));
            mMinuteView = addWheel(0, 59, "%02d", "分", calendar.get(Calendar.MINUTE));
        }
    }

    private WheelView addWheel(int min, int max, String format, String label, int currentItem) {
        WheelView wheel = new WheelView(getContext());
        // Years get no format string; the other wheels use %02d, so 5 shows as 05, and the label
        // is the unit text added to each number.
        NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), min, max, 1, format);
        adapter.setLabel(label);
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentItem);
        // Width 0 with weight 1 splits the row equally among however many wheels were added.
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Works out the month length from the wheels' current year and month, then swaps in a new day
     * adapter. The selected day is kept unless that month no longer has it: day 31 moved to April
     * becomes index 29, the 30th.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The index is the day minus 1, so maxDay - 1 is the last valid index.
        int current = Math.min(mDayView.getCurrentItem(), maxDay - 1);
        NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), 1, maxDay, 1, "%02d");
        adapter.setLabel("日");
        mDayView.setViewAdapter(adapter);
        mDayView.setCurrentItem(current);
    }

    /**
     * 年或月改变时通知 listener（日滚轮已先更新）。
     */
    public void addYearMonthChangedListener(OnWheelChangedListener listener) {
        mYearView.addChangingListener(listener);
        mMonthView.addChangingListener(listener);
    }

    public int getYear() {
        return MIN_YEAR + mYearView.getCurrentItem();
    }

    /**
     * @return 1 到 12
     */
    public int getMonth() {
        return mMonthView.getCurrentItem() + 1;
    }

    public int getDay() {
        // Without a day wheel the day is 1, so beans built from these getters still give an
        // existing date.
        return mDayView == null ? 1 : mDayView.getCurrentItem() + 1;
    }

    public int getHour() {
        return mHourView == null ? 0 : mHourView.getCurrentItem();
    }

    public int getMinute() {
        return mMinuteView == null ? 0 : mMinuteView.getCurrentItem();
    }

    /**
     * Input of 12 or more characters is read as yyyyMMddHHmm using the first 12, and shorter input
     * as yyyyMMdd. Parsing is strict, so a 30th of February fails instead of rolling over into
     * March.
     */
    private static Calendar parse(String initial) {
        Calendar calendar = Calendar.getInstance();
        if (initial == null) {
            return calendar;
        }
        String pattern = initial.length() >= 12 ? "yyyyMMddHHmm" : "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            // The substring cuts longer input to the 12 characters the pattern covers.
            calendar.setTime(format.parse(initial.length() >= 12 ? initial.substring(0, 12) : initial));
        } catch (ParseException e) {
            // A failed parse falls back to the current time.
            calendar = Calendar.getInstance();
        }
        // Keeps the year wheel's lower bound: a year before MIN_YEAR would need a negative index.
        if (calendar.get(Calendar.YEAR) < MIN_YEAR) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * 弹框内容：上面一行"取消"和"确定"，下面是滚轮。
     */
    public static LinearLayout buildPanel(Context context, View wheels, View.OnClickListener onCancel,
                                          View.OnClickListener onYes) {
        // The caller's click handlers are attached as given, so whether either button dismisses is
        // up to the caller.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(context);
        int padding = (int) DensityUtil.fromDpToPx(14);
        TextView btnCancel = new TextView(context);
        btnCancel.setText("取消");
        btnCancel.setPadding(padding, padding, padding, padding);
        btnCancel.setOnClickListener(onCancel);
        buttons.addView(btnCancel);
        // A zero-width spacer with weight 1 pushes the confirm text to the right end of the row.
        buttons.addView(new View(context), new LayoutParams(0, 1, 1));
        TextView btnYes = new TextView(context);
        btnYes.setText("确定");
        btnYes.setTextColor(Color.parseColor("#FF3498DB"));
        btnYes.setGravity(Gravity.END);
        btnYes.setPadding(padding, padding, padding, padding);
        btnYes.setOnClickListener(onYes);
        buttons.addView(btnYes);
        root.addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The wheel view is added as given, so it must not already have a parent, or addView
        // throws.
        root.addView(wheels, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
