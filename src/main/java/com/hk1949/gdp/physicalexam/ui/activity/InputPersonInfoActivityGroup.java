/*
 * Runs the group physical-exam booking form: once the launch extras pass, it builds the views,
 * wires the listeners, creates the requester and starts two server calls, one for the member's
 * group profile and one for the group's bookable days. Each reply replaces shared state
 * (examPerson or groupPhysicalBookingTimes) and re-runs initValue, so the calendar redraws its day
 * cells against the new data. Tapping an available future day fills bookingTimesOfSelectedDay and
 * opens a one-column slot picker. Picking a slot sets selectedBookingTime and appends its time
 * range to the date label. The two overrides at the end copy form state into a
 * NewPhysicalExamOrder and check it, and the slot check looks for that appended range.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.MobilePhoneProcessor;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.process.GroupPhysicalTimeProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime.Booking;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.IDCardValidateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CalendarView;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.gdp.widget.SexPickerPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 团体体检填写预约信息
 */
public class InputPersonInfoActivityGroup extends InputPersonInfoActivity {
    private TextView selectedMonth;
    private View lastMonthButton, nextMonthButton;
    private CalendarView calendarView;

    private static final int REQ_CODE_CHOOSE_PEOPLE = 1;

    private PhysicalGroupRequester physicalGroupRequester;

    private CommonTitle mCommonTitle;

    private View layoutSex;
    private View layoutMarryCondition;
    private RelativeLayout rlChooseBirthDate;
    private TextView tvBirthDate;
    private RelativeLayout rlChooseDate;
    private RelativeLayout rlChoosePeople;

    private TextView tvDate;
    private TextView tvSex;
    private TextView tvMarryCondition;
    private TextView tvPeople;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private EditText etMessage;
    private TextView tvNext;
    private View appointCalendarLayout;
    private View viewHeight;
    private ScrollView svPeopleInfo;

    private Person examPerson;
    /**
     * Stays 0 until the user picks a status or a stored "已婚" profile sets it to 1;
     * inflatePhysicalExamAppoint sends 0 as 2, matching the "未婚" label shown by default.
     */
    private int marriedCondition;//1：已婚，2：未婚

    /**
     * One entry per bookable day, holding that day's time in millis and its slot list; it stays
     * empty until the booking-time request succeeds, so every day counts as unavailable before
     * then.
     */
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<>();
    /**
     * The same list instance is handed to chooseAppointTimeDialog in initView, and
     * filterBookingTimeForDay refills it in place, so the displayer and onPick index into the list
     * the dialog shows.
     */
    private List<Booking> bookingTimesOfSelectedDay = new ArrayList<>();
    /**
     * Null until a slot is picked; inflatePhysicalExamAppoint then sends null for both the
     * appointment time and the booking id.
     */
    private Booking selectedBookingTime;
    private OneColumnPickDialog<Booking> chooseAppointTimeDialog;

    /**
     * Read from KEY_GROUP_ID_NO; 0 means the extra was missing, and launch verification rejects
     * it.
     */
    private int groupIdNo;

