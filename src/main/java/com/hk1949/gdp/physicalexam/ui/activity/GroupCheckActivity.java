/*
 * Collects a group physical-exam booking and posts it as one order. The booking covers hospital,
 * date range, head count, company, contact, phone and remarks. Tapping the hospital row opens a
 * picker whose answer comes back through onActivityResult. Tapping a date row sets flag and opens
 * a date dialog, whose callback writes the day into beginTime or endTime through updateTime. The
 * submit button runs doJudge, and only if every check passes does it run rqSave, which builds the
 * request lazily and closes the screen once the server reports success.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 体检
 */
public class GroupCheckActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivAdd;
    private TextView tvHosName;
    private EditText etRemarks;
    private View layoutChooseHos;
    String budgetPrice;
    private MyDatePickerDialog.DatePickBean dateBean;
    private EditText etPhone;
    private EditText etContacts;
    private Button btnCommit;
    private int budgetNum;
    private EditText etCompanyName;
    /**
     * Says which date row the open dialog belongs to: 1 for the start date, 2 for the end date, 0
     * before any row is tapped. chooseDay and updateTime branch on it.
     */
    private int flag = 0;
    View layoutBeginDate, layoutEndDate;
    private TextView tvBeginDate, tvEndDate;
    private EditText etExamNum, etBudget;
    /**
     * Hospital id returned by the picker; it stays 0 until a hospital is chosen and is sent as
     * hospitalIdNo.
     */
    private int hosIdNo;
    private int year;
    private int month;
    private int day;
    private JsonRequestProxy rq_save;
    /**
     * sdf gives fixed-width yyyyMMdd strings, used both to preset the date dialog and to order the
     * two dates; sdf2 formats the dates sent to the server.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Epoch milliseconds of the chosen start and end days; each is 0 until its date has been
     * picked.
     */
    long beginTime, endTime, pickedTime, selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_check);
        initViews();
    }

    private void initRQs() {
        // The token is read here, on the first submit, not when the screen opens.
        rq_save = new JsonRequestProxy(URL.addPhysicalGroupOrder(
                getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                saveResponse(response);
            }

            private void saveResponse(String response) {
                // Any non-null result from JsonUtil.getSuccess counts as success and closes the
                // booking screen. Otherwise the user stays on the filled-in form and can submit
                // again.
                if (JsonUtil.getSuccess(getActivity(), response) != null) {
                    ToastFactory.showToast(getActivity(), "提交订单成功");
                    finish();
                } else {
                    ToastFactory.showToast(getActivity(), "提交订单失败");
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onResponseError(String error) {
                // Hides the progress dialog shown by rqSave so the form is usable again after a
                // failed post.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }
        });
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("团体机构体检预约");
        dateBean = new MyDatePickerDialog.DatePickBean();
        layoutChooseHos = findViewById(R.id.layoutChooseHos);
        layoutBeginDate = findViewById(R.id.layoutBeginDate);
        layoutEndDate = findViewById(R.id.layoutEndDate);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        tvHosName = (TextView) findViewById(R.id.tvHosName);
        etExamNum = (EditText) findViewById(R.id.etExamNum);
        etBudget = (EditText) findViewById(R.id.etBudget);
        tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etContacts = (EditText) findViewById(R.id.etContacts);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        // budgetNum is fixed here at 100 and is what rqSave sends as budgetSum.
        budgetNum = 100;
        budgetPrice = "100000";
        //监听器
        layoutChooseHos.setOnClickListener(this);
        layoutBeginDate.setOnClickListener(this);
        layoutEndDate.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

    }

    /**
     * Opens the date dialog for the given row, preset to today unless that row already holds a
     * date. Month and day are zero-padded so the string matches yyyyMMdd; for example, month 3 and
     * day 5 become "03" and "05".
     */
    private void chooseDay(final TextView tv) {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        final String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }
        final String dayStr;
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        selectedTime = c.getTimeInMillis();
        String date = year + monthStr + dayStr;
        // Reopening a filled row presets the dialog to the earlier choice. The label text is
        // checked because beginTime and endTime are still 0 before a pick.
        if (!StringUtil.isNull(tvBeginDate.getText().toString()) && flag == 1) {
            date = sdf.format(beginTime);
        } else if (!StringUtil.isNull(tvEndDate.getText().toString()) && flag == 2) {
            date = sdf.format(endTime);
        }
        final MyDatePickerDialog mDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, date);
        mDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int year, int month, int day) {
                MyDatePickerDialog.DatePickBean bean = mDialog.getCurrentTime();
                GroupCheckActivity.this.year = bean.year;
                GroupCheckActivity.this.month = bean.month;
                GroupCheckActivity.this.day = bean.day;
                // The dialog's current value is copied into dateBean before updateTime reads it.
                dateBean = mDialog.getCurrentTime();
                updateTime(tv);
            }
        });
        mDialog.show();

    }

    /**
     * Shows the chosen day as a 年/月/日 label and stores its millis into beginTime or endTime,
     * depending on flag. The Calendar starts at now, so only the date fields change and the
     * current clock time is kept. The month is lowered by one because Calendar.MONTH counts from
     * 0.
     */
    private void updateTime(TextView tv) {
        String date = dateBean.year + "年"
                + dateBean.month + "月"
                + dateBean.day + "日";
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, dateBean.year);
        c.set(Calendar.MONTH, dateBean.month - 1);
        c.set(Calendar.DAY_OF_MONTH, dateBean.day);
        selectedTime = c.getTimeInMillis();
        pickedTime = c.getTimeInMillis();
        if (flag == 1) {
            beginTime = pickedTime;
        } else if (flag == 2) {
            endTime = pickedTime;
        }
        tv.setText(date);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layoutChooseHos:
                //选择医院
                intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("remoteMedicineSign", false);
                intent.putExtra("physicalServiceSign", true);
                intent.putExtra("cityCode", HomeFragment.cityCode);
                // Request code 1 ties the picker's reply to the hospital case in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.layoutBeginDate:
                //开始日期
                flag = 1;
                chooseDay(tvBeginDate);
                break;
            case R.id.layoutEndDate:
                //结束日期
                flag = 2;
                chooseDay(tvEndDate);
                break;
            case R.id.btnCommit:
                //提交
                if (doJudge()) {
                    rqSave();
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem found, returning false
     * so nothing is sent.
     */
    private boolean doJudge() {
        String phone = etPhone.getText().toString();
        if (StringUtil.isNull(tvHosName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择预约医院");
            return false;
        } else if (StringUtil.isNull(tvBeginDate.getText().toString()) || StringUtil.isNull(tvEndDate.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择预约日期");
            return false;
        } else if (sdf.format(beginTime).compareTo(sdf.format(endTime)) > 0) {
            ToastFactory.showToast(getActivity(), "结束日期须大于开始日期");
            return false;
        } else if (StringUtil.isNull(etExamNum.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写体检人数");
            return false;
        } else if (StringUtil.isNull(etCompanyName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写单位名称");
            return false;
        } else if (TextUtils.isEmpty(phone) || !phone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        } else if (StringUtil.isNull(etContacts.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写联系人");
            return false;
        } else {
            return true;
        }
    }

    private void rqSave() {
        showProgressDialog();
        // The request object is created on the first submit and reused for later ones.
        if (rq_save == null) {
            initRQs();
        }
        rq_save.cancel();
        HashMap params = new HashMap();
        params.put("personName", etContacts.getText().toString());
        params.put("mobilephone", etPhone.getText().toString());
        params.put("remark", etRemarks.getText().toString());
        params.put("unitsName", etCompanyName.getText().toString());
        params.put("physicalNum", etExamNum.getText().toString());
        params.put("hospitalIdNo", hosIdNo + "");
        params.put("budgetSum", budgetNum + "");
        params.put("hospitalName", tvHosName.getText().toString());
        // sdf2 includes hours, minutes and seconds, so the sent dates carry the clock time at
        // which each day was picked.
        params.put("appointStartDate", sdf2.format(beginTime));
        params.put("appointEndDate", sdf2.format(endTime));
        rq_save.post(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Hospital hospital;
        switch (requestCode) {
            case 1:
                //医院
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the whole Hospital as a serializable extra. Its name
                    // fills tvHosName, which doJudge checks to confirm that a hospital was chosen.
                    hospital = (Hospital) data.getSerializableExtra("hospital");
                    hosIdNo = hospital.getHospitalIdNo();
                    tvHosName.setText(hospital.getHospitalName());
                }
                break;
        }
    }
}
