/*
 * Shows the detail items of one follow-up service plan, either one passed in the intent or an
 * empty new one. onCreate reads the extras and then calls initView, initValue, initEvent and
 * initRequest in that order, because initValue needs the bound views and rqDetail needs the
 * request built by initRequest. When a plan is passed, its followupId is posted and a successful
 * reply replaces planContents and the list adapter. After each list change, refreshAddImage
 * recomputes the add icon and canAddNew from tvPlanDay and the last item. onDestroy cancels the
 * pending request.
 */
package com.hk1949.gdp.followup.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.followup.data.model.FollowUpDetailBean;
import com.hk1949.gdp.followup.data.net.FollowUpVisitURL;
import com.hk1949.gdp.followup.ui.adapter.NewServicePlanItemAdapter;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的服务计划列表
 */
public class NewFollowPlanActivity extends NewBaseActivity {

    /**
     * Intent extra keys; this class itself reads only KEY_SERVICE_PLAN, KEY_FROM_MY_OR_SYS and
     * KEY_FROM_MESSAGE.
     */
    public static final String KEY_SERVICE_PLAN = "key_service_plan";// 服务计划标识
    public static final String KEY_PATIENT_ID = "key_patient_id";//用户id
    public static final String KEY_CREATE_PLAN_ID = "key_create_plan_id";//创建计划的id,编辑界面的时候
    public static final String KEY_FROM_MY_OR_SYS = "key_from_my_or_sys";//   从我的还是系统的
    public static final String KEY_IS_UPDATE = "key_is_update";//   记录是否更新了
    public static final String KEY_FROM_MESSAGE = "key_from_message";//   记录是从消息界面过来的，查看详情
    private final static int CHOOSE_HEALTHEDUCATION = 5;                            // 选择宣教
    private final static int CHOOSE_QUESTIONNAIRE = 6;                            // 选择问卷

