/*
 * Robolectric tests for the blood pressure dashboard, its download and upload sync, switching
 * family members, measuring and importing with the meter, and manual entry. Readings are seeded in
 * the test server's store through serverReading or in the local BloodPressureDBManager, then
 * BloodPressureSynchronizeService is run through runService and the result is checked on the
 * screen, in the local unsynced list and in the server rows. The meter tests register a
 * BpMeterStandIn with MeterRegistry and call advertise after the scan starts so the step screens
 * find it. The step screens then open one another in a fixed order: step 1, two guide pages, step
 * 3, then the add-data screen.
 */
package com.hk1949.gdp.device;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnelin.view.HeightView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.AddBPDataActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPGetAllDataActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPLogActivity;
import com.hk1949.gdp.device.bloodpressure.ui.dialog.AFibDataDialog;
import org.robolectric.shadows.ShadowDialog;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep1Activity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep2Activity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep3Activity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPWriteActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPFoodActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.LowerBPInfoActivity;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import devices.BpMeterStandIn;
import devices.MeterRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood pressure dashboard, its sync, measuring and importing with the meter, manual entry. */
public class BloodPressureTest extends DeviceScreens {

    /**
     * Inserts a server reading with afib 0, data source 1 and no delete flag under a random uuid,
     * and returns the stored row, including the bpIdNo the store assigns.
     */
    private Map<String, Object> serverReading(int personId, int sbp, int dbp, int pulse, long time) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", personId);
        row.put("sbp", sbp);
        row.put("dbp", dbp);
        row.put("pulseRate", pulse);
        row.put("afib", 0);
        row.put("dataSource", 1);
        row.put("measureDatetime", time);
        row.put("modifyDatetime", time);
        row.put("deleteFlag", 0);
        row.put("uuid", UUID.randomUUID().toString());
        return server.store().insert("bloodPressure", "bpIdNo", row);
    }

    /** A reading kept on the server comes down by the sync and is shown with recipes and articles. */
    @Test
    public void dashboardShowsSyncedReadingRecipesAndArticles() throws Exception {
        Person me = login("13800001201");
        // An hour old, so this single reading is what the dashboard shows after the sync.
        serverReading(me.getPersonIdNo(), 135, 88, 72, System.currentTimeMillis() - 3600_000L);

        BloodPressureActivity bp = openFromHome(HOME_BP, BloodPressureActivity.class);
        // Nothing is stored locally, so the values can only appear once the sync brings the
        // reading down.
        runService(BloodPressureSynchronizeService.class);
        assertTrue(waitFor(() -> "135mmHg".equals(text(bp, R.id.tv_sbp))));
        assertEquals("88mmHg", text(bp, R.id.tv_dbp));
        assertEquals("72次/分钟", text(bp, R.id.tv_heart_rate));
        assertEquals("无", text(bp, R.id.tv_afib));
        assertTrue(bp.findViewById(R.id.tv_afib).isShown()); // hidden before the sync brought a reading
        ListView food = bp.findViewById(R.id.lv_food);
        ListView info = bp.findViewById(R.id.lv_knowledge);
        // Both lists are filled from server content, two items each, and are loaded apart from the
        // reading.
        assertTrue(waitFor(() -> food.getAdapter().getCount() == 2 && info.getAdapter().getCount() == 2));

        shownRow(food, 0).performClick();
        SharedWebViewer recipe = follow(bp, SharedWebViewer.class);
        // String.valueOf turns a still-null URL into "null", so the wait keeps polling instead of
        // throwing before the page loads.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(recipe.mWebView).getLastLoadedUrl()).contains("detail/nutritionRecipe.html?id=")));
        info.getChildAt(0).performClick(); // the article's row
        SharedWebViewer article = follow(bp, SharedWebViewer.class);
        assertTrue(waitFor(() -> String.valueOf(shadowOf(article.mWebView).getLastLoadedUrl()).contains("detail/infoDetail.html?id=")));

        // The "more" links open full lists, which need at least the two items the dashboard
        // showed.
        LowerBPFoodActivity moreFood = follow(bp, R.id.tv_more_food, LowerBPFoodActivity.class);
        ListView foods = ((PullToRefreshListView) moreFood.findViewById(R.id.ptrListView)).getRefreshableView();
        assertTrue(waitFor(() -> foods.getAdapter() != null && foods.getAdapter().getCount() >= 2));
        LowerBPInfoActivity moreInfo = follow(bp, R.id.tv_more_knowledge, LowerBPInfoActivity.class);
        ListView infos = ((PullToRefreshListView) moreInfo.findViewById(R.id.ptrListView)).getRefreshableView();
        assertTrue(waitFor(() -> infos.getAdapter() != null && infos.getAdapter().getCount() >= 2));
    }

    /** The title's member chooser switches to a family member; the dashboard syncs and shows that member's reading. */
    @Test
    public void switchesToFamilyMemberFromTitle() throws Exception {
        Person me = login("13800001209");
        Map<String, Object> row = new HashMap<>();
        row.put("ownerIdNo", me.getPersonIdNo());
        row.put("personName", "爸爸");
        // The store assigns the new member's personIdNo, owned by the logged-in user.
        Map<String, Object> dad = server.store().insert("person", "personIdNo", row);
        // The member's row gets familyIdNo and memberIdNo equal to its personIdNo.
        dad.put("familyIdNo", dad.get("personIdNo"));
        dad.put("memberIdNo", dad.get("personIdNo"));
        int dadId = ((Number) dad.get("personIdNo")).intValue();
        // Different values for the two people (120 against 162) show which person's reading the
        // dashboard displays.
        serverReading(me.getPersonIdNo(), 120, 80, 66, System.currentTimeMillis() - 7200_000L);
        serverReading(dadId, 162, 101, 90, System.currentTimeMillis() - 3600_000L);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        runService(BloodPressureSynchronizeService.class);
        // Before switching, the dashboard shows the logged-in user's 120 reading.
        assertTrue(waitFor(() -> "120mmHg".equals(text(bp, R.id.tv_sbp))));
        click(bp, R.id.tx_top_title);
        // The title tap starts the member chooser for a result; the test builds that screen and
        // forwards its result by hand.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(bp).getNextStartedActivityForResult();
        ExchangeMemberActivity members = Robolectric.buildActivity(ExchangeMemberActivity.class, ask.intent).setup().get();
        ListView list = members.findViewById(R.id.listview);
        // Two entries, the user and the member, with the member at row 1.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        shownRow(list, 1).performClick();
        shadowOf(bp).receiveResult(ask.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("爸爸", text(bp, R.id.tx_top_title));
        // A second sync is needed after the switch because the member's reading is only downloaded
        // for the member shown.
        runService(BloodPressureSynchronizeService.class);
        assertTrue(waitFor(() -> "162mmHg".equals(text(bp, R.id.tv_sbp))));
        assertEquals("101mmHg", text(bp, R.id.tv_dbp));
    }

    /** Closing the dashboard resets the current user; the sync it started still runs for the member shown. */
    @Test
    public void syncStartedForMemberStillUploadsForThatMemberAfterClose() throws Exception {
        Person me = login("13800001202");
        // Creates the member through the shared member helper and makes her the current user
        // before any reading is stored.
        int memberId = ((Number) member(me, "妈妈").get("personIdNo")).intValue();
        Person member = new Person();
        member.setPersonIdNo(memberId);
        member.setPersonName("妈妈");
        UserManager.getInstance(app).setCurrentUser(member);
        // A local reading with no server id, so it counts as unsynced.
        BloodPressure local = new BloodPressure();
        local.setUuid(UUID.randomUUID().toString());
        local.setPersonIdNo(memberId);
        local.setSbp(150);
        local.setDbp(95);
        local.setPulseRate(80);
        local.setMeasureDatetime(System.currentTimeMillis());
        local.setModifyDatetime(System.currentTimeMillis());
        BloodPressureDBManager.getInstance().insert(local, memberId);

        ActivityController<BloodPressureActivity> dashboard = Robolectric.buildActivity(BloodPressureActivity.class).setup();
        // Closing the dashboard resets the current user to the logged-in person, as the next
        // assert checks.
        dashboard.pause().stop().destroy();
        assertEquals(me.getPersonIdNo(), UserManager.getInstance(app).getPersonId());
        // The sync runs only after the close, yet the server row must belong to the member and
        // carry her 150 sbp.
        runService(BloodPressureSynchronizeService.class);

        assertTrue(waitFor(() -> !server.store().rows("bloodPressure").isEmpty()));
        Map<String, Object> saved = server.store().rows("bloodPressure").get(0);
        assertEquals(memberId, ((Number) saved.get("personIdNo")).intValue());
        assertEquals(150, ((Number) saved.get("sbp")).intValue());
    }

    /** The sync of a reading entered by hand keeps a family member's reading that is not yet uploaded. */
    @Test
    public void syncKeepsOtherMembersReadingNotYetUploaded() throws Exception {
        Person me = login("13800001215");
        int memberId = ((Number) member(me, "妈妈").get("personIdNo")).intValue();
        // The member's reading is stored an hour earlier and never uploaded, so it should survive
        // the user's own sync.
        BloodPressure local = new BloodPressure();
        local.setUuid(UUID.randomUUID().toString());
        local.setPersonIdNo(memberId);
        local.setSbp(150);
        local.setDbp(95);
        local.setPulseRate(80);
        local.setMeasureDatetime(System.currentTimeMillis() - 3600_000L);
        local.setModifyDatetime(System.currentTimeMillis() - 3600_000L);
        BloodPressureDBManager.getInstance().insert(local, memberId);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPWriteActivity write = follow(bp, R.id.iv_bp_write, BPWriteActivity.class);
        settle(100);
        // Clears the services recorded so far before the save.
        shadowOf(app).clearStartedServices();
        // Saves the writer's default values for the logged-in user.
        click(write, R.id.btn_save);
        runService(BloodPressureSynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bloodPressure").isEmpty()));
        assertTrue(waitFor(() -> BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));
        // Exactly one unsynced reading remains for the member, with the same uuid, so the sync
        // left it untouched.
        List<BloodPressure> kept = BloodPressureDBManager.getInstance().queryAllNotSyncData(memberId);
        assertEquals(1, kept.size());
        assertEquals(local.getUuid(), kept.get(0).getUuid());
    }

    /** A future time picked by hand is refused; cancelling the picker and saving keeps the time the label shows. */
    @Test
    public void refusedFutureTimeIsNotSaved() throws Exception {
        Person me = login("13800001216");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPWriteActivity write = follow(bp, R.id.iv_bp_write, BPWriteActivity.class);
        settle(100);
        // The label's text before the picker opens is what the saved time must match.
        String shown = text(write, R.id.tv_date);
        click(write, R.id.layout_date);
        // Picks a date next year, which is refused, then cancels the picker.
        pickNextYearRefusedThenCancel();
        click(write, R.id.btn_save);

        List<BloodPressure> saved = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        // The saved time is formatted to the minute, the same as the label, so the two strings can
        // be compared directly.
        assertEquals(shown, com.hk1949.gdp.utils.DateUtil.getFormatDate(saved.get(0).getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
    }

    /** Measure with the meter (live pressure, result, AFib waveform), add a condition, save; the sync uploads it. */
    @Test
    public void measuresWithMeterAndSavesWithWaveform() throws Exception {
        Person me = login("13800001203");
        BpMeterStandIn meter = new BpMeterStandIn();
        // The asserts below map these values to sbp 128, dbp 84, pulse 70 and afib 1.
        meter.setReading(128, 84, 70, 1);
        MeterRegistry.switchOn(meter);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // Clears the services the dashboard started before measuring.
        shadowOf(app).clearStartedServices();
        BPStep1Activity step1 = follow(bp, R.id.iv_measure, BPStep1Activity.class);
        click(step1, R.id.tv_nextBtn);
        settle(100);
        // The meter is advertised only after the scan has started so the scan can find it.
        MeterRegistry.advertise();
        // Step 1 moves on by itself once the meter is found, so the test waits for the next
        // started activity.
        assertTrue(waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
        BPStep2Activity guide = follow(step1, BPStep2Activity.class);
        BPStep2Activity guide2 = follow(guide, R.id.tv_nextBtn, BPStep2Activity.class);
        BPStep3Activity step3 = follow(guide2, R.id.tv_nextBtn, BPStep3Activity.class);
        // Step 3 opens the add-data screen when the measurement ends.
        assertTrue(waitFor(() -> shadowOf(step3).peekNextStartedActivity() != null));
        AddBPDataActivity add = follow(step3, AddBPDataActivity.class);
        assertEquals(1, add.getIntent().getIntExtra("dataSource", -1));
        assertTrue(add.getIntent().getStringExtra("aFibData").length() > 0);
        assertSeen(add.findViewById(R.id.gridview));

        click(add, R.id.btn_save);
        // Saving a reading with a waveform waits on its upload, so the row appears in the database
        // asynchronously.
        assertTrue(waitFor(() -> !BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));
        BloodPressure saved = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).get(0);
        assertEquals(128, saved.getSbp());
        assertEquals(84, saved.getDbp());
        assertEquals(70, saved.getPulseRate());
        assertEquals(1, saved.getAfib());
        assertEquals(1, saved.getDataSource());
        // ecgPath is a URL whose path, prefixed with "hkfs", names the waveform file the store
        // must hold.
        assertNotNull(server.store().file("hkfs" + new java.net.URL(saved.getEcgPath()).getPath()));

        runService(BloodPressureSynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bloodPressure").isEmpty()));
        assertEquals(128, ((Number) server.store().rows("bloodPressure").get(0).get("sbp")).intValue());
        // The uploaded row carries the same ecgPath, so the log can later fetch the waveform from
        // it.
        assertEquals(saved.getEcgPath(), server.store().rows("bloodPressure").get(0).get("ecgPath"));

        // the log row with the AFib result opens the waveform downloaded from ecgPath
        BPLogActivity log = follow(bp, R.id.iv_bp_log, BPLogActivity.class);
        ListView rows = ((PullToRefreshListView) log.findViewById(R.id.ptrListView)).getRefreshableView();
        // One reading, so the adapter count is 2 and the reading sits at position 1.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        tapItem(rows, 1);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AFibDataDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Back while the meter measures asks first; confirming stops the meter, disconnects and returns to the dashboard. */
    @Test
    public void backWhileMeasuringAsksThenStops() throws Exception {
        login("13800001214");
        BpMeterStandIn meter = new BpMeterStandIn();
        meter.setReading(128, 84, 70, 0);
        MeterRegistry.switchOn(meter);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPStep1Activity step1 = follow(bp, R.id.iv_measure, BPStep1Activity.class);
        click(step1, R.id.tv_nextBtn);
        settle(100);
        MeterRegistry.advertise();
        assertTrue(waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
        BPStep2Activity guide = follow(step1, BPStep2Activity.class);
        // Steps through the second guide page to step 3, where the measurement runs.
        BPStep3Activity step3 = follow(follow(guide, R.id.tv_nextBtn, BPStep2Activity.class), R.id.tv_nextBtn, BPStep3Activity.class);
        // The top-left back control asks for confirmation instead of leaving at once.
        click(step3, R.id.iv_top_left_layout);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertEquals("确认放弃测量？", text(ask.findViewById(android.R.id.content), R.id.tv_title));
        ask.findViewById(R.id.btn_sure).performClick();
        next(step3, BloodPressureActivity.class);
        // Confirming must also end the meter's connection.
        assertTrue(waitFor(() -> !meter.isConnected()));
    }

    /** Import the meter's stored readings, pick one, save it as a device reading. */
    @Test
    public void importsStoredReadingAsDeviceReading() throws Exception {
        Person me = login("13800001204");
        BpMeterStandIn meter = new BpMeterStandIn();
        // Two days and one hour ago, so the list can be checked for newest-first order.
        long older = System.currentTimeMillis() - 2 * 86400_000L;
        long newer = System.currentTimeMillis() - 3600_000L;
        meter.addStoredReading(118, 76, 66, 0, older);
        meter.addStoredReading(142, 91, 77, 0, newer);
        MeterRegistry.switchOn(meter);

        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPStep1Activity step1 = follow(bp, R.id.iv_measure, BPStep1Activity.class);
        // The import link is used instead of the next button, so step 1 leads to the list of
        // stored readings.
        click(step1, R.id.tvGetAll);
        settle(100);
        MeterRegistry.advertise();
        assertTrue(waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
        BPGetAllDataActivity all = follow(step1, BPGetAllDataActivity.class);
        ListView list = all.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        // Position 0 is the newer 142 reading, as the gaoya extra checked next confirms.
        tapItem(list, 0);
        AddBPDataActivity add = follow(all, AddBPDataActivity.class);
        assertEquals(142, add.getIntent().getIntExtra("gaoya", 0));
        click(add, R.id.btn_save);
        List<BloodPressure> saved = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        assertEquals(142, saved.get(0).getSbp());
        assertEquals(91, saved.get(0).getDbp());
        // An imported reading is saved with data source 1, the same as a measured one.
        assertEquals(1, saved.get(0).getDataSource());
        // The saved time comes from the meter's stored time, not the save time, so it must be
        // within a minute of the newer timestamp.
        assertTrue(Math.abs(saved.get(0).getMeasureDatetime() - newer) < 60_000L);
        // Saving closes the add-data screen.
        assertTrue(add.isFinishing());
    }

    /** Enter a reading by hand with the rulers; the time row of AddBPDataActivity opens the time picker. */
    @Test
    public void entersReadingByHand() throws Exception {
        Person me = login("13800001205");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // The helper joins the buttons' labels and their count, five here.
        assertEquals("[测量] [手动录入] [用药记录] [血压记录] [血压报告] 5", buttons(bp, R.id.iv_measure,
                R.id.iv_bp_write, R.id.iv_mediction_log, R.id.iv_bp_log, R.id.iv_bp_report));
        BPWriteActivity write = follow(bp, R.id.iv_bp_write, BPWriteActivity.class);
        settle(100);
        // The systolic ruler starts at 110 before it is moved.
        assertEquals("110", text(write, R.id.tv_sbp));
        assertSeen(write.findViewById(R.id.tv_sbp));
        ((HeightView) write.findViewById(R.id.view_sbp)).setCurrentLineIndex(125);
        ((HeightView) write.findViewById(R.id.view_dbp)).setCurrentLineIndex(85);
        ((HeightView) write.findViewById(R.id.view_heart_rate)).setCurrentLineIndex(66);
        // Clears the recorded services before the save.
        shadowOf(app).clearStartedServices();
        click(write, R.id.btn_save);

        List<BloodPressure> saved = BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        // The label shown after the rulers moved is compared with the saved sbp, so the test does
        // not depend on how a line index maps to a value.
        assertEquals(text(write, R.id.tv_sbp), String.valueOf(saved.get(0).getSbp()));
        // Manual entry saves data source 0, unlike the meter paths, which save 1.
        assertEquals(0, saved.get(0).getDataSource());
        runService(BloodPressureSynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bloodPressure").isEmpty()));
        assertTrue(waitFor(() -> BloodPressureDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));

        // afib -1 and no waveform, so saving needs no upload.
        android.content.Intent fromMeter = new android.content.Intent(app, AddBPDataActivity.class)
                .putExtra("gaoya", 120).putExtra("diya", 80).putExtra("xinlv", 70).putExtra("afib", -1).putExtra("dataSource", 1);
        AddBPDataActivity add = Robolectric.buildActivity(AddBPDataActivity.class, fromMeter).setup().get();
        click(add, R.id.lay_time);
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
    }

    /** Measuring errors: no meter in range ends the 10 s scan with a message; a meter error (pressure over 300) shows the failure dialog, whose OK goes back to the dashboard; guide mode (not logged in) asks to log in instead of saving. */
    @Test
    public void measuringErrorsAreReported() throws Exception {
        login("13800001206");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        BPStep1Activity step1 = follow(bp, R.id.iv_measure, BPStep1Activity.class);
        click(step1, R.id.tv_nextBtn);
        // Advances the main looper 11 seconds, just past the 10 s scan, with no meter registered.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals("没有搜索到血压设备", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        BpMeterStandIn meter = new BpMeterStandIn();
        // The meter is set to report an error, which the failure dialog below must describe.
        meter.setError(2);
        MeterRegistry.switchOn(meter);
        click(step1, R.id.tv_nextBtn);
        settle(100);
        MeterRegistry.advertise();
        assertTrue(waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
        BPStep2Activity guide = follow(step1, BPStep2Activity.class);
        BPStep3Activity step3 = follow(follow(guide, R.id.tv_nextBtn, BPStep2Activity.class), R.id.tv_nextBtn, BPStep3Activity.class);
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("测量失败，请重试！\n充气压力超过300mmHg", text(failed.findViewById(android.R.id.content), R.id.tv_title));
        failed.findViewById(R.id.btn_sure).performClick();
        // The dialog's OK leads back to the dashboard.
        next(step3, BloodPressureActivity.class);

        // Logs out so the add-data screen runs without a user.
        com.hk1949.gdp.account.business.process.LogoutLoginProcessor.logout(app);
        android.content.Intent reading = new android.content.Intent(app, AddBPDataActivity.class)
                .putExtra("gaoya", 120).putExtra("diya", 80).putExtra("xinlv", 70).putExtra("afib", -1).putExtra("dataSource", 1);
        AddBPDataActivity guest = Robolectric.buildActivity(AddBPDataActivity.class, reading).setup().get();
        click(guest, R.id.btn_save);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The guest save shows a dialog instead of storing, so no unsynced reading exists under
        // person id 0.
        assertTrue(BloodPressureDBManager.getInstance().queryAllNotSyncData(0).isEmpty());
    }
}
