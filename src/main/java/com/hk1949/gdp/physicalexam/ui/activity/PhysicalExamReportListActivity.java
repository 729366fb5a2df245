/*
 * Lists exam reports fetched with a phone number and verification code from the launch intent,
 * lets the user pick a family relation for each report, and binds them all with one request. On
 * start it checks both extras and closes with a toast if either is missing or empty; otherwise it
 * starts loading the reports and the relation list. Tapping a report's relation control records
 * that report as currentOperateReport and opens the pick dialog, and the chosen relation is stored
 * on that report. The confirm button binds only once BindReportProcessor finds all required data
 * entered, and a successful bind opens the report screen for the first returned person and closes
 * this one.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.familymember.business.request.FamilyMemberRequester;
import com.hk1949.gdp.familymember.business.response.OnGetRelationsListener;
import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.physicalexam.business.process.BindReportProcessor;
import com.hk1949.gdp.physicalexam.business.request.UnBindReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnBindReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetUnBindReportListener;
import com.hk1949.gdp.physicalexam.data.model.UnBindExamReport;
import com.hk1949.gdp.physicalexam.ui.adapter.ReportAdapter;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.OneColumnPickDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * =================================================
 * 设置外部导入报告的关系
 * =================================================
 */

public class PhysicalExamReportListActivity extends NewBaseActivity {
    /**
     * Intent extra key for the phone number used to look up reports; the value must be present and
     * non-empty.
     */
    public static final String KEY_BIND_MOBILE_PHONE = "key_bind_mobile_phone";
    /* 外部启动入参 */
    public static final String KEY_VERIFY_CODE = "key_verify_code";
    private String bindMobilePhone;
    private String verifyCode;
    private CommonTitle ctTitle;
    private ListView lvReports;
    private TextView tvSure;
    /**
     * Shared with reportAdapter; it is refilled in place so that the adapter keeps seeing the
     * current reports.
     */
    private List<UnBindExamReport> unBindExamReports;
    private ReportAdapter reportAdapter;
    private UnBindReportRequester unBindReportRequester;
    private OneColumnPickDialog<Relation> relationPickDialog;
    /**
     * Set before the dialog opens; saveRelationForReport writes the picked relation into it.
     */
    private UnBindExamReport currentOperateReport;
    /**
     * Null until the relations request succeeds; the dialog's displayer and saveRelationForReport
     * both index into it.
     */
    private List<Relation> relations;
    private FamilyMemberRequester familyMemberRequester;
    private LinearLayout llEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_exam_report_list);
        // Views and requests are set up only when both launch extras are valid; otherwise the
        // screen finishes right away.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestUnAttachReports();
            requestAllRelations();
        } else {
            Toast.makeText(this, "缺失启动参数", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requesters are created together in initRequest, so one null check covers both; it
        // fails only when the launch check failed and initRequest never ran.
        if (unBindReportRequester != null) {
            unBindReportRequester.cancelAllRequest();
            familyMemberRequester.cancelAllRequest();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        bindMobilePhone = getIntent().getStringExtra(KEY_BIND_MOBILE_PHONE);
        verifyCode = getIntent().getStringExtra(KEY_VERIFY_CODE);
        // Null and empty strings both count as missing.
        if (bindMobilePhone == null || bindMobilePhone.length() == 0
                || verifyCode == null || verifyCode.length() == 0) {
            return false;
        } else
            return true;
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvReports = (ListView) findViewById(R.id.lv_reports);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        lvReports.setEmptyView(llEmpty);
        // Created here rather than in initValue because initValue attaches its displayer to this
        // instance.
        relationPickDialog = new OneColumnPickDialog<Relation>(this);
    }

    @Override
    protected void initValue() {
        unBindExamReports = new ArrayList<UnBindExamReport>();
        // The adapter wraps the same list instance that setAndRefreshReports later clears and
        // refills.
        reportAdapter = new ReportAdapter(this, unBindExamReports);
        lvReports.setAdapter(reportAdapter);
        relationPickDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                // Positions match because setAndRefreshReleations gives the dialog this same list
                // as its data.
                return relations.get(position).getLabel();
            }
        });
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        reportAdapter.setOnReportEventListener(new ReportAdapter.OnReportEventListener() {
            @Override
            public void onChooseRelation(int pos) {
                // The report must be recorded before the dialog opens, because the pick callback
                // writes to currentOperateReport.
                setCurrentOperateReport(pos);
                chooseRelation();
            }
        });
        relationPickDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int pos) {
                saveRelationForReport(pos);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BindReportProcessor.alreadyInputNecessaryData(unBindExamReports))
                    requestBindReports();
                else remindToInputData();
            }
        });
    }

    @Override
    protected void initRequest() {
        unBindReportRequester = new UnBindReportRequester();
        familyMemberRequester = new FamilyMemberRequester();
    }

    private void remindToInputData() {
        // Scrolls the list to the position returned by checkNecessaryInputData and asks the user
        // to choose a relation.
        int pos = BindReportProcessor.checkNecessaryInputData(unBindExamReports);
        lvReports.setSelection(pos);
        Toast.makeText(this, "请选择与本人关系", Toast.LENGTH_SHORT).show();
    }

    private void setCurrentOperateReport(int pos) {
        currentOperateReport = unBindExamReports.get(pos);
    }

    private void saveRelationForReport(int pos) {
        currentOperateReport.setRelation(relations.get(pos));
        reportAdapter.notifyDataSetChanged();
    }

    private void chooseRelation() {
        relationPickDialog.show();
    }

    private void requestUnAttachReports() {
        // Both startup loads call showProgressDialog, and each of their callbacks hides it again.
        showProgressDialog("");
        unBindReportRequester.queryUnAttachReports(
                mUserManager.getToken(),
                bindMobilePhone,
                verifyCode,
                new OnGetUnBindReportListener() {
                    @Override
                    public void onGetUnAttachReportSuccess(List<UnBindExamReport> ubReports) {
                        hideProgressDialog();
                        setAndRefreshReports(ubReports);
                        displayOrHideSureButton();
                    }

                    @Override
                    public void onGetUnAttachReportFail(Exception ex) {
                        hideProgressDialog();
                        // Runs on failure as well, hiding the button when no reports are loaded.
                        displayOrHideSureButton();
                        Toast.makeText(PhysicalExamReportListActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Replaces the contents instead of the list object so that the adapter's reference stays
     * valid.
     */
    private void setAndRefreshReports(List<UnBindExamReport> reports) {
        unBindExamReports.clear();
        unBindExamReports.addAll(reports);
        reportAdapter.notifyDataSetChanged();
    }

    private void displayOrHideSureButton() {
        // The confirm button shows only while there is at least one report to bind.
        if (unBindExamReports == null || unBindExamReports.size() == 0)
            tvSure.setVisibility(View.GONE);
        else
            tvSure.setVisibility(View.VISIBLE);
    }

    private void requestAllRelations() {
        showProgressDialog("");
        familyMemberRequester.queryFamilyRelations(
                mUserManager.getToken(),
                new OnGetRelationsListener() {
                    @Override
                    public void onGetRelationsSuccess(List<Relation> relationList) {
                        hideProgressDialog();
                        setAndRefreshReleations(relationList);
                    }

                    @Override
                    public void onGetRelationsFail(Exception ex) {
                        hideProgressDialog();
                        Toast.makeText(PhysicalExamReportListActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void setAndRefreshReleations(List<Relation> relations) {
        this.relations = relations;
        // The dialog and its displayer now read the same list, keeping labels and picked positions
        // aligned.
        relationPickDialog.setData(this.relations);
    }

    private void requestBindReports() {
        showProgressDialog("");
        unBindReportRequester.bindReports(
                mUserManager.getToken(),
                BindReportProcessor.getNoRelationsReportBinds(unBindExamReports),
                new OnBindReportListener() {
                    @Override
                    public void onBindReportSuccess(List<Person> persons) {
                        hideProgressDialog();
                        startPersonReportActivity(persons);
                    }

                    @Override
                    public void onBindReportFail(Exception ex) {
                        hideProgressDialog();
                        Toast.makeText(PhysicalExamReportListActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void startPersonReportActivity(List<Person> persons) {
        // A null or empty result leaves this screen open and changes nothing.
        if (persons == null || persons.size() == 0)
            return;
        Intent intent = new Intent(this, PhysicalReportActivity1.class);
        // Only the first returned person is passed on, even when several reports were bound.
        intent.putExtra(PhysicalReportActivity1.KEY_PERSON, persons.get(0));
        startActivity(intent);
        // Finishing here means Back from the report screen does not return to the binding list.
        finish();
    }
}
