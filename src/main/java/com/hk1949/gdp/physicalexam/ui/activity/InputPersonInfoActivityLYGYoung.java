/*
 * An activity that gathers the details of the person booking a physical exam, plus a school, grade
 * and class, and turns them into a NewPhysicalExamOrder through hooks it overrides from
 * InputPersonInfoActivity. onCreate reads the school extras into studentSchoolInfo while launch
 * parameters are checked. It then binds the views, loads the default person, wires the listeners,
 * creates the requesters and fetches the hospital's schools for the class picker.
 * inflatePhysicalExamAppoint copies the screen state and the inherited examService into the order,
 * and alreadyInputNecessaryData checks that order one field at a time. examPerson,
 * studentSchoolInfo and schools are shared between the click handlers and these hooks.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.MobilePhoneProcessor;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.request.SchoolRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.data.model.StudentSchoolInfo;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseSchoolDialog;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.IDCardValidateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.SexPickerPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>
 *     功能描述：输入预约体检人信息界面（老幼共检，填写预约信息）
 * </p>
 */
public class InputPersonInfoActivityLYGYoung extends InputPersonInfoActivity {
    /**
     * Request code for ChooseMemberActivity; onActivityResult acts only on a RESULT_OK carrying
     * this code.
     */
    private static final int REQ_CODE_CHOOSE_PEOPLE = 0x01;

    private CommonTitle mCommonTitle;
    private RelativeLayout rlChooseDate;
    private RelativeLayout rlChooseBirthDate;
    private View layoutSex;
    private RelativeLayout rlChoosePeople;
    private TextView tvDate;
    private TextView tvSex;
    private TextView tvBirthDate;
    private TextView tvPeople;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private TextView tvNext;
    private TextView tvClassName;
    private EditText etMessage;
    private RelativeLayout layoutClass;
    /**
     * Set from getDefaultPerson in initValue and replaced by the member picker's result.
     * choosePeople reads its ids, so it must be set before the member row can be clicked.
     */
    private Person examPerson;//创建体检订单的体检对象

