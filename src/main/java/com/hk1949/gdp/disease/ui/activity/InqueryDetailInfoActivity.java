/*
 * Runs a step-by-step symptom questionnaire. It takes the starting symptom from the intent, posts
 * it to the question endpoint, and shows the returned question with a yes/no radio pair and a list
 * of tips, warnings and related symptoms. Each yes/no answer sets condition and posts again with
 * the current question's relationId, and the response replaces question and the list. When a
 * response carries no question but a diagnosis result, the result screen opens instead. Choosing a
 * related symptom starts a new instance of this activity with that symptom as its result item.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.InqueryQuestionItemAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.disease.data.model.DiagnosticResultItem;
import com.hk1949.gdp.disease.data.model.GroupType;
import com.hk1949.gdp.disease.data.model.InquiryQuestion;
import com.hk1949.gdp.disease.data.model.IntelligentInquiry;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.InqueryProblemDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊具体详情页面
 */
public class InqueryDetailInfoActivity extends BaseActivity {

    /**
     * Sentinel for condition, kept distinct from the answer values 1 and 0, that marks that no
     * answer has been given yet.
     */
    private static final int DEFAULT_INIT_DATA = 10;

    /**
     * Filled in by the view binder during onCreate; these are null before ButterKnife.bind runs
     * and after unbind.
     */
    TextView tvInqueryName;
    TextView tvInqueryProblem;
    ListView listInfo;
    RadioButton rbYes;
    RadioButton rbNo;
    RadioGroup rgCondition;

    //问诊列表传递过来的实体
    private IntelligentInquiry inquiry;
    /**
     * Set only when the screen is launched from a related-symptom pick with KEY_FLAG true; when
     * present it supplies the symptom id and name instead of inquiry.
     */
    private DiagnosticResultItem resultItem;
    /**
     * Supplies the screen title through getDetailName and is forwarded to every screen launched
     * from here.
     */
    private GroupType group;

    private int symptomId;
    private String symptomName;
    /**
     * Decides which entity doJudgeNull requires: inquiry when false, resultItem when true.
     */
    private boolean flag;

    private String sTitle;

    /**
     * Created on the first rqQuestion call and reused afterwards; each new post cancels the
     * previous request.
     */
    private JsonRequestProxy rq_question;
    /**
     * Last question parsed from the server; its relationId becomes the parentId of the next
     * request.
     */
    private InquiryQuestion question;
    //对上一问题的回答：1为是，0为否，初始值表示第一个问题
    private int condition = DEFAULT_INIT_DATA;

    /**
     * Backing list for the list adapter, refilled in place by initQuestionItemDatas.
     */
    private List<DiagnosticResultItem> items = new ArrayList<>();

