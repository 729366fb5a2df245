/*
 * Collects a new family member's details on one form and posts them to the add-family-member
 * endpoint. onCreate wires the views, builds the add request with the user's token, seeds the
 * birth date with the current time and starts loading the relation list. The date, sex and
 * relation pickers write into fields that rqAdd later reads: memberBirthDate, sSex and
 * selectedRelation. Tapping confirm runs VertifyInfo, which stops at the first failed check with a
 * toast and otherwise calls rqAdd. A successful response posts a RefreshMember event and closes
 * the screen.
 */
package com.hk1949.gdp.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.business.request.FamilyMemberRequester;
import com.hk1949.gdp.familymember.business.response.OnGetRelationsListener;
import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.IDCardValidateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.gdp.widget.SexPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 填写添加成员详细资料
 */
public class AddDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etID, etPhone, etVerifyCode;
    private TextView tvDate, tvSex, tvGetVerifyCode, tvRelation;
    private Button btnConfirm;
    private RelativeLayout layoutDate, layoutSex, rlVerifyCode, layoutRelation;
    private JsonRequestProxy rq_add;
    /**
     * Used only by initDatas, which cuts the fixed-width "yyyyMMdd" string into year, month and
     * day at offsets 0-4, 4-6 and 6-8.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private DatePickerPopWindow2.DatePickBean dateBean;
    private String verID, sName, sSex, sBirth, sPhone;
    private FamilyMemberRequester familyMemberRequester;
    private VerifyCodeRequester verifyCodeRequester;
    private UserManager mUserManager;
    /**
     * Stays null until queryFamilyRelations succeeds, and chooseRelation checks for null to decide
     * whether to fetch again or open the picker.
     */
    private List<Relation> relations;
    /**
     * Set only in the relation picker's onPick, together with tvRelation's text, and rqAdd sends
     * its label as the "relation" parameter.
     */
    private Relation selectedRelation;
    /**
     * Birth date in epoch milliseconds from the date dialog. It holds the time the screen opened,
     * matching the initial label, until a date is picked, and that value is what rqAdd sends.
     */
    private long memberBirthDate;
    /**
     * Made non-cancelable in initView, and shown after a verification code is sent.
     */
    private CommonTipDialog verifyTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail_info);
        mUserManager = UserManager.getInstance(getActivity());
        familyMemberRequester = new FamilyMemberRequester();
        verifyCodeRequester = new VerifyCodeRequester();
        // initView must run first because initEvent, setListener and initDatas all use the views
        // it looks up. initRQs must finish before the confirm button can reach rqAdd.
        initView();
        initEvent();
        setListener();
        initRQs();
        initDatas();
        requestAllRelations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding work on all three request objects when the screen is destroyed.
        familyMemberRequester.cancelAllRequest();
        verifyCodeRequester.cancelAllRequest();
        rq_add.cancel();
    }

    private void initEvent() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the verification-code row only while the phone field has text. This
                // matches VertifyInfo, which asks for a code only when a phone number is entered.
                if (s.toString().length() == 0) {
                    rlVerifyCode.setVisibility(View.GONE);
                } else {
                    rlVerifyCode.setVisibility(View.VISIBLE);
                }
            }
        });
        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加家庭成员");
        etName = (EditText) findViewById(R.id.et_input_name);
        etID = (EditText) findViewById(R.id.et_input_id);
        etPhone = (EditText) findViewById(R.id.et_input_phone);
        rlVerifyCode = (RelativeLayout) findViewById(R.id.rl_verify_code);
        tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        verifyTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
        verifyTipDialog.setCancelable(false);
        // This local variable shadows the field and is assigned to it further down, so tvDate is
        // set before initDatas calls updateDate.
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        layoutRelation = (RelativeLayout) findViewById(R.id.layout_relation);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        this.tvDate = tvDate;
        // The starting sex value is whatever text the layout puts in tvSex, so rqAdd sends it even
        // if the sex picker is never opened.
        sSex = tvSex.getText().toString();
    }

    private void requestVerifyCode() {
        showProgressDialog();
        // Sends the raw phone text without trimming. VertifyInfo trims its copy, sPhone, before
        // sending it.
        verifyCodeRequester.sendAddFamilyMemberVerifyCode(etPhone.getText().toString(), new OnSendVerifyCodeListener() {
            @Override
            public void onSendVerifyCodeSuccess() {
                hideProgressDialog();
                verifyTipDialog.setTitle("已向 " + etPhone.getText().toString() + " 手机发送了一条验证码，请查收！");
                verifyTipDialog.show();
            }

            @Override
            public void onSendVerifyCodeFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(AddDetailInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestAllRelations() {
        showProgressDialog();
        familyMemberRequester.queryFamilyRelations(mUserManager.getToken(), new OnGetRelationsListener() {


            @Override
            public void onGetRelationsSuccess(List<Relation> relationList) {
                hideProgressDialog();
                // Only caches the list. The picker is opened later by chooseRelation.
                AddDetailInfoActivity.this.relations = relationList;
            }

            @Override
            public void onGetRelationsFail(Exception e) {
                hideProgressDialog();
                // On failure relations stays null, so the next tap on the relation row requests
                // the list again instead of opening the picker.
                Toast.makeText(AddDetailInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in a fixed order (relation, name, ID card, phone, birth date), and the first
     * failure shows a toast and returns before rqAdd. It also copies the name, ID and phone text
     * into the fields that rqAdd reads.
     */
    private void VertifyInfo() {
        if (TextUtils.isEmpty(tvRelation.getText().toString())) {
            ToastFactory.showToast(this.getActivity(), "请选择与本人关系");
            return;
        }
        sName = etName.getText().toString();
        verID = etID.getText().toString();
        sPhone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(sName)) {
            ToastFactory.showToast(this.getActivity(), "请输入姓名");
            return;
        }
        // The ID card number is optional. It is validated only when non-empty, and any result that
        // StringUtil.isNull does not treat as null is shown as the error message.
        if (!StringUtil.isEmpty(verID)) {
            String error = IDCardValidateUtil.IDCardValidate(verID);
            if (!StringUtil.isNull(error)) {
                ToastFactory.showToast(this.getActivity(), error);
                return;
            }
        }

        // An empty phone skips both the format check and the verification-code requirement, and
        // rqAdd still runs.
        if (TextUtils.isEmpty(sPhone)) {

        } else {
            // The pattern needs exactly 11 digits starting with 1. For example, "13800138000"
            // passes, and a 10-digit number or one starting with 2 fails.
            Boolean isPhoneNumber = sPhone.matches("[1]\\d{10}");
            if (!isPhoneNumber) {
                ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
                return;
            }

            if (etVerifyCode.getText().toString().length() == 0) {
                ToastUtil.showToast(getActivity(), "请输入验证码!");
                return;
            }

        }
        // Rejects a picked date later than now. The default set when the screen opens always passes.
        if (memberBirthDate > System.currentTimeMillis()) {
            ToastFactory.showToast(this.getActivity(), "您选择的日期不合法，请重新选择出生日期");
            return;
        }
        rqAdd();
    }

    private void initDatas() {
        dateBean = new DatePickerPopWindow2.DatePickBean();
        // Integer.valueOf drops leading zeros, so a month of "03" becomes 3 and the label shows
        // unpadded numbers.
        String sb = sdf.format(new Date());
        int[] date = {Integer.valueOf(sb.substring(0, 4)).intValue(),
                Integer.valueOf(sb.substring(4, 6)).intValue(),
                Integer.valueOf(sb.substring(6, 8)).intValue()};
        dateBean.year = date[0];
        dateBean.month = date[1];
        dateBean.day = date[2];
        // Sets the millisecond value that rqAdd sends, apart from the dateBean fields that only
        // feed the label.
        memberBirthDate = System.currentTimeMillis();
        updateDate();
    }

    /**
     * 获取指定格式的日期
     */
    private String getDate(int year, int month, int day) {
        // Numbers are not zero-padded. For example, month 1 and day 5 give a string ending in
        // "-1-5", the same style as updateDate.
        return year + "-" + month + "-" + day;
    }

    /**
     * 显示日期
     */
    private void displayDate(String date) {
        tvDate.setText(date);
    }

    /**
     * 选择日期
     */
    private void chooseDate() {
        String today = getTodayDate();
        // Converts today's date from "yyyy-MM-dd" to the compact "yyyyMMdd" form that the
        // MyDatePickerDialog constructor takes here.
        today = DateUtil.getFormatDate(today, "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, today);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

            @Override
            public void onDataChanged(int year, int month, int day) {
                // Ignores the callback's int arguments and reads the dialog's current selection
                // instead. It then updates both the millisecond value sent by rqAdd and the
                // visible label.
                MyDatePickerDialog.DatePickBean datePickBean = datePickerDialog.getCurrentTime();
                memberBirthDate = datePickBean.getTime().getTime();
                displayDate(getDate(datePickBean.year, datePickBean.month, datePickBean.day));
            }
        });
        datePickerDialog.show();
    }

    /**
     * 获取今天的日期
     */
    private String getTodayDate() {
        long dateCode = System.currentTimeMillis();
        return DateUtil.getFormatDate(dateCode, "yyyy-MM-dd");
    }

    /**
     * 更新所选时间
     */
    private void updateDate() {
        tvDate.setText(dateBean.year + "-" + dateBean.month + "-" + dateBean.day);
        // Copies the label text into sBirth. The request sends memberBirthDate instead.
        sBirth = tvDate.getText().toString();
    }

    /**
     * 更新所选性别
     */
    private void updateSex(String sex) {
        tvSex.setText(sex);
        // Reads sSex back from the label, so the value sent always matches what the screen shows.
        sSex = tvSex.getText().toString();
    }

    /**
     * 选择性别
     */
    private void chooseSex() {
        final SexPickerPopWindow sexPickerPopWindow = new SexPickerPopWindow(getActivity());
        // 设置PopupWindow以外区域为半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Halves the window alpha while the popup is open, and the dismiss listener below puts it
        // back to 1.0.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        sexPickerPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        sexPickerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        sexPickerPopWindow.setCallBack(new SexPickerPopWindow.Callback() {

            @Override
            public void chooseSex(int sexCode) {
                // Only codes 1 and 2 map to a label. Any other code leaves the current sex
                // unchanged.
                if (1 == sexCode) {
                    updateSex("男");
                } else if (2 == sexCode) {
                    updateSex("女");
                }
            }
        });
    }

    private void initRQs() {
        // The endpoint URL includes the token read at creation time, and the same proxy is reused
        // for every submit.
        rq_add = new JsonRequestProxy(URL.addFamilyMember(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseError(String json) {
                // Hides the progress dialog on error as well as on result, so the dialog does not
                // stay on screen.
                hideProgressDialog();
                ToastFactory.showToast(AddDetailInfoActivity.this.getActivity(), "保存失败");
            }

            @Override
            public void onResult(String json) {
                addResponse(json);
            }

            private void addResponse(String json) {
                hideProgressDialog();
                // Converts the getSuccess result to a string, and null means the save did not
                // succeed. In that case the screen stays open with only the progress dialog
                // hidden.
                String result = java.util.Objects.toString(JsonUtil.getSuccess(AddDetailInfoActivity.this.getActivity(), json), null);
                if (result != null) {
                    ToastFactory.showToast(AddDetailInfoActivity.this.getActivity(), "为您关注家人成功");
                    // Posts RefreshMember before finishing so that subscribers can reload their
                    // member data.
                    EventBus.getDefault().post(new RefreshMember());
                    AddDetailInfoActivity.this.finish();
                }
            }
        });
    }

    private void rqAdd() {
        // Cancels any add request still in flight before posting, so that repeated confirms leave
        // only the latest request pending.
        rq_add.cancel();
        Map<String, String> params = new HashMap<String, String>();
        // The current user's person id is sent as personIdNo, and the new member's own data goes
        // in the fields that follow.
        params.put("personIdNo", mUserManager.getPersonId() + "");// 身份证影射id
        params.put("personName", sName);// 姓名
        params.put("idNo", verID);// 身份证编号
        params.put("mobilephone", sPhone);// 手机号码
        params.put("sex", sSex);// 性别
        // Sends the birth date as epoch milliseconds in decimal text, not as the "yyyy-M-d" label.
        params.put("dateOfBirth", memberBirthDate + "");
        params.put("phoneAuthCode", etVerifyCode.getText().toString());
        params.put("relation", selectedRelation.getLabel());
        rq_add.post(params);
    }

    private void setListener() {
        layoutDate.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        layoutRelation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date:
                // Each picker branch first hides the soft keyboard for the name, ID and phone
                // fields. The confirm branch does not.
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseDate();
                break;
            case R.id.layout_sex:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseSex();
                break;
            case R.id.btn_confirm:
                VertifyInfo();
                break;
            case R.id.layout_relation:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseRelation();
                break;
            default:
                break;
        }
    }

    private void chooseRelation() {
        // With no list loaded yet, this only starts a fetch. The user must tap again after it
        // succeeds to get the picker.
        if (relations == null) {
            requestAllRelations();
            return;
        }
        OneColumnPickDialog<Relation> oneColumnPickDialog = new OneColumnPickDialog<>(this);
        oneColumnPickDialog.setData(relations);
        oneColumnPickDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // The position indexes the same relations list passed to setData, so the label
                // shown and the relation stored refer to the same entry.
                selectedRelation = relations.get(position);
                tvRelation.setText(selectedRelation.getLabel());
            }
        });
        oneColumnPickDialog.setDisplayer(new OneColumnPickDialog.Displayer<Relation>() {
            @Override
            public CharSequence display(int position) {
                return relations.get(position).getLabel();
            }
        });
        oneColumnPickDialog.show();
    }
}