    private String[] unites = new String[]{"天", "周", "月", "年"};
    private String[] planHints = new String[]{"复诊提醒", "用药提醒", "监测提醒", "换药提醒"};
    private String[] followStartPeriods = new String[]{"就诊", "首次治疗", "治疗结束", "出院", "手术", "末次月经", "预产期", "出生"};
    private List<String> periodLists = new ArrayList<>();
    private List<String> planHintLists = new ArrayList<>();
    /**
     * Filled by initDays with "1" through "13".
     */
    private String[] nums = new String[13];
    /**
     * Filled by initHintDay with "提前1天" through "提前7天".
     */
    private String[] hintDays = new String[7];
    private LinearLayout layoutSettingRemind;
    private LinearLayout layoutAddPlan;
    private TextView etPlanName;
    private TextView tvHospitalName;
    private RelativeLayout rlRemindDoctor;
    private RelativeLayout rlRemindPatient;
    private RelativeLayout rlVisibleToPatient;
    private RelativeLayout layoutRemindTime;
    private RelativeLayout layoutFirstDate;
    private ToggleButton btnRemindDoctor;
    private ToggleButton btnRemindPatient;
    private ToggleButton btnVisibleToPatient;
    private TextView tvSettingTime;
    private TextView tvFirstDate;
    private TextView tvPlanDay;
    private NoScrollListView lvServicePlan;
    private CommonTitle commonTitle;
    private ImageView ivPlanAdd;
    private NewServicePlanItemAdapter newServicePlanItemAdapter;
    private int fromMySys;
    /**
     * The list the adapter displays; a successful fetch swaps in a new list object, which is why
     * the adapter is rebuilt there instead of only notified.
     */
    private List<FollowUpDetailBean.DetailsBean> planContents;
    private FollowUpDetailBean followUpDetail;//传过来的服务计划
    /**
     * Written only by refreshAddImage, true when the last item is complete, or the list is empty
     * and tvPlanDay has text.
     */
    private boolean canAddNew = false;
    private JsonRequestProxy rq_datil;
    private boolean isFromMessage;//是否是从消息界面进来，查看
    private int servicePlanCreateId;//服务计划创建id
    private int patientId;//用户id
    /**
     * Set true by notifyUI whenever items are added locally; a fetch does not set it.
     */
    private boolean isChanged = false;//是否改变了信息
    private int sequenceNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_follow_plan);
        followUpDetail = (FollowUpDetailBean) getIntent().getSerializableExtra(KEY_SERVICE_PLAN);
        // -1 when the caller supplies no source value.
        fromMySys = getIntent().getIntExtra(KEY_FROM_MY_OR_SYS, -1);
        // Switches the title to the read-only detail text and is passed to each adapter built
        // here.
        isFromMessage = getIntent().getBooleanExtra(KEY_FROM_MESSAGE, false);
        initView();
        initValue();
        initEvent();
        initRequest();
        // Without a passed plan no request is made and the list stays empty.
        if (followUpDetail != null) {
            etPlanName.setText(followUpDetail.getPlanName());
            rqDetail(followUpDetail.getFollowupId());
        }
    }

    @Override
    protected void initView() {
        // Lookup arrays are filled before any view work so they are ready for later use.
        initDays();
        initHintDay();
        initFollowStartPeroid();
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        etPlanName = (TextView) findViewById(R.id.et_plan_name);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        lvServicePlan = (NoScrollListView) findViewById(R.id.lv_service_plan);
        layoutSettingRemind = (LinearLayout) findViewById(R.id.layout_setting_remind);
        rlRemindDoctor = (RelativeLayout) findViewById(R.id.rl_remind_doctor);
        rlRemindPatient = (RelativeLayout) findViewById(R.id.rl_remind_patient);
        layoutRemindTime = (RelativeLayout) findViewById(R.id.layout_remind_time);
        rlVisibleToPatient = (RelativeLayout) findViewById(R.id.rl_visible_to_patient);
        layoutFirstDate = (RelativeLayout) findViewById(R.id.layout_first_date);
        layoutAddPlan = (LinearLayout) findViewById(R.id.layout_add_plan);
        btnRemindDoctor = (ToggleButton) findViewById(R.id.btn_remind_doctor);
        btnRemindPatient = (ToggleButton) findViewById(R.id.btn_remind_patient);
        btnVisibleToPatient = (ToggleButton) findViewById(R.id.btn_visible_to_patient);
        tvSettingTime = (TextView) findViewById(R.id.tv_setting_time);
        tvFirstDate = (TextView) findViewById(R.id.tv_first_date);
        tvPlanDay = (TextView) findViewById(R.id.tv_plan_day);
        ivPlanAdd = (ImageView) findViewById(R.id.iv_plan_end);

    }

    @Override
    protected void initValue() {
        if (isFromMessage) {
            commonTitle.setTitle("查看计划详情");
        }
        // Starts from the passed bean's items; the null check below covers a bean without items
        // and the case of no bean at all.
        if (followUpDetail != null)
            planContents = followUpDetail.getDetails();
        if (planContents == null) {
            planContents = new ArrayList<>();
        }
        // Runs before the adapter exists because refreshAddImage reads only planContents and
        // tvPlanDay, which initView has already bound; with no items and an empty tvPlanDay the
        // icon starts gray.
        refreshAddImage();
        newServicePlanItemAdapter = new NewServicePlanItemAdapter(getActivity(), planContents, isFromMessage);
        lvServicePlan.setAdapter(newServicePlanItemAdapter);

    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }


    @Override
    protected void initRequest() {
        // The token is read once here, so the URL stays fixed for the life of this proxy.
        rq_datil = new JsonRequestProxy(getActivity(), FollowUpVisitURL.queryPlanDetail(mUserManager.getToken(getActivity())));
        rq_datil.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String errMsg) {
                // The dialog is hidden on both the error and result paths; an empty error text
                // falls back to a generic failure message.
                hideProgressDialog();
                Toast.makeText(getActivity(), StringUtil.isNull(errMsg) ? "获取列表失败，请重试" : errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // Only the literal "success" in the result field counts as success; anything else
                // shows the server message or the fallback.
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    // The data field holds a JSON array of detail items, parsed into a new list.
                    planContents = mDataParser.parseList(data, FollowUpDetailBean.DetailsBean.class);
                    if (planContents != null && planContents.size() > 0) {
                        // The first item's followupStart becomes the plan-day label, which
                        // refreshAddImage checks when the list is empty.
                        tvPlanDay.setText(planContents.get(0).getFollowupStart());
                    }
                    // A new adapter is required because the old one still references the previous
                    // list object.
                    newServicePlanItemAdapter = new NewServicePlanItemAdapter(getActivity(), planContents, isFromMessage);
                    lvServicePlan.setAdapter(newServicePlanItemAdapter);
                    newServicePlanItemAdapter.notifyDataSetChanged();
                    refreshAddImage();
                } else {
                    String message = mDataParser.getValue(result, "message", String.class);
                    Toast.makeText(getActivity(), StringUtil.isNull(message) ? "获取列表失败，请重试" : message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseSuccess(String baseModel) {

            }
        });
    }

    /**
     * 添加计划
     */
    private void addPlan(String followupStart) {
        // A new item carries only its start point and a fixed label; it has no interval or content
        // yet, so the following refresh leaves adding disabled until it is filled in.
        FollowUpDetailBean.DetailsBean detailsBean = new FollowUpDetailBean.DetailsBean();
        detailsBean.setFollowupStart(followupStart);
        detailsBean.setLabel("向患者发送");
        // planContents must be non-null here; initValue guarantees that before any fetch.
        planContents.add(detailsBean);
        notifyUI();
    }

    private void notifyUI() {
        // Marks local edits, then redraws the list and re-evaluates the add icon.
        isChanged = true;
        newServicePlanItemAdapter.notifyDataSetChanged();
        refreshAddImage();
    }

    private void rqDetail(String followupId) {
        JSONObject jsonObject = new JSONObject();
        // A failure while building the body is only logged; the post still goes out with whatever
        // the object holds.
        try {
            jsonObject.put("followupId", followupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_datil.post(jsonObject);
    }

    private void initDays() {
        // Index i holds i + 1 as text, so nums[0] is "1" and nums[12] is "13".
        for (int i = 0; i < nums.length; i++)
            nums[i] = "" + (i + 1);
    }

    private void initHintDay() {
        for (int i = 0; i < hintDays.length; i++)
            hintDays[i] = "提前" + (i + 1) + "天";
    }

    private void initFollowStartPeroid() {
        // Arrays.asList returns a fixed-size view of the array, so adding to or removing from
        // periodLists throws UnsupportedOperationException.
        periodLists = Arrays.asList(followStartPeriods);
    }

    /**
     * 设置添加是否可点击
     */
    private void refreshAddImage() {
        // Empty list: enabled only when tvPlanDay has text, e.g. after a fetch sets it. Non-empty
        // list: enabled only when the last item has both timeInterval and content, so an item with
        // interval "3" but empty content keeps the icon gray.
        if (planContents == null || planContents.size() == 0) {
            if (StringUtil.isNull(tvPlanDay.getText().toString())) {
                ivPlanAdd.setImageResource(R.drawable.p_plan_end_gray);
                canAddNew = false;
            } else {
                ivPlanAdd.setImageResource(R.drawable.p_plan_end);
                canAddNew = true;
            }
        } else if (planContents != null && planContents.size() > 0) {
            FollowUpDetailBean.DetailsBean detailsBean = planContents.get(planContents.size() - 1);
            if (StringUtil.isNull(detailsBean.getTimeInterval()) || StringUtil.isNull(detailsBean.getContent())) {
                ivPlanAdd.setImageResource(R.drawable.p_plan_end_gray);
                canAddNew = false;
            } else {
                ivPlanAdd.setImageResource(R.drawable.p_plan_end);
                canAddNew = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a late reply from updating views and toasting after the activity is
        // gone.
        if (rq_datil != null)
            rq_datil.cancel();
    }
}