    private PhysicalExamOrderRequester phyExamOrderRequester;
    private SchoolRequester schoolRequester;
    /**
     * Starts empty and is filled only when the school request succeeds. The class row checks it
     * before opening the picker dialog.
     */
    private List<School> schools = new ArrayList<>();
    /**
     * Starts as an empty object so inflateSchoolInfo can call its setters. Launch extras fill it
     * first, and a pick in the school dialog then replaces it as a whole.
     */
    private StudentSchoolInfo studentSchoolInfo = new StudentSchoolInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_lyg_young);

        // The launch check must pass before any view is bound; on failure a toast is shown and the
        // activity closes without building the screen.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestSchoolInfo();
        } else {
            // 启动参数出错
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Runs before the superclass check, so the school fields are filled whether or not the
        // launch parameters turn out valid.
        inflateSchoolInfo(getIntent());
        return super.getAndVerifyLaunchParams();
    }

    /**
     * A missing or zero extra counts as unset and is stored as null. For example, "grade" = 3 is
     * stored as "3", while a missing "grade" reads as 0 and is stored as null.
     */
    private void inflateSchoolInfo(Intent intent) {
        School school = (School) intent.getSerializableExtra("school");
        int grade = intent.getIntExtra("grade", 0);
        int classInSchool = intent.getIntExtra("class", 0);
        studentSchoolInfo.setSchool(school == null ? null : school.getSchoolName());
        studentSchoolInfo.setGrade(grade == 0 ? null : String.valueOf(grade));
        studentSchoolInfo.setClassInSchool(classInSchool == 0 ? null : String.valueOf(classInSchool));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CHOOSE_PEOPLE) {
            // getPerson comes from the superclass; afterwards the phone field is refreshed from
            // the newly chosen person.
            setPerson(getPerson(data));
            displayPeopleInfo();
        }
    }

    @Override
    protected void initView() {
        mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutSex = findViewById(R.id.layout_sex);
        rlChooseDate = (RelativeLayout) findViewById(R.id.rl_date);
        rlChooseBirthDate = (RelativeLayout) findViewById(R.id.rl_birth);
        tvDate = (TextView) findViewById(R.id.tvExamDate);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
        rlChoosePeople = (RelativeLayout) findViewById(R.id.lay_choose_user);
        tvPeople = (TextView) findViewById(R.id.tvExamMember);
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        etMessage = (EditText) findViewById(R.id.et_message);
        layoutClass = (RelativeLayout) findViewById(R.id.layout_class);
    }

    @Override
    protected void initValue() {
        super.initValue();
        //体检对象设为默认的体检对象
        setPerson(getDefaultPerson());
        displayDefaultInfo();
        // Shows the school, grade and class from the launch extras. A null field is concatenated
        // as the text "null".
        if (studentSchoolInfo != null) {
            //显示启动参数中的学校年级班级信息
            tvClassName.setText(studentSchoolInfo.getSchool() + "-"
                    + studentSchoolInfo.getGrade() + "年级-"
                    + studentSchoolInfo.getClassInSchool() + "班级");
        }
    }

    @Override
    protected void initEvent() {
        //返回点击事件
        mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //出生日期选择器
        rlChooseBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBirthDate();
            }
        });
        rlChoosePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePeople();
            }
        });
        //下一步按钮点击事件
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPay();
            }
        });
        //选择班级弹框
        layoutClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list stays empty until requestSchoolInfo succeeds, so a tap before that, or
                // after the request fails, shows only a toast.
                if (schools == null || schools.size() == 0) {
                    Toast.makeText(InputPersonInfoActivityLYGYoung.this,
                            "没有查询到相关学校数据", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog gets the shared school list. Its callback swaps in the chosen
                    // StudentSchoolInfo, which setSchoolInfo later copies into the order.
                    final ChooseSchoolDialog dialog = new ChooseSchoolDialog(getActivity(), R.style.dialog_warn, schools);
                    dialog.setOnDataChangedListener(new ChooseSchoolDialog.OnDataChangedListener() {

                        @Override
                        public void onDataChanged(StudentSchoolInfo ss) {

                            Log.i("O_O", ss.getSchool() + ss.getGrade() + ss.getClassInSchool());
                            studentSchoolInfo = ss;
                            tvClassName.setText(ss.getSchool() + "-" + ss.getGrade() + "年级-" + ss.getClassInSchool() + "班级");
                        }
                    });

                    dialog.show();
                }

            }
        });
        // 选择性别弹框
        layoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSex();
            }
        });
    }

    @Override
    protected void initRequest() {
        // Both requesters are created here. onCreate calls requestSchoolInfo only after this,
        // because that method uses schoolRequester.
        phyExamOrderRequester = new PhysicalExamOrderRequester();
        schoolRequester = new SchoolRequester();
    }

    /**
     * 功能描述：显示选择生日日历
     */
    private void chooseBirthDate() {
        // Today is formatted as yyyy-MM-dd, then reformatted to yyyyMMdd, which the picker
        // receives as its starting date.
        String dateStr = getTodayDate();
        dateStr = DateUtil.getFormatDate(dateStr, "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn,
                dateStr);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

            @Override
            public void onDataChanged(int i, int i1, int i2) {

                // Reads the picker's current selection instead of the callback arguments. getDate,
                // from the superclass, turns year, month and day into the displayed text.
                MyDatePickerDialog.DatePickBean datePickBean = datePickerDialog.getCurrentTime();
                displayBirthDate(getDate(datePickBean.year, datePickBean.month, datePickBean.day));
            }
        });

        datePickerDialog.show();
    }


    private void requestSchoolInfo() {
        // A progress dialog is shown here and hidden in both the success and the failure callback.
        showProgressDialog("");
        List<Integer> hospitalIdNos = new ArrayList<>();
        // Only the hospital of the selected exam service is queried.
        hospitalIdNos.add(examService.getHospitalIdNo());
        schoolRequester.querySchoolByHospital(hospitalIdNos, new OnGetSchoolListener() {
            @Override
            public void onGetSchoolSuccess(List<School> schools) {
                hideProgressDialog();
                displaySchoolInfo(schools);
            }

            @Override
            public void onGetSchoolFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void displaySchoolInfo(List<School> schools) {
        // Appends to the existing list without clearing it first.
        this.schools.addAll(schools);
    }

    private void setSchoolInfo(NewPhysicalExamOrder order) {
        order.setSchool(studentSchoolInfo.getSchool());
        // String concatenation turns a null grade or class into the text "null".
        order.setGrade("" + studentSchoolInfo.getGrade());
        order.setClassInSchool("" + studentSchoolInfo.getClassInSchool());
    }


    // 获取7天后的日历对象
    private Calendar getSevenDayLater() {
        // Now plus seven days; Calendar carries any overflow into the next month or year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar;
    }

    @Override
    protected void inflatePhysicalExamAppoint(NewPhysicalExamOrder order) {
        // The appointment date is always seven days from the moment the order is filled, not a
        // date the user picks.
        order.setAppointPhysicalDate(getSevenDayLater().getTimeInMillis());
        order.setPhysicalInfo(examService);
        order.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        order.setHospitalIdNo(examService.getHospitalIdNo());
        order.setMessage(etMessage.getText().toString());
        order.setPersonIdNo(mUserManager.getPersonId());
        // An empty member name becomes null, so the name check in alreadyInputNecessaryData
        // rejects it.
        order.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        order.setMobilephone(etPhoneNo.getText().toString());
        order.setIdNo(etIdNo.getText().toString());
        order.setMaritalState(2);
        order.setPostage(examService.getHospitalBasicInfo().getPostage());
        order.setPricePromote(examService.getPricePromote());
        order.setPackageName(examService.getPackageName());
        order.setPackageCode(examService.getPackageCode());
        order.setPackageDetail(examService.getPackageDetail());
        order.setPhysicalOrderDetailList(getGroups());
        order.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        // School fields are copied last, from whatever studentSchoolInfo holds at submit time.
        setSchoolInfo(order);
    }

    @Override
    protected boolean alreadyInputNecessaryData(NewPhysicalExamOrder order) {
        if (order.getAppointPhysicalDate() == null) {
            Toast.makeText(InputPersonInfoActivityLYGYoung.this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (order.getPersonName() == null) {
            Toast.makeText(InputPersonInfoActivityLYGYoung.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isNull(order.getIdNo())){
            Toast.makeText(InputPersonInfoActivityLYGYoung.this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The validator returns error text; an empty result means the ID passed, and any other
        // text is shown to the user as is.
        String str = IDCardValidateUtil.IDCardValidate(order.getIdNo());
        if (!StringUtil.isNull(str)) {
            ToastFactory.showToast(InputPersonInfoActivityLYGYoung.this, str);
            return false;
        }
        if (StringUtil.isNull(order.getMobilephone())){
            Toast.makeText(InputPersonInfoActivityLYGYoung.this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!MobilePhoneProcessor
                .isMobilePhone(order.getMobilephone())) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }

        // A school is required only when isYoungPhysical holds for examService. Grade and class
        // are not checked here.
        if (PhysicalExamProcessor.isYoungPhysical(examService)) {
            if (StringUtil.isNull(order.getSchool())
                    ) {
                ToastFactory.showToast(getActivity(), "请选择学校年级班级");
                return false;
            }
        }

        return true;
    }

    /**
     * 功能描述：选择性别对话框
     *
     * @return
     */
    private PopupWindow popupWindow() {
        final SexPickerPopWindow popupWindow = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation((View) findViewById(R.id.layout_root),
                Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        return popupWindow;
    }

    private void chooseSex() {
        // The returned PopupWindow is the SexPickerPopWindow built above, so the cast holds.
        SexPickerPopWindow sppw = (SexPickerPopWindow) popupWindow();
        sppw.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // Code 1 shows 男 and code 2 shows 女; any other code leaves the label unchanged.
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2)
                    tvSex.setText("女");
            }
        });
    }

    private void choosePeople() {
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        // The current person's member and linkman ids are passed as extras; the choice comes back
        // through onActivityResult.
        intent.putExtra("memberIdNo", examPerson.getPersonIdNo());
        intent.putExtra("linkmanIdNo", examPerson.getLinkmanIdNo());
        startActivityForResult(intent, REQ_CODE_CHOOSE_PEOPLE);
    }

    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayBirthDate(String dateStr) {
        tvBirthDate.setText(dateStr);
    }

    private String getDefaultDate() {
        return getTodayDate();
    }

    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private void displayPeopleInfo() {
        // Only the phone number is taken from the person; the name view is not set here.
        etPhoneNo.setText(examPerson.getMobilephone());
    }

    private void setPerson(Person person) {
        examPerson = person;
    }

    /**
     * Adds one calendar month to a millisecond timestamp. Calendar cuts the day back to the last
     * day of a shorter month.
     */
    private long getEndDate(long beginDate) {// 将开始日期加一个月得到结束日期

        Calendar c = Calendar.getInstance();
        c.setTime(new Date(beginDate));
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

}
