/*
 * Exercises the blood fat screens reached from BloodFatActivity: the dashboard, and measuring with
 * the meter registered in MeterRegistry. It also covers manual entry and targets on digit wheels,
 * the history with its curve and per-day list, and the web report. serverRecord seeds bloodFat
 * rows, and pick drives the three-wheel popup that each value row opens. Helpers from
 * DeviceScreens such as follow, text, shownRow and tapItem open the next screen and read views.
 * Results are checked on the screens and in the rows of the server's store.
 */
package com.hk1949.gdp.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.byl.datepicker.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatAnalysisActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatAnalyzeActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatMeasureActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatTargetActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatWriteActivity;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.device.uricacid.ui.activity.ReportWebShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import devices.LipidMeterStandIn;
import devices.MeterRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood fat dashboard, measuring with the iGate analyser, manual entry, history, targets and report. */
public class BloodFatTest extends DeviceScreens {

    /**
     * Inserts a record with the given total cholesterol and time, and fixed TG 1.2, HDL 1.4 and
     * LDL 2.9, as hand-entered data (dataSource 0). It returns the stored map, which tests edit
     * afterwards to change values before a screen loads it.
     */
    private Map<String, Object> serverRecord(int personId, double chol, long time) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", personId);
        row.put("cholesterolTotal", chol);
        row.put("triglyceride", 1.2);
        row.put("hdl", 1.4);
        row.put("ldl", 2.9);
        row.put("dataSource", 0);
        row.put("measureDatetime", time);
        row.put("symptom", "");
        return server.store().insert("bloodFat", "bfIdNo", row);
    }

    /** Picks a value a.bc mmol/L on the wheels of the row's popup. */
    static void pick(Activity screen, int row, int a, int b, int c) {
        click(screen, row);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((WheelView) content.findViewById(R.id.bf_one)).setCurrentItem(a, true);
        ((WheelView) content.findViewById(R.id.bf_point_one)).setCurrentItem(b, true);
        ((WheelView) content.findViewById(R.id.bf_point_two)).setCurrentItem(c, true);
        // Only btn_yes writes the picked value back to the row.
        content.findViewById(R.id.btn_yes).performClick();
    }

    /** The last record from the server, with recipes and articles, and the reminder list of type 4 (blood fat). */
    @Test
    public void dashboardShowsLastRecord() throws Exception {
        Person me = login("13800001311");
        // One hour ago makes this the latest record, and the dashboard shows it.
        serverRecord(me.getPersonIdNo(), 5.81, System.currentTimeMillis() - 3600_000L);
        BloodFatActivity bf = openFromHome(HOME_BF, BloodFatActivity.class);
        assertTrue(waitFor(() -> text(bf, R.id.tv_total_cholesterol).contains("5.81")));
        ListView food = bf.findViewById(R.id.lv_food);
        assertTrue(waitFor(() -> food.getAdapter() != null && food.getAdapter().getCount() == 1));
        assertEquals("[测量] [手动录入] [用药记录] [血脂记录] [血脂报告] 5", buttons(bf, R.id.iv_measure,
                R.id.iv_bf_write, R.id.iv_mediction_log, R.id.iv_bf_log, R.id.iv_bf_report));

        // fl_right opens a popup menu, and its reminder entry starts the reminder list with type
        // 4.
        click(bf, R.id.fl_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutRemind).performClick();
        assertEquals(4, next(bf, RemindInfoListsActivity.class).getIntExtra("type", 0));
    }

    /** The popup's member entry switches to a family member: the title names the member, the dashboard shows their record. */
    @Test
    public void switchesToFamilyMemberFromPopup() throws Exception {
        Person me = login("13800001317");
        Map<String, Object> row = new HashMap<>();
        row.put("ownerIdNo", me.getPersonIdNo());
        row.put("personName", "爸爸");
        // The member row belongs to the logged-in person through ownerIdNo. Its family and member
        // ids can only be copied from its own id after insert has assigned it.
        Map<String, Object> dad = server.store().insert("person", "personIdNo", row);
        dad.put("familyIdNo", dad.get("personIdNo"));
        dad.put("memberIdNo", dad.get("personIdNo"));
        // The user's own record is at 4.81 and the member's at 6.63, so the shown value tells
        // whose dashboard is open.
        serverRecord(me.getPersonIdNo(), 4.81, System.currentTimeMillis() - 7200_000L);
        serverRecord(((Number) dad.get("personIdNo")).intValue(), 6.63, System.currentTimeMillis() - 3600_000L);

        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        assertTrue(waitFor(() -> text(bf, R.id.tv_total_cholesterol).contains("4.81")));
        click(bf, R.id.fl_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutMember).performClick();
        // The member screen is started for a result. The test builds it from that Intent and hands
        // its result back with receiveResult, as the system would.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(bf).getNextStartedActivityForResult();
        ExchangeMemberActivity members = Robolectric.buildActivity(ExchangeMemberActivity.class, ask.intent).setup().get();
        ListView list = members.findViewById(R.id.listview);
        // The two rows are the user and the member, and row 1 is the member, whose name the title
        // then shows.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        shownRow(list, 1).performClick();
        shadowOf(bf).receiveResult(ask.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("爸爸", text(bf, R.id.tv_title));
        assertTrue(waitFor(() -> text(bf, R.id.tv_total_cholesterol).contains("6.63")));
    }

    /** An analyser record (device type 1) with HDL above range and no LDL shows the LDL estimated with the HDL limit 2.59. */
    @Test
    public void estimatesMissingLdlWithHdlLimit() throws Exception {
        Person me = login("13800001318");
        Map<String, Object> row = serverRecord(me.getPersonIdNo(), 6.0, System.currentTimeMillis() - 3600_000L);
        row.put("triglyceride", 1.1);
        // HDL 100 is above the range, so the estimate uses the limit 2.59 instead. With LDL -1 the
        // expected value traces as 6.0 − 2.59 − 0.50 = 2.91, shown with a "<".
        row.put("hdl", 100);
        row.put("ldl", -1);
        row.put("deviceType", 1);
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        assertTrue(waitFor(() -> text(bf, R.id.tv_total_cholesterol).contains("6.0")));
        assertEquals("<2.91", text(bf, R.id.tv_low_density_lipoprotein)); // 6.0 - 2.59 - 1.1 / 2.2
    }

    /** The same record opened from the history: its screen also estimates the LDL with the HDL limit 2.59. */
    @Test
    public void recordScreenEstimatesMissingLdlWithHdlLimit() throws Exception {
        Person me = login("13800001319");
        // One day ago puts the record under yesterday's group in the history.
        Map<String, Object> row = serverRecord(me.getPersonIdNo(), 6.0, System.currentTimeMillis() - 86400_000L);
        row.put("triglyceride", 1.1);
        row.put("hdl", 100);
        row.put("ldl", -1);
        row.put("deviceType", 1);
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        BloodFatAnalysisActivity history = follow(bf, R.id.iv_bf_log, BloodFatAnalysisActivity.class);
        // The list sits inside a pull-to-refresh view. A count above the header count means at
        // least one day row has loaded.
        ListView days = ((PullToRefreshListView) history.findViewById(R.id.lv_log)).getRefreshableView();
        assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount()));
        // Each day row holds a nested list of that day's records, and tapping its first item
        // starts the record screen.
        tapItem((ListView) shownRow(days, 0).findViewById(R.id.lv_log_child), 0);
        Intent open = null;
        // The loop drains the application's queue of started activities and keeps only the last
        // Intent, which is the record screen's.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            open = i;
        }
        BloodFatAnalyzeActivity record = Robolectric.buildActivity(BloodFatAnalyzeActivity.class, open).setup().get();
        assertEquals("<2.91", text(record, R.id.tv_low_density_lipoprotein));
    }

    /** The analyser's stored result (mg/dL-free, mmol/L) is read, judged and saved as a device record. */
    @Test
    public void measuresWithAnalyserAndSaves() throws Exception {
        Person me = login("13800001312");
        LipidMeterStandIn meter = new LipidMeterStandIn();
        meter.setReading("2026-12-01 08:30", 5.2, 1.3, 1.5, 3.1);
        // switchOn makes this meter the one the measure screen reads.
        MeterRegistry.switchOn(meter);
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        click(bf, R.id.iv_measure);
        BloodFatMeasureActivity measure = Robolectric.buildActivity(BloodFatMeasureActivity.class,
                shadowOf(bf).getNextStartedActivityForResult().intent).setup().get();
        // btn_data reads the meter's stored result and starts the analysis screen for a result,
        // with the reading's time in "measureTime".
        click(measure, R.id.btn_data);
        assertTrue(waitFor(() -> shadowOf(measure).peekNextStartedActivityForResult() != null));
        Intent result = shadowOf(measure).getNextStartedActivityForResult().intent;
        assertEquals(BloodFatAnalyzeActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("2026-12-01 08:30", result.getStringExtra("measureTime"));

        BloodFatAnalyzeActivity analyze = Robolectric.buildActivity(BloodFatAnalyzeActivity.class, result).setup().get();
        assertTrue(waitFor(() -> text(analyze, R.id.tv_total_cholesterol).contains("5.2")));
        // fl_right on the analysis screen saves the record to the server.
        click(analyze, R.id.fl_right);
        assertTrue(waitFor(() -> !server.store().rows("bloodFat").isEmpty()));
        Map<String, Object> saved = server.store().rows("bloodFat").get(0);
        assertEquals(1, ((Number) saved.get("dataSource")).intValue());
        assertEquals(me.getPersonIdNo(), ((Number) saved.get("personIdNo")).intValue());
        assertEquals(5.2, ((Number) saved.get("cholesterolTotal")).doubleValue(), 0.01);
        assertEquals(3.1, ((Number) saved.get("ldl")).doubleValue(), 0.01);
    }

    /** Manual entry on the wheels; saving with a value missing is refused. */
    @Test
    public void entersLipidsByHand() throws Exception {
        Person me = login("13800001313");
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        click(bf, R.id.iv_bf_write);
        BloodFatWriteActivity write = Robolectric.buildActivity(BloodFatWriteActivity.class,
                shadowOf(bf).getNextStartedActivityForResult().intent).setup().get();
        pick(write, R.id.layout_total_cholesterol, 4, 8, 6);
        pick(write, R.id.layout_triglyceride, 1, 2, 0);
        pick(write, R.id.layout_high_density_lipoprotein, 1, 1, 5);
        // LDL is still unset, so the save is refused and no row is written.
        click(write, R.id.btn_save);
        assertEquals("数据不完整，请完善后再保存", toast());
        pick(write, R.id.layout_low_density_lipoprotein, 2, 7, 0);
        click(write, R.id.btn_save);
        assertTrue(waitFor(() -> !server.store().rows("bloodFat").isEmpty()));
        Map<String, Object> saved = server.store().rows("bloodFat").get(0);
        assertEquals(0, ((Number) saved.get("dataSource")).intValue());
        assertEquals(4.86, ((Number) saved.get("cholesterolTotal")).doubleValue(), 0.001);
        assertEquals(2.70, ((Number) saved.get("ldl")).doubleValue(), 0.001);
    }

    /** As a guest: enters the lipids with total cholesterol c.00, saves and agrees to log in. */
    private static void saveAsGuest(BloodFatWriteActivity write, int c) {
        // Wheels c, 0, 0 give c.00. choice2 in the dialog is the button that leads to log-in,
        // which the following next(...) confirms.
        pick(write, R.id.layout_total_cholesterol, c, 0, 0);
        pick(write, R.id.layout_triglyceride, 1, 2, 0);
        pick(write, R.id.layout_high_density_lipoprotein, 1, 1, 5);
        pick(write, R.id.layout_low_density_lipoprotein, 2, 7, 0);
        click(write, R.id.btn_save);
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        next(write, VerifyCodeLoginActivity.class);
    }

    /** A guest's entry on a screen left without logging in is not saved by a later log-in from another entry screen. */
    @Test
    public void guestEntryIsSavedOnceAfterLogIn() throws Exception {
        // The first screen enters 5.00, is left with back and destroyed. The second screen enters
        // 4.00 and stays alive for the log-in broadcast.
        ActivityController<BloodFatWriteActivity> left = Robolectric.buildActivity(BloodFatWriteActivity.class).setup();
        saveAsGuest(left.get(), 5);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        saveAsGuest(Robolectric.buildActivity(BloodFatWriteActivity.class).setup().get(), 4);
        login("13800001310");
        app.sendBroadcast(new Intent("action_login_success")); // as the log-in screen does on success
        assertTrue(waitFor(() -> !server.store().rows("bloodFat").isEmpty()));
        // settle leaves time for a second save to arrive, so the count of one is meaningful.
        settle(500);
        assertEquals(1, server.store().rows("bloodFat").size());
        // The only row holds 4.0, from the screen still alive, so nothing was saved from the
        // destroyed screen.
        assertEquals(4.0, ((Number) server.store().rows("bloodFat").get(0).get("cholesterolTotal")).doubleValue(), 0.001);
    }

    /** The curve charts the four values; the history grouped by day opens the record, and its delete removes it on the server. */
    @Test
    public void historyOpensAndDeletesRecord() throws Exception {
        Person me = login("13800001314");
        serverRecord(me.getPersonIdNo(), 6.02, System.currentTimeMillis() - 86400_000L);
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        BloodFatAnalysisActivity history = follow(bf, R.id.iv_bf_log, BloodFatAnalysisActivity.class);
        // The two tabs are read together so one assertion fixes both labels.
        assertEquals("记录|曲线", text(history, R.id.tv_log) + "|" + text(history, R.id.tv_curve));
        click(history, R.id.layout_curve);
        assertTrue(waitFor(() -> history.findViewById(R.id.ua_curve) != null
                && ((com.github.mikephil.charting.charts.LineChart) history.findViewById(R.id.ua_curve)).getData() != null));
        com.github.mikephil.charting.charts.LineChart curve = history.findViewById(R.id.ua_curve);
        // Each of the four lipid values has its own data set. Set 0's first entry is the seeded
        // total cholesterol of 6.02.
        assertEquals(4, curve.getData().getDataSetCount());
        assertEquals(6.02f, curve.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.001f);
        click(history, R.id.layout_log);
        ListView days = ((PullToRefreshListView) history.findViewById(R.id.lv_log)).getRefreshableView();
        assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount()));
        View day = shownRow(days, 0);
        assertTrue(text(day, R.id.tv_log_time), text(day, R.id.tv_log_time).startsWith("昨天 ")); // the record's day
        ListView records = day.findViewById(R.id.lv_log_child);
        tapItem(records, 0);
        Intent open = null;
        // As in the record-screen test, the last queued Intent is the record screen's.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            open = i;
        }
        BloodFatAnalyzeActivity record = Robolectric.buildActivity(BloodFatAnalyzeActivity.class, open).setup().get();
        assertTrue(text(record, R.id.tv_total_cholesterol).contains("6.02"));
        // btn_cancle on the record screen deletes the record on the server, leaving the table
        // empty.
        click(record, R.id.btn_cancle);
        assertTrue(waitFor(() -> server.store().rows("bloodFat").isEmpty()));
    }

    /** Lipid targets are picked and saved on the server. */
    @Test
    public void savesTargets() throws Exception {
        Person me = login("13800001315");
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        click(bf, R.id.fl_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutGoal).performClick();
        // follow takes the Intent the dashboard started from the popup's goal entry and builds the
        // targets screen from it.
        BloodFatTargetActivity target = follow(bf, BloodFatTargetActivity.class);
        // settle lets the targets screen finish loading before the wheels are set.
        settle(200);
        // Wheels 5, 0, 0 give 5.00, and LDL 3, 4, 0 below gives 3.40, as the saved goal row
        // checks.
        pick(target, R.id.layout_total_cholesterol, 5, 0, 0);
        pick(target, R.id.layout_triglyceride, 1, 7, 0);
        pick(target, R.id.layout_high_density_lipoprotein, 1, 0, 4);
        pick(target, R.id.layout_low_density_lipoprotein, 3, 4, 0);
        click(target, R.id.btn_save);
        assertTrue(waitFor(() -> !server.store().rows("monitorGoal").isEmpty()));
        Map<String, Object> goal = server.store().rows("monitorGoal").get(0);
        assertEquals(me.getPersonIdNo(), ((Number) goal.get("personIdNo")).intValue());
        assertEquals(5.0, ((Number) goal.get("cholesterolTotalGoal")).doubleValue(), 0.001);
        assertEquals(3.4, ((Number) goal.get("ldlGoal")).doubleValue(), 0.001);
    }

    /** The report opens the web report of the user's report uuid. */
    @Test
    public void opensWebReport() throws Exception {
        login("13800001316");
        BloodFatActivity bf = Robolectric.buildActivity(BloodFatActivity.class).setup().get();
        click(bf, R.id.iv_bf_report);
        // The report Intent is started only after the server replies, so the test waits for it
        // before taking it.
        assertTrue(waitFor(() -> shadowOf(bf).peekNextStartedActivity() != null));
        Intent report = next(bf, ReportWebShareActivity.class);
        String uuid = (String) server.store().rows("person").get(0).get("reportUuid");
        // The URL ends with the report path and the reportUuid from the only person row.
        assertTrue(report.getStringExtra("key_url").endsWith("ghp/bfReport?uuid=" + uuid));
        ReportWebShareActivity page = Robolectric.buildActivity(ReportWebShareActivity.class, report).setup().get();
        // The web screen loads a URL containing the report path.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("bfReport"));
    }
}
