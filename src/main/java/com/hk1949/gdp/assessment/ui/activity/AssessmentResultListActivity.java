/*
 * Shows the answered assessment questions handed in by the caller, lets the user reopen any one to
 * change its answer, and submits all answers as an order. The factors list from the launch intent
 * is shared by the adapter, the edit round trip and the order builder. A tap sends one factor and
 * its position to UpdateAnswerActivity, and the returned answer is written back into that list
 * entry. Confirming the commit dialog builds an AssessOrder from the list and sends it. On success
 * the list is merged with the local cache, saved as JSON, and the result screen opens.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.business.process.AssessFactorProcess;
import com.hk1949.gdp.assessment.business.request.AssessRequester;
import com.hk1949.gdp.assessment.business.response.OnCommitAssessOrderListener;
import com.hk1949.gdp.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.gdp.assessment.data.model.AssessFactor;
import com.hk1949.gdp.assessment.data.model.AssessOrder;
import com.hk1949.gdp.assessment.data.model.AssessResult;
import com.hk1949.gdp.assessment.ui.adapter.AssessmentResultListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评估问卷展示列表
 */
public class AssessmentResultListActivity extends NewBaseActivity {
    //从问题详情界面跳转到答案详情界面的请求值
    public static final int REQ_UPDATE_ANSWER = 1001;

    /**
     * Launch extras; getAndVerifyLaunchParams rejects the launch unless both are present.
     */
    public static final String KEY_ASSESS_FACTOR = "key_assess_factor";
    public static final String KEY_HOSPITAL_ID = "key_hospital_id";
    private CommonTitle commonTitle;
    //列表
    private ListView lvAssessment;
    //提交按钮
    private TextView tvCommit;
    //问题集合接收和本地问题集合对比保持最新值
    private List<AssessFactor> factors;
    //本地数据
    private CacheAssessFactorManager factorManager;
    //医疗机构
    private int hospitalIdNo;
    //配置订单
    private AssessOrder order;
    //适配器
    private AssessmentResultListAdapter resultListAdapter;

    /**
     * Created in initRequest and used for the commit; its requests are cancelled in onDestroy.
     */
    private AssessRequester assessRequester;

