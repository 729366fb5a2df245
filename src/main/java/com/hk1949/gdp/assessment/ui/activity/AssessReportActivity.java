/*
 * Shows an assessment report: a person header plus a list of titled result sections. Only the
 * report id arrives in the intent, and the report is fetched with the user token. On success,
 * initResult first builds the sections, then initValue fills the header and hands those sections
 * to the list adapter; that is why they run in this order. When the screen is opened from a
 * message, a right title button returns the report id to the caller instead of just closing.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessOrder;
import com.hk1949.gdp.assessment.data.model.AssessResultType;
import com.hk1949.gdp.assessment.ui.adapter.AssessReportResultAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class AssessReportActivity extends NewBaseActivity {

    /**
     * Key for the int report id; an absent value or 0 means no report, and the screen closes.
     */
    public static final String KEY_ASSESS_REPORT_ID = "key_assess_report_id";

    private HealthReport healthReport;
    private boolean isFromMessage;
    private int reportId;
    private List<AssessResultType> assessResultTypes;
    private AssessResultType type;

    private String personAge;
    private String personSex;

    private ReportRequester reportRequester;

    private CommonTitle commonTitle;

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvSexAge;
    private TextView tvHospitalName;
    private TextView tvDate;

    private ListView lvReportResult;
    private AssessReportResultAdapter reportResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_report);
        if (getAndVerifyLaunchParams()) {
            initView();
            initEvent();
            // initRequest must run before requestReportDetail, which uses the requester it
            // creates; initValue is left out here because the report it reads exists only after
            // the response.
            initRequest();
            requestReportDetail();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        reportId = getIntent().getIntExtra(KEY_ASSESS_REPORT_ID,0);
        isFromMessage = getIntent().getBooleanExtra("isFromMessage",false);
        return reportId!=0;
    }

    /**
     * Turns the report's assessment order into sections. Type 1 gives conclusions and risk
     * factors, type 2 gives one risk-level item, and other types give none. An advice section
     * follows when either advice list exists. With no assess order nothing is built, and
     * assessResultTypes keeps its previous value.
     */
    private void initResult() {
        if (healthReport.getAssessOrder() != null) {
            AssessOrder.Result result = healthReport.getAssessOrder().getResult();
            assessResultTypes = new ArrayList<>();

            if (healthReport.getAssessType() == 1) {
                type = new AssessResultType("评估结论", result.getConclusions());
                assessResultTypes.add(type);
                type = new AssessResultType("风险因素", result.getRiskFactors());
                assessResultTypes.add(type);
            } else if (healthReport.getAssessType() == 2) {
                List<String> temp = new ArrayList<>();
                // The risk level is wrapped in a one-element list so it fits the same section
                // shape as the list-valued sections.
                temp.add(result.getRiskLevel());
                type = new AssessResultType("风险提示", temp);
                assessResultTypes.add(type);
            }

            List<String> conclusions = result.getGeneralConclusion();
            List<String> rickConclusions = result.getPersonalConclusion();
            // Advice is the general items followed by the personal ones, e.g. general [a, b] and
            // personal [c] give [a, b, c]; addAll appends into the list object the getter
            // returned. If both lists are null, no advice section is added.
            if ((null != conclusions) && (null != rickConclusions)) {
                conclusions.addAll(rickConclusions);
                type = new AssessResultType("建议", conclusions);
                assessResultTypes.add(type);
            } else if ((null == conclusions) && (null != rickConclusions)) {
                type = new AssessResultType("建议", rickConclusions);
                assessResultTypes.add(type);
            } else if ((null != conclusions) && (null == rickConclusions)) {
                type = new AssessResultType("建议", conclusions);
                assessResultTypes.add(type);
            }
        }

    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvSexAge = (TextView) findViewById(R.id.tv_sex_age);
        tvHospitalName = (TextView) findViewById(R.id.tvHospitalName);
        tvDate = (TextView) findViewById(R.id.tvDate);

        lvReportResult = (ListView) findViewById(R.id.lv_report_result);
    }

    @Override
    protected void initValue() {
        if (healthReport.getPersonPicPathThumb() != null) {
            ImageLoader.displayImage(healthReport.getPersonPicPathThumb(), ivHead, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        }
        tvName.setText(healthReport.getPersonName());
        // A missing sex or age becomes empty text, and the age suffix is added only when an age
        // exists, so the line never shows "null".
        personSex = healthReport.getSex() == null ? "" : healthReport.getSex();
        personAge = healthReport.getAge() == null ? "" : healthReport.getAge() + "岁";
        tvSexAge.setText(personSex + personAge);
        tvHospitalName.setText(healthReport.getHospitalName());
        // The date is shown as yyyy-MM-dd after a fixed label.
        tvDate.setText("体检日期:" + DateUtil.getFormatDate(healthReport.getPhysicalDateTime(), "yyyy-MM-dd"));

        reportResultAdapter = new AssessReportResultAdapter(getActivity(), assessResultTypes);
        lvReportResult.setAdapter(reportResultAdapter);
    }

    @Override
    protected void initEvent() {

        // The send button appears only when the screen is launched with "isFromMessage" set to
        // true.
        if (isFromMessage){
            commonTitle.setRightStr("发送");
            commonTitle.showRight(true);
            commonTitle.showRightLay(true);
        }

        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                AssessReportActivity.this.finish();
            }

            @Override
            public void onRightClick() {
               // The right click does nothing unless the screen was launched from a message; then
               // it returns RESULT_OK with the report id under "visitIdNo" and closes.
               if (isFromMessage){
                   Intent it = new Intent();
                   it.putExtra("visitIdNo",reportId);
                   setResult(Activity.RESULT_OK,it);
                   finish();
               }
            }
        });
    }

    @Override
    protected void initRequest() {
        reportRequester = new ReportRequester();
    }

    private void requestReportDetail() {
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(reportId, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport report) {
                hideProgressDialog();
                // A null report closes the dialog but leaves the screen unfilled, with no message.
                if (report != null) {
                    healthReport = report;
                    initResult();
                    initValue();
                }
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when the launch parameters failed, because initRequest never ran.
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
    }
}
