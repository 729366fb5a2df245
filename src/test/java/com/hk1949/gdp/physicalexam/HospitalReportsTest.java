package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.ui.activity.FileGetReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.GetReportFailedActivity;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.locate;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hospital e-reports by phone and SMS code: list, open, delete; an electronic hospital report. */
public class HospitalReportsTest extends ExamTestCase {

    /** Fills the get-report form with the phone and the code the server sent to it, and submits. */
    private FileGetReportActivity getReports(Intent toForm, String phone, boolean rightCode) throws Exception {
        FileGetReportActivity form = Robolectric.buildActivity(FileGetReportActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.etPhone)).setText(phone);
        form.findViewById(R.id.btn_vertify).performClick();
        assertTrue(waitFor(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) form.findViewById(R.id.etCode)).setText(rightCode ? server.store().smsCode(phone) : "000000x");
        form.findViewById(R.id.btn_next).performClick();
        return form;
    }

    @Test
    public void hospitalReportsByPhoneAreListedOpenedAndDeleted() throws Exception {
        login("13800000601");
        PhysicalReportActivity reports = Robolectric.buildActivity(PhysicalReportActivity.class).setup().get();
        settle(300);
        reports.findViewById(R.id.btn_change_phone).performClick();
        Intent toForm = shadowOf(reports).getNextStartedActivity();

        // a wrong code is refused
        FileGetReportActivity wrong = getReports(toForm, "13900000001", false);
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

        FileGetReportActivity form = getReports(toForm, "13900000001", true);
        assertTrue(waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(reports).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        see(reports, "基础体检套餐");
        assertEquals(1, server.store().rows("report").size());

        // open it: an electronic report (no files) with its summary and items
        click(reports, "基础体检套餐");
        assertTrue(waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null));
        Intent toReport = startedScreen(reports, HospitalReportActivity.class);
        assertEquals(501, toReport.getIntExtra("visitIdNo", 0));
        HospitalReportActivity report = Robolectric.buildActivity(HospitalReportActivity.class, toReport).setup().get();
        see(report, "血压偏高。");
        // numeric items show their values: the abnormal 收缩压 in the summary, 身高 among the items
        assertEquals("150.0", value(report, "收缩压"));

        // an abnormal item's explanation opens in the web viewer
        locate(report.getWindow().getDecorView(), "收缩压").row.findViewById(R.id.tvEnter).performClick();
        Intent explain = shadowOf(report).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals("收缩压", explain.getStringExtra("title"));
        assertTrue(explain.getStringExtra("URL").contains("0201"));
        // the items tab: the report's item groups under their clinical names
        click(report, "详情");
        see(report, "一般检查");
        see(report, "血压");
        assertEquals("172.0", value(report, "身高"));

        // delete it after confirming
        started(reports);
        assertEquals("[删除]", com.hk1949.gdp.im.Views.texts((View) locate(reports.findViewById(R.id.listview), "基础体检套餐").row.findViewById(R.id.btnDelete).getParent()).toString());
        locate(reports.findViewById(R.id.listview), "基础体检套餐").row.findViewById(R.id.btnDelete).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        assertTrue(waitFor(() -> server.store().rows("report").isEmpty()));
        // the list reloads with the same phone and code: the deleted report stays deleted
        settle(500);
        assertTrue(server.store().rows("report").isEmpty());
        gone(reports, "基础体检套餐");
    }

    @Test
    public void aPhoneWithoutReportsShowsWhy() throws Exception {
        login("13800000602");
        FileGetReportActivity form = getReports(new Intent(app, FileGetReportActivity.class), "13900000009", true);
        assertTrue(waitFor(form::isFinishing));
        startedScreen(form, GetReportFailedActivity.class);
    }

    /** A bound report whose items carry no summary sign still shows its items tab. */
    @Test
    public void itemsWithoutASummarySignAreShown() throws Exception {
        Person me = login("13800000603");
        Map<String, Object> r = new HashMap<>(server.store().rows("hospitalReport").get(0));
        for (Object item : (List<?>) r.get("itemInfos")) {
            ((Map<?, ?>) item).remove("summarySign");
        }
        r.put("personIdNo", me.getPersonIdNo());
        server.store().insert("report", "visitIdNo", r);
        HospitalReportActivity report = Robolectric.buildActivity(HospitalReportActivity.class,
                new Intent(app, HospitalReportActivity.class).putExtra("visitIdNo", 501)).setup().get();
        see(report, "血压偏高。");
        click(report, "详情");
        see(report, "血压");
        assertEquals("172.0", value(report, "身高"));
    }

    /** The value shown on an item's row (blank when its value view is hidden). */
    private static String value(Activity a, String item) {
        TextView v = (TextView) locate(a.getWindow().getDecorView(), item).row.findViewById(R.id.tvValue);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    private static void started(Activity a) {
        ExamScreens.started(a);
    }
}
