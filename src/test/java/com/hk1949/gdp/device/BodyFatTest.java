package com.hk1949.gdp.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.example.hellojni.HelloJni;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bmi.business.process.WeightGoal;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.activity.AddBFDataActivity;
import com.hk1949.gdp.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.gdp.device.bmi.ui.activity.BFMeasureActivity;
import com.hk1949.gdp.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.gdp.device.bmi.ui.activity.LowingFSchemeActivity;
import com.hk1949.gdp.device.bmi.ui.activity.SettingGoalActivity;
import com.hk1949.gdp.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import devices.MeterRegistry;
import devices.ScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The body fat dashboard and sync, measuring with the scale, the analysis screen and the weight goal. */
public class BodyFatTest extends DeviceScreens {

    /** A record on the server comes down with the sync and is shown as the last record. */
    @Test
    public void dashboardShowsSyncedRecord() throws Exception {
        Person me = login("13800001301");
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("weight", 68.4);
        row.put("height", 172);
        row.put("bmi", 23.1);
        row.put("fatPrecentage", 21.5);
        row.put("basicMetabolism", 1580);
        row.put("measureCondition", 1);
        // The record is dated one hour back, since 3600_000 ms is 60 minutes.
        row.put("measureDatetime", System.currentTimeMillis() - 3600_000L);
        row.put("deleteFlag", 0);
        row.put("uuid", "bmi-1");
        // Puts the row on the server before the dashboard opens, so the first sync has something
        // to bring down.
        server.store().insert("bmi", "bsIdNo", row);

        // HOME_BMI is grid position 2 of the home tab's monitor group; openFromHome taps it and
        // sets up whichever screen it starts.
        BodyFatActivity bf = openFromHome(HOME_BMI, BodyFatActivity.class);
        // Runs the sync intent the dashboard started, synchronously on the test thread; it fails
        // if no such service was started.
        runService(BMISynchronizeService.class);
        // The dashboard only refreshes after the sync, through the main looper, so this polls for
        // up to 15 s.
        assertTrue(waitFor(() -> "68.4".equals(text(bf, R.id.tv_weight_value))));
        assertEquals("21.5", text(bf, R.id.tv_fat_value));
        // The stored 1580 is expected to show as "1580.0".
        assertEquals("1580.0", text(bf, R.id.tv_BMR_value));
        assertSeen(bf.findViewById(R.id.tv_BMR_value));
        click(bf, R.id.layout_fat); // 瘦身计划, at the bottom of the dashboard
        // The tap must start the scheme screen; next throws if another screen or none was started.
        next(bf, LowingFSchemeActivity.class);
    }

