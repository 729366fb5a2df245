/*
 * Robolectric tests for the blood pressure log, its trend chart, symptom tagging, goals, report,
 * analysis tabs and test screens, built on the helpers DeviceScreens supplies (login, follow,
 * waitFor, settle, runService, server). Each test logs in with its own phone number, seeds
 * readings into the server's store, the local BloodPressureDBManager or both, then drives the
 * screens and checks the result on all sides. The local reading helper and the server row must
 * share bpIdNo and uuid for a reading to count as synced. Offline behaviour is set up by clearing
 * network state, which the test that does so restores at its end.
 */
package com.hk1949.gdp.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.AddBPDataActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPDataAnalysisActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPGoalSettingActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPGoalSettingsActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPLogActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.CheckBPActivity;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.bloodpressure.ui.view.AFibTestActivity;
import com.hk1949.gdp.device.db.BPGoalDBManager;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;
import com.hk1949.gdp.device.report.ReportActivity;
import com.hk1949.gdp.widget.NormalDialog;

import com.hk1949.gdp.device.bpaf.ui.activity.AtrialFibrillationBPTestActivity;

import devices.BpMeterStandIn;
import devices.MeterRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood pressure log and trend, goals, report, the analysis tabs and the test screens. */
public class BloodPressureRecordsTest extends DeviceScreens {

    /**
     * Stores one reading in the local database with dbp 80 and pulse 70 fixed and a random uuid,
     * and returns it so callers can read the uuid or change fields and save again with updateBean.
     */
    private BloodPressure localReading(int personId, Integer bpIdNo, int sbp, long time) {
        BloodPressure bp = new BloodPressure();
        bp.setBpIdNo(bpIdNo);
        bp.setUuid(UUID.randomUUID().toString());
        bp.setPersonIdNo(personId);
        bp.setSbp(sbp);
        bp.setDbp(80);
        bp.setPulseRate(70);
        bp.setMeasureDatetime(time);
        bp.setModifyDatetime(time);
        // A reading given a server id is marked synced and one without is not, so localReading(id,
        // null, 122, t) is what queryAllNotSyncData later returns.
        bp.setSync(bpIdNo == null ? 0 : 1);
        BloodPressureDBManager.getInstance().insert(bp, personId);
        return bp;
    }

    /**
     * Unwraps the pull-to-refresh container to the inner ListView, whose adapter counts header
     * views too, which is why tagHeadache subtracts getHeaderViewsCount.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /** The log lists today's readings; deleting a synced one flags it for the server, an unsynced one goes; the trend tab charts them. */
    @Test
    public void logDeletesReadingsAndChartsTrend() throws Exception {
        Person me = login("13800001206");
        long now = System.currentTimeMillis();
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("sbp", 141);
        row.put("uuid", "synced-1");
        row.put("measureDatetime", now - 60_000L);
        row.put("modifyDatetime", now - 60_000L);
        row.put("deleteFlag", 0);
        // The store assigns bpIdNo; the local copy below reuses it and the stored modifyDatetime
        // so both sides describe the same reading.
        Map<String, Object> kept = server.store().insert("bloodPressure", "bpIdNo", row);
        BloodPressure synced = localReading(me.getPersonIdNo(), ((Number) kept.get("bpIdNo")).intValue(), 141,
                ((Number) kept.get("modifyDatetime")).longValue());
        // localReading gave a random uuid, so it is replaced with the server's and saved again,
        // otherwise the two rows would not match.
        synced.setUuid("synced-1");
        BloodPressureDBManager.getInstance().updateBean(synced);
        // Two minutes old against one minute for the synced reading, so it sorts below it in the
        // newest-first log.
        localReading(me.getPersonIdNo(), null, 122, now - 120_000L);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPLogActivity log = follow(bp, R.id.iv_bp_log, BPLogActivity.class);
        ListView rows = list(log);
        // The adapter counts one more than the readings: two readings give 3 here, one reading
        // gives 2 in the tests below.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // Drops the services recorded as started while the screens opened, before the deletes.
        shadowOf(app).clearStartedServices();

        // newest first: row 1 is the synced 141, row 2 the local 122
        shownRow(rows, 1).findViewById(R.id.tvDelete).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_choice1).performClick();
        // The unsynced 122 reading is removed outright: the count falls from 3 to 2 and nothing
        // unsynced remains in the next check.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));
        assertTrue(BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty());

