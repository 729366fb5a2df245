/*
 * Builds a new measurement reminder from up to ten "HH:mm" times and a set of weekdays, then saves
 * it and schedules the alarms. The time picker popup fills timeLists through updateTime, and
 * TimeAdapter shows and deletes entries of that same list. The weekday popup edits measureLists
 * and, on Yes, refreshWeekViews turns it into the cycle label and selectDay. On Save, doJudge
 * checks the input first. The reminder row is then inserted through MeasureRemindDBManager, and
 * each time gets its own alarm row and a MeasureAlarmManager schedule, with ids derived from the
 * reminder's row id.
 */
package com.hk1949.gdp.device.remind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.bean.MeasureRemindBean;
import com.hk1949.gdp.bean.MeasureRemindWeekBean;
import com.hk1949.gdp.bean.MedicRemindTime;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.device.alarm.MeasureAlarmManager;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.KeyboardPatch;
import com.hk1949.gdp.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class RemindManageActivity extends BaseActivity implements View.OnClickListener {

    // 周期
    private String selectDay = "";
    private String selectTime = "";
    /**
     * The index in this array fixes each weekday's stored value as index + 1, so 周一 is 1 and 周日 is
     * 7.
     */
    private String[] weeks = new String[]{"周一", "周二", "周三", "周四",
            "周五", "周六", "周日"};
    // WEEK数据
    private ArrayList<MeasureRemindWeekBean> measureLists = new ArrayList<>();
    /**
     * Holds zero-padded "HH:mm" strings in the order they were picked. updateTime keeps out
     * duplicates, chooseMeasureTime stops new picks at ten entries, and TimeAdapter reads this
     * list directly.
     */
    private ArrayList<String> timeLists = new ArrayList<>();

    // 键盘避免工具
    private KeyboardPatch keyboardPatch;

    TextView tvTime; //时间
    TextView tvMeasureTime; //设置测量时间
    TextView tvSettingCycle;    //设置周期
    EditText etRemarks; //添加备注
    private ListView timeListView;
    TimeAdapter mTimeAdapter = null;
    View layoutTime;

    MeasureRemindBean remindBean;

    JsonRequestProxy rq_save;
    /**
     * Holds the last confirmed time, so the next time picker opens at that time instead of 08:00.
     */
    private String showTime;
    /**
     * Holds the rows of the weekday popup, rebuilt each time the popup opens; index i matches
     * weeks[i] and measureLists.get(i).
     */
    private View[] viewWeek;
    /**
     * Taken from the "type" intent extra (0 when it is absent) and copied onto every alarm bean
     * saved for this reminder.
     */
    int measureType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_remind_manage);
        initViews();
    }


    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加测量提醒");
        timeListView = (ListView) findViewById(R.id.lv_listTime);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvMeasureTime = (TextView) findViewById(R.id.tv_chooseTime);
        tvSettingCycle = (TextView) findViewById(R.id.tv_settingCycle);
        etRemarks = (EditText) findViewById(R.id.et_addRemarks);
        layoutTime = findViewById(R.id.layout_time);
        keyboardPatch = new KeyboardPatch(getActivity(), etRemarks);
        keyboardPatch.enable();
        setRightText("保存", new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // Nothing is written to the database and no alarm is scheduled unless the times,
                // cycle label and remark pass doJudge.
                if (!doJudge()) {
                    return;
                }
                remindBean = new MeasureRemindBean();
                // Joins the times with commas, e.g. ["08:00", "12:30"] gives "08:00,12:30" once
                // the trailing comma is removed; doJudge guarantees the list is not empty here.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < timeLists.size(); i++) {
                    stringBuffer.append(timeLists.get(i) + ",");
                }
                if (stringBuffer.toString().endsWith(",")) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                selectTime = stringBuffer.toString();
                remindBean.setRemindCycle(selectDay);
                Logger.e("save", " selectTime value " + stringBuffer.toString());
                remindBean.setRemindTime(stringBuffer.toString());
                remindBean.setRemindText(etRemarks.getText().toString());
                remindBean.setPersonId(mUserManager.getPersonId());
                // The row id returned by the insert, narrowed to int, becomes the base for every
                // alarm id of this reminder.
                int id = (int) MeasureRemindDBManager.getInstance().insert(remindBean);
                Calendar clickTime = Calendar.getInstance();
                SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
                for (int i = 0; i < timeLists.size(); i++) {
                    String tvTime = timeLists.get(i);
                    // Builds the next firing of each time: today at HH:mm:00, moved to tomorrow
                    // unless it is at least one second ahead. With the clock at 09:00, "08:00"
                    // becomes tomorrow 08:00 and "10:15" stays today. The substring parsing relies
                    // on the zero-padded format from updateTime.
                    clickTime.setTimeInMillis(System.currentTimeMillis());
                    clickTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tvTime.substring(0, 2)));
                    clickTime.set(Calendar.MINUTE, Integer.parseInt(tvTime.substring(3, 5)));
                    clickTime.set(Calendar.SECOND, 0);
                    if (clickTime.getTimeInMillis() < System.currentTimeMillis() + 1000)
                        clickTime.add(Calendar.DAY_OF_MONTH, 1);
                    MeasureAlarmBean favorite = new MeasureAlarmBean();
                    // Gives each time its own alarm id: reminder id 7 and the third time give 72.
                    // Because the list holds at most ten entries, i stays within 0–9, so the ids
                    // of one reminder never run into the next reminder's block.
                    int thisId = id * 10 + i;
                    favorite.setAlarmId(thisId);
                    favorite.setAlarmMeasureId(id);
                    favorite.setAlarmEnable(1);
                    favorite.setType(measureType);
                    favorite.setAlarmTimeStr(mFormat.format(clickTime.getTime()));
                    Logger.e("setAlarmTimeStr " + mFormat.format(clickTime.getTime()));
                    MeasureRemindDBManager.getInstance().insert(favorite);
                    // Schedules the system alarm under the same id as the alarm row, so the
                    // schedule and the row can be matched.
                    MeasureAlarmManager.saveRemind(getActivity(), thisId, clickTime.getTimeInMillis());
                }
                // RESULT_OK lets the calling screen know a reminder was added.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        setListenerEvent();
        initData();
    }

    private void initData() {
        // Clears first so a repeated call cannot double the list; all seven days start ticked, so
        // the popup opens fully checked.
        measureLists.clear();
        for (int i = 0; i < weeks.length; ++i) {
            MeasureRemindWeekBean week = new MeasureRemindWeekBean();
            week.setWeekValue(i + 1);
            week.setWeekName(weeks[i]);
            week.setChecked(true);
            measureLists.add(week);
        }
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        // Both branches hide the soft keyboard of the remark field before opening their popup, so
        // the popup is not drawn under the keyboard.
        switch (v.getId()) {
            case R.id.tv_settingCycle://选择星期
                KeyBoardUtil.hideKeyBoard(getActivity(), etRemarks);
                chooseCycle(tvSettingCycle);
                break;
            case R.id.layout_time://时间选择器 选择测量时间
                KeyBoardUtil.hideKeyBoard(getActivity(), etRemarks);
                chooseMeasureTime();
                break;
            default:
                break;
        }
    }

    /**
     * 设置周期
     */
    private void refreshWeekViews() {
        // sb collects the display names and sb1 the weekday values. With Monday and Wednesday
        // ticked, the label becomes "周一、周三" and selectDay becomes "1|3". With nothing ticked, both
        // are empty, and doJudge then refuses to save.
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < measureLists.size(); i++) {
            MeasureRemindWeekBean week = measureLists.get(i);
            if (week.isChecked()) {
                sb.append(week.getWeekName() + "、");
                sb1.append(week.getWeekValue() + "|");
            }
        }
        if (sb.toString().endsWith("、")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb1.toString().endsWith("|")) {
            sb1.deleteCharAt(sb1.length() - 1);
        }
        tvSettingCycle.setText(sb.toString());
        selectDay = sb1.toString();
        Logger.e("refreshWeekViews", " selectDay value " + selectDay);
    }

    private void setListenerEvent() {
        layoutTime.setOnClickListener(this);
        tvSettingCycle.setOnClickListener(this);
    }

    /**
     * 选择测量时间
     */
    private void chooseMeasureTime() {
        // Refuses to open the picker once ten times exist, which keeps the alarm index within one
        // digit for the id scheme used in Save.
        if (timeLists != null && timeLists.size() >= 10) {
            ToastFactory.showToast(getActivity(), "时间段总数不能超过10个");
            return;
        }
        // A value of -1 in hour or minute means no time is set; it falls back to 08:00, and then
        // showTime, if present, overrides it with the last confirmed time.
        final MedicRemindTime time = new MedicRemindTime();
        if (time.getHour() == -1 || time.getMins() == -1) {
            time.setHour(8);
            time.setMins(0);
        }
        if (!StringUtil.isEmpty(showTime)) {
            time.setHour(Integer.parseInt(showTime.substring(0, 2)));
            time.setMins(Integer.parseInt(showTime.substring(3, 5)));
        }
        final SingleTimePickerPopWindow popWindow = new
                SingleTimePickerPopWindow(getActivity(), time.getHour() == -1 ? 8 : time.getHour(), time.getMins() == -1 ? 0 : time.getMins());
        // Dims the activity to half opacity while the picker is showing. The dismiss listener,
        // yes() and cancel() each set it back to full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popWindow.showAtLocation(tvMeasureTime, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//关闭时恢复背景透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setCallBack(new SingleTimePickerPopWindow.Callback() {
            @Override
            public void yes() {
                // Only the start hour and minute of the picker's result are used.
                SingleTimePickerPopWindow.TimePickBean timePickBean = popWindow.getCurrentTime();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
                time.setHour(timePickBean.startHour);
                time.setMins(timePickBean.startMin);
                updateTime(time);
            }

            @Override
            public void cancel() {
                // If no time has been shown yet, cancelling restores the prompt label in place of
                // the empty time text.
                if (StringUtil.isEmpty(tvTime.getText().toString())) {
                    tvTime.setVisibility(View.GONE);
                    tvMeasureTime.setVisibility(View.VISIBLE);
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
            }
        });
    }

    private void initTimeList() {
        Logger.e("coming timeLists", " timeLists size value " + timeLists.size());
        // A new adapter is set on every change, so the ListView always reflects timeLists after an
        // add.
        mTimeAdapter = new TimeAdapter(getActivity(), timeLists);
        timeListView.setAdapter(mTimeAdapter);
    }

    /**
     * 显示选中的时间，不重复时加入时间列表
     */
    private void updateTime(MedicRemindTime time) {
        // Zero-pads both parts, e.g. hour 8 and minute 5 give "08:05". The duplicate check and the
        // substring parsing in Save both depend on this exact form.
        if (time.getHour() != -1 && time.getMins() != -1) {
            tvTime.setText((time.getHour() < 10 ? ("0" + time.getHour()) : time.getHour()) + ":"
                    + (time.getMins() < 10 ? ("0" + time.getMins()) : time.getMins()));
        } else {
            tvTime.setText("");
        }
        // A duplicate is detected by string equality: it only shows a toast and is not added, but
        // the list is still redrawn and showTime still updated.
        if (!timeLists.isEmpty()) {
            boolean has = false;
            for (String medicTime : timeLists) {
                Logger.e("forEach", " tvTime " + tvTime.getText().toString() + " medicTime " + medicTime);
                if (medicTime.equals(tvTime.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "您已添加了该时间的测量提醒");
                    has = true;
                    break;
                }
            }
            if (!has) {
                timeLists.add(tvTime.getText().toString());
            }
        } else {
            timeLists.add(tvTime.getText().toString());
            Logger.e("timeLists", " timeLists size value " + timeLists.size());
        }
        initTimeList();
        showTime = tvTime.getText().toString();
    }

    /**
     * 星期选择器
     */
    private void chooseCycle(View anchor) {
        // Inflates a fresh view on each open, so the checkboxes always start from the ticks stored
        // in measureLists.
        View popView = getLayoutInflater().inflate(R.layout.pop_medicine_remind, null);
        PopupWindow mPopupWindow = initPopupWin(popView, anchor);
        initPopWin(mPopupWindow, popView);
    }

    /**
     * Checks run in this order: at least one time, a non-empty cycle label, and a remark of at
     * most 80 characters.
     */
    private boolean doJudge() {
        if (timeLists.isEmpty()) {
            ToastFactory.showToast(getActivity(), "请添加测量时间");
            return false;
        }
        if (timeLists.size() > 10) {
            ToastFactory.showToast(getActivity(), "您已超过可输入测量时间的上限");
        }
        if (StringUtil.isNull(tvSettingCycle.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请设置周期");
            return false;
        }
        // length() counts UTF-16 chars, so each Chinese character counts as one.
        if (etRemarks.getText().toString().length() > 80) {
            ToastFactory.showToast(getActivity(), "请输入小于80的测量备注信息");
            return false;
        }
        return true;
    }

    /**
     * Reads and changes the activity's timeLists itself, so a delete here changes what Save will
     * store.
     */
    private class TimeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public TimeAdapter(Context context, ArrayList<String> mList) {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return timeLists.size();
        }

        @Override
        public String getItem(int position) {
            return timeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Inflates a row only when there is no view to recycle; the ViewHolder in the tag
                // avoids repeated findViewById calls on reused rows.
                convertView = mInflater.inflate(R.layout.medic_add_exist_item,
                        null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String medic = getItem(position);
            holder.tvMedicName.setText(medic);
            // The row layout also has a count field that this list does not use, so it is hidden.
            holder.tvMedicNum.setVisibility(View.GONE);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when the row was bound;
                    // notifyDataSetChanged then rebinds every row, so later deletes use fresh
                    // positions.
                    timeLists.remove(position);
                    mTimeAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View convertView) {
                tvMedicName = (TextView) convertView.findViewById(R.id.tv_medic_name);
                tvMedicNum = (TextView) convertView.findViewById(R.id.tv_medic_num);
                tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            }
        }

    }

    private void initPopWin(final PopupWindow mPopupWindow, View contentView) {
        viewWeek = new View[weeks.length];
        LinearLayout layoutView = (LinearLayout) contentView.findViewById(R.id.layout_view);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button btnYes = (Button) contentView.findViewById(R.id.btn_yes);
        for (int i = 0; i < viewWeek.length; i++) {
            View _v = getActivity().getLayoutInflater().inflate(R.layout.pop_medicine_remind_item, null);
            viewWeek[i] = _v;
            CheckBox cb = (CheckBox) viewWeek[i].findViewById(R.id.cb);
            TextView tv = (TextView) viewWeek[i].findViewById(R.id.tv);
            // measureLists and viewWeek share the index of weeks. The beans take the ticks from
            // the boxes only when Yes is pressed.
            final MeasureRemindWeekBean measure = measureLists.get(i);
            cb.setChecked(measure.isChecked());
            tv.setText(measure.getWeekName());
            layoutView.addView(_v);
            // The params are read after addView, which gives the child LinearLayout params; a
            // weight of 1 on every row splits the popup height evenly across the seven days.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _v.getLayoutParams();
            lp.weight = 1;
            lp.gravity = Gravity.CENTER_VERTICAL;
            _v.setLayoutParams(lp);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves measureLists untouched, so ticks changed in the popup are dropped.
                mPopupWindow.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies each checkbox into its bean by the shared index, then refreshWeekViews
                // rebuilds the label and selectDay from those beans.
                for (int i = 0; i < viewWeek.length; i++) {
                    measureLists.get(i).setChecked(((CheckBox) viewWeek[i].findViewById(R.id.cb)).isChecked());
                }
                refreshWeekViews();
                mPopupWindow.dismiss();
            }
        });

    }

    private PopupWindow initPopupWin(View contentView, View showAt) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full width and a quarter of the screen height, e.g. 480 px on a 1920 px tall display.
        PopupWindow mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels / 4,
                false);
        mPopupWindow.setContentView(contentView);
        // Dims the activity while the weekday popup is open; the dismiss listener restores full
        // opacity whichever way the popup closes.
        WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
        lp1.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp1);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//关闭时恢复背景透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 1f;
                getActivity().getWindow().setAttributes(lp1);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The background drawable and focusable flag are what let the back key and outside touches
        // dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
        mPopupWindow.setOutsideTouchable(true);// 点击弹窗外部可关闭弹窗
        mPopupWindow.setFocusable(true); // 使其聚集 ，要想监听按钮事件必须要有此句
        mPopupWindow.update(); // 刷新状态
        mPopupWindow.showAtLocation(showAt, Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    /**
     * Orders reminders by remindTime as plain strings, newest-looking first: "20:00" sorts before
     * "08:00", and a time list such as "08:00,12:30" is compared by its first characters.
     */
    public class MeasureRemindComparator implements Comparator<MeasureRemindBean> {

        @Override
        public int compare(MeasureRemindBean o1, MeasureRemindBean o2) {
            return o2.getRemindTime().compareTo(o1.getRemindTime());
        }
    }
}
