/*
 * Runs a questionnaire for one assessment type, showing one question at a time and storing each
 * answer on its AssessFactor. onCreate checks the launch extra and requests the question list; on
 * success the list is merged with locally cached answers, then initValue renders the current
 * question and listenerEvent wires the handlers. The shared index questionCount points into
 * assessFactors, and equals its size once every question is answered. Each answer or back step
 * follows the same order: refresh the view, re-register listeners, update the previous-question
 * button and the progress. After the last answer, all factors go to the result list screen.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.business.process.AssessFactorProcess;
import com.hk1949.gdp.assessment.business.request.AssessRequester;
import com.hk1949.gdp.assessment.business.response.OnGetAssessFactorListener;
import com.hk1949.gdp.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.gdp.assessment.data.model.AssessFactor;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.ui.adapter.AssessmentQuestionListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssessmentQuestionActivity extends NewBaseActivity {

    /**
     * Intent extra key; its value must be a Serializable AssessType, or the screen closes at once.
     */
    public static final String KEY_ASSESS_TYPE = "key_assess_type";

    private AssessType assessType;
    private AssessRequester assessRequester;
    private CommonTitle commonTitle;
    private TextView tvQuestionTitle, tvProgress, tvDate, tvLastQuestion;
    private ListView lvQuestion;

    /**
     * Questions in display order; answered ones are kept first after merging with the cache, so
     * questionCount can index the next unanswered one.
     */
    private List<AssessFactor> assessFactors = new ArrayList<>();
    private AssessmentQuestionListAdapter questionListAdapter;
    /**
     * Index of the current question, from 0 up to assessFactors.size(); reaching the size means
     * all are answered.
     */
    private int questionCount = 0;


    /**
     * Request code for the result list opened after the last answer; onActivityResult reacts only
     * to this code.
     */
    private static final int REQ_QUESTION_CODE = 1000;

    /**
     * Handler on the main thread, used to run the UI refresh as a separate posted task after a
     * click or callback returns.
     */
    private Handler mHandler = new Handler();
    private ProgressBar progressBar;

    /**
     * Static, so it is shared by every instance; initLetter fills it from sLetters and it is
     * passed to the adapter as option labels.
     */
    public static List<String> letters = new ArrayList<>();

    /**
     * Fourteen labels, one per answer option in order.
     */
    public static final String[] sLetters = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N"};

    private CacheAssessFactorManager factorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        factorManager = new CacheAssessFactorManager(getActivity());

        setContentView(R.layout.activity_assessment_question);
        // The init calls and the request run only when the launch extra is present; otherwise a
        // toast is shown and the activity finishes.
        if (getAndVerifyLaunchParams()) {
            initLetter();
            initView();
            initEvent();
            initRequest();

            requestAssessFactor();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();

        assessType = (AssessType) getIntent().getSerializableExtra(KEY_ASSESS_TYPE);
        // Returns false when the extra is missing or null, which makes onCreate finish the
        // activity.
        return assessType != null;
    }

    /**
     * Appends every entry of sLetters to the static letters list each time it is called.
     */
    public static void initLetter() {
        for (int i = 0; i < sLetters.length; i++) {
            letters.add(sLetters[i]);
        }
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvLastQuestion = (TextView) findViewById(R.id.tv_last_question);
        lvQuestion = (ListView) findViewById(R.id.lv_question);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initValue() {
        Logger.e("gjj initValue", " questionCount value:" + questionCount
                + " assessFactors size value:" + assessFactors.size());

        // Stops when every question is answered, so the get calls below never read past the end of
        // the list.
        if (questionCount == assessFactors.size())
            return;

        tvQuestionTitle.setText(assessFactors.get(questionCount).getFactorContent());
        // A question with no answer formats is a date question: the option list is hidden and the
        // date text view is shown instead.
        if (assessFactors.get(questionCount).getAnswerFormatBean().getFormats() == null) {

            Logger.e("gjj answerMaps null");
            lvQuestion.setVisibility(View.GONE);
            tvDate.setVisibility(View.VISIBLE);
        } else {

            Logger.e("gjj answerMaps not null");
            lvQuestion.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.GONE);

            // A new adapter is built for each question, so its OnSelectAnswer listener must be set
            // again by listenerEvent after every refresh.
            questionListAdapter = new AssessmentQuestionListAdapter(getActivity(), assessFactors.get(questionCount).getAnswerFormatBean().getFormats(), letters, assessFactors.get(questionCount));
            lvQuestion.setAdapter(questionListAdapter);
        }
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }

    /**
     * Shows a loading dialog, then fetches the questions for the assessment type id; both
     * callbacks hide the dialog first.
     */
    private void requestAssessFactor() {
        showProgressDialog("加载中...");
        assessRequester.getAssessFactor(assessType.getAssessTypeId(), new OnGetAssessFactorListener() {
            @Override
            public void onGetAssessFactorSuccess(List<AssessFactor> data) {
                hideProgressDialog();

                assessFactors.clear();
                assessFactors.addAll(data);
                // Merges cached answers into the list and sets questionCount before the first
                // question is drawn.
                compareLocalToReq(assessFactors);
                initValue();
                listenerEvent();
                showProgress();

                if (questionListAdapter != null) {
                    questionListAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onGetAssessFactorFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the handlers for choosing an option, picking a date and going back; called again after
     * each refresh because the adapter is replaced.
     */
    private void listenerEvent() {
        if (questionListAdapter != null) questionListAdapter.setOnSelectAnswer(new AssessmentQuestionListAdapter.OnSelectAnswer() {
            @Override
            public void select(int position, String id, String selectAnswer) {
                // Stores the chosen option id and text on the current question before moving the
                // index forward.
                AssessFactor selectMap = assessFactors.get(questionCount);
                selectMap.setAnswerId(id);
                selectMap.setSelectAnswer(selectAnswer);
                questionCount++;
                // The title is cleared only when another question follows; after the last one the
                // index equals the size and nothing is rendered.
                if (questionCount != assessFactors.size()) {
                    initAssessmentTitle();
                }
                // The refresh runs as a posted task, so it happens after the adapter callback has
                // returned.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                        listenerEvent();
                        clickNextQuestion();
                        showProgress();
                        jumpToNext();
                    }
                }, 10);
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDate();
            }
        });

        tvLastQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initAssessmentTitle();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The index goes back only inside the posted task, after the title was
                        // cleared; the button is hidden at index 0, so this runs from index 1 or
                        // higher.
                        questionCount--;
                        refreshData();
                        listenerEvent();
                        clickPreviousQuestion();
                        showProgress();
                    }
                }, 10);
            }
        });

    }

    private void initAssessmentTitle() {
        tvQuestionTitle.setText("");
    }

    /**
     * Example with 10 questions at index 3: weight is 4 * 100 / 10 = 40 and the text reads 4/10;
     * once the index equals the size the text shows the count itself.
     */
    private void showProgress() {
        int weight = assessFactors.isEmpty() ? 0 : ((questionCount + 1) * 100 / assessFactors.size());
        if (questionCount == assessFactors.size()) {
            tvProgress.setText("进度：" + questionCount + "/" + assessFactors.size());
        } else {
            tvProgress.setText("进度：" + (questionCount + 1) + "/" + assessFactors.size());
        }

        Logger.e("gjj weight", " weight value " + weight);
        progressBar.setProgress(weight);
    }

    /**
     * Redraws the question at the current index and tells the adapter, if any, that its data
     * changed.
     */
    private void refreshData() {
        initValue();
        if (questionListAdapter != null) {
            questionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After moving forward the back button is hidden only when all questions are done.
     */
    private void clickNextQuestion() {
        if (questionCount == assessFactors.size()) {
            tvLastQuestion.setVisibility(View.GONE);
        } else {
            tvLastQuestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After moving back, or after merging the cache, the back button is hidden only on the first
     * question.
     */
    private void clickPreviousQuestion() {
        if (questionCount == 0) {
            tvLastQuestion.setVisibility(View.GONE);
        } else {
            tvLastQuestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the result list for a result only when the index has passed the last question; the
     * activity stays open so it can step back in onActivityResult.
     */
    private void jumpToNext() {
        if (questionCount == assessFactors.size()) {
            Intent intent = new Intent(getActivity(), AssessmentResultListActivity.class);
            intent.putExtra("key_assess_factor", (Serializable) assessFactors);
            intent.putExtra("key_hospital_id", assessType.getHospitalIdNo());
            startActivityForResult(intent, REQ_QUESTION_CODE);
        }
    }

    /**
     * Used when the cache shows every question already answered: opens the result list and
     * finishes this activity instead of waiting for a result.
     */
    private void jumpToListActivity(List<AssessFactor> assessFactors) {
        Intent intent = new Intent(getActivity(), AssessmentResultListActivity.class);
        intent.putExtra("key_assess_factor", (Serializable) assessFactors);
        intent.putExtra("key_hospital_id", assessType.getHospitalIdNo());
        startActivity(intent);
        finish();
    }

    /**
     * Calendar months start at 0, so month 5 is June: the default date is 15 June 1975 in the
     * current time zone, formatted as yyyy-MM-dd.
     */
    private String getDefaultDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1975);
        c.set(Calendar.MONTH, 5);
        c.set(Calendar.DAY_OF_MONTH, 15);
        Logger.e("gjj format", " formatDate " + DateUtil.getFormatDate(c.getTimeInMillis(), "yyyy-MM-dd"));
        return DateUtil.getFormatDate(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    protected String getDate(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    private void displayDate(String fulldate) {
        tvDate.setText(fulldate);
    }

    /**
     * Accepts ages from 30 to 85 inclusive; outside that range it shows a toast and returns false,
     * leaving the question unanswered.
     */
    private boolean getValidAge(long time) {
        int age = AgeUtil.getAge(time);
        if (age < 30 || age > 85) {
            ToastFactory.showToast(getActivity(), "请选择年龄在30~85之间");
            return false;
        }
        return true;
    }


    private void chooseDate() {
        String defaultDate = getDefaultDate();
        // The dialog takes the default date as yyyyMMdd, so the yyyy-MM-dd string is reformatted
        // first.
        String defaultdate = DateUtil.getFormatDate(defaultDate, "yyyy-MM-dd", "yyyyMMdd");

        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, defaultdate);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int year, int month, int day) {
                MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                if (getValidAge(bean.getTime().getTime())) {
                    displayDate(getDate(bean.year, bean.month, bean.day));

                    AssessFactor selectMap = assessFactors.get(questionCount);
                    // For a date question the answer id and the answer text are the same
                    // yyyy-MM-dd date.
                    selectMap.setAnswerId(DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd"));
                    selectMap.setSelectAnswer(DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd"));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the option handler, the index moves forward inside the posted
                            // task, after the date is stored.
                            questionCount++;
                            refreshData();
                            listenerEvent();
                            clickNextQuestion();
                            showProgress();
                            jumpToNext();
                        }
                    }, 10);
                }
            }
        });
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with RESULT_OK steps back one question from the finished state, so the last
        // question can be answered again.
        if (resultCode == RESULT_OK && requestCode == REQ_QUESTION_CODE) {
            questionCount--;
            refreshData();
            listenerEvent();
            // The back button shows only when the index is on the last question and that is not
            // also the first.
            if (questionCount == assessFactors.size() - 1 && questionCount > 0) {
                tvLastQuestion.setVisibility(View.VISIBLE);
            } else {
                tvLastQuestion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reorders the fetched list against the cached answers; with no cache the server order and
     * index 0 are kept.
     */
    private void compareLocalToReq(List<AssessFactor> assessFactors) {
        String cacheData = factorManager.readCacheData(factorManager.getFileName());

        if (StringUtil.isNull(cacheData)) {
            return;
        }
        List<AssessFactor> localData = mDataParser.parseList(cacheData, AssessFactor.class);
        List<AssessFactor> reqData = new ArrayList<>();
        List<AssessFactor> proData = new ArrayList<>();

        Logger.e("gjj OOOOOOOOOOO 从本地获取的字符串",
                        " risks value :" + cacheData
                        + " 请求到的数据集合：" + assessFactors.size()
                        + " 本地数据集合：" + localData.size()
        );
        // When the server has no more questions than the cache, cached answered ones go first and
        // unanswered ones after.
        if (assessFactors.size() <= localData.size()) {
            //从本地缓存中取已做问题
            reqData = AssessFactorProcess.getFinishedQuestions(localData, assessFactors);
            //求出未------做问题
            proData = AssessFactorProcess.getUnfinishedFactors(localData, assessFactors);
            this.assessFactors.clear();
            // Nothing left unanswered: the activity jumps straight to the result list and
            // finishes.
            if (proData.size() == 0) {
                //全答了，直接进入结果列表页
                this.assessFactors.addAll(reqData);
                jumpToListActivity(this.assessFactors);
            } else {
                //没答完
                this.assessFactors.addAll(reqData);
                this.assessFactors.addAll(proData);
                //问题数 为总数减去未做的得到做过的
                questionCount = assessFactors.size() - proData.size();
                clickPreviousQuestion();
            }
        } else if (assessFactors.size() > localData.size()) {
            // The server has more questions than the cache: resume after the answered ones and
            // append the rest.
            reqData = AssessFactorProcess.getFinishedQuestions(localData, assessFactors);
            questionCount = reqData.size();

            List<AssessFactor> newItem = new ArrayList<>(assessFactors);

            // 按题目内容去掉已做过的问题
            for (AssessFactor newFactor : assessFactors) {
                for (AssessFactor oldFactor : reqData) {
                    if (newFactor.getFactorContent().equals(oldFactor.getFactorContent())) {
                        // Server questions whose content text matches an answered one are dropped,
                        // so each question appears once in the merged list.
                        newItem.remove(newFactor);
                    }
                }
            }
            //合并本地和网络数据
            List<AssessFactor> mAssessFactors = new ArrayList<>();
            mAssessFactors.addAll(reqData);
            mAssessFactors.addAll(newItem);
            this.assessFactors.clear();
            this.assessFactors.addAll(mAssessFactors);
            // Shows the back button whenever resuming past the first question.
            clickPreviousQuestion();
        }
    }
}
