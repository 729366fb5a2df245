/*
 * Binds hospital reports found under another phone number to a family member, then opens that
 * member's archive. The flow runs phone verification with the code the test server recorded, then
 * a report list where a relation must be picked before confirming. The bound row must then belong
 * to a person other than the user, and the archive Intent must carry that same person.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.physicalexam.ui.activity.FileGetReportActivity1;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamReportListActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.locate;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Unattached hospital reports bound to a family member; that member's health archive. */
public class ReportBindingTest extends ExamTestCase {

    @Test
    public void hospitalReportBoundToTheFatherShowsInHisArchive() throws Exception {
        Person me = login("13800000701");
        FileGetReportActivity1 get = Robolectric.buildActivity(FileGetReportActivity1.class,
                new Intent(app, FileGetReportActivity1.class).putExtra("personIdNo", me.getPersonIdNo())).setup().get();
        settle(200);
        ((EditText) get.findViewById(R.id.etPhone)).setText("13900000001");
        get.findViewById(R.id.btn_vertify).performClick();
        // Sending the code is asynchronous; waitFor polls until the success toast appears.
        assertTrue(waitFor(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) get.findViewById(R.id.etCode)).setText(server.store().smsCode("13900000001"));
        get.findViewById(R.id.btn_next).performClick();
        // Verification is also asynchronous, so the test waits until a next screen has been
        // started before reading it.
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(get).peekNextStartedActivity() != null));
        Intent toList = startedScreen(get, PhysicalExamReportListActivity.class);

        PhysicalExamReportListActivity list = Robolectric.buildActivity(PhysicalExamReportListActivity.class, toList).setup().get();
        see(list, "体检机构：第一人民医院");
        list.findViewById(R.id.tv_sure).performClick();
        // Confirming with no relation chosen is refused.
        assertEquals("请选择与本人关系", ShadowToast.getTextOfLatestToast());
        // The report row's relation area opens a dialog, and btn_sure accepts its default
        // relation.
        locate(list.findViewById(R.id.lv_reports), "体检机构：第一人民医院").row.findViewById(R.id.layout_relation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        list.findViewById(R.id.tv_sure).performClick();
        assertTrue(waitFor(() -> !server.store().rows("report").isEmpty()));
        Map<String, Object> bound = server.store().rows("report").get(0);
        // The bound report no longer belongs to the user but to the relative.
        assertNotEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(bound.get("personIdNo")));
        assertTrue(waitFor(list::isFinishing));

        // The list finishes and opens the archive; the Person under KEY_PERSON must be the one the
        // report was bound to.
        Intent toArchive = startedScreen(list, PhysicalReportActivity1.class);
        Person father = (Person) toArchive.getSerializableExtra(PhysicalReportActivity1.KEY_PERSON);
        assertEquals(String.valueOf(bound.get("personIdNo")), String.valueOf(father.getPersonIdNo()));
        PhysicalReportActivity1 archive = Robolectric.buildActivity(PhysicalReportActivity1.class, toArchive).setup().get();
        // The archive lists the bound report's package.
        see(archive, "基础体检套餐");
    }
}