    //key值
    public static final String KEY_INQUERY = "key_inquery";
    public static final String KEY_RESULT_ITEM = "key_result_item";
    public static final String KEY_GROUP = "key_group";
    public static final String KEY_FLAG = "key_flag";
    public static final String KEY_INQUYER_TYPE = "key_inquyer_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set so doJudgeNull can check them.
        inquiry = (IntelligentInquiry) getIntent().getSerializableExtra(KEY_INQUERY);
        resultItem = (DiagnosticResultItem) getIntent().getSerializableExtra(KEY_RESULT_ITEM);
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        flag = getIntent().getBooleanExtra(KEY_FLAG, false);
        setContentView(R.layout.activity_inquery_detail_info);
        // Binding must come after setContentView and before initViews, which uses tvInqueryName
        // and rgCondition.
        ButterKnife.bind(this);
        doJudgeNull();
        initViews();
        // On this first request condition still holds the sentinel, so rqQuestion sends symptomId
        // with parentId 0.
        rqQuestion();
    }

    /**
     * 判断传递的实体类是否为空
     */
    private void doJudgeNull() {
        if (!flag) {
            if (inquiry == null || group == null) {
                ToastFactory.showToast(getActivity(), "传递的参数不正确");
                finish();
            }
        } else {
            if (resultItem == null || group == null) {
                ToastFactory.showToast(getActivity(), "传递的参数不正确");
                finish();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle(group.getDetailName());
        // A non-null resultItem takes precedence over inquiry for both the id and the name.
        if (resultItem == null) {
            symptomId = inquiry.getSymptomId();
        } else {
            symptomId = resultItem.getResultItemId();
        }
        if (resultItem == null) {
            symptomName = inquiry.getSymptomName();
        } else {
            symptomName = resultItem.getResultTitle();
        }
        tvInqueryName.setText(symptomName);
        // From here on, each check in the yes/no group leads to nextQuestion and a new request.
        rgCondition.setOnCheckedChangeListener(changeListener);

    }

    private void initRQs() {
        rq_question = new JsonRequestProxy(URL.getInquiryQuestion());
        rq_question.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                // Closes the progress dialog opened by rqQuestion; an empty error message falls
                // back to a generic network hint.
                hideProgressDialog();
                String hint = StringUtil.isNull(errorMsg) ? "网络不好，请重试！" : errorMsg;
                ToastFactory.showToast(getActivity(), hint);
            }

            @Override
            public void onResponseLocal(String localData) {
            }

            @Override
            public void onResult(String result) {
                // Only onResult processes the body; onResponseSuccess and onResponseLocal leave it
                // untouched.
                getQuestion(result);
            }

            private void getQuestion(String result) {
                hideProgressDialog();
                // A null from JsonUtil.getSuccess ends in the parse-error toast; otherwise the
                // data object is mapped to InquiryQuestion with Gson.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    JSONObject data;
                    try {
                        data = jsonObject.getJSONObject("data");
                        question = gson.fromJson(data.toString(), InquiryQuestion.class);
                        //问题
                        if (question.getQa() != null) {
                            // Items are rebuilt before initListView creates a fresh adapter over
                            // the same list.
                            initQuestionItemDatas(question.getQa());
                            tvInqueryProblem.setText(question.getQa().getQaDesc());
                            initListView();
                        }
                        //诊断结果
                        else {
                            // When the response holds neither a question nor a result, nothing on
                            // screen changes.
                            if (question.getSiResult() != null) {
                                // The result screen receives the diagnosis payload under
                                // key_si_result and the group under key_group, while this activity
                                // stays on the back stack.
                                Intent intent = startNewIntent(DiagnosisResultsActivity.class);
                                intent.putExtra("key_si_result", question.getSiResult());
                                intent.putExtra("key_group", group);
                                startActivity(intent);
                            }
                        }

                    } catch (JSONException e) {
                        // A missing data field is only logged; the progress dialog has already
                        // been hidden.
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });
    }

    private void initListView() {
        // A new adapter is built for every question, over the shared items list.
        InqueryQuestionItemAdapter qualityConotrolAdapter = new InqueryQuestionItemAdapter(getActivity(), items);
        qualityConotrolAdapter.setCallBack(new InqueryQuestionItemAdapter.CallBack() {
            @Override
            public void click(int position, DiagnosticResultItem item) {
                // The dialog is created up front but shown only for warning and tip rows.
                InqueryProblemDialog dialog = new InqueryProblemDialog(getActivity(), R.style.dialog_warn);
                //警示
                if ("警示".equals(item.getResultItemName())) {
                    dialog.setTitle("警示");
                    dialog.setViewColor(R.color.red_2);
                    dialog.setTitleColor(getResources().getColor(R.color.red_2));
                    dialog.loadView(item.getResultItemContent());
                }
                //贴士
                else if ("贴士".equals(item.getResultItemName())) {
                    dialog.setTitle(item.getResultTitle());
                    dialog.setViewColor(R.color.yellow_2);
                    dialog.setTitleColor(getResources().getColor(R.color.yellow_2));
                    dialog.loadView(item.getResultItemContent());
                }
                //诊断
                else {
                    // A diagnosis row opens this same screen with KEY_FLAG true, so the new
                    // instance starts from the picked symptom's id and name. The return keeps the
                    // unused dialog from showing.
                    if (!items.isEmpty()) {
                        // Also updates this instance's symptomId, which only affects a request
                        // that takes the first-question path.
                        symptomId = item.getResultItemId();
                        Intent intent = new Intent(getActivity(), InqueryDetailInfoActivity.class);
                        intent.putExtra(KEY_RESULT_ITEM, item);
                        intent.putExtra(KEY_GROUP, group);
                        intent.putExtra(KEY_FLAG, true);
                        startActivity(intent);
                        return;
                    }
                }
                dialog.show();
            }
        });
        listInfo.setAdapter(qualityConotrolAdapter);
    }

    private void rqQuestion() {
        // Shown for every request; the listener hides it on either a result or an error.
        showProgressDialog();
        if (rq_question == null) {
            initRQs();
        } else {
            // Any earlier request still in flight is cancelled before the new post.
            rq_question.cancel();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int parentId;
            // The first question, also while none has loaded yet, is looked up by symptomId with
            // parentId 0. Every later one is looked up by the current question's relationId plus
            // the 1/0 answer.
            if (condition == DEFAULT_INIT_DATA || question == null) {
                parentId = 0;
                jsonObject.put("parentId", parentId);
                jsonObject.put("symptomId", symptomId);
            } else {
                jsonObject.put("condition", condition);
                jsonObject.put("parentId", question.getRelationId());
            }
            rq_question.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the group in nextQuestion calls this listener with -1, which hits the return, so no
     * extra request is sent.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rbYes.getId()) {
                rbYes.setChecked(true);
            } else if (checkedId == rbNo.getId()) {
                rbNo.setChecked(true);
            } else {
                return;
            }
            nextQuestion();
        }
    };

    private void nextQuestion() {
        // Reads the group's checked id, so it must run before clearCheck. For example, tapping No
        // gives condition 0, and the request then uses the current question's relationId as
        // parentId.
        if (rgCondition.getCheckedRadioButtonId() == rbYes.getId()) {
            condition = 1;
        } else if (rgCondition.getCheckedRadioButtonId() == rbNo.getId()) {
            condition = 0;
        }
        rqQuestion();
        // Cleared after the request is posted so the pair is blank for the next question.
        rgCondition.clearCheck();
    }

    /**
     * 初始化数据
     *
     * @param qa
     */
    public void initQuestionItemDatas(InquiryQuestion.QuestionAnswer qa) {
        // Rows are added in a fixed order: the tip first, then the warning, then one diagnosis row
        // per related symptom. Any null part is skipped.
        items.clear();
        if (qa.getTip() != null) {
            DiagnosticResultItem item = new DiagnosticResultItem();
            item.setResultItemName("贴士");
            item.setResultTitle(qa.getTip().getTipTitle());
            item.setResultItemContent(qa.getTip().getTipContent());
            items.add(item);
        }
        if (qa.getWarning() != null) {
            DiagnosticResultItem item = new DiagnosticResultItem();
            // The warning's title is its first line, split on CRLF. Content without a line break
            // becomes its own title, and the full text stays as the content.
            String[] str = qa.getWarning().getWarningContent().split("\\r\\n");
            item.setResultItemName("警示");
            item.setResultTitle(str[0]);
            item.setResultItemContent(qa.getWarning().getWarningContent());
            items.add(item);
        }
        if (qa.getRelateSymptomListObj() != null) {
            for (InquiryQuestion.SiResult.RelateSymptom symptom : qa.getRelateSymptomListObj()) {
                DiagnosticResultItem item = new DiagnosticResultItem();
                item.setResultItemName("诊断");
                // Each related symptom keeps its id so that a click can start the next screen from
                // it.
                item.setResultItemId(symptom.getSymptomId());
                item.setResultTitle(symptom.getSymptomName());
                item.setResultItemContent(symptom.getSymptomName());
                items.add(item);
            }
        }
    }

}
