/*
 * Runs a five-step profile wizard at first login: name, sex, birth year, height and weight, then
 * posts all the answers to the login endpoint. Each step is a LinearLayout. onViewClicked hides
 * the current step, shows the next, updates the title and counter and increments page; goBack and
 * the back key undo one step using page. Text and ruler listeners store the answers in fields that
 * rqLoginByAllInfo reads on the last button, together with the phone number and the optional
 * third-party info from the launching Intent. A success result opens VerifyCodeLoginActivity with
 * the token and the parsed Person.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.data.model.ThridInfo;
import com.hk1949.gdp.account.data.net.PersonUrl;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StatusBarUtils;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;
import com.alnelin.view.HeightView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoginSetActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;

    //姓名
    @BindView(R.id.et_name)
    ClearEditText etName;
    @BindView(R.id.btn_name_next)
    Button btnNameNext;

    @BindView(R.id.lay_set_name)
    LinearLayout laySetName;

    @BindView(R.id.lay_sex_man)
    LinearLayout laySexMan;
    @BindView(R.id.lay_sex_woman)
    LinearLayout laySexWoman;

    @BindView(R.id.lay_set_sex)
    LinearLayout laySetSex;

    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.view_year)
    HeightView viewYear;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.btn_year_next)
    Button btnYearNext;
    @BindView(R.id.lay_set_year)
    LinearLayout laySetYear;

    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.view_height)
    HeightView viewHeight;
    @BindView(R.id.btn_height_complete)
    Button btnHeightComplete;
    @BindView(R.id.lay_set_height)
    LinearLayout laySetHeight;

    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.view_weight)
    HeightView viewWeight;
    @BindView(R.id.btn_weight_complete)
    Button btnWeightComplete;
    @BindView(R.id.lay_set_weight)
    LinearLayout laySetWeight;

    /**
     * Ranges from 1 (name) to 5 (weight). goBack switches on it before decrementing, so it must
     * always match the visible step.
     */
    private int page = 1;//设置到第几页
    private String personName;//姓名
    private String sex;//性别
    private String mobilephone;//手机号
    /**
     * Set only by the year ruler listener, to 1 January of the chosen year in milliseconds; until
     * then it keeps its default of 0.
     */
    private long dateOfBirth;//出生日期
    /**
     * Height and weight hold the decimal text of the ruler values and stay null until their ruler
     * reports a change.
     */
    private String height;//身高
    private String weight;//体重
    /**
     * When present, its fields are nested under thridInfo in the request body.
     */
    private ThridInfo thridInfo;

    private JsonRequestProxy rq_loginByAllInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_set);
        ButterKnife.bind(this);
        // Both extras are read before the init methods run; if either is absent it is null, and
        // the phone number is then sent as null.
        mobilephone = getIntent().getStringExtra("mobilephone");
        thridInfo = (ThridInfo) getIntent().getSerializableExtra("thridInfo");

        initView();
        initValue();
        initEvent();
        initRequest();

    }

    @Override
    protected void initView() {
        // The year ruler gets 100 lines whose first value is the current year minus 100, and index
        // 70 is selected once the view is laid out.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        viewYear.setLines(100);
        viewYear.setStartLineValue(year - 100);
        // The index changes are posted, so they run only after onCreate has finished and initEvent
        // has attached the change listeners. The initial picks can therefore reach the fields and
        // labels if HeightView reports them.
        viewYear.post(new Runnable() {
            @Override
            public void run() {
                viewYear.setCurrentLineIndex(70);
            }
        });

        // Height starts at 50 and weight at 0, with initial indexes 100 and 30. Their line counts
        // are left at the HeightView default.
        viewHeight.setStartLineValue(50);
        viewHeight.post(new Runnable() {
            @Override
            public void run() {
                viewHeight.setCurrentLineIndex(100);
            }
        });

        viewWeight.setStartLineValue(0);
        viewWeight.post(new Runnable() {
            @Override
            public void run() {
                viewWeight.setCurrentLineIndex(30);
            }
        });

    }

    @Override
    protected void initValue() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-reads the whole text, so personName always matches the field. The
                // Next button is enabled only while StringUtil.isNull returns false.
                personName = etName.getText().toString();
                if (StringUtil.isNull(personName)) {
                    btnNameNext.setEnabled(false);
                } else {
                    btnNameNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                // The title's left button takes the same one-step-back path as the hardware back
                // key.
                goBack();
            }

            @Override
            public void onRightClick() {

            }
        });
        viewYear.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                tvYear.setText(value + "年");
                // The age label is 100 minus the ruler index, so the initial index 70 gives 30.
                tvAge.setText((100 - index) + "岁");
                String birth = value + "年01月01日";
                // The chosen year is fixed to 1 January and parsed back with the same pattern it
                // was formatted in. For example, value 1990 gives midnight on 1 January 1990.
                dateOfBirth = DateUtil.getTimeInMills(birth, "yyyy年MM月dd日");
            }
        });
        viewHeight.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                tvHeight.setText(value + "CM");
                height = value + "";
            }
        });
        viewWeight.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                tvWeight.setText(value + "KG");
                weight = value + "";
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_loginByAllInfo = new JsonRequestProxy(getActivity(), PersonUrl.loginV2());
        rq_loginByAllInfo.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String errorReason) {
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // Only a result field equal to success goes on; any other value just closes the
                // dialog and leaves the wizard on its last step.
                String resultCode = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultCode)) {
                    String token = mDataParser.getValue(result, "token", String.class);
                    String dataStr = mDataParser.getValue(result, "data", String.class);
                    // The data field is read as a string and then parsed again into a Person,
                    // which goes into the Intent together with the token.
                    Person person = mDataParser.parseObject(dataStr, Person.class);
                    Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                    intent.putExtra("login_success", true);
                    intent.putExtra("token", token);
                    intent.putExtra("person", person);
                    startActivity(intent);
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
    }

    @OnClick({R.id.btn_name_next, R.id.lay_sex_man, R.id.lay_sex_woman, R.id.btn_year_next
            , R.id.btn_height_complete, R.id.btn_weight_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_name_next:
                // Hides the keyboard left open by the name field before switching to the sex step.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                laySetSex.setVisibility(View.VISIBLE);
                laySetName.setVisibility(View.GONE);
                ctTitle.setRightStr("2/5");
                ctTitle.setTitle("性别");
                page++;
                break;
            case R.id.lay_sex_man:
                // Choosing male paints the next three steps blue and leaves the title colour
                // alone. Choosing female below also turns the title and status bar pink, and
                // goBack restores blue when returning to the sex step.
                laySetYear.setBackgroundResource(R.color.blue_1);
                laySetHeight.setBackgroundResource(R.color.blue_1);
                laySetWeight.setBackgroundResource(R.color.blue_1);

                laySetYear.setVisibility(View.VISIBLE);
                laySetSex.setVisibility(View.GONE);
                ctTitle.setRightStr("3/5");
                ctTitle.setTitle("出生年");
                sex = "男";
                page++;
                break;
            case R.id.lay_sex_woman:
                laySetYear.setBackgroundResource(R.color.pink);
                laySetHeight.setBackgroundResource(R.color.pink);
                laySetWeight.setBackgroundResource(R.color.pink);
                ctTitle.setBackgroundResource(R.color.pink);
                ctTitle.initBackground();// title初始化背景
                StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.pink);// 改变状态栏的颜色

                laySetYear.setVisibility(View.VISIBLE);
                laySetSex.setVisibility(View.GONE);
                ctTitle.setRightStr("3/5");
                ctTitle.setTitle("出生年");
                sex = "女";
                page++;
                break;
            // The year and height steps do no checking; the fields keep whatever their rulers last
            // reported.
            case R.id.btn_year_next:
                laySetHeight.setVisibility(View.VISIBLE);
                laySetYear.setVisibility(View.GONE);
                ctTitle.setRightStr("4/5");
                ctTitle.setTitle("身高");
                page++;
                break;
            case R.id.btn_height_complete:
                laySetWeight.setVisibility(View.VISIBLE);
                laySetHeight.setVisibility(View.GONE);
                ctTitle.setRightStr("5/5");
                ctTitle.setTitle("体重");
                page++;
                break;
            // The last step does not increment page. Back from here still sees page 5, so it
            // returns to the height step and page becomes 4.
            case R.id.btn_weight_complete:
                rqLoginByAllInfo();
                break;
        }
    }

    private void rqLoginByAllInfo() {
        showProgressDialog("请稍等");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilephone", mobilephone);// 帐号
            jsonObject.put("personName", personName);// 姓名
            jsonObject.put("sex", sex);// 性别
            jsonObject.put("dateOfBirth", dateOfBirth);// 出生日期
            jsonObject.put("height", height);// 身高
            jsonObject.put("weight", weight);// 体重
            // sourceData is always 3 here; the third-party block is added only when the Intent
            // carried a ThridInfo.
            jsonObject.put("sourceData", 3);
            if (thridInfo != null) {//第三方登录参数
                JSONObject thirdObj = new JSONObject();
                thirdObj.put("appType", thridInfo.getAppType());
                thirdObj.put("openId", thridInfo.getOpenId());
                thirdObj.put("headImgUrl", thridInfo.getHeadImgUrl());
                thirdObj.put("nickName", thridInfo.getNickName());
                thirdObj.put("sex", thridInfo.getSex());
                jsonObject.put("thridInfo", thirdObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post happens even if building the JSON threw, and it then sends only the fields
        // added before the exception.
        rq_loginByAllInfo.post(jsonObject);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here, so the system never finishes the activity directly;
            // goBack decides between stepping back and finishing.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // All five steps are hidden first and then the step before page is shown, so the result
        // does not depend on which layout was visible.
        laySetName.setVisibility(View.GONE);
        laySetSex.setVisibility(View.GONE);
        laySetYear.setVisibility(View.GONE);
        laySetHeight.setVisibility(View.GONE);
        laySetWeight.setVisibility(View.GONE);
        // Page 1 finishes the activity. For example, on page 3 (birth year) the sex step is shown
        // again with the blue title and status bar restored, and page then becomes 2.
        switch (page) {
            case 1:
                finish();
                break;
            case 2:
                laySetName.setVisibility(View.VISIBLE);
                ctTitle.setRightStr("1/5");
                ctTitle.setTitle("姓名");
                break;
            case 3:
                StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.blue_1);
                ctTitle.setBackgroundResource(R.color.blue_1);
                ctTitle.initBackground();// title初始化背景
                ctTitle.setBackgroundResource(R.color.blue_1);
                laySetSex.setVisibility(View.VISIBLE);
                ctTitle.setRightStr("2/5");
                ctTitle.setTitle("性别");
                break;
            case 4:
                laySetYear.setVisibility(View.VISIBLE);
                ctTitle.setRightStr("3/5");
                ctTitle.setTitle("出生年");
                break;
            case 5:
                laySetHeight.setVisibility(View.VISIBLE);
                ctTitle.setRightStr("4/5");
                ctTitle.setTitle("身高");
                break;
        }
        // The decrement runs in every case, including after finish on page 1, which leaves page at
        // 0.
        page--;
    }
}