    /**
     * Intent extra key for the group id; callers must put a nonzero int under it or onCreate shows
     * an error and finishes.
     */
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_group);
        // initView must run before initEvent, because the listeners attach to views and to the
        // dialog created there. initRequest must run before the two requests, because it creates
        // physicalGroupRequester.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestGroupPersonInfo();
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void requestGroupPhysicalTimes() {
        // Both callbacks can arrive in either order; this one only touches
        // groupPhysicalBookingTimes and the calendar.
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager.getInstance().getToken(), examService.getHospitalIdNo(), groupIdNo,
                new OnGetGroupBookingTimeListener() {
                    @Override
                    public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> data) {
                        // The list is cleared and refilled rather than reassigned, so code holding
                        // the field keeps seeing current data.
                        groupPhysicalBookingTimes.clear();
                        groupPhysicalBookingTimes.addAll(data);
                        // Any return value of filterAppointFullDate is ignored, so only its work
                        // on this list in place carries into the calendar.
                        GroupPhysicalTimeProcessor.filterAppointFullDate(groupPhysicalBookingTimes);
                        // Re-running initValue installs a fresh adapter, so every day cell is
                        // rebuilt through getDayView with the new availability.
                        initValue();
                    }

                    @Override
                    public void onGetGroupBookingTimeFail(Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // The parent check runs first and unconditionally, so its own extras are read even when
        // the group id later fails.
        boolean superParamsVerified = super.getAndVerifyLaunchParams();
        // A missing extra yields the default 0, which the return line treats as invalid.
        groupIdNo = getIntent().getIntExtra(KEY_GROUP_ID_NO, 0);
        return superParamsVerified && groupIdNo != 0;
    }

    @Override
    protected void initView() {
        mCommonTitle = findViewById(R.id.ct_title);
        layoutSex = findViewById(R.id.layout_sex);
        layoutMarryCondition = findViewById(R.id.layout_marry_condition);
        rlChooseBirthDate = findViewById(R.id.rl_birth);
        tvBirthDate = findViewById(R.id.tvBirthDate);
        rlChooseDate = findViewById(R.id.rl_date);
        appointCalendarLayout = findViewById(R.id.appoint_calendar_layout);
        lastMonthButton = findViewById(R.id.last_month);
        nextMonthButton = findViewById(R.id.next_month);
        selectedMonth = findViewById(R.id.selected_month);
        calendarView = findViewById(R.id.appoint_calendar);
        tvDate = findViewById(R.id.tvExamDate);
        tvSex = findViewById(R.id.tv_sex);
        tvMarryCondition = findViewById(R.id.tv_marry_condition);
        rlChoosePeople = findViewById(R.id.lay_choose_user);
        tvPeople = findViewById(R.id.tvExamMember);
        etIdNo = findViewById(R.id.etIdNo);
        etPhoneNo = findViewById(R.id.etPhoneNo);
        tvNext = findViewById(R.id.tv_next);
        etMessage = findViewById(R.id.et_message);
        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = (ScrollView) findViewById(R.id.sv_people_info);
        chooseAppointTimeDialog = new OneColumnPickDialog<>(this);
        // Each row shows start and end as HH:mm plus the remaining capacity, limit minus current.
        // For example, a slot with limit 10 and current 7 reads "08:00 ~ 09:30 (可约数：3)".
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                Booking bookingTime = bookingTimesOfSelectedDay.get(position);
                return DateUtil.getFormatDate(bookingTime.getBookingStartTime(), "HH:mm")
                        + " ~ " + DateUtil.getFormatDate(bookingTime.getBookingEndTime(), "HH:mm")
                        + " (可约数：" + (bookingTime.getLimitPersonCount() - bookingTime.getCurrentPersonCount()) + ")";
            }
        });
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
    }


    @Override
    protected void initValue() {
        super.initValue();
        // Calendar.MONTH is zero-based, so getShowSelectedMonth adds 1; a March calendar shows
        // "3月".
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));

        // A new adapter is set on every call, so calling initValue again after data arrives is how
        // the grid re-renders.
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int weekIndex) {
                return getWeekLabel(weekIndex);
            }

            @Override
            public View getDayView(Calendar date) {
                return InputPersonInfoActivityGroup.this.getDayView(date);
            }
        });
        // Today is marked selected on each call, which also drives the highlighted background in
        // getDayView.
        calendarView.selectDay(Calendar.getInstance());
    }

    @Override
    protected void initEvent() {
        mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                InputPersonInfoActivityGroup.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        rlChooseBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseBirthDate();
            }
        });

        rlChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDate();
            }
        });

        lastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.lastMonth();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.nextMonth();
            }
        });
        calendarView.setOnCalendarEventListener(new CalendarView.OnCalendarEventListener() {
            @Override
            public void onMonthSelected(Calendar month) {
                selectedMonth.setText(getShowSelectedMonth(month));
            }

            @Override
            public void onWeekLabelClick(int weekIndex) {

            }

            @Override
            public void onDayClick(Calendar date) {
                Calendar today = Calendar.getInstance();
                // Only the hour is zeroed; minutes and seconds keep their current values, so the
                // comparison below is against roughly the start of today.
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                // A day needs a booking entry and must fall after that point; otherwise the same
                // "暂不可约" toast as an empty slot list is shown.
                if (appointAvailable(date) && date.after(today)) {
                    // The label gets the date alone with no "~"; alreadyInputNecessaryData keeps
                    // rejecting the form until onPick appends a time range.
                    displayDate(getDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
                    // Clearing first keeps a single selected day, which filterBookingTimeForDay
                    // and onPick both read as element 0.
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(date);
                    // appointAvailable above uses the same same-day test, so a matching entry
                    // exists here and the list is always replaced.
                    filterBookingTimeForDay();
                    // A day whose entry has null or no bookings ends up with an empty list and is
                    // reported as unavailable.
                    if (bookingTimesOfSelectedDay.isEmpty()) {
                        Toast.makeText(InputPersonInfoActivityGroup.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    } else {
                        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                        chooseAppointTimeDialog.show();
                    }
                } else {
                    Toast.makeText(InputPersonInfoActivityGroup.this, "暂不可约", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPay();
            }
        });
        layoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSex();
            }
        });
        layoutMarryCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMarriedConditon();
            }
        });

        chooseAppointTimeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // position indexes bookingTimesOfSelectedDay, which was refilled for the clicked
                // day just before the dialog opened.
                selectedBookingTime = bookingTimesOfSelectedDay.get(position);
                Calendar date = null;
                if (!calendarView.getSelectedDays().isEmpty()) {
                    date = calendarView.getSelectedDays().get(0);
                }
                if (date != null) {
                    // Rewrites the label as the date followed by " (HH:mm~HH:mm)", for example
                    // "... (08:00~09:30)"; that "~" is what the slot check in
                    // alreadyInputNecessaryData looks for.
                    displayDate(getDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
                            + " (" + DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm")
                            + "~" + DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm") + ")");
                }
                // Collapses the calendar panel and shows the spacer, the same pair of states
                // chooseDate toggles, then scrolls the form back to its top.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void initRequest() {
        super.initRequest();
        // Created after the parent's request setup; both request methods dereference this field,
        // so they must be called afterwards.
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    private void requestGroupPersonInfo() {
        physicalGroupRequester.queryGroupPerson(mUserManager.getToken(), new OnGetGroupPersonListener() {
            @Override
            public void onGetGroupPersonSuccess(Person info) {
                // initValue runs before displayDefaultInfo, so the calendar is rebuilt first and
                // the profile fields are filled last.
                examPerson = info;
                initValue();
                displayDefaultInfo();
            }

            @Override
            public void onGetGroupPersonFail(Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early on bad launch params, because initRequest never ran in
        // that case.
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }

    /**
     * 过滤某一天的预约时间
     */
    private void filterBookingTimeForDay() {
        // Nothing is selected when this is reached before any day has been picked; the slot list
        // keeps its previous contents.
        if (calendarView.getSelectedDays().isEmpty()) {
            return;
        }
        Calendar date = calendarView.getSelectedDays().get(0);
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            GroupPhysicalBookingTime groupPhysicalBookingTime = groupPhysicalBookingTimes.get(i);
            Calendar groupDate = Calendar.getInstance();
            groupDate.setTimeInMillis(groupPhysicalBookingTime.getDate());
            // The first entry on the same calendar day wins; later entries for that day are never
            // read.
            if (CalendarUtil.isSameDay(date, groupDate)) {
                bookingTimesOfSelectedDay.clear();
                if (groupPhysicalBookingTime.getBookings() != null) {
                    bookingTimesOfSelectedDay.addAll(groupPhysicalBookingTime.getBookings());
                }
                return;
            }
        }
    }

    private String getShowSelectedMonth(Calendar month) {
        return month.get(Calendar.YEAR) + "年"
                + (month.get(Calendar.MONTH) + 1) + "月";
    }

    private View getWeekLabel(int weekIndex) {
        // Each weekday label is inflated with a fixed 50dp row height.
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(layoutParams);
        TextView tvWeekLabel = (TextView) view.findViewById(R.id.week_label);
        // weekIndex is matched against the Calendar day constants (SUNDAY through SATURDAY); any
        // other value leaves the layout's own text.
        switch (weekIndex) {
            case Calendar.MONDAY:
                tvWeekLabel.setText("周一");
                break;
            case Calendar.TUESDAY:
                tvWeekLabel.setText("周二");
                break;
            case Calendar.WEDNESDAY:
                tvWeekLabel.setText("周三");
                break;
            case Calendar.THURSDAY:
                tvWeekLabel.setText("周四");
                break;
            case Calendar.FRIDAY:
                tvWeekLabel.setText("周五");
                break;
            case Calendar.SATURDAY:
                tvWeekLabel.setText("周六");
                break;
            case Calendar.SUNDAY:
                tvWeekLabel.setText("周日");
                break;
        }
        return view;
    }

    /**
     * Styling is applied in layers: today versus other days, then the selection background, then
     * past-day styling, then unavailable-day styling. A later layer overrides an earlier one, so
     * changing the order changes how cells look.
     */
    private View getDayView(Calendar date) {
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(layoutParams);
        TextView tvDay = view.findViewById(R.id.day);
        TextView tvStatus = view.findViewById(R.id.status);
        View root = view.findViewById(R.id.root);
        tvDay.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

        Calendar currentDate = Calendar.getInstance();
        // As in onDayClick, only the hour is reset, so before() below greys earlier days, while
        // today's result depends on the time fields of date.
        currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        if (currentDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && currentDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && currentDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            tvStatus.setText("今天");
            tvStatus.setTextColor(getResources().getColor(R.color.orange));
            tvDay.setTextColor(getResources().getColor(R.color.orange));
        } else {
            tvStatus.setText("可约");
            tvStatus.setTextColor(getResources().getColor(R.color.blue_3));
            tvDay.setTextColor(getResources().getColor(R.color.black_text));
        }

        // Stops at the first selected day that matches and gives it the blue background; cells
        // checked against non-matching entries before that get white.
        for (int i = 0; i < calendarView.getSelectedDays().size(); i++) {
            Calendar _date = calendarView.getSelectedDays().get(i);
            if (_date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && _date.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && _date.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            } else {
                root.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        if (date.before(currentDate)) {
            tvStatus.setVisibility(View.INVISIBLE);
            tvDay.setTextColor(getResources().getColor(R.color.gray_text));
            // setFlags replaces every paint flag, which clears anti-aliasing, so the next line
            // turns it back on.
            tvDay.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvDay.getPaint().setAntiAlias(true);
        }

        if (!appointAvailable(date)) {
            // An unavailable day hides its status text, except today, which keeps its "今天" label
            // visible while the number is greyed and struck through.
            if (currentDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && currentDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                tvStatus.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setVisibility(View.INVISIBLE);
            }
            tvDay.setTextColor(getResources().getColor(R.color.gray_text));
            tvDay.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvDay.getPaint().setAntiAlias(true);
        }

        return view;
    }

    private boolean appointAvailable(Calendar date) {
        // Linear scan using the same same-day rule as filterBookingTimeForDay; an empty list makes
        // every date unavailable.
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            Calendar groupDate = Calendar.getInstance();
            groupDate.setTimeInMillis(groupPhysicalBookingTimes.get(i).getDate());
            if (CalendarUtil.isSameDay(date, groupDate)) {
                return true;
            }
        }
        return false;
    }

    private PopupWindow popupWindow() {
        SexPickerPopWindow sexPickerPopWindow = new SexPickerPopWindow(getActivity());
        // Dims the whole activity window to half alpha while the picker is up; the dismiss
        // listener restores full alpha.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);

        sexPickerPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);

        sexPickerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
        // Returned as PopupWindow, so both callers cast it back to SexPickerPopWindow to set
        // labels and callbacks.
        return sexPickerPopWindow;
    }

    private void chooseMarriedConditon() {
        SexPickerPopWindow sexPickerPopWindow = (SexPickerPopWindow) popupWindow();
        // The sex picker is reused with relabelled options: the first (state 1) reads "未婚" and the
        // second (state 2) reads "已婚".
        sexPickerPopWindow.setMaleValue("未婚");
        sexPickerPopWindow.setFemaleValue("已婚");
        sexPickerPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int state) {
                // State 1 maps to marriedCondition 2 (unmarried) and state 2 to 1 (married),
                // matching the field's encoding; any other state leaves both untouched.
                if (state == 1) {
                    marriedCondition = 2;
                    tvMarryCondition.setText("未婚");
                } else if (state == 2) {
                    marriedCondition = 1;
                    tvMarryCondition.setText("已婚");
                }
            }
        });
    }

    private void chooseSex() {
        SexPickerPopWindow sexPickerPopWindow = (SexPickerPopWindow) popupWindow();
        sexPickerPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // Only the label changes here; no field stores the chosen sex.
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2) {
                    tvSex.setText("女");
                }
            }
        });
    }

    private void chooseBirthDate() {
        // Today's "yyyy-MM-dd" string goes to getFormatDate together with the "yyyyMMdd" pattern
        // to produce the dialog's start date.
        String startDate = DateUtil.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, startDate);

        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int year, int month, int day) {
                // The callback arguments are ignored and the dialog's current selection is read
                // instead, which is why the dialog reference is final.
                MyDatePickerDialog.DatePickBean dateBean = datePickerDialog.getCurrentTime();
                displayBirthDate(getDate(dateBean.year, dateBean.month, dateBean.day));
            }
        });
        datePickerDialog.show();
    }

    /**
     * The birth date is only shown here; inflatePhysicalExamAppoint does not read tvBirthDate.
     */
    private void displayBirthDate(String date) {
        tvBirthDate.setText(date);
    }

    private void chooseDate() {
        // The calendar panel and the viewHeight spacer always take opposite visibility, both here
        // and in onPick.
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void inflatePhysicalExamAppoint(NewPhysicalExamOrder physicalExamAppoint) {
        if (examPerson != null) {
            // The profile copy gets the same 0-to-2 mapping as the order, but as a string.
            examPerson.setMaritalState(marriedCondition == 0 ? "2" : String.valueOf(marriedCondition));
        }
        // The chosen slot's start time is used as the appointment time; without a pick it stays
        // null.
        physicalExamAppoint.setAppointPhysicalDate(selectedBookingTime == null ? null : selectedBookingTime.getBookingStartTime());
        physicalExamAppoint.setPhysicalInfo(examService);
        physicalExamAppoint.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        physicalExamAppoint.setHospitalIdNo(examService.getHospitalIdNo());
        physicalExamAppoint.setMessage(etMessage.getText().toString());
        physicalExamAppoint.setPersonIdNo(mUserManager.getPersonId());

        // Blank name text becomes null, which is what the name check in alreadyInputNecessaryData
        // tests for.
        physicalExamAppoint.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        physicalExamAppoint.setMobilephone(etPhoneNo.getText().toString());
        physicalExamAppoint.setIdNo(etIdNo.getText().toString());
        physicalExamAppoint.setMaritalState(marriedCondition == 0 ? 2 : marriedCondition);
        physicalExamAppoint.setPostage(examService.getHospitalBasicInfo().getPostage());
        physicalExamAppoint.setPricePromote(examService.getPricePromote());

        physicalExamAppoint.setPackageName(examService.getPackageName());
        physicalExamAppoint.setPackageCode(examService.getPackageCode());
        physicalExamAppoint.setPackageDetail(examService.getPackageDetail());
        physicalExamAppoint.setPhysicalOrderDetailList(getGroups());
        physicalExamAppoint.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        physicalExamAppoint.setOrderScene(3);
        physicalExamAppoint.setGroupIdNo(groupIdNo);
        // The booking id ties the order to the picked slot; it is null together with the
        // appointment time when no slot was picked.
        physicalExamAppoint.setBookingIdNo(selectedBookingTime != null ? selectedBookingTime.getBookingIdNo() : null);
    }

    @Override
    protected boolean alreadyInputNecessaryData(NewPhysicalExamOrder physicalExamAppoint) {
        // Checks run in form order and stop at the first failure, showing one toast and returning
        // false.
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A day clicked without a slot picked leaves only the date in tvDate, so the missing "~"
        // gives "请选择预约时间段！".
        if ((!tvDate.getText().toString().contains("~"))) {
            Toast.makeText(this, "请选择预约时间段！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (physicalExamAppoint.getPersonName() == null) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isNull(physicalExamAppoint.getIdNo())) {
            Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The validator returns a message only for an invalid number; a null or empty result
            // lets the form continue.
            String idNoValidateMessage = IDCardValidateUtil.IDCardValidate(physicalExamAppoint.getIdNo());
            if (!StringUtil.isNull(idNoValidateMessage)) {
                ToastFactory.showToast(this, idNoValidateMessage);
                return false;
            }
        }


        if (physicalExamAppoint.getMaritalState() == null) {
            Toast.makeText(this, "请选择婚姻状况！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtil.isNull(physicalExamAppoint.getMobilephone())) {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // An empty number was already caught above, so this check only sees non-empty input and
        // tests its format.
        if (!MobilePhoneProcessor.isMobilePhone(physicalExamAppoint.getMobilephone())) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }

        return true;
    }

    /**
     * Called only from the person-info success callback, after examPerson has been assigned.
     */
    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayDate(String date) {
        tvDate.setText(date);
    }

    /**
     * Returns today's date as yyyy-MM-dd, the same value chooseBirthDate starts from.
     */
    private String getDefaultDate() {
        return getTodayDate();
    }


    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private void displayPeopleInfo() {
        tvPeople.setText(examPerson.getPersonName());
        // Empty sex and marital fields show "男" and "未婚". A stored "已婚" also sets
        // marriedCondition to 1; otherwise it stays 0, and that is sent as 2.
        if ("已婚".equals(examPerson.getMaritalStatus())) {
            marriedCondition = 1;
        }
        tvSex.setText(StringUtil.isNull(examPerson.getSex()) ? "男" : examPerson.getSex());
        // A null or empty ID becomes "" so the field is cleared rather than filled from the
        // profile.
        etIdNo.setText(StringUtil.isNull(examPerson.getIdNo()) ? "" : examPerson.getIdNo());
        etPhoneNo.setText(examPerson.getMobilephone());
        tvMarryCondition.setText(StringUtil.isNull(examPerson.getMaritalStatus()) ? "未婚" : examPerson.getMaritalStatus());
        // A null birthday leaves the field blank; otherwise it is shown as yyyy-MM-dd.
        tvBirthDate.setText(examPerson.getBirthday() != null ? DateUtil.getFormatDate(examPerson.getBirthday(), "yyyy-MM-dd") : "");
    }
}
