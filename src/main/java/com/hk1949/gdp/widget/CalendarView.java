/*
 * Lays out one month as a seven-column grid. The first seven cells are weekday labels from Sunday
 * to Saturday, followed by the month's days, padded with days of the neighbouring months to whole
 * weeks. inflateDays fills the shared days list from selectedMonth and DayAdapter reads that same
 * list, so each change to the month or to selectedDays ends with notifyDataSetChanged. Any cell
 * index above six maps to days.get(index - 7) for both clicks and rendering. If a CalendarAdapter
 * is set, it supplies the cells; otherwise plain text cells show selected days in red.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends GridView {

    // 被选中的月份
    private Calendar selectedMonth;
    // 某一个月份的所有日
    private List<Calendar> days;
    /**
     * Matched with List.contains and remove, which use Calendar.equals on the full instant. An
     * entry highlights a cell only if it equals that cell's Calendar, such as the one passed to
     * onDayClick.
     */
    private List<Calendar> selectedDays;
    // 日历视图数据适配器
    private DayAdapter dayAdapter;
    private OnCalendarEventListener onCalendarEventListener;
    private CalendarAdapter calendarAdapter;

    /**
     * 日历视图事件监听器
     */
    public interface OnCalendarEventListener {
        /**
         * 被选中的月份回调
         * @param calendar 选中的月份
         */
        void onMonthSelected(Calendar calendar);

        /**
         * 日历上的日被点击时的回调
         */
        void onDayClick(Calendar calendar);

        /**
         * 日历上的星期对应的标签被点击时的回调
         * @param week 星期  1是星期日  7是星期六
         */
        void onWeekLabelClick(int week);
    }

    /**
     * 设置日历日视图监听器
     */
    public void setOnCalendarEventListener(OnCalendarEventListener onCalendarEventListener) {
        this.onCalendarEventListener = onCalendarEventListener;
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        // Takes effect on the next getView call; no refresh is requested here.
        this.calendarAdapter = adapter;
    }

    public CalendarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        selectedMonth = Calendar.getInstance();//当前日期
        initDisplayConfig();
        // Created before DayAdapter, which keeps this same list object. inflateDays clears and
        // refills it in place, and that is what the adapter sees later.
        days = new ArrayList<>();
        selectedDays = new ArrayList<>();
        inflateDays(); // 丰富日期
        dayAdapter = new DayAdapter(context, days);
        setAdapter(dayAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onCalendarEventListener != null) {
                    // Positions 0 to 6 are labels, reported as weeks 1 to 7. Position 9, for
                    // example, is days.get(2).
                    if (position < 7) {
                        // 被选中的是星期标签
                        onCalendarEventListener.onWeekLabelClick(position + 1);
                    } else {
                        onCalendarEventListener.onDayClick(days.get(position - 7));
                    }
                }
            }
        });
    }

    private void initDisplayConfig() {
        this.setNumColumns(7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2, a size that still fits beside the two mode bits,
        // lets the grid measure all its rows at full height instead of scrolling within itself.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST)
        );
    }

    private int getDayCountOfMonth() {
        return selectedMonth.getActualMaximum(Calendar.DATE);
    }

    /**
     * 丰富日期
     */
    private void inflateDays(){
        days.clear();

        // 丰富第一星期
        int weekOfFirst = getWeekOfFirstDay();
        // Leading cells from the previous month. A month starting on Wednesday (DAY_OF_WEEK 4)
        // gets i = 1 to 3, the Sunday to Tuesday of the previous month's last week. A month
        // starting on Sunday gets none.
        for (int i = 1; i < weekOfFirst; i++) {
            Calendar temp = (Calendar) selectedMonth.clone();
            temp.add(Calendar.MONTH, -1);
            temp.set(Calendar.WEEK_OF_MONTH, temp.getActualMaximum(Calendar.WEEK_OF_MONTH));
            temp.set(Calendar.DAY_OF_WEEK, i);
            days.add(temp);
        }

        // 加入当月所有天
        int dayCount = getDayCountOfMonth();
        for (int i = 1; i <= dayCount; i++) {
            Calendar temp = (Calendar) selectedMonth.clone();
            temp.set(Calendar.DATE, i);
            days.add(temp);
        }

        // 丰富最后一星期
        int weekOfLast = getWeekOfLastDay();
        // Trailing cells from the next month. A last day on Thursday (5) adds i = 6 and 7.
        // Leading, month and trailing counts always sum to a multiple of seven, so the grid ends
        // on a full row.
        for (int i = weekOfLast + 1; i <= 7; i++) {
            Calendar temp = (Calendar) selectedMonth.clone();
            temp.add(Calendar.MONTH, +1);
            temp.set(Calendar.WEEK_OF_MONTH, 1);
            temp.set(Calendar.DAY_OF_WEEK, i);
            days.add(temp);
        }
    }

    /**
     * 月份的第一天是星期几
     */
    private int getWeekOfFirstDay() {
        Calendar temp = (Calendar) selectedMonth.clone();
        temp.set(Calendar.DATE, temp.getActualMinimum(Calendar.DAY_OF_MONTH));
        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday), matching the label order in the
        // grid.
        return temp.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 月份的最后一天是星期几
     */
    private int getWeekOfLastDay() {
        Calendar temp = (Calendar) selectedMonth.clone();
        temp.set(Calendar.DATE, temp.getActualMaximum(Calendar.DAY_OF_MONTH));
        return temp.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 下一个月
     */
    public void nextMonth() {
        // add rolls the year over, so December becomes January of the next year. The listener
        // receives the live selectedMonth object, not a copy.
        selectedMonth.add(Calendar.MONTH, +1);
        inflateDays();
        dayAdapter.notifyDataSetChanged();
        if (onCalendarEventListener != null) {
            onCalendarEventListener.onMonthSelected(selectedMonth);
        }
    }

    /**
     * 上一个月
     */
    public void lastMonth() {
        selectedMonth.add(Calendar.MONTH, -1);
        inflateDays();
        dayAdapter.notifyDataSetChanged();
        if (onCalendarEventListener != null) {
            onCalendarEventListener.onMonthSelected(selectedMonth);
        }
    }

    public void selectDay(Calendar calendar) {
        // There is no duplicate check. A day added twice needs two unSelectDay calls, since remove
        // takes out only the first equal entry.
        selectedDays.add(calendar);
        dayAdapter.notifyDataSetChanged();
    }

    public void unSelectDay(Calendar calendar) {
        selectedDays.remove(calendar);
        dayAdapter.notifyDataSetChanged();
    }

    public void unSelectAllDay() {
        selectedDays.clear();
        dayAdapter.notifyDataSetChanged();
    }

    public List<Calendar> getSelectedDays() {
        // Returns the live list; changes made through it show only after the next refresh.
        return selectedDays;
    }

    /**
     * 日期适配器
     */
    private class DayAdapter extends BaseAdapter {

        private List<Calendar> days;
        private Context context;
        private List<String> displayData;

        public DayAdapter(Context context, List<Calendar> days) {
            this.context = context;
            // The same list the outer view refills, so prepareDisplayData always reads the current
            // month.
            this.days = days;
            this.displayData = new ArrayList<>();
            prepareDisplayData();
        }

        @Override
        public int getCount() {
            return displayData == null ? 0 : displayData.size();
        }

        @Override
        public Object getItem(int position) {
            return displayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // getCount reads displayData, which holds seven labels plus one entry per day, so it
            // must be rebuilt before the base call makes the grid query the count again.
            prepareDisplayData();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (calendarAdapter == null) {
                // A new TextView is built on every call and convertView is not reused. The padding
                // is 30 raw pixels on each side.
                TextView textView = new TextView(context);
                textView.setBackgroundColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(30, 30, 30, 30);
                if (position < 7) {
                    textView.setText(displayData.get(position));
                } else {
                    textView.setText(days.get(position - 7).get(Calendar.DATE) + "");
                    // The colour depends on selectedDays.contains, so only Calendars equal to this
                    // cell's object turn red.
                    if (selectedDays.contains(days.get(position - 7))) {
                        textView.setTextColor(Color.RED);
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                }
                return textView;
            } else {
                if (position < 7) {
                    // Adds one so custom label views get weeks 1 (Sunday) to 7 (Saturday), as the
                    // interface documents.
                    return calendarAdapter.getWeekLabelView(position + 1);
                } else {
                    Calendar calendar = days.get(position - 7);
                    return calendarAdapter.getDayView(calendar);
                }
            }
        }

        private void prepareDisplayData() {
            displayData.clear();
            displayData.add("周日");
            displayData.add("周一");
            displayData.add("周二");
            displayData.add("周三");
            displayData.add("周四");
            displayData.add("周五");
            displayData.add("周六");
            if (days != null) {
                for (int i = 0; i < days.size(); i++) {
                    displayData.add(String.valueOf(days.get(i).get(Calendar.DATE)));
                }
            }
        }
    }

    public interface CalendarAdapter {

        /**
         * 获取某一天对应的视图
         * @param calendar 日期
         */
        View getDayView(Calendar calendar);

        /**
         * 获取某一星期的对应的标签视
         * @param week 星期 1是星期日  7是星期六
         */
        View getWeekLabelView(int week);
    }
}
