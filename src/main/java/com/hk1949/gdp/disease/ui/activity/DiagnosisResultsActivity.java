/*
 * Shows a diagnosis outcome received through the launching Intent: an optional remark, up to two
 * reason or treatment entries, and a list of tip, warning and related-symptom rows. onCreate first
 * checks that both the result extra and the group extra exist. If they do, it builds the two lists
 * from the result, hands them to InqueryResultAdapter and wires the title buttons; if not, it
 * shows a toast and finishes. Tapping a row opens a coloured dialog for warnings and tips, or a
 * detail screen for symptom rows. The group is passed on to the list and detail screens this one
 * opens.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.InqueryResultAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.disease.data.model.DiagnosticResult;
import com.hk1949.gdp.disease.data.model.DiagnosticResultItem;
import com.hk1949.gdp.disease.data.model.GroupType;
import com.hk1949.gdp.disease.data.model.InquiryQuestion;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.InqueryProblemDialog;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisResultsActivity extends NewBaseActivity {

    /**
     * Intent extra keys; KEY_GROUP is also the key used when the group is forwarded to
     * InqueryListActivity and InqueryDetailInfoActivity.
     */
    public static final String KEY_SI_RESULT = "key_si_result";
    public static final String KEY_GROUP = "key_group";

    /**
     * Static, so the value is shared by every instance of this activity and is overwritten on each
     * launch by getAndVerifyLaunchParams.
     */
    public static InquiryQuestion.SiResult result;
    private GroupType group;

    private CommonTitle mCtTitle;
    private TextView tvRemark;
    private ListView lvInfo;

    /**
     * Header entries and list rows; both are filled in initView before initValue hands them to the
     * adapter.
     */
    private List<DiagnosticResult> results = new ArrayList<>();
    private List<DiagnosticResultItem> items = new ArrayList<>();
    private InqueryResultAdapter mInqueryResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_results);
        // Order matters: initView fills results and items, which initValue needs to build the
        // adapter, and initEvent needs the title view found in initView.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            ToastFactory.showToast(getActivity(), "没有可展示的诊断结果");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        result = (InquiryQuestion.SiResult) getIntent().getSerializableExtra(KEY_SI_RESULT);
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        // Both extras must be present; if either is missing, onCreate toasts and finishes without
        // building any views.
        return result != null && group != null;
    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        lvInfo = (ListView) findViewById(R.id.lv_info);

        initDatas();
        initItemDatas(result);
    }

    /**
     * 结果
     */
    public void initDatas() {
        // Cleared first so that calling this again rebuilds the entries instead of appending
        // duplicates.
        results.clear();
        if (StringUtil.isNull(result.getDiagnosis())) {
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setVisibility(View.VISIBLE);
            tvRemark.setText(result.getDiagnosis());
        }

        // In merged mode one combined entry is added even when the reason is empty. Otherwise
        // reason and treatment each get an entry only when non-empty, so results holds zero to two
        // entries.
        if (result.isReasonMethodMerge()) {
            DiagnosticResult d = new DiagnosticResult();
            d.setResultName("可能的原因和处理方法");
            d.setResultContent(result.getReason());
            results.add(d);
        } else {
            if (!StringUtil.isNull(result.getReason())) {
                DiagnosticResult d = new DiagnosticResult();
                d.setResultName("可能的原因");
                d.setResultContent(result.getReason());
                results.add(d);
            }

            if (!StringUtil.isNull(result.getDealMethod())) {
                DiagnosticResult d = new DiagnosticResult();
                d.setResultName("处理方法");
                d.setResultContent(result.getDealMethod());
                results.add(d);
            }
        }

    }

    public void initItemDatas(InquiryQuestion.SiResult result) {
        items.clear();
        //贴士
        if (result.getTip() != null) {
            DiagnosticResultItem itemTip = new DiagnosticResultItem();
            itemTip.setResultItemName("贴士");
            itemTip.setResultTitle(result.getTip().getTipTitle());
            itemTip.setResultItemContent(result.getTip().getTipContent());
            items.add(itemTip);
        }

        //警示
        if (result.getWarning() != null) {
            DiagnosticResultItem itemWarn = new DiagnosticResultItem();
            // The first CRLF-separated line of the warning becomes the row title, while the full
            // text stays as the content; with no CRLF, words[0] is the whole text.
            String[] words = result.getWarning().getWarningContent().split("\\r\\n");
            itemWarn.setResultItemName("警示");
            itemWarn.setResultTitle(words[0]);
            itemWarn.setResultItemContent(result.getWarning().getWarningContent());
            items.add(itemWarn);
        }

        //相关症状  诊断
        if (result.getRelateSymptomListObj() != null) {
            // Each related symptom becomes one "诊断" row; the symptom id becomes the row id, and
            // the symptom name is used for both title and content.
            for (InquiryQuestion.SiResult.RelateSymptom relateSymptom : result
                    .getRelateSymptomListObj()) {
                DiagnosticResultItem item = new DiagnosticResultItem();
                item.setResultItemName("诊断");
                item.setResultItemId(relateSymptom.getSymptomId());
                item.setResultTitle(relateSymptom.getSymptomName());
                item.setResultItemContent(relateSymptom.getSymptomName());
                items.add(item);
            }
        }
    }

    @Override
    protected void initValue() {
        mInqueryResultAdapter = new InqueryResultAdapter(getActivity(), result, results, items);
        mInqueryResultAdapter.setCallBack(
                new InqueryResultAdapter.CallBack() {
                    @Override
                    public void check(int position, InquiryQuestion.SiResult result, DiagnosticResultItem item) {
                        InqueryProblemDialog diaLog = new InqueryProblemDialog(getActivity(), R.style.dialog_warn);
                        // Rows are told apart by their item name, so the "警示" and "贴士" labels here
                        // must match the ones set in initItemDatas.
                        if ("警示".equals(item.getResultItemName())) {
                            diaLog.setTitle("警示");
                            diaLog.setViewColor(R.color.red_2);
                            diaLog.setTitleColor(getResources().getColor(R.color.red_2));
                            diaLog.loadView(result.getWarning().getWarningContent());
                            diaLog.show();
                        } else if ("贴士".equals(item.getResultItemName())) {
                            diaLog.setTitle(result.getTip().getTipTitle());
                            diaLog.setViewColor(R.color.yellow_2);
                            diaLog.setTitleColor(getResources().getColor(R.color.yellow_2));
                            diaLog.loadView(result.getTip().getTipContent());
                            diaLog.show();
                        } else if (!result.getRelateSymptomListObj().isEmpty()) {
                            // key_flag and key_result_item go to InqueryDetailInfoActivity along
                            // with the group; the tapped row is passed in full.
                            Intent intent = new Intent(getActivity(), InqueryDetailInfoActivity.class);
                            intent.putExtra("key_flag", true);
                            intent.putExtra(KEY_GROUP, group);
                            intent.putExtra("key_result_item", item);
                            startActivity(intent);
                        } else {
                            diaLog.show();
                        }
                    }
                }
        );
        lvInfo.setAdapter(mInqueryResultAdapter);
    }

    @Override
    protected void initRequest() {
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(getActivity(), InqueryListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an InqueryListActivity already in the task
                // and closes the activities above it; this screen is finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(KEY_GROUP, group);
                startActivity(intent);
                finish();
            }

            @Override
            public void onRightClick() {
                // The right button starts a new inquiry screen and closes this result screen.
                Intent intent = new Intent(getActivity(), IntelligentInqueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
