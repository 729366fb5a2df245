/*
 * Robolectric tests drive the uric acid screens against the test server's store. Each test logs in
 * a user or stays a guest, seeds rows through server.store(), builds the dashboard, then follows
 * each started intent into the next screen by building that activity by hand. Results are checked
 * in the store's uricAcid, monitorGoal and person tables and in the screens' text views. Server
 * replies arrive asynchronously, so assertions poll with waitFor or let queued work run with
 * settle before reading views or rows. The meter tests register a Bluetooth meter with
 * MeterRegistry before the dashboard is built.
 */
package com.hk1949.gdp.device;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alnelin.view.HeightView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPFoodActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPInfoActivity;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.InputUricAcidActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.ReportWebShareActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidAnalysisActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidAnalyzeActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidMeasureActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidTargetActivity;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import devices.MeterRegistry;
import devices.UricAcidMeterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The uric acid dashboard, measuring with the BeneCheck meter, manual entry, history, target and report. */
public class UricAcidTest extends DeviceScreens {

    /**
     * Puts a uricAcid row straight into the store, keyed by uaIdNo, as a record already on the
     * server. Its dataSource 0 matches what the hand-entry test expects, while the meter test
     * expects 1. The time is in epoch milliseconds.
     */
    private void serverRecord(int personId, int value, long time) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", personId);
        row.put("uricAcidValue", value);
        row.put("dataSource", 0);
        row.put("measureDatetime", time);
        row.put("symptom", "");
        server.store().insert("uricAcid", "uaIdNo", row);
    }

    /** The last value and the reference range; the reminder list is of type 5 (uric acid). */
    @Test
    public void dashboardShowsLastValueAndRange() throws Exception {
        Person me = login("13800001321");
        // The record is one hour old (3 600 000 ms) and is this user's only record, so it is the
        // last value the dashboard fetches when it opens.
        serverRecord(me.getPersonIdNo(), 388, System.currentTimeMillis() - 3600_000L);
        UricAcidActivity ua = openFromHome(HOME_UA, UricAcidActivity.class);
        // Only the value is asserted after its wait. The reference range is waited on separately
        // below.
        assertTrue(waitFor(() -> text(ua, R.id.tv_ua_value).contains("388")));
        // This wait's result is ignored. The assertion after it passes the range view's text as
        // its message, so a failure shows what the view actually held.
        waitFor(() -> text(ua, R.id.tv_ua_reference).contains("150~420"));
        assertTrue(text(ua, R.id.tv_ua_reference), text(ua, R.id.tv_ua_reference).contains("150~420"));
        assertEquals("[测量] [手动录入] [用药记录] [尿酸记录] [尿酸报告] 5", buttons(ua, R.id.iv_measure,
                R.id.iv_ua_write, R.id.iv_mediction_log, R.id.iv_ua_log, R.id.iv_ua_report));
        click(ua, R.id.tv_more_knowledge); // below the articles: the gout articles
        // next returns the intent the dashboard started, and its extras are read directly. The
        // column code chooses which article column the info screen lists.
        assertEquals("00010", next(ua, LowerBPInfoActivity.class).getStringExtra("columnCode"));
        click(ua, R.id.tv_more_food); // below the recipes: the gout recipes
        assertEquals("0516", next(ua, LowerBPFoodActivity.class).getStringExtra("foodClass"));
        click(ua, R.id.fl_right);
        // The menu under fl_right is a popup window, so its item is reached through the latest
        // popup's content view rather than through the activity's own views.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutRemind).performClick();
        assertEquals(5, next(ua, RemindInfoListsActivity.class).getIntExtra("type", 0));
    }

    /** The meter's result (7.5 mg/dL = 446 µmol/L) is shown, judged and saved as a device record. */
    @Test
    public void measuresWithMeterAndSaves() throws Exception {
        Person me = login("13800001322");
        UricAcidMeterStandIn meter = new UricAcidMeterStandIn();
        // The meter reports 7.5, stamped ten minutes ago (600 000 ms).
        meter.setReading(7.5, System.currentTimeMillis() - 600_000L);
        // The meter is registered before any screen is built, so it is present when the measure
        // screen looks for it.
        MeterRegistry.switchOn(meter);
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        // Lets the dashboard's startup requests finish before the measure button is clicked.
        settle(300);
        click(ua, R.id.iv_measure);
        // The dashboard starts the measure screen for a result, so its intent comes from
        // getNextStartedActivityForResult. Robolectric does not start that screen by itself, so
        // the test builds it from this intent.
        UricAcidMeasureActivity measure = Robolectric.buildActivity(UricAcidMeasureActivity.class,
                shadowOf(ua).getNextStartedActivityForResult().intent).setup().get();
        click(measure, R.id.btn_data);
        // Reading the meter is asynchronous. peek leaves the intent queued, so the next line can
        // still take it.
        assertTrue(waitFor(() -> shadowOf(measure).peekNextStartedActivityForResult() != null));
        Intent result = shadowOf(measure).getNextStartedActivityForResult().intent;
        UricAcidAnalyzeActivity analyze = Robolectric.buildActivity(UricAcidAnalyzeActivity.class, result).setup().get();
        // 446 is 7.5 mg/dL times about 59.48 µmol/L per mg/dL, which gives 446.1, shown as a whole
        // number. startsWith leaves room for anything shown after the number.
        assertTrue(text(analyze, R.id.tv_ua_value).startsWith("446"));
        click(analyze, R.id.fl_right);
        // The save reaches the server asynchronously, so the test waits for the first uricAcid row
        // before reading it.
        assertTrue(waitFor(() -> !server.store().rows("uricAcid").isEmpty()));
        Map<String, Object> saved = server.store().rows("uricAcid").get(0);
        // dataSource 1 marks a meter record. Hand entry and the rows seeded by serverRecord use 0.
        assertEquals(1, ((Number) saved.get("dataSource")).intValue());
        assertEquals(me.getPersonIdNo(), ((Number) saved.get("personIdNo")).intValue());
        assertEquals(446, ((Number) saved.get("uricAcidValue")).intValue());
    }

    /** A meter of that name without the uric acid service is reported, and the screen stays. */
    @Test
    public void meterWithoutUricAcidServiceIsReported() throws Exception {
        login("13800001327");
        // An anonymous Meter with the expected name and an address, but whose only service is the
        // standard Bluetooth Battery Service (0x180F).
        MeterRegistry.switchOn(new devices.Meter("BeneCheck", "00:11:22:33:44:06") {
            @Override
            protected java.util.List<android.bluetooth.BluetoothGattService> buildServices() {
                // Its only characteristic is Battery Level (0x2A19), with notify. The measure
                // screen therefore finds no uric acid service on this meter.
                return java.util.Collections.singletonList(service(uuid16("180F"),
                        characteristic(uuid16("2A19"), android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
            }

            // Writes from the app are ignored, so this meter never answers a command.
            @Override
            public void onWrite(java.util.UUID characteristic, byte[] value) {
            }
        });
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        settle(300);
        click(ua, R.id.iv_measure);
        UricAcidMeasureActivity measure = Robolectric.buildActivity(UricAcidMeasureActivity.class,
                shadowOf(ua).getNextStartedActivityForResult().intent).setup().get();
        click(measure, R.id.btn_data);
        // The toast text is matched exactly, so changing the message string breaks this test.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("未找到设备测量服务，请重新连接")));
        // The measure screen must stay open on this failure, so the user can reconnect.
        assertTrue(!measure.isFinishing());
    }

    /** A value set on the ruler is saved as a manual record. */
    @Test
    public void entersValueByHand() throws Exception {
        Person me = login("13800001323");
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        click(ua, R.id.iv_ua_write);
        InputUricAcidActivity input = Robolectric.buildActivity(InputUricAcidActivity.class,
                shadowOf(ua).getNextStartedActivityForResult().intent).setup().get();
        HeightView ruler = input.findViewById(R.id.view_ua_value);
        // Index 300 moves the ruler. The value this maps to is read back from the label rather
        // than computed, so the test does not depend on the ruler's scale.
        ruler.setCurrentLineIndex(300);
        String shown = text(input, R.id.tv_uric_acid);
        click(input, R.id.btn_save);
        assertTrue(waitFor(() -> !server.store().rows("uricAcid").isEmpty()));
        Map<String, Object> saved = server.store().rows("uricAcid").get(0);
        assertEquals(0, ((Number) saved.get("dataSource")).intValue());
        // The stored value must equal the label text exactly, so the label must show a bare whole
        // number.
        assertEquals(shown, String.valueOf(((Number) saved.get("uricAcidValue")).intValue()));
    }

    /** A future time picked by hand is refused; cancelling the picker and saving sends the time the label shows. */
    @Test
    public void refusedFutureTimeIsNotSent() throws Exception {
        login("13800001324");
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        click(ua, R.id.iv_ua_write);
        InputUricAcidActivity input = Robolectric.buildActivity(InputUricAcidActivity.class,
                shadowOf(ua).getNextStartedActivityForResult().intent).setup().get();
        // Captures the label's default time before the picker is opened.
        String shown = text(input, R.id.tv_measure_time);
        click(input, R.id.layout_time);
        // Inherited helper: per the test's doc comment, it picks a time a year ahead, which is
        // refused, then cancels the picker.
        pickNextYearRefusedThenCancel();
        click(input, R.id.btn_save);
        assertTrue(waitFor(() -> !server.store().rows("uricAcid").isEmpty()));
        long sent = ((Number) server.store().rows("uricAcid").get(0).get("measureDatetime")).longValue();
        // The sent time is formatted as yyyy-MM-dd HH:mm, the label's format, so only its minute
        // has to agree with what the label showed.
        assertEquals(shown, com.hk1949.gdp.utils.DateUtil.getFormatDate(sent, "yyyy-MM-dd HH:mm"));
    }

    /** As a guest: opens a meter reading of the value, saves it and agrees to log in. */
    private ActivityController<UricAcidAnalyzeActivity> saveAsGuest(int value) {
        // The reading goes in as the screen's extras: the value, and a time ten minutes ago
        // formatted as yyyy-MM-dd HH:mm.
        Intent reading = new Intent(app, UricAcidAnalyzeActivity.class).putExtra(UricAcidAnalyzeActivity.MEASURE_VALUE, value)
                .putExtra(UricAcidAnalyzeActivity.MEASURE_TIME, DateUtil.getFormatDate(System.currentTimeMillis() - 600_000L, "yyyy-MM-dd HH:mm"));
        ActivityController<UricAcidAnalyzeActivity> screen = Robolectric.buildActivity(UricAcidAnalyzeActivity.class, reading).setup();
        // Saving as a guest shows a NormalDialog. Choice 2 is the button that leads on to the
        // log-in screen, which next then checks.
        click(screen.get(), R.id.fl_right);
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        next(screen.get(), VerifyCodeLoginActivity.class);
        // Returns the controller rather than the activity, so the caller can drive that screen's
        // lifecycle down to destroy.
        return screen;
    }

    /** A guest's reading on a screen left without logging in is not saved by a later log-in from another reading. */
    @Test
    public void guestReadingIsSavedOnceAfterLogIn() throws Exception {
        // The first guest reading, 500, is left pending: back is pressed on its screen, and the
        // screen is destroyed before anyone logs in.
        ActivityController<UricAcidAnalyzeActivity> left = saveAsGuest(500);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Only this second reading, 380, is on a live screen when the log-in broadcast arrives.
        saveAsGuest(380);
        login("13800001320");
        app.sendBroadcast(new Intent("action_login_success")); // as the log-in screen does on success
        assertTrue(waitFor(() -> !server.store().rows("uricAcid").isEmpty()));
        // The extra settle gives a late save of the 500 reading time to arrive, so the single-row
        // check below means something.
        settle(500);
        assertEquals(1, server.store().rows("uricAcid").size());
        assertEquals(380, ((Number) server.store().rows("uricAcid").get(0).get("uricAcidValue")).intValue());
    }

    /** The curve charts the record; the history grouped by day opens it, and its delete removes it on the server. */
    @Test
    public void historyOpensAndDeletesRecord() throws Exception {
        Person me = login("13800001324");
        // One day old (86 400 000 ms), so the history row's day label begins with the word for
        // yesterday.
        serverRecord(me.getPersonIdNo(), 412, System.currentTimeMillis() - 86400_000L);
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        UricAcidAnalysisActivity history = follow(ua, R.id.iv_ua_log, UricAcidAnalysisActivity.class);
        // Both tab labels are joined with a bar, so one assertion checks them together.
        assertEquals("记录|曲线", text(history, R.id.tv_log) + "|" + text(history, R.id.tv_curve));
        click(history, R.id.layout_curve);
        // The wait checks both that the chart view exists and that it has data, since neither is
        // guaranteed until the curve tab has loaded.
        assertTrue(waitFor(() -> history.findViewById(R.id.ua_curve) != null
                && ((com.github.mikephil.charting.charts.LineChart) history.findViewById(R.id.ua_curve)).getData() != null));
        com.github.mikephil.charting.charts.LineChart curve = history.findViewById(R.id.ua_curve);
        // getVal is the y value of the first entry of the first data set. It must be the seeded
        // 412, within 0.01.
        assertEquals(412f, curve.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        click(history, R.id.layout_log);
        // getRefreshableView gives the inner ListView. Its adapter counts header rows too, so a
        // count above the header count means at least one day row has arrived.
        ListView days = ((PullToRefreshListView) history.findViewById(R.id.lv_log)).getRefreshableView();
        assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > days.getHeaderViewsCount()));
        View day = shownRow(days, 0);
        assertTrue(text(day, R.id.tv_log_time), text(day, R.id.tv_log_time).startsWith("昨天 ")); // the record's day
        // Each day row holds a nested child list, and tapping its first item opens the record.
        tapItem(day.findViewById(R.id.lv_log_child), 0);
        Intent open = null;
        // Drains every started intent and keeps the last, so intents started earlier in the test
        // do not get in the way of the record screen's intent.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            open = i;
        }
        UricAcidAnalyzeActivity record = Robolectric.buildActivity(UricAcidAnalyzeActivity.class, open).setup().get();
        assertTrue(text(record, R.id.tv_ua_value).startsWith("412"));
        // Cancel on a record opened from history deletes it. The wait ends only when the server's
        // uricAcid table is empty.
        click(record, R.id.btn_cancle);
        assertTrue(waitFor(() -> server.store().rows("uricAcid").isEmpty()));
    }

    /** The target screen opens without a stored target (at 350) and shows the stored one; the one set on the ruler replaces it. */
    @Test
    public void savesTarget() throws Exception {
        Person me = login("13800001325");
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        UricAcidTargetActivity first = openTarget(ua);
        // With no monitorGoal row for the user, the screen starts at 350.
        assertEquals("350", text(first, R.id.tv_uric_acid));
        Map<String, Object> old = new HashMap<>();
        old.put("personIdNo", me.getPersonIdNo());
        old.put("uaGoal", 400);
        // A stored goal of 400 is added after the first open, so the second open must fetch it
        // from the server.
        server.store().insert("monitorGoal", "goalIdNo", old);
        UricAcidTargetActivity target = openTarget(ua);
        assertEquals("400", text(target, R.id.tv_uric_acid));
        ((HeightView) target.findViewById(R.id.view_ua_value)).setCurrentLineIndex(310);
        // The label shows the value that index 310 maps to, so the test does not depend on the
        // ruler's scale.
        String shown = text(target, R.id.tv_uric_acid);
        click(target, R.id.btn_save);
        // The wait below reads this same map object again and again, so the save has to show up in
        // the row fetched here.
        Map<String, Object> goal = server.store().rows("monitorGoal").get(0);
        assertTrue(waitFor(() -> shown.equals(String.valueOf(((Number) goal.get("uaGoal")).intValue()))));
        assertEquals(me.getPersonIdNo(), ((Number) goal.get("personIdNo")).intValue());
        // A third open must show the saved value, so the screen reloads the goal each time it
        // opens.
        assertEquals(shown, text(openTarget(ua), R.id.tv_uric_acid));
    }

    /** Opens the target screen from the dashboard's menu; its first frame is drawn after the server's reply (as on a slow phone). */
    private UricAcidTargetActivity openTarget(UricAcidActivity ua) throws Exception {
        click(ua, R.id.fl_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutGoal).performClick();
        org.robolectric.android.controller.ActivityController<UricAcidTargetActivity> target =
                Robolectric.buildActivity(UricAcidTargetActivity.class, next(ua, UricAcidTargetActivity.class)).create().start().resume();
        settle(300);
        // visible draws the first frame after the reply has already been handled.
        target.visible();
        settle(100);
        return target.get();
    }

    /** The report opens the web report of the user's report uuid. */
    @Test
    public void opensWebReport() throws Exception {
        login("13800001326");
        UricAcidActivity ua = Robolectric.buildActivity(UricAcidActivity.class).setup().get();
        click(ua, R.id.iv_ua_report);
        // The report screen does not start at the moment of the click, hence the wait.
        assertTrue(waitFor(() -> shadowOf(ua).peekNextStartedActivity() != null));
        Intent report = next(ua, ReportWebShareActivity.class);
        // The uuid is read from the first person row, which belongs to the user this test logged
        // in.
        String uuid = (String) server.store().rows("person").get(0).get("reportUuid");
        // Only the end of the address is checked, so the base address can differ.
        assertTrue(report.getStringExtra("key_url").endsWith("ghp/uaReport?uuid=" + uuid));
        assertEquals("尿酸报告", report.getStringExtra("key_title"));
    }
}
