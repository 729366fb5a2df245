/*
 * Covers four older exam screens, each built straight from an intent, checking what reaches the
 * test server's store. A group-exam request is refused without a hospital and gets one from the
 * hospital chooser's result. After its dates and company fields are filled, it posts a groupOrder
 * row. A finished order's comment is refused without a rating, then posts an appraise row and
 * moves the order's status on. Package search filters by the typed word, and the LYG youth screen
 * lists its own package; both open the package detail.
 */
package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.ui.activity.GroupCheckActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamCommentActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamPackageActivityLYGYoung;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group-exam request, an old order comment, package search with the crowd filter, LYG youth packages. */
public class LegacyExamScreensTest extends ExamTestCase {

    /**
     * Turns stored maps into the app's models through the same string form the app parses.
     */
    private final DataParser parser = DataParserFactory.getDataParser();

    /**
     * Opens the date dialog behind a field and confirms it with 确定 without touching the day, so
     * the field takes the dialog's preset date.
     */
    private static void pickToday(Activity a, int field) throws InterruptedException {
        a.findViewById(field).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void groupExamRequestWithAChosenHospital() throws Exception {
        login("13800000801");
        // HomeFragment's static city fields are set by hand, since no Home screen is opened in
        // this test.
        HomeFragment.cityCode = "110100";
        HomeFragment.provinceCode = "110000";
        HomeFragment.cityName = "北京市";
        GroupCheckActivity request = Robolectric.buildActivity(GroupCheckActivity.class).setup().get();
        request.findViewById(R.id.btnCommit).performClick();
        // Submitting before a hospital is chosen is refused with a toast asking for one.
        assertEquals("请选择预约医院", ShadowToast.getTextOfLatestToast());

        request.findViewById(R.id.layoutChooseHos).performClick();
        Intent toHospitals = startedScreen(request, ChooseHospitalActivity.class);
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class, toHospitals).setup().get();
        see(choose, "第一人民医院");
        click(choose, "第一人民医院");
        // Tapping a hospital ends the chooser with RESULT_OK and the Hospital in its result
        // intent. The test then passes that result back to the request screen itself through
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Hospital picked = (Hospital) shadowOf(choose).getResultIntent().getSerializableExtra("hospital");
        assertEquals(1, picked.getHospitalIdNo());
        shadowOf(request).receiveResult(toHospitals, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        see(request, "第一人民医院");

        pickToday(request, R.id.layoutBeginDate);
        pickToday(request, R.id.layoutEndDate);
        ((EditText) request.findViewById(R.id.etExamNum)).setText("30");
        ((EditText) request.findViewById(R.id.etCompanyName)).setText("示例公司");
        ((EditText) request.findViewById(R.id.etPhone)).setText("13800000801");
        ((EditText) request.findViewById(R.id.etContacts)).setText("李四");
        request.findViewById(R.id.btnCommit).performClick();
        // The post completes in the background, so the test waits for the groupOrder row. It then
        // checks the company name, the chosen hospital id 1 and the count 30.
        assertTrue(waitFor(() -> !server.store().rows("groupOrder").isEmpty()));
        Map<String, Object> order = server.store().rows("groupOrder").get(0);
        assertEquals("示例公司", order.get("unitsName"));
        assertEquals("1", String.valueOf(order.get("hospitalIdNo")));
        assertEquals("30", String.valueOf(order.get("physicalNum")));
    }

    @Test
    public void oldOrderCommentIsPosted() throws Exception {
        Person me = login("13800000802");
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        // The order starts at status 5. The test expects the store to update this same map, so the
        // status is read back from it as 6 after commenting.
        row.put("currentStatus", 5);
        row.put("hospitalIdNo", 1);
        row.put("packageName", "基础体检套餐");
        row.put("charge", 299.0);
        row.put("physicalInfo", server.store().rows("physicalPackage").get(0));
        server.store().insert("physicalOrder", "orderIdNo", row);
        // Insert fills orderIdNo on the map. serviceIdNo is then set to that id as a string before
        // the map is parsed into the order.
        row.put("serviceIdNo", String.valueOf(row.get("orderIdNo")));
        NewPhysicalExamOrder order = parser.parseObject(parser.toDataStr(row), NewPhysicalExamOrder.class);
        PhysicalExamCommentActivity comment = Robolectric.buildActivity(PhysicalExamCommentActivity.class,
                new Intent(app, PhysicalExamCommentActivity.class).putExtra("bean", order)).setup().get();
        see(comment, "基础体检套餐");
        comment.findViewById(R.id.btn_comment).performClick();
        // A comment with no rating is refused with a toast before anything is posted.
        assertEquals("请评价订单", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.doctor_ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.et_comment_content)).setText("很满意");
        comment.findViewById(R.id.btn_comment).performClick();
        assertTrue(waitFor(comment::isFinishing));
        assertEquals(6, ((Number) row.get("currentStatus")).intValue());
        Map<String, Object> appraise = server.store().rows("physicalAppraise").get(0);
        assertEquals("很满意", appraise.get("appraiseContent"));
        // Four stars are stored as a recommend degree of 80, that is 4 × 20.
        assertEquals(80, ((Number) appraise.get("recommendDegree")).intValue());
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(appraise.get("personIdNo")));
    }

    @Test
    public void packageSearchAndLygYouthPackages() throws Exception {
        PhysicalItemSearchActivity search = Robolectric.buildActivity(PhysicalItemSearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText("青少年");
        // Firing the search editor action runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        see(search, "青少年体检套餐");
        // The typed word filters the results, so 上海精英体检 must not be shown.
        assertFalse(shows(search, "上海精英体检"));
        click(search, "青少年体检套餐");
        startedScreen(search, PhysicalExamDetailActivity.class);

        PhysicalExamPackageActivityLYGYoung young = Robolectric.buildActivity(PhysicalExamPackageActivityLYGYoung.class,
                new Intent(app, PhysicalExamPackageActivityLYGYoung.class).putExtra("hospitalIdNo", 1)).setup().get();
        see(young, "连云港学生体检套餐");
        assertFalse(shows(young, "青少年体检套餐"));
        click(young, "连云港学生体检套餐");
        Intent detail = startedScreen(young, PhysicalExamDetailActivity.class);
        // The detail intent must carry the business type extra; its value is not checked here.
        assertTrue(detail.hasExtra(PhysicalExamDetailActivity.KEY_PHYSICAL_BUSINESS_TYPE));
    }
}
