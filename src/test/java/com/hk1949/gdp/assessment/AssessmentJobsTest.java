/*
 * Walks the risk self-assessment screens in order. RiskAssessmentActivity lists the types,
 * AssessmentDetailActivity starts the questionnaire, and AssessmentQuestionActivity asks one
 * question at a time. AssessmentResultListActivity then commits the answers, and
 * AssessCommitActivity leads to the packages. Each screen is built with Robolectric from the
 * Intent its predecessor started, taken with getNextStartedActivity. Before the first screen
 * loads, the tests reshape the store's assessFactor rows, and later() moves the main looper's
 * clock for steps the question screen posts with a delay.
 */
package com.hk1949.gdp.assessment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.ui.activity.AssessCommitActivity;
import com.hk1949.gdp.assessment.ui.activity.AssessPhysicalActivity;
import com.hk1949.gdp.assessment.ui.activity.AssessReportActivity;
import com.hk1949.gdp.assessment.ui.activity.AssessmentDetailActivity;
import com.hk1949.gdp.assessment.ui.activity.AssessmentQuestionActivity;
import com.hk1949.gdp.assessment.ui.activity.AssessmentResultListActivity;
import com.hk1949.gdp.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.gdp.bean.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Risk self-assessment from the type list to the result; the assessment report. */
public class AssessmentJobsTest extends AppTestCase {