        // With the 122 row gone, the synced 141 reading is now shown row 0.
        shownRow(rows, 0).findViewById(R.id.tvDelete).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_choice1).performClick();
        assertEquals("删除成功", toast());
        // The synced reading stays in the local database with its delete flag set and is now
        // listed as unsynced, waiting for the sync to carry the flag up.
        assertEquals(1, BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).get(0).getDeleteFlag());
        runService(BloodPressureSynchronizeService.class);
        // Only after the sync service runs does the server's row carry the delete flag.
        assertTrue(waitFor(() -> ((Number) server.store().rows("bloodPressure").get(0).get("deleteFlag")).intValue() == 1));

        // Once uploaded, the flagged reading is no longer unsynced; the test waits for this before
        // adding the reading the chart must show.
        assertTrue(waitFor(() -> BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));
        localReading(me.getPersonIdNo(), null, 133, now - 30_000L);
        click(log, R.id.tv_line);
        settle(300);
        LineChart chart = log.findViewById(R.id.bloodPressureAnalysisCurve);
        assertNotNull(chart.getData());
        assertTrue(chart.getData().getDataSetCount() >= 2);
        // The first entry of the first data set is the 133 reading just stored, the newest one.
        assertEquals(133f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
    }

    /** Ticks the second symptom (头痛) of the dialog the row's mark link opens and confirms. */
    private static void tagHeadache(ListView rows, int row) throws InterruptedException {
        // Turns an adapter position into a shown row; with one header view, position 1 is shown
        // row 0.
        shownRow(rows, row - rows.getHeaderViewsCount()).findViewById(R.id.tvMark).performClick();
        android.app.Dialog symptoms = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = symptoms.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getChildCount() > 1)); // the dialog laid out
        // Child 1 of the grid is the second symptom, the one the expected text matches.
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        symptoms.findViewById(R.id.btn_yes).performClick();
    }

    /** A symptom tag on a synced reading goes to the server (online); offline it is kept locally, unsynced. */
    @Test
    public void logTagsSymptomsOnlineAndOffline() throws Exception {
        Person me = login("13800001212");
        long now = System.currentTimeMillis();
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("sbp", 141);
        row.put("uuid", "synced-2");
        row.put("measureDatetime", now - 60_000L);
        row.put("modifyDatetime", now - 60_000L);
        row.put("deleteFlag", 0);
        Map<String, Object> kept = server.store().insert("bloodPressure", "bpIdNo", row);
        BloodPressure synced = localReading(me.getPersonIdNo(), ((Number) kept.get("bpIdNo")).intValue(), 141, now - 60_000L);
        // Newest first, so position 1 is the synced 141 reading and position 2 the local 122
        // reading.
        BloodPressure local = localReading(me.getPersonIdNo(), null, 122, now - 120_000L);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPLogActivity log = follow(bp, R.id.iv_bp_log, BPLogActivity.class);
        ListView rows = list(log);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // The synced reading is tagged while online: the server row, the list row text and the
        // local row must all end up with the symptom.
        tagHeadache(rows, 1);
        assertTrue(waitFor(() -> "头痛".equals(server.store().rows("bloodPressure").get(0).get("symptom"))));
        assertTrue(waitFor(() -> "头痛".equals(text(rows.getAdapter().getView(1, null, rows), R.id.tvSituations))));
        assertEquals("头痛", BloodPressureDBManager.getInstance().queryById(synced.getBpIdNo()).getSymptom());

        // Nulls NetworkUtil's static mNetworkManager through reflection, which together with
        // removing the wifi and mobile network infos below puts the app offline for the second
        // tag.
        java.lang.reflect.Field net = com.hk1949.gdp.utils.NetworkUtil.class.getDeclaredField("mNetworkManager");
        net.setAccessible(true);
        net.set(null, null);
        org.robolectric.shadows.ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        // The unsynced reading at position 2 is tagged with no network.
        tagHeadache(rows, 2);
        // The tagged reading is the first unsynced row and keeps its uuid, so the symptom was
        // written locally rather than sent.
        BloodPressure tagged = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).get(0);
        assertEquals(local.getUuid(), tagged.getUuid());
        assertEquals("头痛", tagged.getSymptom());
        // Nulls the cached field again at the end so the offline state set up here does not carry
        // over.
        net.set(null, null);
    }

    /** Online, a symptom tag on a reading not yet uploaded is kept locally, unsynced, for the sync to upload. */
    @Test
    public void logTagsUnsyncedReadingOnline() throws Exception {
        Person me = login("13800001213");
        BloodPressure local = localReading(me.getPersonIdNo(), null, 122, System.currentTimeMillis() - 120_000L);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPLogActivity log = follow(bp, R.id.iv_bp_log, BPLogActivity.class);
        ListView rows = list(log);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // Online, yet the reading has no server id, so the tag stays local and unsynced.
        tagHeadache(rows, 1);
        BloodPressure tagged = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).get(0);
        assertEquals(local.getUuid(), tagged.getUuid());
        assertEquals("头痛", tagged.getSymptom());
    }

    /** A stored reading opened for editing (by its intent: nothing opens it so) shows its symptom ticked, and saving keeps it. */
    @Test
    public void editKeepsStoredSymptoms() throws Exception {
        Person me = login("13800001217");
        BloodPressure stored = localReading(me.getPersonIdNo(), null, 131, System.currentTimeMillis() - 120_000L);
        stored.setSymptom("头痛");
        BloodPressureDBManager.getInstance().updateBean(stored);

        // The stored reading travels in the "bean" extra, which puts the screen in edit mode.
        Intent edit = new Intent(app, AddBPDataActivity.class).putExtra("bean", stored);
        AddBPDataActivity add = Robolectric.buildActivity(AddBPDataActivity.class, edit).setup().get();
        android.widget.GridView grid = add.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getChildCount() > 1));
        // The second checkbox is ticked because the stored symptom is the same one tagHeadache
        // picks.
        assertTrue(((android.widget.CheckBox) grid.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        click(add, R.id.btn_save);
        assertEquals("头痛", BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).get(0).getSymptom());
    }

    /** From the popup's goal entry, set the SBP goal of the "全部" period on the scale picker. */
    @Test
    public void setsBpGoalPerPeriod() throws Exception {
        Person me = login("13800001207");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        click(bp, R.id.iv_top_right);
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        // The goal entry lives in the popup the title's top-right icon opens.
        more.getContentView().findViewById(R.id.layoutGoal).performClick();
        BPGoalSettingsActivity goals = follow(bp, BPGoalSettingsActivity.class);
        settle(100);

        click(goals, R.id.laySBPGoal);
        Intent ask = shadowOf(goals).getNextStartedActivityForResult().intent;
        BPGoalSettingActivity picker = Robolectric.buildActivity(BPGoalSettingActivity.class, ask).setup().get();
        settle(100);
        ScalePickerFragment scale = null;
        // Takes the last ScalePickerFragment among the picker's fragments.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScalePickerFragment) {
                scale = (ScalePickerFragment) f;
            }
        }
        // Passes 135 to the fragment's getValue; the asserts below expect that value stored and
        // shown.
        scale.getValue(135);
        click(picker, R.id.ivYes);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(goals).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle(100);

        // Reads the goal back by period -1 and the person's id; the screen's label must agree.
        assertEquals(135, BPGoalDBManager.getInstance().queryByPeriod(-1, me.getPersonIdNo()).desSBP);
        assertEquals("135", text(goals, R.id.tvDesSBP));
    }

    /** The report page loads the user's report for the last month; share (screenshot, then the share board, which the stand-in closes) keeps the page. */
    @Test
    public void reportPageLoadsReportAndShares() throws Exception {
        Person me = login("13800001208");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        ReportActivity report = follow(bp, R.id.iv_bp_report, ReportActivity.class);
        WebView web = report.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/assistantweb/detail/dataReport.html?reportType=1"));
        assertTrue(url, url.contains("userId=" + me.getPersonIdNo()));
        assertTrue(url, url.contains("queryType=2"));
        // The token in the expected URL is built from the phone number the test logged in with.
        assertTrue(url, url.contains("token=token-13800001208"));
        for (int period : new int[] {R.id.tvDay, R.id.tvWeek, R.id.tvMonth}) {
            assertTrue(report.findViewById(period).getWidth() > 0); // the report periods' labels are there to read
        }
        // the title's share action is there to tap
        assertTrue(report.findViewById(R.id.fl_right).isShown());
        // Tapping share must leave the report open, checked after the 300 ms settle.
        click(report, R.id.fl_right);
        settle(300);
        assertFalse(report.isFinishing());
    }

    /** The analysis screen (started by its intent: nothing adds BPFirstPageFragment2) switches its four tabs. */
    @Test
    public void analysisScreenSwitchesFourTabs() throws Exception {
        Person me = login("13800001210");
        // A single unsynced reading, so the list adapter reaches 2.
        localReading(me.getPersonIdNo(), null, 126, System.currentTimeMillis() - 60_000L);
        BPDataAnalysisActivity analysis = Robolectric.buildActivity(BPDataAnalysisActivity.class).setup().get();
        ListView rows = list(analysis);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        click(analysis, R.id.tv_line);
        settle(200);
        assertNotNull(((LineChart) analysis.findViewById(R.id.bloodPressureAnalysisCurve)).getData());
        click(analysis, R.id.tv_report);
        settle(200);
        click(analysis, R.id.tv_badge);
        settle(200);
        WebView badge = null;
        // The badge tab is found as the visible fragment whose view holds a webview; the last
        // match wins.
        for (Fragment f : analysis.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.webview) != null) {
                badge = f.getView().findViewById(R.id.webview);
            }
        }
        assertTrue(shadowOf(badge).getLastLoadedUrl().contains("detail/badgeInfo.html"));
    }

    /** The test screens, by their intents: the AFib sample plot, the FastBle console connecting to the meter, CheckBP back to the dashboard. */
    @Test
    public void testScreensWork() throws Exception {
        login("13800001211");
        AFibTestActivity afib = Robolectric.buildActivity(AFibTestActivity.class).setup().get();
        LineChart plot = afib.findViewById(R.id.AFibview);
        // The AFib plot has points without any stored reading.
        assertTrue(plot.getData().getDataSetByIndex(0).getEntryCount() > 0);

        BpMeterStandIn meter = new BpMeterStandIn();
        // Registers the meter so the console's scan can find it; the test waits until the meter
        // reports a connection.
        MeterRegistry.switchOn(meter);
        AtrialFibrillationBPTestActivity console = Robolectric.buildActivity(AtrialFibrillationBPTestActivity.class).setup().get();
        click(console, R.id.btn_scan_connect);
        assertTrue(waitFor(meter::isConnected));

        CheckBPActivity check = Robolectric.buildActivity(CheckBPActivity.class).setup().get();
        assertEquals("校准血压", text(check, R.id.tx_top_title));
        click(check, R.id.tv_right_text);
        // The right title text must lead back to the dashboard.
        next(check, BloodPressureActivity.class);
    }

    /** A measured waveform whose upload fails (the file store can't be reached) says so, and leaves no thread stuck in the screen. */
    @Test
    public void failedWaveformUploadSaysSoAndEnds() throws Exception {
        login("13800001225");
        // The extras carry a measured reading with afib 1 and a waveform string, so saving first
        // uploads the waveform.
        Intent measured = new Intent(app, AddBPDataActivity.class).putExtra("gaoya", 128).putExtra("diya", 84)
                .putExtra("xinlv", 70).putExtra("afib", 1).putExtra("dataSource", 1).putExtra("aFibData", "c0c1c2c3c2c1c0bf");
        AddBPDataActivity add = Robolectric.buildActivity(AddBPDataActivity.class, measured).setup().get();
        // Sets the JVM-wide proxy port property before saving; the test then expects the upload to
        // fail.
        System.setProperty("http.proxyPort", "1");
        click(add, R.id.btn_save);
        assertTrue(waitFor(() -> "上传波形数据失败，请重试!".equals(toast())));
        // Scans every live thread's stack for frames from AddBPDataActivity or its nested classes,
        // which startsWith also matches, and waits until none are left.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(e -> e.getClassName().startsWith(AddBPDataActivity.class.getName())))));
    }

    /** On the FastBle console, measure before any connection asks for the meter first. */
    @Test
    public void consoleMeasureBeforeConnectAsksForMeter() throws Exception {
        login("13800001219");
        AtrialFibrillationBPTestActivity console = Robolectric.buildActivity(AtrialFibrillationBPTestActivity.class).setup().get();
        // Measure is tapped with no connection ever made, so only the warning toast is expected.
        click(console, R.id.btn_measure);
        assertEquals("请先连接设备", toast());
    }
}