    /** The scale's stable reading gives the composition in the helper's order (BMR, visceral fat, body age); saved and synced. */
    @Test
    public void measuresWithScaleAndSaves() throws Exception {
        Person me = login("13800001302");
        ScaleStandIn scale = new ScaleStandIn();
        // The scale reports 70.0 kg; the flag and the 560 are passed as they stand.
        scale.setMeasurement(70.0f, 560, true);
        MeterRegistry.switchOn(scale);
        BodyFatActivity bf = Robolectric.buildActivity(BodyFatActivity.class).setup().get();
        BFMeasureActivity measure = follow(bf, R.id.layout_record, BFMeasureActivity.class);
        // Height, age and sex are read from the measure screen, so the native call below gets the
        // same inputs the app used. The age comes from the view tv_date.
        int height = Integer.parseInt(text(measure, R.id.tv_height));
        int age = Integer.parseInt(text(measure, R.id.tv_date));
        // "男" maps to 0 and any other text to 1.
        int sex = "男".equals(text(measure, R.id.tv_sex)) ? 0 : 1;
        settle(100);
        MeterRegistry.advertise();
        // Polls until the measure screen has started its next screen, which happens once the
        // stable reading arrives.
        assertTrue(waitFor(() -> shadowOf(measure).peekNextStartedActivity() != null));
        Intent result = next(measure, AddBFDataActivity.class);

        // The helper returns a comma-separated string; fields 5, 6 and 7 are checked against the
        // extras.
        String[] expected = new HelloJni().getHealth(sex, age, height, 70.0f, 560).split(",");
        assertEquals("70.0", result.getStringExtra("weight"));
        // Field 5 is scaled by 100 and rounded; for example "15.8" gives 1580, so the BMR extra
        // must read "1580".
        assertEquals(String.valueOf(Math.round(Float.parseFloat(expected[5]) * 100)), result.getStringExtra("BMR"));
        // The extra carries a decimal, so ".0" is stripped before comparing: "9.0" becomes "9" to
        // match field 6.
        assertEquals(expected[6], result.getStringExtra("visceralFatPercentage").replace(".0", ""));
        assertEquals(expected[7], result.getStringExtra("bodyAge"));

        AddBFDataActivity add = Robolectric.buildActivity(AddBFDataActivity.class, result).setup().get();
        // The score is filled in after setup, so this waits until it contains a digit.
        assertTrue(waitFor(() -> text(add, R.id.tv_score).matches(".*\\d.*")));
        // Clears the earlier started services, so runService below picks the sync intent that the
        // save starts.
        shadowOf(app).clearStartedServices();
        click(add, R.id.lay_right_text);
        assertEquals("保存成功", toast());
        // Right after saving, the record is local only: exactly one unsynced row for this person.
        List<BMI> saved = BmiDBManager.getInstance(app).queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        assertEquals(Integer.parseInt(expected[7]), saved.get(0).getBodyAge());
        // The 0.5 delta allows the stored basal metabolism to be compared as a number against the
        // rounded value.
        assertEquals(Math.round(Float.parseFloat(expected[5]) * 100), saved.get(0).getBasicMetabolism(), 0.5);
        runService(BMISynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bmi").isEmpty()));
        // The weight is read as a Number because the row may hold it as an integer or a decimal
        // type.
        assertEquals(70.0, ((Number) server.store().rows("bmi").get(0).get("weight")).doubleValue(), 0.01);
    }

    /** The sync of the scale's saved result keeps a family member's record that is not yet uploaded. */
    @Test
    public void syncKeepsOtherMembersRecordNotYetUploaded() throws Exception {
        Person me = login("13800001307");
        // The member's person id comes from the member map; the record below is stored under that
        // id, not the user's.
        int memberId = ((Number) member(me, "妈妈").get("personIdNo")).intValue();
        BMI local = new BMI();
        local.setUuid(UUID.randomUUID().toString());
        local.setPersonIdNo(memberId);
        local.setWeight(55.2);
        local.setMeasureDatetime(System.currentTimeMillis() - 3600_000L);
        local.setModifyDatetime(System.currentTimeMillis() - 3600_000L);
        // The member's record has no server copy, so it stays in the unsynced set until that
        // member is synced.
        BmiDBManager.getInstance(app).insert(local, memberId);
        AddBFDataActivity add = weighedOnScale();
        // Clears earlier service starts so the sync run is the one started by this save.
        shadowOf(app).clearStartedServices();
        click(add, R.id.lay_right_text);

        runService(BMISynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bmi").isEmpty()));
        // The user's own saved reading leaves the unsynced set once uploaded.
        assertTrue(waitFor(() -> BmiDBManager.getInstance(app).queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));
        // The member's record must still be pending, and it must be the same record by uuid, not a
        // replacement.
        List<BMI> kept = BmiDBManager.getInstance(app).queryAllNotSyncData(memberId);
        assertEquals(1, kept.size());
        assertEquals(local.getUuid(), kept.get(0).getUuid());
    }

    /** A tap on the remark label of the scale's result, before saving, leaves the result to be saved. */
    @Test
    public void remarkBeforeSavingKeepsResult() throws Exception {
        Person me = login("13800001305");
        AddBFDataActivity add = weighedOnScale();
        // The remark tap comes before the save; the save must still store exactly one record.
        click(add, R.id.tv_remark);
        click(add, R.id.lay_right_text);
        assertEquals("保存成功", toast());
        assertEquals(1, BmiDBManager.getInstance(app).queryAllNotSyncData(me.getPersonIdNo()).size());
    }

    /** The analysis screen's log lists the records. */
    @Test
    public void analysisListsRecords() throws Exception {
        Person me = login("13800001303");
        BFDataAnalysisActivity analysis = analysisWithLocalRecord(me);
        ListView rows = ((PullToRefreshListView) analysis.findViewById(R.id.lv_listView)).getRefreshableView();
        // Rows before getHeaderViewsCount belong to the pull-to-refresh header, so this position
        // is the first data row.
        String shown = text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_weight_value);
        assertTrue(shown, shown.contains("66.6"));

        // Switches to the chart tab; the settle lets the chart build its data on the looper.
        click(analysis, R.id.tv_line);
        settle(200);
        com.github.mikephil.charting.charts.LineChart line = analysis.findViewById(R.id.linechart);
        // The first entry of the first data set holds the only local record's weight.
        assertEquals(66.6f, line.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        click(analysis, R.id.tv_report);
        settle(200);
        String report = pageOf(analysis, com.hk1949.gdp.device.report.ReportFragment.class);
        // The report page's URL must carry report type 3 and this user's person id.
        assertTrue(report, report.contains("detail/dataReport.html?reportType=3") && report.contains("userId=" + me.getPersonIdNo()));
        click(analysis, R.id.tv_badge);
        settle(200);
        String badge = pageOf(analysis, com.hk1949.gdp.device.badge.BadgeFragment.class);
        // The badge page uses the same report type, 3.
        assertTrue(badge, badge.contains("detail/badgeInfo.html") && badge.contains("reportType=3"));
    }

    /** A 66.6 kg record kept on the phone only (not yet synced), then the analysis screen with its log listed. */
    /** The scale weighs 70.0 kg from the dashboard's measure screen: the result screen it opens. */
    private AddBFDataActivity weighedOnScale() throws Exception {
        // Same setup as the measuring test, without reading the screen's inputs or checking the
        // extras.
        ScaleStandIn scale = new ScaleStandIn();
        scale.setMeasurement(70.0f, 560, true);
        MeterRegistry.switchOn(scale);
        BodyFatActivity bf = Robolectric.buildActivity(BodyFatActivity.class).setup().get();
        BFMeasureActivity measure = follow(bf, R.id.layout_record, BFMeasureActivity.class);
        settle(100);
        MeterRegistry.advertise();
        assertTrue(waitFor(() -> shadowOf(measure).peekNextStartedActivity() != null));
        // Builds the result screen from the intent the measure screen started, after checking its
        // class.
        return follow(measure, AddBFDataActivity.class);
    }

    private BFDataAnalysisActivity analysisWithLocalRecord(Person me) throws Exception {
        BMI record = new BMI();
        record.setUuid("bmi-local");
        record.setPersonIdNo(me.getPersonIdNo());
        record.setWeight(66.6);
        // Measured and modified one minute back (60_000 ms), with no server copy, so it counts as
        // unsynced.
        record.setMeasureDatetime(System.currentTimeMillis() - 60_000L);
        record.setModifyDatetime(System.currentTimeMillis() - 60_000L);
        BmiDBManager.getInstance(app).insert(record, me.getPersonIdNo());
        BodyFatActivity bf = Robolectric.buildActivity(BodyFatActivity.class).setup().get();
        BFDataAnalysisActivity analysis = follow(bf, R.id.layout_data, BFDataAnalysisActivity.class);
        ListView rows = ((PullToRefreshListView) analysis.findViewById(R.id.lv_listView)).getRefreshableView();
        // Waits until the adapter has more items than header rows, meaning at least one record row
        // is loaded.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()));
        return analysis;
    }

    /** A symptom marked on a record not yet on the server is kept on the record (and later synced). */
    @Test
    public void marksSymptomOnLocalRecord() throws Exception {
        Person me = login("13800001305");
        ListView rows = ((PullToRefreshListView) analysisWithLocalRecord(me).findViewById(R.id.lv_listView)).getRefreshableView();
        // Opens the symptom dialog from the first record row's remark view.
        shownRow(rows, 0).findViewById(R.id.tv_remark).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Ticks the grid item at index 1, then confirms; the settle lets the dialog's result reach
        // the row and the database.
        shownItem((android.widget.GridView) dialog.findViewById(R.id.gridview), 1).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        settle(200);
        // The ticked item's text, "头痛", is stored on the still unsynced local record.
        assertEquals("头痛", BmiDBManager.getInstance(app).queryAllNotSyncData(me.getPersonIdNo()).get(0).getSymptom());
        // The row shows the same text, so the list refreshed after the dialog closed.
        assertEquals("头痛", text(shownRow(rows, 0), R.id.tv_content));
    }

    /** The report of a month picked covers the whole month, from the 1st at 00:00 to the end of its last day. */
    @Test
    public void monthReportCoversWholeMonth() throws Exception {
        login("13800001306");
        BodyFatActivity bf = Robolectric.buildActivity(BodyFatActivity.class).setup().get();
        BFDataAnalysisActivity analysis = follow(bf, R.id.layout_data, BFDataAnalysisActivity.class);
        click(analysis, R.id.tv_report);
        settle(200);
        click(analysis, R.id.tvMonth);
        // Confirms the month picker at its starting month, which is the current one.
        com.hk1949.gdp.im.Views.click(shadowOf(app).getLatestPopupWindow().getContentView(), "确定");
        java.util.Calendar first = java.util.Calendar.getInstance();
        // Builds the 1st of the current month at 00:00:00 from the test's own clock.
        first.set(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        // getInstance keeps the current milliseconds, so they are zeroed to match the range's
        // start exactly.
        first.set(java.util.Calendar.MILLISECOND, 0);
        java.util.Calendar next = (java.util.Calendar) first.clone();
        // Adding one month gives the 1st of the next month; December rolls over into January of
        // the next year.
        next.add(java.util.Calendar.MONTH, 1);
        String report = pageOf(analysis, com.hk1949.gdp.device.report.ReportFragment.class);
        // The end is one second before the next month starts. For a 30-day month it is
        // 23:59:59.000 on the 30th, in epoch milliseconds.
        assertTrue(report, report.contains("&from=" + first.getTimeInMillis() + "&to=" + (next.getTimeInMillis() - 1000)));
    }

    /** The weight goal is picked on the scale and kept. */
    @Test
    public void setsWeightGoal() throws Exception {
        login("13800001304");
        BodyFatActivity bf = Robolectric.buildActivity(BodyFatActivity.class).setup().get();
        // The top-right icon's parent shows exactly one label, "更多".
        assertEquals("[更多]", com.hk1949.gdp.im.Views.texts((android.view.View) bf.findViewById(R.id.iv_top_right).getParent()).toString());
        click(bf, R.id.iv_top_right);
        // The popup's goal entry starts the goal screen for a result, which is read back on the
        // next line.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutGoal).performClick();
        Intent ask = shadowOf(bf).getNextStartedActivityForResult().intent;
        SettingGoalActivity goal = Robolectric.buildActivity(SettingGoalActivity.class, ask).setup().get();
        settle(100);
        // Every picker fragment found on the goal screen gets getValue(60.5f).
        for (Fragment f : goal.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScalePickerFragment) {
                ((ScalePickerFragment) f).getValue(60.5f);
            }
        }
        // Confirming sets the goal screen's result intent; the dashboard does not get it until
        // receiveResult below.
        click(goal, R.id.ivYes);
        shadowOf(bf).receiveResult(ask, Activity.RESULT_OK, shadowOf(goal).getResultIntent());
        // The goal is read from WeightGoal's static getter after the dashboard handles the result.
        assertEquals(60.5f, WeightGoal.getGoal(), 0.01f);
    }
}
