/*
 * Shows one question with its answer options so the user can pick a new answer, then hands the
 * result back to the caller. The factor and its list position arrive as extras. Picking an option
 * writes the answer text and id onto the factor. The factor and the unchanged position are then
 * returned with RESULT_OK and the screen closes. It reuses the question layout and hides the
 * progress and previous-question views.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessFactor;
import com.hk1949.gdp.assessment.ui.adapter.AssessmentQuestionListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 修改单个问题的答案
 */
public class UpdateAnswerActivity extends NewBaseActivity {
    /**
     * KEY_RISK_FACTOR and KEY_SELECTED_POSITION are read from the launch intent;
     * KEY_SELECTED_FACTOR and KEY_SELECTED_POSITION are written into the result.
     */
    public static final String KEY_RISK_FACTOR = "key_risk_factor";
    public static final String KEY_SELECTED_FACTOR = "key_selected_factor";
    public static final String KEY_SELECTED_POSITION = "key_selected_position";
    //控件相关
    private CommonTitle commonTitle;
    private LinearLayout layoutProgress;
    private ListView lvQuestion;
    private TextView tvQuestionTitle, tvDate, tvLastQuestion;

    //当前问题，答案适配器
    private AssessFactor factor = new AssessFactor();
    /**
     * Lists the options of the current question and reports the picked one through OnSelectAnswer.
     */
    private AssessmentQuestionListAdapter answerItemAdapter;

    //该问题在原列表中的位置
    private int selectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_question);
        // The views are set up only when a factor arrived, because initValue reads its content and
        // answer formats.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Replaces the default empty factor; it is null when the extra is missing, and that is the
        // only check made.
        factor = (AssessFactor) getIntent().getSerializableExtra(KEY_RISK_FACTOR);
        // The position is not checked; it is -1 when absent and is passed back unchanged.
        selectPosition = getIntent().getIntExtra(KEY_SELECTED_POSITION, -1);
        return factor != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
        lvQuestion = (ListView) findViewById(R.id.lv_question);
        tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvLastQuestion = (TextView) findViewById(R.id.tv_last_question);
    }

    @Override
    protected void initValue() {
        // initLetter is called before letters is read and passed to the adapter as option labels.
        AssessmentQuestionActivity.initLetter();
        Logger.e("dev 遍历字母值 oooo", " 字母大小值：" + AssessmentQuestionActivity.letters.size());
        // Only one question is edited here, not a sequence, so the progress bar and the
        // previous-question control are hidden.
        layoutProgress.setVisibility(View.GONE);
        tvLastQuestion.setVisibility(View.GONE);
        tvQuestionTitle.setText(factor.getFactorContent());
        // The options come from the factor's answer format bean, and the adapter also receives the
        // factor itself.
        answerItemAdapter = new AssessmentQuestionListAdapter(getActivity(),
                factor.getAnswerFormatBean().getFormats(), AssessmentQuestionActivity.letters, factor);
        lvQuestion.setAdapter(answerItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        answerItemAdapter.setOnSelectAnswer(new AssessmentQuestionListAdapter.OnSelectAnswer() {
            @Override
            public void select(int position, String answerId, String answer) {
                Intent intent = new Intent();
                Logger.e("dev select 回调 hhhh", " 选择的编号：" + answerId + " 选择的答案：" + answer);
                refreshData(answerId, answer);
                intent.putExtra(KEY_SELECTED_FACTOR, factor);
                intent.putExtra(KEY_SELECTED_POSITION, selectPosition);
                // setResult is called before finish so the caller's onActivityResult receives the
                // data.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    //刷新bean数据
    private void refreshData(String answerId, String answer) {
        // The answer text and id are set together, which keeps the shown answer and the submitted
        // id in step.
        factor.setSelectAnswer(answer);
        factor.setAnswerId(answerId);
    }

    @Override
    protected void initRequest() {

    }
}
