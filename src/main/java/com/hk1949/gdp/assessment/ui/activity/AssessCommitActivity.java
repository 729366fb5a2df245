/*
 * Shows the confirmation screen after a risk assessment has been submitted, driven by an
 * AssessResult passed in the launch intent. If that extra is missing, the screen shows a toast and
 * closes before any view is bound. From here the user can view the outcome or leave. Viewing opens
 * either the physical-package list or the report, depending on which part of the result is filled.
 * Leaving brings back RiskAssessmentActivity and clears the activities above it.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessResult;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;

public class AssessCommitActivity extends NewBaseActivity {

    /**
     * Intent extra key for the serialized AssessResult; a launch without it ends the activity at
     * once.
     */
    public static final String KEY_ASSESS_RESULT = "key_assess_result";

    private AssessResult assessResult;

    private CommonTitle commonTitle;

    private ImageView ivIcon;
    private TextView tvMessage;
    private Button btnLook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_commit);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        // Any non-null AssessResult passes this check; its contents are looked at only when the
        // button is pressed.
        assessResult = (AssessResult) getIntent().getSerializableExtra(KEY_ASSESS_RESULT);
        return assessResult != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        ivIcon = (ImageView)findViewById(R.id.iv_icon);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnLook = (Button) findViewById(R.id.btn_look);
    }

    @Override
    protected void initValue() {
        ivIcon.setImageResource(R.drawable.has_report);
        tvMessage.setText("风险评估提交成功");
    }

    @Override
    protected void initEvent() {
        // Both title buttons do the same as jumpToList: they reopen RiskAssessmentActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                Intent it = new Intent(getActivity(), RiskAssessmentActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            }

            @Override
            public void onRightClick() {
                Intent it = new Intent(getActivity(), RiskAssessmentActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            }
        });

        btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The package list takes priority when both parts are present; if neither the
                // package list nor the visit is set, the click does nothing.
                if (assessResult.getPhyPackageList() != null) {
                    it.setClass(getActivity(), AssessPhysicalActivity.class);
                    it.putExtra(AssessPhysicalActivity.KEY_ASSESS_RESULT_PACKAGE, (Serializable)assessResult.getPhyPackageList());
                    startActivity(it);
                } else if (assessResult.getHaVisit() != null) {
                    it.setClass(getActivity(), AssessReportActivity.class);
                    // Only the visit id is passed on; AssessReportActivity loads the report itself
                    // and treats an id of 0 as missing.
                    it.putExtra(AssessReportActivity.KEY_ASSESS_REPORT_ID, assessResult.getHaVisit().getVisitIdNo());
                    startActivity(it);
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * With CLEAR_TOP, if a RiskAssessmentActivity is already in the task, the activities stacked
     * above it are removed, so the assessment screens are not left on the back stack.
     */
    private void jumpToList() {
        Intent it = new Intent(getActivity(), RiskAssessmentActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen first, then jumpToList starts the list
        // screen.
        super.onBackPressed();
        jumpToList();
    }

}
