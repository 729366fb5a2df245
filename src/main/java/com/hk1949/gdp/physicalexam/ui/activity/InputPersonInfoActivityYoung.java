/*
 * Collects an examinee's details for a physical-exam order and lets the user book a day and time
 * slot from a calendar. onCreate checks the launch parameters, then wires the views, loads the
 * default person and starts two requests: the school list and the group booking times. The booking
 * times are stored in groupPhysicalBookingTimes. The calendar's day views and its day-click
 * handler read that list to decide which days can be booked. Clicking a bookable day copies that
 * day's slots into bookingTimesOfSelectedDay and opens a one-column picker, and picking a slot
 * sets selectedBookingTime and the date label. The overridden hooks inflatePhysicalExamAppoint and
 * alreadyInputNecessaryData copy this form state into a NewPhysicalExamOrder and check it.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.gdp.physicalexam.business.request.SchoolRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.data.model.StudentSchoolInfo;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseSchoolDialog;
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

public class InputPersonInfoActivityYoung extends InputPersonInfoActivity {

    /**
     * Matched in onActivityResult so that only the member chooser's result replaces the current
     * person.
     */
    private static final int REQ_CODE_CHOOSE_PEOPLE = 0x01;

    private CommonTitle mCommonTitle;
    private RelativeLayout rlChoosePeople, rlChooseDate, rlChooseBirthDate;
    private TextView tvDate, tvPeople, tvSex, tvMarryCondition, tvNext, tvBirthDate, tvClassName;
    private ScrollView svPeopleInfo;
    private EditText etIdNo, etPhoneNo, etMessage;
    private RadioGroup rgSex, rgMrgCondition;
    private RadioButton rbMale, rbFemale, rbMarried;
    private RelativeLayout layoutClass;

    private View layoutSex, layoutMarryCondition;
    private View viewHeight;

    /**
     * The person shown on the form; set from getDefaultPerson in initValue and replaced after a
     * member is chosen. choosePeople and inflatePhysicalExamAppoint both read it.
     */
    private Person examPerson;
    /**
     * 0 until a choice is made, 1 after choosing married, 2 after choosing unmarried.
     * inflatePhysicalExamAppoint maps every value other than 1, including the initial 0, to 2.
     */
    private int marriedCondition;
    private PhysicalExamOrderRequester phyExamOrderRequester;
    private SchoolRequester schoolRequester;
    private PhysicalGroupRequester physicalGroupRequester;

    /**
     * Filled by displaySchoolInfo when the school request succeeds; the class picker refuses to
     * open while it is empty.
     */
    private List<School> schools = new ArrayList<>();
    /**
     * Starts as a fresh default instance and is replaced whole by the school dialog's callback;
     * setSchoolInfo copies it into the order.
     */
    private StudentSchoolInfo studentSchoolInfo = new StudentSchoolInfo();
    /**
     * One entry per bookable day; cleared and refilled on each successful request, then passed
     * through filterAppointFullDate.
     */
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<>();//所有预约时间
    /**
     * This same list instance is handed to the picker with setData, so filterBookingTimeForDay
     * must mutate it in place rather than assign a new list.
     */
    private List<GroupPhysicalBookingTime.Booking> bookingTimesOfSelectedDay = new ArrayList<>();//选中日对应的预约时间
    /**
     * Null until a slot is picked; the order's appointment date and booking id both come from it.
     */
    private GroupPhysicalBookingTime.Booking selectedBookingTime;//选中的预约时间

    private View appointCalendarLayout, lastMonthButton, nextMonthButton;
    private TextView selectedMonth;
    private CalendarView calendarView;
    private OneColumnPickDialog<GroupPhysicalBookingTime.Booking> chooseAppointTimeDialog;

    /**
     * setContentView must come before initView, because every findViewById there reads this
     * layout. When the launch parameters fail, the activity finishes without creating the
     * requesters. initRequest must run before requestSchoolInfo and requestGroupPhysicalTimes,
     * because both use the requesters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_young);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestSchoolInfo();
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void initView() {
        mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutSex = findViewById(R.id.layout_sex);
        layoutMarryCondition = findViewById(R.id.layout_marry_condition);
        rlChooseBirthDate = (RelativeLayout) findViewById(R.id.rl_birth);
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);

        rlChooseDate = (RelativeLayout) findViewById(R.id.rl_date);
        appointCalendarLayout = findViewById(R.id.appoint_calendar_layout);
        lastMonthButton = findViewById(R.id.last_month);
        nextMonthButton = findViewById(R.id.next_month);
        selectedMonth = (TextView) findViewById(R.id.selected_month);
        calendarView = (CalendarView) findViewById(R.id.appoint_calendar);
        tvDate = (TextView) findViewById(R.id.tvExamDate);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMarryCondition = (TextView) findViewById(R.id.tv_marry_condition);
        rlChoosePeople = (RelativeLayout) findViewById(R.id.lay_choose_user);
        tvPeople = (TextView) findViewById(R.id.tvExamMember);
        rgSex = (RadioGroup) findViewById(R.id.rgSex);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        rgMrgCondition = (RadioGroup) findViewById(R.id.rgMrgCondition);
        rbMarried = (RadioButton) findViewById(R.id.rbMarried);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        etMessage = (EditText) findViewById(R.id.et_message);
        layoutClass = (RelativeLayout) findViewById(R.id.layout_class);
        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = (ScrollView) findViewById(R.id.sv_people_info);

        // The picker is built here so that initEvent can attach its pick listener. Each row shows
        // a start and end time as HH:mm plus the remaining capacity, limit minus current; for
        // example a limit of 20 with 15 booked shows 5.
        chooseAppointTimeDialog = new OneColumnPickDialog<>(this);
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                GroupPhysicalBookingTime.Booking booking = bookingTimesOfSelectedDay.get(position);
                String bookingStartTime = DateUtil.getFormatDate(booking.getBookingStartTime(), "HH:mm");
                String bookingEndTime = DateUtil.getFormatDate(booking.getBookingEndTime(), "HH:mm");
                int availableCount = booking.getLimitPersonCount() - booking.getCurrentPersonCount();
                String displayText = bookingStartTime + " ~ " + bookingEndTime + " (可约数：" + availableCount + ")";
                return displayText;
            }
        });
        // Binds the shared list once; later calls only need to refill it before show().
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);

    }

    /**
     * The adapter must be set before selectDay, so that the calendar builds day views through
     * getDayView. At this point no booking times have loaded, so appointAvailable is false for
     * every day until the request returns.
     */
    @Override
    protected void initValue() {
        super.initValue();
        Person person = getDefaultPerson();
        setPerson(person);
        displayDefaultInfo();
        // Starts the month label on the current month; onMonthSelected keeps it in step
        // afterwards.
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int weekIndex) {
                return InputPersonInfoActivityYoung.this.getWeekLabel(weekIndex);
            }

            @Override
            public View getDayView(Calendar day) {
                return InputPersonInfoActivityYoung.this.getDayView(day);
            }
        });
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
            public void onMonthSelected(Calendar day) {
                selectedMonth.setText(getShowSelectedMonth(day));
            }

            @Override
            public void onDayClick(Calendar day) {
                // Only the hour is reset to its minimum; minute, second and millisecond keep the
                // current values. A clicked day must therefore be later than today at that
                // hour-zero instant, and it must also have an entry in the loaded booking times.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                if (!appointAvailable(day) || !day.after(today)) {//不可约
                    Toast.makeText(InputPersonInfoActivityYoung.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Calendar.MONTH counts from zero, so 1 is added; for example, March gives 2 and
                // is shown as 3. This label holds only the date and has no "~", so validation
                // still asks for a time slot until one is picked.
                displayDate(getDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
                // The selection must be updated before filterBookingTimeForDay, which reads the
                // first selected day.
                calendarView.unSelectAllDay();
                calendarView.selectDay(day);
                filterBookingTimeForDay();
                // A day can pass appointAvailable and still have a null or empty slot list, which
                // leaves this list empty.
                if (bookingTimesOfSelectedDay.isEmpty()) {
                    Toast.makeText(InputPersonInfoActivityYoung.this, "暂不可约", Toast.LENGTH_SHORT).show();
                } else {
                    chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                    chooseAppointTimeDialog.show();
                }
            }

            @Override
            public void onWeekLabelClick(int day) {

            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToPay();
            }
        });
        layoutClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against opening the dialog before the school request has returned, or
                // after it returned nothing.
                if (schools == null || schools.size() == 0) {
                    Toast.makeText(InputPersonInfoActivityYoung.this, "没有查询到相关学校数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                ChooseSchoolDialog dialog = new ChooseSchoolDialog(getActivity(), R.style.dialog_warn, schools);
                dialog.setOnDataChangedListener(new ChooseSchoolDialog.OnDataChangedListener() {
                    @Override
                    public void onDataChanged(StudentSchoolInfo schoolInfo) {
                        studentSchoolInfo = schoolInfo;
                        // Replaces the whole school info object; the label joins school, grade and
                        // class with fixed unit words.
                        tvClassName.setText(schoolInfo.getSchool() + "-" + schoolInfo.getGrade() + "年级-" + schoolInfo.getClassInSchool() + "班级");
                    }
                });
                dialog.show();

            }
        });
        layoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSex();
            }
        });
        layoutMarryCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMarriedConditon();
            }
        });

        chooseAppointTimeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int select) {
                // The index refers to bookingTimesOfSelectedDay, which the Displayer used to draw
                // the rows, so the positions match.
                selectedBookingTime = bookingTimesOfSelectedDay.get(select);
                Calendar selectedDay = null;
                // The first selected day gives the date part of the label; if nothing is selected,
                // the label is left as it was.
                if (!calendarView.getSelectedDays().isEmpty()) {
                    selectedDay = calendarView.getSelectedDays().get(0);
                }
                if (selectedDay != null) {
                    String bookingDate = getDate(selectedDay.get(Calendar.YEAR), selectedDay.get(Calendar.MONTH) + 1, selectedDay.get(Calendar.DAY_OF_MONTH));
                    String bookingStartTime = DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm");
                    String bookingEndTime = DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm");
                    // The label becomes the date followed by the slot's start~end in brackets. The
                    // "~" it contains is what alreadyInputNecessaryData checks to know that a slot
                    // was chosen.
                    String displayTime = bookingDate + " (" + bookingStartTime + "~" + bookingEndTime + ")";
                    displayDate(displayTime);
                }
                // Closes the calendar as chooseDate would, brings the spacer back, and scrolls the
                // form to the top.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0, 0);
            }
        });

    }

    @Override
    protected void initRequest() {
        schoolRequester = new SchoolRequester();
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    /**
     * Dims the whole window to half alpha while the picker is open at the bottom of layout_root;
     * the dismiss listener restores full alpha. Callers cast the result back to
     * SexPickerPopWindow, and the same picker serves both the sex and the marital choice.
     */
    private PopupWindow popupWindow() {
        SexPickerPopWindow window = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        window.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        return window;
    }

    /**
     * Reuses the two-option sex picker with new labels. Option 1, the male slot, now means
     * unmarried and stores 2; option 2, the female slot, means married and stores 1. Any other
     * value leaves the state unchanged.
     */
    private void chooseMarriedConditon() {
        SexPickerPopWindow popupWindow = (SexPickerPopWindow) popupWindow();
        popupWindow.setMaleValue("未婚");
        popupWindow.setFemaleValue("已婚");
        popupWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                if (sex == 1) {
                    marriedCondition = 2;
                    tvMarryCondition.setText("未婚");
                } else if (sex == 2) {
                    marriedCondition = 1;
                    tvMarryCondition.setText("已婚");
                }
            }

        });
    }

    /**
     * Only updates the sex label; callback values other than 1 or 2 change nothing.
     */
    private void chooseSex() {
        SexPickerPopWindow popupWindow = (SexPickerPopWindow) popupWindow();
        popupWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2) {
                    tvSex.setText("女");
                }
            }
        });
    }

    /**
     * Toggles the calendar panel. The viewHeight spacer always has the opposite visibility, so
     * only one of them takes up space.
     */
    private void chooseDate() {
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker on today's date, reformatted from yyyy-MM-dd to yyyyMMdd. The listener
     * ignores its arguments and reads the dialog's current value through getCurrentTime instead.
     */
    private void chooseBirthDate() {
        String date = DateUtil.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, date);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int selectedYear, int selectedMonth, int selectedDay) {
                MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                String date = getDate(bean.year, bean.month, bean.day);
                displayBirthDate(date);
            }
        });
        datePickerDialog.show();
    }

    private void displayBirthDate(String date) {
        tvBirthDate.setText(date);
    }

    /**
     * The progress dialog is hidden on both the success and failure paths; on failure the
     * exception message is shown as a toast.
     */
    private void requestSchoolInfo() {
        showProgressDialog("");
        schoolRequester.querySchoolByHospital(null, new OnGetSchoolListener() {
            @Override
            public void onGetSchoolSuccess(List<School> list) {
                hideProgressDialog();
                displaySchoolInfo(list);
            }

            @Override
            public void onGetSchoolFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends without clearing, so any earlier entries stay in the list.
     */
    private void displaySchoolInfo(List<School> list) {
        schools.addAll(list);
    }

    /**
     * Grade and class are turned into strings by concatenating them with an empty string. If no
     * school was chosen, the values come from the default StudentSchoolInfo created with the
     * field.
     */
    private void setSchoolInfo(NewPhysicalExamOrder physicalExamOrder) {
        physicalExamOrder.setSchool(studentSchoolInfo.getSchool());
        physicalExamOrder.setGrade("" + studentSchoolInfo.getGrade());
        physicalExamOrder.setClassInSchool("" + studentSchoolInfo.getClassInSchool());
    }

    private void requestGroupPhysicalTimes() {
        // Uses the user's token, the service's hospital id and 0 as the third argument.
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager.getInstance().getToken(), examService.getHospitalIdNo(), 0, new OnGetGroupBookingTimeListener() {
            @Override
            public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> groupPhysicalBookingTimes) {
                // Clears and refills the field rather than assigning to it, so the list instance
                // that other methods hold stays the same.
                InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes.clear();
                InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes.addAll(groupPhysicalBookingTimes);
                // The processor works on the stored list, and its result, if any, is not kept.
                GroupPhysicalTimeProcessor.filterAppointFullDate(InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes);
                // Re-selects the current day after new data is stored; day views read this list
                // through appointAvailable.
                if (!calendarView.getSelectedDays().isEmpty()) {
                    Calendar selectedDay = calendarView.getSelectedDays().get(0);
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(selectedDay);
                }
            }

            @Override
            public void onGetGroupBookingTimeFail(Exception e) {
                Toast.makeText(InputPersonInfoActivityYoung.this, "获取预约时间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marital state is written to both the person, as the string "1" or "2", and the order, as an
     * int. Slot start time and booking id are null when no slot was picked. An empty name label
     * becomes null, so validation can report a missing name.
     */
    @Override
    protected void inflatePhysicalExamAppoint(NewPhysicalExamOrder physicalExamOrder) {

        examPerson.setMaritalState(marriedCondition == 1 ? "1" : "2");

        Long physicalDate = selectedBookingTime == null ? null : selectedBookingTime.getBookingStartTime();
        physicalExamOrder.setAppointPhysicalDate(physicalDate);
        physicalExamOrder.setPhysicalInfo(examService);
        physicalExamOrder.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        physicalExamOrder.setHospitalIdNo(examService.getHospitalIdNo());
        physicalExamOrder.setMessage(etMessage.getText().toString());
        physicalExamOrder.setPersonIdNo(mUserManager.getPersonId());
        physicalExamOrder.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        physicalExamOrder.setMobilephone(etPhoneNo.getText().toString());
        physicalExamOrder.setIdNo(etIdNo.getText().toString());
        physicalExamOrder.setMaritalState(marriedCondition == 1 ? 1 : 2);
        physicalExamOrder.setPostage(examService.getHospitalBasicInfo().getPostage());
        physicalExamOrder.setPricePromote(examService.getPricePromote());
        physicalExamOrder.setPackageName(examService.getPackageName());
        physicalExamOrder.setPackageCode(examService.getPackageCode());
        physicalExamOrder.setPackageDetail(examService.getPackageDetail());
        physicalExamOrder.setPhysicalOrderDetailList(getGroups());
        physicalExamOrder.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        // The group id is always 0 here.
        physicalExamOrder.setGroupIdNo(0);
        physicalExamOrder.setBookingIdNo(selectedBookingTime != null ? selectedBookingTime.getBookingIdNo() : null);
        setSchoolInfo(physicalExamOrder);
    }

    /**
     * Checks run in a fixed order; the first one that fails shows a toast and returns false. An
     * empty date label means no day was picked. A date without "~" means a day was picked but no
     * slot.
     */
    @Override
    protected boolean alreadyInputNecessaryData(NewPhysicalExamOrder physicalExamOrder) {
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!tvDate.getText().toString().contains("~")) {
            Toast.makeText(this, "请选择预约时间段！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (physicalExamOrder.getPersonName() == null) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (physicalExamOrder.getMaritalState() == null) {
            Toast.makeText(this, "请选择婚姻状况！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isNull(physicalExamOrder.getIdNo())) {
            Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // IDCardValidate returns a message; an empty or null result means the number passed,
            // and anything else is shown to the user.
            String s = IDCardValidateUtil.IDCardValidate(physicalExamOrder.getIdNo());
            if (!StringUtil.isNull(s)) {
                ToastFactory.showToast(this, s);
                return false;
            }
        }
        // Emptiness is checked first so that an empty field gets its own message, before the
        // format check in isMobilePhone.
        if (StringUtil.isNull(physicalExamOrder.getMobilephone())) {
            Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!MobilePhoneProcessor.isMobilePhone(physicalExamOrder.getMobilephone())) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }
        // A school is required only when PhysicalExamProcessor marks the service as a young
        // physical; the order's school comes from setSchoolInfo.
        if (PhysicalExamProcessor.isYoungPhysical(examService) && StringUtil.isNull(physicalExamOrder.getSchool())) {
            ToastFactory.showToast(getActivity(), "请选择学校年级班级");
            return false;
        }
        return true;
    }

    /**
     * Sends the current person's member id and linkman id to the chooser; the chosen person comes
     * back through onActivityResult.
     */
    private void choosePeople() {
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        intent.putExtra("memberIdNo", examPerson.getPersonIdNo());
        intent.putExtra("linkmanIdNo", examPerson.getLinkmanIdNo());
        startActivityForResult(intent, REQ_CODE_CHOOSE_PEOPLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result or request code is ignored and the current person is kept.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CHOOSE_PEOPLE) {
            Person person = getPerson(data);
            setPerson(person);
            // Only the phone field is refreshed from the new person.
            displayPeopleInfo();
        }
    }

    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayDate(String date) {
        tvDate.setText(date);
    }

    private String getDefaultDate() {
        return getTodayDate();
    }

    /**
     * Formats the current time as yyyy-MM-dd.
     */
    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * Formats the time held by the picker bean as yyyy-MM-dd.
     */
    private String getSelectedDate(MyDatePickerDialog.DatePickBean bean) {
        return DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd");
    }

    private void displayPeopleInfo() {
        etPhoneNo.setText(examPerson.getMobilephone());
    }

    private void setPerson(Person person) {
        this.examPerson = person;
    }

    /**
     * Adds one calendar month to the given millis. Calendar.add clamps the day to the new month's
     * length, so the 31st followed by a 30-day month lands on the 30th.
     */
    private long getEndDate(long minDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(minDate));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Scans the loaded days in order and stops at the first one on the same date as the first
     * selected day. On a match the shared list is cleared and refilled, and null bookings leave it
     * empty. With no match, the list is not changed.
     */
    private void filterBookingTimeForDay() {
        if (calendarView.getSelectedDays().isEmpty()) {
            return;
        }
        Calendar selectedDay = calendarView.getSelectedDays().get(0);
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            GroupPhysicalBookingTime groupPhysicalBookingTime = groupPhysicalBookingTimes.get(i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(groupPhysicalBookingTime.getDate());
            if (CalendarUtil.isSameDay(selectedDay, calendar)) {
                bookingTimesOfSelectedDay.clear();
                if (groupPhysicalBookingTime.getBookings() != null) {
                    bookingTimesOfSelectedDay.addAll(groupPhysicalBookingTime.getBookings());
                }
                break;
            }
        }
    }


    /**
     * MONTH counts from zero, so 1 is added before showing it, with year and month unit words
     * after the numbers.
     */
    private String getShowSelectedMonth(Calendar day) {
        return day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * weekIndex is matched against the Calendar.SUNDAY to Calendar.SATURDAY constants; any other
     * value keeps the layout's default text. The row height is fixed at 50dp.
     */
    private View getWeekLabel(int weekIndex) {
        View labelView = LayoutInflater.from(this).inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = (int) DensityUtil.fromDpToPx(50);
        labelView.setLayoutParams(params);
        TextView weekLabelTextView = (TextView) labelView.findViewById(R.id.week_label);
        switch (weekIndex) {
            case Calendar.SUNDAY:
                weekLabelTextView.setText("周日");
                break;
            case Calendar.MONDAY:
                weekLabelTextView.setText("周一");
                break;
            case Calendar.TUESDAY:
                weekLabelTextView.setText("周二");
                break;
            case Calendar.WEDNESDAY:
                weekLabelTextView.setText("周三");
                break;
            case Calendar.THURSDAY:
                weekLabelTextView.setText("周四");
                break;
            case Calendar.FRIDAY:
                weekLabelTextView.setText("周五");
                break;
            case Calendar.SATURDAY:
                weekLabelTextView.setText("周六");
                break;
        }
        return labelView;
    }

    /**
     * Styles one day cell in steps, and later steps override earlier ones. First comes today
     * against other days, then the selected background, then past days, and last days with no
     * booking entry. The height is fixed at 50dp, as for the week labels.
     */
    private View getDayView(Calendar day) {
        View dayView = LayoutInflater.from(this).inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = (int) DensityUtil.fromDpToPx(50);
        dayView.setLayoutParams(params);
        TextView dayTextView = (TextView) dayView.findViewById(R.id.day);
        TextView statusTextView = (TextView) dayView.findViewById(R.id.status);
        View root = dayView.findViewById(R.id.root);
        dayTextView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        Calendar today = Calendar.getInstance();
        // As in onDayClick, only the hour is cleared, so the before() test below compares full
        // timestamps against today at that hour-zero instant.
        today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
            statusTextView.setText("今天");
            statusTextView.setTextColor(getResources().getColor(R.color.orange));
            dayTextView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            statusTextView.setText("可约");
            statusTextView.setTextColor(getResources().getColor(R.color.blue_3));
            dayTextView.setTextColor(getResources().getColor(R.color.black_text));
        }
        // Each selected day that does not match resets the cell to white, and the first match sets
        // the blue background and stops the loop. With no selection the background is left as
        // inflated.
        for (int i = 0; i < calendarView.getSelectedDays().size(); i++) {
            Calendar calendar = calendarView.getSelectedDays().get(i);
            if (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == day.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            } else {
                root.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        if (day.before(today)) {
            statusTextView.setVisibility(View.INVISIBLE);
            dayTextView.setTextColor(getResources().getColor(R.color.gray_text));
            // setFlags replaces every paint flag with strike-through only, which is why
            // anti-aliasing is switched back on in the next call.
            dayTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayTextView.getPaint().setAntiAlias(true);
        }
        // A day missing from the booking list is greyed and struck through; only the today cell
        // keeps its status text visible.
        if (!appointAvailable(day)) {
            if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.INVISIBLE);
            }
            dayTextView.setTextColor(getResources().getColor(R.color.gray_text));
            dayTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayTextView.getPaint().setAntiAlias(true);
        }
        return dayView;
    }

    /**
     * True as soon as any loaded entry falls on the same calendar day. An empty list gives false,
     * so every day is unbookable until the booking times arrive.
     */
    private boolean appointAvailable(Calendar day) {
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            GroupPhysicalBookingTime groupPhysicalBookingTime = groupPhysicalBookingTimes.get(i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(groupPhysicalBookingTime.getDate());
            if (CalendarUtil.isSameDay(day, calendar)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the failed-launch path, where finish() is called before
        // initRequest creates the requesters.
        if (schoolRequester != null)
            schoolRequester.cancelAllRequest();
        if (physicalGroupRequester != null)
            physicalGroupRequester.cancelAllRequest();
    }
}
