/*
 * Walks a hand-entered paper report through four screens: the group list, a group's items, a last
 * step for examinee, type and hospital, and then a display screen that reads the saved report
 * back. Each next screen is built from the Intent the previous one started, found with
 * startedScreen. The hospital chooser's result is handed back to the last step with receiveResult.
 * The saved row is then checked in the test server's store.
 */
package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.data.PhysicalDataHolder;
import com.hk1949.gdp.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.WriteReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.WriteReportDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.WriteReportLastStepActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.locate;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paper report entered by hand, saved, and viewed. */
public class PaperReportTest extends ExamTestCase {

    @Test
    public void paperReportIsEnteredSavedAndShown() throws Exception {
        Person me = login("13800000901");
        // These city fields are static on HomeFragment and are set by hand because no Home screen
        // runs in this test; being static, they also stay set for later tests.
        HomeFragment.cityCode = "110100";
        HomeFragment.provinceCode = "110000";
        HomeFragment.cityName = "北京市";
        // Empties the shared entry holder so that values from other tests cannot reach the saved
        // report, which must hold exactly one item.
        PhysicalDataHolder.clear();
        WriteReportActivity groups = Robolectric.buildActivity(WriteReportActivity.class).setup().get();
        see(groups, "一般检查");
        click(groups, "一般检查");
        Intent toItems = startedScreen(groups, WriteReportDetailActivity.class);
        WriteReportDetailActivity items = Robolectric.buildActivity(WriteReportDetailActivity.class, toItems).setup().get();
        see(items, "身高cm");
        ((EditText) locate(items.findViewById(R.id.listView), "身高cm").row.findViewById(R.id.etValue)).setText("172");
        items.findViewById(R.id.btnOK).performClick();
        Intent toLast = startedScreen(items, WriteReportLastStepActivity.class);

        WriteReportLastStepActivity last = Robolectric.buildActivity(WriteReportLastStepActivity.class, toLast).setup().get();
        // The first OK press fails validation: the examinee is already the logged-in user, but no
        // hospital is chosen yet.
        last.findViewById(R.id.btnOK).performClick();
        // the user is the default examinee; the hospital is still missing
        assertEquals("请选择医院名称", ShadowToast.getTextOfLatestToast());
        see(last, me.getPersonName());
        // Opens the type dialog; accepting it with btn_yes keeps the default type, shown as 体检报告.
        last.findViewById(R.id.layType).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        see(last, "体检报告");
        last.findViewById(R.id.layHospital).performClick();
        Intent toHospital = startedScreen(last, ChooseHospitalActivity.class);
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class, toHospital).setup().get();
        see(choose, "第一人民医院");
        click(choose, "第一人民医院");
        // Separately built activities do not pass results to each other, so the chooser's result
        // Intent is given to the last step by hand.
        shadowOf(last).receiveResult(toHospital, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        last.findViewById(R.id.btnOK).performClick();
        // The save reaches the server asynchronously; waitFor polls until a report row exists.
        assertTrue(waitFor(() -> !server.store().rows("report").isEmpty()));
        Map<String, Object> report = server.store().rows("report").get(0);
        // The hand-entered flow saves dataSource 2, while the photo flow in PhotoReportTest saves
        // 1. H001 is the id that 第一人民医院 carries in the store.
        assertEquals("2", String.valueOf(report.get("dataSource")));
        assertEquals("H001", String.valueOf(report.get("hospitalIdNo")));
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(report.get("personIdNo")));
        // There must be exactly one item info; its name is 身高 (the label 身高cm without its unit),
        // and 172 appears among its values.
        List<?> infos = (List<?>) report.get("itemInfos");
        assertEquals(1, infos.size());
        assertEquals("身高", ((Map<?, ?>) infos.get(0)).get("itemName"));
        assertTrue(infos.toString(), ((Map<?, ?>) infos.get(0)).containsValue("172"));

        // visitIdNo is read from the stored row, where the store put it on insert.
        DisplayPaperReportActivity shown = Robolectric.buildActivity(DisplayPaperReportActivity.class,
                new Intent(app, DisplayPaperReportActivity.class).putExtra("visitIdNo", ((Number) report.get("visitIdNo")).intValue())).setup().get();
        see(shown, "172");
    }
}
