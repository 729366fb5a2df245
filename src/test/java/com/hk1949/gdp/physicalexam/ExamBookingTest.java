/*
 * Drives an individual exam booking from start to end under Robolectric. A logged-in user fills
 * the booking form, the confirm screen submits the order, and the assertions read the order row
 * that appears in the server's store. Each screen is built from the Intent the previous one
 * started, and the pay screen's Intent is only inspected, so every step depends on the one before
 * having run.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.physicalexam.ui.activity.ExamAppointPayActivity;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityNormal;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalOrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The examinee and appointment of an individual exam (booked from Home); confirming and submitting the order. */
public class ExamBookingTest extends ExamTestCase {

    /**
     * Checks the form's field order (date before name), the three toggles on the confirm screen,
     * and that the stored order carries the examinee, the address for the posted report and the
     * cloud deduction.
     */
    @Test
    public void individualExamIsBookedAndSubmitted() throws Exception {
        // The stored person row and the final order row are both matched against this Person's id.
        Person me = login("13800000401");
        // 20 clouds and a default address on file, for the report by post
        server.store().rows("person").stream().filter(p -> String.valueOf(p.get("personIdNo")).equals(String.valueOf(me.getPersonIdNo())))
                .findFirst().get().put("cloudNum", 20);
        // Gives the report toggle an address to show once it is switched on.
        defaultAddress(me);
        InputPersonInfoActivityNormal form = bookingForm();

        // nothing chosen yet: the form asks for the date first
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择预约日期！", ShadowToast.getTextOfLatestToast());

        // Once a date is picked, the next field still missing is the name, as the toast after the
        // next click shows.
        pickTomorrow(form);
        assertSeen(form.findViewById(R.id.tvExamDate));
        String date = ((TextView) form.findViewById(R.id.tvExamDate)).getText().toString();
        // The picked date text ends with its time slot in brackets, and the test expects the
        // 08:00~10:00 slot.
        assertTrue(date, date.endsWith("(08:00~10:00)"));
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("张三");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.etPhoneNo)).setText("13800000401");
        form.findViewById(R.id.tv_next).performClick();
        // The form asks for the confirm screen but does not run it, so the Intent it started is
        // taken and built into a real activity on the next line.
        Intent toConfirm = startedScreen(form, ExamAppointPayActivity.class);

        ExamAppointPayActivity confirm = Robolectric.buildActivity(ExamAppointPayActivity.class, toConfirm).setup().get();
        // Gives the confirm screen time to load its data before its toggles are read.
        settle(500);
        // All three toggles start off: posted report, invoice and cloud use.
        assertEquals("[报告：关, 发票：关, 使用彩云：关]", java.util.Arrays.asList(((TextView) confirm.findViewById(R.id.tb_report_checked)).getText(),
                ((TextView) confirm.findViewById(R.id.tb_invoice_checked)).getText(), ((TextView) confirm.findViewById(R.id.tb_colorcloud_checked)).getText()).toString());
        // the report goes by post to the default address, and the clouds pay ¥20 of it
        confirm.findViewById(R.id.tb_report_checked).performClick();
        see(confirm, "李四 13800000000\n北京市北京市东城区健康路2号");
        confirm.findViewById(R.id.tb_colorcloud_checked).performClick();
        see(confirm, "抵用20元");
        // Submitting stores the order asynchronously, so the next line polls for the row instead
        // of reading it at once.
        confirm.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(() -> !server.store().rows("physicalOrder").isEmpty()));
        Map<String, Object> order = server.store().rows("physicalOrder").get(0);
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(order.get("personIdNo")));
        assertEquals("11010519491231002X", order.get("idNo"));
        assertEquals("张三", order.get("personName"));
        assertEquals(102, ((Number) order.get("bookingIdNo")).intValue());
        assertEquals(true, order.get("postReportSign"));
        assertEquals("北京市北京市东城区健康路2号", order.get("expressAddress"));
        assertEquals(20, ((Number) order.get("cloudNum")).intValue());
        // The pay screen is started only after the server answers the submit, so the test waits
        // for it before reading the Intent.
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(confirm).peekNextStartedActivity() != null));
        Intent toPay = startedScreen(confirm, PhysicalOrderPayActivity.class);
        assertEquals(String.valueOf(order.get("orderIdNo")), String.valueOf(toPay.getStringExtra("key_exam_order_id")));
        // The final total reaches the pay screen as a double extra, and the ¥20 paid by the clouds
        // is already taken out of it.
        assertEquals(279.0, toPay.getDoubleExtra("finalTotalPrice", 0), 0.001);
    }

    /**
     * The marital choice made in the popup should reach the stored order as maritalState 2.
     */
    @Test
    public void unmarriedExamineeIsBookedAsUnmarried() throws Exception {
        login("13800000401");
        InputPersonInfoActivityNormal form = bookingForm();
        pickTomorrow(form);
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("张三");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.etPhoneNo)).setText("13800000401");
        form.findViewById(R.id.layout_marry_condition).performClick();
        // The marital options sit in a popup window, so the click goes to that window's content
        // view and not to the form.
        ExamScreens.click(shadowOf(app).getLatestPopupWindow().getContentView(), "未婚");
        form.findViewById(R.id.tv_next).performClick();
        ExamAppointPayActivity confirm = Robolectric.buildActivity(ExamAppointPayActivity.class,
                startedScreen(form, ExamAppointPayActivity.class)).setup().get();
        settle(500);
        confirm.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(() -> !server.store().rows("physicalOrder").isEmpty()));
        assertEquals(2, ((Number) server.store().rows("physicalOrder").get(0).get("maritalState")).intValue());
    }
}
