/*
 * Collects a physical-exam appointment for one person: who is examined, sex, birth date, marital
 * state, ID and phone numbers, a booking day and time slot, and a message. onCreate checks the
 * launch parameters, then builds views, values, listeners and the requester, and fetches the
 * hospital's bookable days. Those days fill groupPhysicalBookingTimes, which drives how each
 * calendar cell is drawn and whether a clicked day is accepted. The clicked day's slots are copied
 * into bookingTimesOfSelectedDay, which the slot picker dialog shows and picks from. The inherited
 * flow then calls inflatePhysicalExamAppoint and alreadyInputNecessaryData to build and check the
 * order.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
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
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.physicalexam.business.process.GroupPhysicalTimeProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;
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
import java.util.Date;
import java.util.List;

public class InputPersonInfoActivityNormal extends InputPersonInfoActivity {
    /**
     * Request code for ChooseMemberActivity; onActivityResult acts on a result only when the code
     * and RESULT_OK both match.
     */
    private static final int REQ_CODE_CHOOSE_PEOPLE = 1;

    private CommonTitle mCommonTitle;
    private RelativeLayout rlChoosePeople;
    private RelativeLayout rlChooseBirthDate;
    private RelativeLayout rlChooseDate;
    private TextView tvSex;
    private TextView tvBirthDate;
    private TextView tvDate;
    private TextView tvMarryCondition;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private TextView tvNext;
    private TextView tvPeople;
    private Person examPerson;
    private EditText etMessage;
    private View appointCalendarLayout;
    private TextView selectedMonth;
    private View lastMonthButton;
    private View nextMonthButton;
    private CalendarView calendarView;
    private View layoutSex;
    private View layoutMarryCondition;

    private PhysicalGroupRequester physicalGroupRequester;

    /**
     * Bookable days from the last successful request; appointAvailable and filterBookingTimeForDay
     * search it by same-day comparison.
     */
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<>();
    /**
     * Slots of the chosen day; the same list object is handed to chooseAppointTimeDialog, so
     * clearing and refilling it changes what the dialog shows by position.
     */
    private List<GroupPhysicalBookingTime.Booking> bookingTimesOfSelectedDay = new ArrayList<>();
    private OneColumnPickDialog<GroupPhysicalBookingTime.Booking> chooseAppointTimeDialog;
    /**
     * The slot picked in the dialog; it stays null until a pick, and then the order's booking date
     * and booking id are null.
     */
    private GroupPhysicalBookingTime.Booking selectedBookingTime;

    /**
     * 1 means married and 2 unmarried, as set by chooseMarriedConditon; it starts at 0, which
     * inflatePhysicalExamAppoint treats like 2.
     */
    private int marriedCondition;
    private View viewHeight;
    private ScrollView svPeopleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the launch parameters fail, only the layout is set and the activity finishes, so no
        // view, listener or requester is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_normal);
        if (getAndVerifyLaunchParams()) {
            // Order matters: initValue and initEvent use views found in initView, and
            // requestGroupPhysicalTimes needs the requester made in initRequest.
            initView();
            initValue();
            initEvent();
            initRequest();
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, and unknown request codes, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHOOSE_PEOPLE:
                    Person chosenPerson = getPerson(data);
                    setPerson(chosenPerson);
                    // Refreshes sex, ID and phone fields from the newly chosen person.
                    displayPeopleInfo();
                    return;
            }
        }
    }

    @Override
    protected void initView() {
        mCommonTitle = findViewById(R.id.ct_title);

        layoutSex = findViewById(R.id.layout_sex);
        layoutMarryCondition = findViewById(R.id.layout_marry_condition);
        rlChooseBirthDate = (RelativeLayout) findViewById(R.id.rl_birth);
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);

        rlChooseDate = (RelativeLayout) findViewById(R.id.rl_date);
        appointCalendarLayout = findViewById(R.id.appoint_calendar_layout);

        lastMonthButton = findViewById(R.id.last_month);
        nextMonthButton = findViewById(R.id.next_month);
        selectedMonth = findViewById(R.id.selected_month);
        calendarView = findViewById(R.id.appoint_calendar);

        tvDate = (TextView) findViewById(R.id.tvExamDate);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMarryCondition = (TextView) findViewById(R.id.tv_marry_condition);
        rlChoosePeople = (RelativeLayout) findViewById(R.id.lay_choose_user);
        tvPeople = (TextView) findViewById(R.id.tvExamMember);
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        tvNext = (TextView) findViewById(R.id.tv_next);

        etMessage = (EditText) findViewById(R.id.et_message);
        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = findViewById(R.id.sv_people_info);


        // The dialog is built here so that initEvent can attach its pick listener.
        chooseAppointTimeDialog = new OneColumnPickDialog<>(this);
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                GroupPhysicalBookingTime.Booking booking = bookingTimesOfSelectedDay.get(position);
                // Each row shows the start and end time plus the free places, limit minus current
                // count; for example a limit of 20 with 15 booked shows 可约数：5.
                CharSequence showingText = DateUtil.getFormatDate(booking.getBookingStartTime(), "HH:mm") +
                        " ~ " + DateUtil.getFormatDate(booking.getBookingEndTime(), "HH:mm") +
                        " (可约数：" + (booking.getLimitPersonCount() - booking.getCurrentPersonCount()) + ")";
                return showingText;
            }
        });
        // Passes the shared list once; later the same list is filled in place before each show.
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);

    }

    @Override
    protected void initValue() {
        super.initValue();
        // The default person must be set before displayDefaultInfo reads its fields.
        setPerson(getDefaultPerson());
        displayDefaultInfo();
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));
        // The adapter builds the cells through getWeekLabel and getDayView, which read the current
        // booking list and selection.
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int dayOfWeek) {
                return getWeekLabel(dayOfWeek);
            }

            @Override
            public View getDayView(Calendar calendar) {
                return InputPersonInfoActivityNormal.this.getDayView(calendar);
            }
        });

        // Selects today at start; requestGroupPhysicalTimes later re-applies this selection once
        // the bookable days arrive.
        calendarView.selectDay(Calendar.getInstance());
    }

    @Override
    protected void initEvent() {
        mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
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
        rlChoosePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePeople();
            }
        });
        rlChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onMonthSelected(Calendar selectedMonth) {
                // Keeps the month header in step with the month the calendar now shows.
                InputPersonInfoActivityNormal.this.selectedMonth.setText(InputPersonInfoActivityNormal.this.getShowSelectedMonth(selectedMonth));
            }

            @Override
            public void onDayClick(Calendar clickDay) {
                // The threshold is today with the hour set to 0 but minutes and seconds kept; at
                // 14:35:20 it is today 00:35:20, and the clicked day must be a bookable day after
                // that instant.
                Calendar currentTime = Calendar.getInstance();
                currentTime.set(Calendar.HOUR_OF_DAY, currentTime.getActualMinimum(Calendar.HOUR_OF_DAY));
                if (appointAvailable(clickDay) && clickDay.after(currentTime)) {
                    // Calendar.MONTH is zero-based, so one is added before formatting; this first
                    // shows the date alone, without a time range.
                    displayDate(getDate(clickDay.get(Calendar.YEAR), clickDay.get(Calendar.MONTH) + 1, clickDay.get(Calendar.DAY_OF_MONTH)));
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(clickDay);
                    // A match always exists here, because appointAvailable just found the same day
                    // in the same list with the same same-day test, so the slot list is replaced
                    // rather than left from an earlier day.
                    filterBookingTimeForDay();
                    // A bookable day may still have no slots when its bookings are null, which
                    // leaves the list empty and shows the not-bookable toast.
                    if (bookingTimesOfSelectedDay.isEmpty()) {
                        Toast.makeText(InputPersonInfoActivityNormal.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    } else {
                        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                        chooseAppointTimeDialog.show();
                    }
                } else {
                    Toast.makeText(InputPersonInfoActivityNormal.this, "暂不可约", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onWeekLabelClick(int dayOfWeek) {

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
                // The position indexes bookingTimesOfSelectedDay, the list the dialog was last
                // given.
                selectedBookingTime = bookingTimesOfSelectedDay.get(position);
                Calendar clickDay = null;
                if (!calendarView.getSelectedDays().isEmpty()) {
                    // Only the first selected day is used; onDayClick clears other selections
                    // before selecting one day.
                    clickDay = calendarView.getSelectedDays().get(0);
                }
                if (clickDay != null) {
                    // Appends the slot as "(HH:mm~HH:mm)"; the "~" is what
                    // alreadyInputNecessaryData checks to know a time slot, not just a day, was
                    // picked.
                    displayDate(
                            getDate(clickDay.get(Calendar.YEAR), clickDay.get(Calendar.MONTH) + 1, clickDay.get(Calendar.DAY_OF_MONTH)) +
                                    " (" + DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm") + "~" +
                                    DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm") + ")");
                }
                // Closes the calendar panel, shows the spacer again and scrolls the form back to
                // the top.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0,0);
            }
        });
    }

    @Override
    protected void initRequest() {
        super.initRequest();
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    /**
     * Shows a SexPickerPopWindow at the bottom of the root layout and dims the activity window to
     * half alpha; the dismiss listener sets alpha back to 1. Callers cast the result back to
     * SexPickerPopWindow to relabel it and set a callback.
     */
    private PopupWindow popupWindow() {
        SexPickerPopWindow popupWindow = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        return popupWindow;
    }

    /**
     * 选择婚姻状况
     */
    private void chooseMarriedConditon() {
        // Reuses the two-choice sex picker: the first option is relabelled 未婚 and the second 已婚.
        SexPickerPopWindow popupWindow = (SexPickerPopWindow) popupWindow();
        popupWindow.setPopupTitle("请选择婚姻状况");
        popupWindow.setMaleValue("未婚");
        popupWindow.setFemaleValue("已婚");

        popupWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int id) {
                // Picker id 1 (unmarried) maps to marriedCondition 2 and id 2 (married) to 1; any
                // other id leaves the value and text unchanged.
                if (id == 1) {//未婚
                    marriedCondition = 2;
                    tvMarryCondition.setText("未婚");
                } else if (id == 2) {//已婚
                    marriedCondition = 1;
                    tvMarryCondition.setText("已婚");
                }
            }
        });
    }

    /**
     * 选择性别
     */
    private void chooseSex() {
        SexPickerPopWindow popupWindow = (SexPickerPopWindow) popupWindow();
        popupWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int id) {
                // Only the shown text changes; sex is read back from tvSex, not from examPerson.
                if (id == 1) {//男
                    tvSex.setText("男");
                } else if (id == 2) {//女
                    tvSex.setText("女");
                }
            }
        });
    }

    /**
     * 选择出生日期
     */
    private void chooseBirthDate() {
        // The dialog starts on today, reformatted between the yyyy-MM-dd and yyyyMMdd patterns for
        // MyDatePickerDialog.
        String defaultDate = getTodayDate();
        defaultDate = DateUtil.getFormatDate(defaultDate, "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, defaultDate);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int year, int month, int day) {
                // The callback's own parameters are ignored; the shown date comes from the
                // dialog's getCurrentTime on each change.
                MyDatePickerDialog.DatePickBean datePickBean = datePickerDialog.getCurrentTime();
                displayBirthDate(getDate(datePickBean.year, datePickBean.month, datePickBean.day));
            }
        });
        datePickerDialog.show();
    }

    private void displayBirthDate(String date) {
        tvBirthDate.setText(date);
    }

    /**
     * 选择预约时间
     */
    private void chooseDate() {
        // Toggles the calendar panel; the viewHeight spacer is always given the opposite
        // visibility.
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    private void requestGroupPhysicalTimes() {
        // Requests the hospital's booking days with the user token; the third argument is passed
        // as 0.
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager.getInstance().getToken(), examService.getHospitalIdNo(), 0, new OnGetGroupBookingTimeListener() {
            @Override
            public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> data) {
                // Replaces the whole list, so a repeated request does not add days twice.
                groupPhysicalBookingTimes.clear();
                groupPhysicalBookingTimes.addAll(data);
                // The processor is given the freshly filled list before anything reads it.
                GroupPhysicalTimeProcessor.filterAppointFullDate(groupPhysicalBookingTimes);
                // Re-applies the first selected day after the data changes; getDayView reads this
                // list through appointAvailable to strike out days and show status labels.
                if (!calendarView.getSelectedDays().isEmpty()) {
                    Calendar selectedDay = calendarView.getSelectedDays().get(0);
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(selectedDay);
                }
            }

            @Override
            public void onGetGroupBookingTimeFail(Exception e) {
                // On failure the list keeps its earlier contents, empty on first load, so every
                // day counts as not bookable.
                Toast.makeText(InputPersonInfoActivityNormal.this, "获取预约时间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void inflatePhysicalExamAppoint(NewPhysicalExamOrder appointment) {
        // The person's marital state is stored as text "1" or "2"; any value other than 1,
        // including the initial 0, becomes "2".
        examPerson.setMaritalState(marriedCondition == 1 ? "1" : "2");
        // Uses the slot start time as the appointment date; it stays null until a slot is picked.
        appointment.setAppointPhysicalDate(selectedBookingTime == null ? null : selectedBookingTime.getBookingStartTime());
        appointment.setPhysicalInfo(examService);
        appointment.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        appointment.setHospitalIdNo(examService.getHospitalIdNo());
        appointment.setMessage(etMessage.getText().toString());
        appointment.setPersonIdNo(mUserManager.getPersonId());
        // An empty name field becomes null, which alreadyInputNecessaryData rejects with the name
        // toast.
        appointment.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        appointment.setMobilephone(etPhoneNo.getText().toString());
        appointment.setIdNo(etIdNo.getText().toString());
        // Same mapping as above, but as a number.
        appointment.setMaritalState(marriedCondition == 1 ? 1 : 2);
        appointment.setPostage(examService.getHospitalBasicInfo().getPostage());
        appointment.setPricePromote(examService.getPricePromote());
        appointment.setPackageName(examService.getPackageName());
        appointment.setPackageCode(examService.getPackageCode());
        appointment.setPackageDetail(examService.getPackageDetail());
        appointment.setPhysicalOrderDetailList(getGroups());
        appointment.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        // Sends 0 as the group id; the booking time list was also requested with 0.
        appointment.setGroupIdNo(0);
        // The booking id is null when no slot was picked.
        appointment.setBookingIdNo(selectedBookingTime != null ? selectedBookingTime.getBookingIdNo() : null);

    }

    @Override
    protected boolean alreadyInputNecessaryData(NewPhysicalExamOrder newPhysicalExamOrder) {
        // Checks run in order and stop at the first failure, each showing its own message: date,
        // time slot, name, marital state, ID number, ID validity, phone, phone format.
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A date without "~" means only a day was clicked; onPick adds the time range.
        if (!tvDate.getText().toString().contains("~")) {
            Toast.makeText(this, "请选择预约时间段！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (newPhysicalExamOrder.getPersonName() == null) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (newPhysicalExamOrder.getMaritalState() == null) {
            Toast.makeText(this, "请选择婚姻状况！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isNull(newPhysicalExamOrder.getIdNo())) {
            Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // IDCardValidate returns an error message, and an empty result means the number passed.
        String error = IDCardValidateUtil.IDCardValidate(newPhysicalExamOrder.getIdNo());
        if (!StringUtil.isNull(error)) {
            ToastFactory.showToast(this, error);
            return false;
        }
        if (StringUtil.isNull(newPhysicalExamOrder.getMobilephone())) {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The format check runs only after the empty check, so an empty phone gets the fill-in
        // message instead.
        if (!MobilePhoneProcessor.isMobilePhone(newPhysicalExamOrder.getMobilephone())) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }
        return true;
    }

    private void choosePeople() {
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        // Passes the current person's member and linkman ids so the chooser can mark who is
        // selected now.
        intent.putExtra("memberIdNo", examPerson.getPersonIdNo());
        intent.putExtra("linkmanIdNo", examPerson.getLinkmanIdNo());
        startActivityForResult(intent, REQ_CODE_CHOOSE_PEOPLE);
    }

    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayDate(String date) {
        tvDate.setText(date);
    }

    private String getSelectedDate(MyDatePickerDialog.DatePickBean datePickBean) {
        return DateUtil.getFormatDate(datePickBean.getTime().getTime(), "yyyy-MM-dd");
    }

    private void displayPeopleInfo() {
        // Only sex, ID and phone are copied from the person; the name and marital fields are left
        // as they are.
        tvSex.setText(examPerson.getSex());
        etIdNo.setText(examPerson.getIdNo());
        etPhoneNo.setText(examPerson.getMobilephone());
    }

    private void setPerson(Person person) {
        this.examPerson = person;
    }

    private String getDefaultDate() {
        return getTodayDate();
    }

    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private long getEndDate(long timeMillis) {

        Calendar endCalendar = Calendar.getInstance();
        Date date = new Date(timeMillis);
        endCalendar.setTime(date);
        endCalendar.add(Calendar.MONTH, 1);
        return endCalendar.getTimeInMillis();
    }

    /**
     * Copies the bookings of the first selected day into bookingTimesOfSelectedDay, stopping at
     * the first matching entry. The list is cleared only when a matching day is found, and null
     * bookings leave it empty.
     */
    private void filterBookingTimeForDay() {
        if (calendarView.getSelectedDays().isEmpty()) {
            return;
        }
        // Uses the first selected day only; with none selected the method returns at once.
        Calendar selectedDay = calendarView.getSelectedDays().get(0);
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            GroupPhysicalBookingTime groupPhysicalBookingTime = groupPhysicalBookingTimes.get(i);
            Calendar groupCalendar = Calendar.getInstance();
            groupCalendar.setTimeInMillis(groupPhysicalBookingTime.getDate());
            boolean sameDay = CalendarUtil.isSameDay(selectedDay, groupCalendar);
            if (sameDay) {
                bookingTimesOfSelectedDay.clear();
                if (groupPhysicalBookingTime.getBookings() != null) {
                    bookingTimesOfSelectedDay.addAll(groupPhysicalBookingTime.getBookings());
                }
                break;
            }
        }
    }

    private String getShowSelectedMonth(Calendar selectedMonth) {
        String msg = "";
        // Builds a header such as year followed by 年 and then 1月 for Calendar.MONTH 0, since
        // months are zero-based.
        msg += selectedMonth.get(Calendar.YEAR) + "年" + (selectedMonth.get(Calendar.MONTH) + 1) + "月";
        return msg;
    }

    /**
     * Builds a 50 dp high cell for a week-day header; dayOfWeek uses Calendar.SUNDAY to SATURDAY,
     * and any other value leaves the label as inflated.
     */
    private View getWeekLabel(int dayOfWeek) {
        View weekLabel = LayoutInflater.from(this).inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.height = (int) DensityUtil.fromDpToPx(50);
        weekLabel.setLayoutParams(itemLayoutParams);
        TextView tvWeekLabel = weekLabel.findViewById(R.id.week_label);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                tvWeekLabel.setText("周日");
                break;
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
        }
        return weekLabel;
    }

    /**
     * Builds one 50 dp high day cell in layers: today or bookable label, selection background,
     * then greyed and struck-through text for past days and for days with no bookings.
     */
    private View getDayView(Calendar calendar) {
        View dayView = LayoutInflater.from(this).inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.height = (int) DensityUtil.fromDpToPx(50);
        dayView.setLayoutParams(itemLayoutParams);
        TextView day = dayView.findViewById(R.id.day);
        TextView status = dayView.findViewById(R.id.status);
        View root = dayView.findViewById(R.id.root);


        day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        Calendar curCalendar = Calendar.getInstance();
        // Midnight hour with current minutes kept; it serves both for the today test and as the
        // past-day threshold.
        curCalendar.set(Calendar.HOUR_OF_DAY, curCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        if (curCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                curCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                curCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            // Today is marked orange with 今天; every other day first gets the blue 可约 label, which
            // later steps may hide.
            status.setText("今天");
            status.setTextColor(getResources().getColor(R.color.orange));
            day.setTextColor(getResources().getColor(R.color.orange));
        } else {
            status.setText("可约");
            status.setTextColor(getResources().getColor(R.color.blue_3));
            day.setTextColor(getResources().getColor(R.color.black_text));
        }
        // Each non-matching selected day sets a white background until one matches and sets the
        // blue background; with no selected days the background stays as inflated.
        for (int i = 0; i < calendarView.getSelectedDays().size(); ++i) {
            Calendar selectedDay = calendarView.getSelectedDays().get(i);
            if (selectedDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    selectedDay.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    selectedDay.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            } else {
                root.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        // A cell whose instant is before the threshold is treated as past: its status is hidden
        // and its number is grey and struck through.
        if (calendar.before(curCalendar)) {
            status.setVisibility(View.INVISIBLE);
            day.setTextColor(getResources().getColor(R.color.gray_text));
            day.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            day.getPaint().setAntiAlias(true);//抗锯齿
        }
        // Days missing from the booking list are struck out too, but today keeps its 今天 label
        // visible even when not bookable.
        if (!appointAvailable(calendar)) {
            if (curCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    curCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    curCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.INVISIBLE);
            }
            day.setTextColor(getResources().getColor(R.color.gray_text));
            day.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
            day.getPaint().setAntiAlias(true);//抗锯齿
        }

        return dayView;
    }

    /**
     * 该日期是否可约
     */
    private boolean appointAvailable(Calendar calendar) {
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            Calendar groupCalendar = Calendar.getInstance();
            groupCalendar.setTimeInMillis(groupPhysicalBookingTimes.get(i).getDate());
            if (CalendarUtil.isSameDay(calendar, groupCalendar)) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is null when launch parameters failed and initRequest never ran, so it is
        // checked before cancelling pending requests.
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }
}