    /** Lets the screen's delayed steps run (the main looper's clock moves only when told). */
    private static void later(long millis) {
        // idleFor runs every task due within the given time. In these tests 100 ms is enough for
        // the question screen to move to the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void answerTheQuestionnaireCommitAndSeeReportAndPackages() throws Exception {
        Person me = login("13900000501");
        // the second question asks a date (no options: the date picker); family history comes third
        Map<String, Object> second = server.store().rows("assessFactor").get(1);
        // A copy of the second factor without its id is inserted, so the store gives it a new id
        // and it becomes the third question. The second factor is then made a date question
        // through its text and an empty answerFormatBean.
        Map<String, Object> family = new HashMap<>(second);
        family.remove("factorIdNo");
        server.store().insert("assessFactor", "factorIdNo", family);
        second.put("factorContent", "您的出生日期？");
        second.put("answerFormatBean", new HashMap<>());
        RiskAssessmentActivity types = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
        ListView typeList = (ListView) types.findViewById(R.id.lv_list);
        // The type list fills in after the request returns; one type means all factors belong to a
        // single questionnaire.
        assertTrue(waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 1));
        tapItem(typeList, 0);
        Intent detailIntent = shadowOf(types).getNextStartedActivity();
        AssessmentDetailActivity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, detailIntent).setup().get();
        // settle lets the detail screen's pending work finish before its start button is pressed.
        settle(300);
        detail.findViewById(R.id.tv_assessment).performClick();
        Intent questionIntent = shadowOf(detail).getNextStartedActivity();
        AssessmentQuestionActivity questions = Robolectric.buildActivity(AssessmentQuestionActivity.class, questionIntent).setup().get();
        ListView answers = (ListView) questions.findViewById(R.id.lv_question);
        TextView title = (TextView) questions.findViewById(R.id.tv_question_title);

        // question 1: age "40岁及以上", question 2: the birth date, question 3: family history "是"
        assertTrue(waitFor(() -> title.getText().toString().contains("年龄")));
        // no "last question" on the first question; from the second on it steps back
        View last = questions.findViewById(R.id.tv_last_question);
        // On the first question there is nothing to step back to, so the button is hidden.
        assertFalse(last.isShown());
        // Row 1 is picked, and the stored order later records the answer as "2", so answers are
        // numbered from 1 by row.
        shownRow(answers, 1).findViewById(R.id.tv_select_question).performClick();
        later(100);
        assertTrue(title.getText().toString().contains("出生日期"));
        assertTrue(last.isShown());
        TextView date = (TextView) questions.findViewById(R.id.tv_date);
        date.performClick();
        ArrayList<View> yes = new ArrayList<>();
        // The date picker's confirm button is found by its text in the dialog's decor view,
        // because the test has no id for it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "确定", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        assertEquals("1975-6-15", date.getText().toString());
        later(100);
        assertTrue(title.getText().toString().contains("直系亲属"));
        // Row 0 on the last question is recorded as "1". Answering the last question starts the
        // result list after the delay, not another question.
        shownRow(answers, 0).findViewById(R.id.tv_select_question).performClick();
        later(100);
        Intent resultIntent = shadowOf(questions).getNextStartedActivity();
        assertEquals(AssessmentResultListActivity.class.getName(), resultIntent.getComponent().getClassName());

        AssessmentResultListActivity summary = Robolectric.buildActivity(AssessmentResultListActivity.class, resultIntent).setup().get();
        // Commit first shows a confirmation dialog, and only btn_sure sends the order.
        summary.findViewById(R.id.tv_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> server.store().rows("assessOrder").size() == 1));
        Map<String, Object> order = server.store().rows("assessOrder").get(0);
        // Both ids are compared as strings, so the test does not depend on the numeric type the
        // store keeps.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(order.get("personIdNo")));
        List<?> answerList = (List<?>) order.get("answerList");
        // There is one answer per factor, in question order: age, date, family history.
        assertEquals(3, answerList.size());
        assertEquals("2", String.valueOf(((Map<?, ?>) answerList.get(0)).get("factorAnswer")));
        assertEquals("1975-06-15", String.valueOf(((Map<?, ?>) answerList.get(1)).get("factorAnswer")));
        assertEquals("1", String.valueOf(((Map<?, ?>) answerList.get(2)).get("factorAnswer")));

        // The commit screen is started only after the server answers. peekNextStartedActivity
        // leaves the Intent queued, so it can be taken with getNextStartedActivity below.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(summary).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AssessCommitActivity.class.getName());
        }));
        Intent commitIntent = shadowOf(summary).getNextStartedActivity();
        AssessCommitActivity done = Robolectric.buildActivity(AssessCommitActivity.class, commitIntent).setup().get();
        done.findViewById(R.id.btn_look).performClick();
        Intent packagesIntent = shadowOf(done).getNextStartedActivity();
        assertEquals(AssessPhysicalActivity.class.getName(), packagesIntent.getComponent().getClassName());
        Robolectric.buildActivity(AssessPhysicalActivity.class, packagesIntent).setup();

        // the report stored with the order
        Object visitIdNo = server.store().rows("report").get(0).get("visitIdNo");
        // The report id is the visitIdNo of the first report row, which the server stored along
        // with the order.
        Intent reportIntent = new Intent(app, AssessReportActivity.class)
                .putExtra(AssessReportActivity.KEY_ASSESS_REPORT_ID, ((Number) visitIdNo).intValue());
        AssessReportActivity report = Robolectric.buildActivity(AssessReportActivity.class, reportIntent).setup().get();
        ListView results = (ListView) report.findViewById(R.id.lv_report_result);
        assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 7));
        // 评估结论 (1), 风险因素 (2), 建议 (1), each with its heading
        assertEquals(me.getPersonName(), ((TextView) report.findViewById(R.id.tvName)).getText().toString());
        // The order's result holds the risk level and two risk factors, which match the two factor
        // rows counted in the report list.
        Map<?, ?> result = (Map<?, ?>) order.get("result");
        assertEquals("高风险", result.get("riskLevel"));
        assertEquals(2, ((List<?>) result.get("riskFactors")).size());
    }

    /** A questionnaire of one date question: it loads, the date finishes it, and coming back offers no step back. */
    @Test
    public void aSingleDateQuestionLeadsToTheResultList() throws Exception {
        login("13900000502");
        // The first factor becomes a date question, and moving the second to type 2 leaves type 1
        // with this single question, so answering the date ends the questionnaire.
        List<Map<String, Object>> factors = server.store().rows("assessFactor");
        factors.get(0).put("factorContent", "您的出生日期？");
        factors.get(0).put("answerFormatBean", new HashMap<>());
        factors.get(1).put("assessTypeId", 2);
        RiskAssessmentActivity types = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
        ListView typeList = (ListView) types.findViewById(R.id.lv_list);
        assertTrue(waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 1));
        tapItem(typeList, 0);
        AssessmentDetailActivity detail = Robolectric.buildActivity(AssessmentDetailActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        settle(300);
        detail.findViewById(R.id.tv_assessment).performClick();
        AssessmentQuestionActivity questions = Robolectric.buildActivity(AssessmentQuestionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView title = (TextView) questions.findViewById(R.id.tv_question_title);
        assertTrue(waitFor(() -> title.getText().toString().contains("出生日期")));

        questions.findViewById(R.id.tv_date).performClick();
        ArrayList<View> yes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(yes, "确定", View.FIND_VIEWS_WITH_TEXT);
        yes.get(0).performClick();
        later(100);
        // No question follows, so the confirmed date starts the result list directly.
        Intent resultIntent = shadowOf(questions).getNextStartedActivity();
        assertNotNull(resultIntent);
        assertEquals(AssessmentResultListActivity.class.getName(), resultIntent.getComponent().getClassName());

        // Delivering RESULT_OK from the result list simulates coming back to the question screen.
        // The single question stays shown, and the step-back button stays hidden.
        shadowOf(questions).receiveResult(resultIntent, android.app.Activity.RESULT_OK, null);
        assertTrue(title.getText().toString().contains("出生日期"));
        assertFalse(questions.findViewById(R.id.tv_last_question).isShown());
    }

    /** Questions the app can't read (a number sent as words): the loading ends and the screen says so. */
    @Test
    public void unreadableQuestionsEndTheLoading() throws Exception {
        login("13900000503");
        // factorType is given as text where the screen expects a number, so parsing the questions
        // fails.
        server.store().rows("assessFactor").get(0).put("factorType", "单选");
        // The question screen is built directly with type 1, skipping the type list and detail
        // screens.
        AssessType type = new AssessType();
        type.setAssessTypeId(1);
        Robolectric.buildActivity(AssessmentQuestionActivity.class, new Intent(app, AssessmentQuestionActivity.class)
                .putExtra(AssessmentQuestionActivity.KEY_ASSESS_TYPE, type)).setup();
        // Both conditions are polled together: the failure toast has appeared and the loading
        // dialog is no longer showing.
        assertTrue(waitFor(() -> "解析失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()));
    }
}