    /**
     * One dialog is reused; its listener is set again on every commit tap before it is shown.
     */
    private CommonTipDialog commitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_result_list);
        // The init steps run only with valid extras, because initValue and the later steps read
        // factors and hospitalIdNo.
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
        // Unchecked cast: the extra must be a Serializable List of AssessFactor, and a missing
        // extra gives null.
        factors = (List<AssessFactor>) getIntent().getSerializableExtra(KEY_ASSESS_FACTOR);
        hospitalIdNo = getIntent().getIntExtra(KEY_HOSPITAL_ID, -1);
        // -1 marks a missing hospital id, so an id of -1 is rejected like an absent one.
        return factors != null && hospitalIdNo != -1;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvAssessment = (ListView) findViewById(R.id.lv_assessment);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        commitDialog = new CommonTipDialog(this, R.style.dialog_warn);
    }

    @Override
    protected void initValue() {
        factorManager = new CacheAssessFactorManager(getActivity());
        // The adapter gets the same list object that onActivityResult and compare change, so edits
        // appear after notifyDataSetChanged.
        resultListAdapter = new AssessmentResultListAdapter(getActivity(), factors);
        lvAssessment.setAdapter(resultListAdapter);
        lvAssessment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e("dev 点击子项", " position value :" + position +
                        " 问题：" + factors.get(position).getFactorContent() +
                        " 答案：" + factors.get(position).getSelectAnswer() +
                        " 获取选择答案的编号：" + factors.get(position).getAnswerId()
                );
                Intent intent = new Intent(getActivity(), UpdateAnswerActivity.class);
                // The factor is sent as a serialized copy, so the edit screen returns the position
                // and the change is applied back to this list by index.
                intent.putExtra(UpdateAnswerActivity.KEY_RISK_FACTOR, (Serializable) factors.get(position));
                intent.putExtra(UpdateAnswerActivity.KEY_SELECTED_POSITION, position);
                startActivityForResult(intent, REQ_UPDATE_ANSWER);
            }
        });
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                backToQuestion();
            }

            @Override
            public void onRightClick() {
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each tap, so onSure always calls requestOrderCommit
                // for the current list.
                commitDialog.setTitle("您确认提交问卷吗？");
                commitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
                    @Override
                    public void onSure() {
                        requestOrderCommit();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commitDialog.show();
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    //初始化配置bean
    private void initAssessOrder() {
        List<AssessOrder.Answer> answerList = new ArrayList<>();
        // The order is rebuilt from the current factors on every commit, so answers edited since a
        // failed try are included.
        order = new AssessOrder();
        order.setMobilephone(mUserManager.getMobilePhone());
        order.setPersonIdNo(mUserManager.getPersonId());
        order.setHospitalIdNo(hospitalIdNo);
        // The assess type comes from the first factor, so the list must be non-empty here.
        order.setAssessType(factors.get(0).getFactorType());
        // One Answer per factor, in list order, pairing the factor id with its chosen answer id.
        for (AssessFactor factor : factors) {
            AssessOrder.Answer answer = new AssessOrder.Answer();
            answer.setFactorAnswer(factor.getAnswerId());
            answer.setFactorIdNo(factor.getFactorIdNo());
            answerList.add(answer);
        }
        order.setAnswerList(answerList);
    }

    //提交问卷配置
    private void requestOrderCommit() {
        showProgressDialog("加载中...");
        // The order is built right before the request, so it holds the answers as they were when
        // the user confirmed.
        initAssessOrder();
        assessRequester.assessOrderCommit(mUserManager.getToken(), order, new OnCommitAssessOrderListener() {
            @Override
            public void onCommitAssessOrderSuccess(AssessResult result) {
                hideProgressDialog();
                Toast.makeText(getActivity(), "提交问卷成功", Toast.LENGTH_SHORT).show();
                // The cache is written only on success; a failed commit leaves the local file as
                // it was.
                saveJsonToLocal();
                Intent intent = new Intent(getActivity(), AssessCommitActivity.class);
                intent.putExtra("key_assess_result", result);
                // This screen is not finished, so it stays under the result screen on the back
                // stack.
                startActivity(intent);
            }

            @Override
            public void onCommitAssessOrderFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(),
                        StringUtil.isNull(e.getMessage()) ? "提交问卷失败" : e.getMessage()
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    //将问题集合转换成json字符串保存本地
    private void saveJsonToLocal() {
        // compare runs first so factors holds the merged list before it is serialized and written
        // under the manager's file name.
        compare();
        String json = JSON.toJSONString(factors);
        Logger.e("dev 将集合转换为字符串", " json :" + json);
        factorManager.addCacheData(factorManager.getFileName(), json.toString());
    }

    //读取本地数据与请求问题集合对比更新数据
    private void compare() {
        String string = factorManager.readCacheData(factorManager.getFileName());
        // A missing or empty cache means there is nothing to merge, and factors stays as it is.
        if (!StringUtil.isNull(string)) {
            List<AssessFactor> localList = mDataParser.parseList(string, AssessFactor.class);
            // AssessFactorProcess.tst combines the cached and current factors; its result replaces
            // the list contents in place, so the adapter's reference stays valid.
            List<AssessFactor> list = AssessFactorProcess.tst(localList, factors);
            factors.clear();
            factors.addAll(list);
        }
    }

    //回到问卷页面
    private void backToQuestion() {
        // Always reports RESULT_OK with an empty Intent, whether or not anything was submitted.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        backToQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an early finish on bad extras, when initRequest never ran.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen is applied; a cancelled edit leaves the list
        // unchanged.
        if (requestCode == REQ_UPDATE_ANSWER && resultCode == RESULT_OK) {
            AssessFactor factor = (AssessFactor) data.getSerializableExtra(UpdateAnswerActivity.KEY_SELECTED_FACTOR);
            // This is the index sent in onItemClick and echoed back; tapping row 2 sends 2, so
            // factors.get(2) is updated.
            int position = data.getIntExtra(UpdateAnswerActivity.KEY_SELECTED_POSITION, -1);
            // Only the answer text and answer id are copied; the entry stays the same object the
            // adapter holds.
            factors.get(position).setSelectAnswer(factor.getSelectAnswer());
            factors.get(position).setAnswerId(factor.getAnswerId());
            Logger.e("dev onActivityResult oooo", " 获取选择答案的编号：" +
                    factors.get(position).getAnswerId());
            resultListAdapter.notifyDataSetChanged();
        }
    }
}
