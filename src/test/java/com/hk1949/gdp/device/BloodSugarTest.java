/*
 * Robolectric tests that drive the blood-sugar screens end to end. Each test logs in with its own
 * phone number, or stays logged out for guide mode. It then seeds readings into the local
 * BSDBManager database, the server store, or a meter passed to MeterRegistry.switchOn. Finally it
 * opens an activity and checks views, local unsynced rows or server rows. askMeter is shared by
 * the meter tests: it goes from the dashboard's record entry to the prepare screen, presses a
 * button and advertises the meter, so switchOn must come first.
 */
package com.hk1949.gdp.device;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.activity.AddBSDataActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSDataChartsActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSCorrectActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSGetDatasActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSRemindsActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSSettingActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSSettingGoalActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.ConnectBSInstruActivity;
import com.hk1949.gdp.device.remind.RemindManageActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BSGoalSettingsActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.PrepareConnectBSDeviceActivity;
import com.hk1949.gdp.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;
import com.hk1949.gdp.device.bloodsugar.ui.activity.LowingBSchemeActivity;
import com.hk1949.gdp.im.Views;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import devices.BsMeterStandIn;
import devices.MeterRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blood sugar dashboard, sync, reading the meter (latest or all), analysis and goals. */
public class BloodSugarTest extends DeviceScreens {

    /** Opens the record screen from the dashboard's first tab and asks the meter for its readings. */
    private PrepareConnectBSDeviceActivity askMeter(BloodSugarActivity bs, int button) throws Exception {
        settle(200);
        // layout_record sits on the dashboard's first tab; its click has to start
        // PrepareConnectBSDeviceActivity, which follow then takes up as the next screen.
        bs.findViewById(R.id.layout_record).performClick();
        PrepareConnectBSDeviceActivity prepare = follow(bs, PrepareConnectBSDeviceActivity.class);
        click(prepare, button);
        settle(100);
        // The meter is advertised only after the button press, so whatever the button starts is
        // already running when the device switched on earlier becomes visible.
        MeterRegistry.advertise();
        // The prepare screen must start one more activity. Callers follow it as AddBSDataActivity
        // for tvSomeData or BSGetDatasActivity for tvAllDatas.
        assertTrue(waitFor(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        return prepare;
    }

    /** Opened with the meter found by the scan (its BTInfo), the screen connects to it; leaving it closes that connection. */
    @Test
    public void backClosesMeterConnection() throws Exception {
        login("13800001239");
        BsMeterStandIn meter = new BsMeterStandIn();
        // addReading takes value, condition and time; here 126 with condition 1, measured ten
        // minutes (600_000 ms) ago.
        meter.addReading(126, 1, System.currentTimeMillis() - 600_000L);
        MeterRegistry.switchOn(meter);
        // The BTInfo carries the name and address of that same meter, so the add screen is handed
        // the device directly instead of scanning for it.
        com.norvefen.android.bt.BTInfo info = new com.norvefen.android.bt.BTInfo();
        info.setDeviceName(meter.getName());
        info.setDeviceAddress(meter.getAddress());
        org.robolectric.android.controller.ActivityController<AddBSDataActivity> screen = Robolectric.buildActivity(AddBSDataActivity.class,
                new Intent(app, AddBSDataActivity.class).putExtra("BTInfo", info)).setup();
        AddBSDataActivity add = screen.get();
        // The private field is read by reflection so the test keeps the very connection object
        // after the activity is gone. Renaming aCurrentBlueToothDeviceConnection breaks this test.
        java.lang.reflect.Field field = AddBSDataActivity.class.getDeclaredField("aCurrentBlueToothDeviceConnection");
        field.setAccessible(true);
        com.norvefen.android.bt.BlueToothDeviceConnection link = (com.norvefen.android.bt.BlueToothDeviceConnection) field.get(add);
        assertTrue(waitFor(link::isConnected));
        click(add, R.id.iv_top_left_layout);
        // The lifecycle is driven all the way to destroy after the back click. The assertion below
        // then requires the link to be closed by then.
        screen.pause().stop().destroy();
        assertFalse(link.isConnected());
    }

    /** In guide mode the save asks for a log-in; a screen left without it saves nothing at a later log-in. */
    @Test
    public void guideSaveLeftUnsavedStaysUnsavedAfterLogin() throws Exception {
        // No login happens first, so the screen runs in guide mode, prefilled with 6.5 and
        // condition 0.
        org.robolectric.android.controller.ActivityController<AddBSDataActivity> screen = Robolectric.buildActivity(AddBSDataActivity.class,
                new Intent(app, AddBSDataActivity.class).putExtra("bsValue", 6.5f).putExtra("condition", 0)).setup();
        AddBSDataActivity add = screen.get();
        click(add, R.id.lay_right_text);
        ((com.hk1949.gdp.widget.NormalDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        next(add, com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity.class);
        // Back leaves the add screen without ever returning from the login screen.
        click(add, R.id.iv_top_left_layout);
        screen.pause().stop().destroy();

        Person me = login("13800001240");
        // The login-success broadcast is sent by hand after logging in. Any screen still waiting
        // for it would react now, and the check below requires that nothing was stored.
        app.sendBroadcast(new Intent("action_login_success"));
        settle(200);
        assertTrue(BSDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty());
    }

    /** 7.2 is high when fasting; picking 餐后 (normal up to 10.0) shows it normal. */
    @Test
    public void pickedConditionSetsTheBand() throws Exception {
        AddBSDataActivity add = Robolectric.buildActivity(AddBSDataActivity.class,
                new Intent(app, AddBSDataActivity.class).putExtra("bsValue", 7.2f).putExtra("condition", 0)).setup().get();
        click(add, R.id.lay_condition);
        android.app.Dialog pick = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.byl.datepicker.wheelview.WheelView) pick.findViewById(R.id.wheelview1)).setCurrentItem(2);
        pick.findViewById(R.id.btn_yes).performClick();
        // The background is compared by the drawable resource it was created from. bs_normal means
        // 7.2 now falls inside the picked condition's band rather than the fasting one.
        assertEquals(R.drawable.bs_normal, shadowOf(add.findViewById(R.id.layoutChange).getBackground()).getCreatedFromResId());
    }

    /** A reading on the server comes down with the sync and shows on the first of six tabs with the week chart. */
    @Test
    public void dashboardShowsSyncedReading() throws Exception {
        Person me = login("13800001230");
        // The map uses the server's bloodSugar column names. The time one hour back keeps the
        // reading inside the week shown on the chart.
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("bloodGlucose", 6.2);
        row.put("measureCondition", 0);
        row.put("measureDatetime", System.currentTimeMillis() - 3600_000L);
        row.put("deleteFlag", 0);
        row.put("uuid", "bs-1");
        // The row goes into the server table bloodSugar with bsIdNo as its key column, so only the
        // sync can bring it onto the device.
        server.store().insert("bloodSugar", "bsIdNo", row);

        BloodSugarActivity bs = openFromHome(HOME_BS, BloodSugarActivity.class);
        // The tab count is checked before the sync runs, so it does not depend on any data.
        assertEquals(6, ((TabLayout) bs.findViewById(R.id.tab_layout)).getTabCount());
        runService(BloodSugarSynchronizeService.class);
        // The local database is awaited first and the text view second, since the view can only
        // show 6.2 once the row is stored.
        assertTrue(waitFor(() -> BSDBManager.getInstance().queryLast(me.getPersonIdNo()) != null));
        assertTrue(waitFor(() -> text(bs, R.id.tv_bs_value).contains("6.2")));
        assertNotNull(((LineChart) bs.findViewById(R.id.bloodSugerMonitorChart2)).getData());
        // the plan button shows its word once, and a tap on the word opens the plans
        View page = (View) bs.findViewById(R.id.layout_fat).getParent();
        assertEquals(1, java.util.Collections.frequency(Views.texts(page), "降糖方案"));
        Views.click(page, "降糖方案");
        next(bs, LowingBSchemeActivity.class);
    }

    /** The latest meter reading (126 mg/dL before a meal) is converted, saved and synced. */
    @Test
    public void savesLatestMeterReading() throws Exception {
        Person me = login("13800001231");
        BsMeterStandIn meter = new BsMeterStandIn();
        // Two readings are stored: 100 one day back and 126 ten minutes back. Only the later one
        // may be taken as the latest.
        meter.addReading(100, 0, System.currentTimeMillis() - 86400_000L);
        meter.addReading(126, 1, System.currentTimeMillis() - 600_000L);
        MeterRegistry.switchOn(meter);
        BloodSugarActivity bs = Robolectric.buildActivity(BloodSugarActivity.class).setup().get();
        // Services recorded by the shadow so far are dropped, so the sync started below is the
        // only one that counts.
        shadowOf(app).clearStartedServices();

        PrepareConnectBSDeviceActivity prepare = askMeter(bs, R.id.tvSomeData);
        AddBSDataActivity add = follow(prepare, AddBSDataActivity.class);
        // 126 mg/dL divided by 18 gives 7.0 mmol/L, shown with one decimal.
        assertEquals("7.0", text(add, R.id.tvBSValue));
        click(add, R.id.lay_right_text);
        // Saving keeps the row locally as not yet synced. A count of one shows the older 100
        // reading was not saved as well.
        List<BloodSugar> saved = BSDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        assertEquals(7.0f, saved.get(0).getBloodGlucose(), 0.01f);
        assertEquals(1, saved.get(0).getMeasureCondition());

        runService(BloodSugarSynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bloodSugar").isEmpty()));
        // After the sync the server row holds the converted 7.0, not the meter's 126.
        assertEquals(7.0, ((Number) server.store().rows("bloodSugar").get(0).get("bloodGlucose")).doubleValue(), 0.01);
    }

    /** The sync of a meter reading keeps a family member's reading that is not yet uploaded. */
    @Test
    public void syncKeepsOtherMembersReadingNotYetUploaded() throws Exception {
        Person me = login("13800001238");
        // member gives a map for the family member named 妈妈; its personIdNo is that member's id,
        // not the logged-in person's.
        int memberId = ((Number) member(me, "妈妈").get("personIdNo")).intValue();
        BloodSugar local = new BloodSugar();
        local.setUuid(UUID.randomUUID().toString());
        local.setPersonIdNo(memberId);
        local.setBloodGlucose(6.8f);
        local.setMeasureDatetime(System.currentTimeMillis() - 3600_000L);
        local.setModifyDatetime(System.currentTimeMillis() - 3600_000L);
        // The member's reading is stored locally under the member's id and is never uploaded
        // before the sync.
        BSDBManager.getInstance().insert(local, memberId);
        BsMeterStandIn meter = new BsMeterStandIn();
        meter.addReading(126, 1, System.currentTimeMillis() - 600_000L);
        MeterRegistry.switchOn(meter);
        BloodSugarActivity bs = Robolectric.buildActivity(BloodSugarActivity.class).setup().get();
        shadowOf(app).clearStartedServices();

        AddBSDataActivity add = follow(askMeter(bs, R.id.tvSomeData), AddBSDataActivity.class);
        click(add, R.id.lay_right_text);
        runService(BloodSugarSynchronizeService.class);
        assertTrue(waitFor(() -> !server.store().rows("bloodSugar").isEmpty()));
        // The own unsynced list must empty after the upload. The member's list must still hold
        // exactly the one row with the same uuid.
        assertTrue(waitFor(() -> BSDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo()).isEmpty()));
        List<BloodSugar> kept = BSDBManager.getInstance().queryAllNotSyncData(memberId);
        assertEquals(1, kept.size());
        assertEquals(local.getUuid(), kept.get(0).getUuid());
    }

    /** All meter readings are listed; the picked one is saved. */
    @Test
    public void importsAllMeterReadingsAndPicksOne() throws Exception {
        Person me = login("13800001232");
        BsMeterStandIn meter = new BsMeterStandIn();
        // The three readings convert to 90/18 = 5.0, 144/18 = 8.0 and 108/18 = 6.0, with
        // conditions 0, 2 and 3.
        meter.addReading(90, 0, System.currentTimeMillis() - 2 * 86400_000L);
        meter.addReading(144, 2, System.currentTimeMillis() - 86400_000L);
        meter.addReading(108, 3, System.currentTimeMillis() - 3600_000L);
        MeterRegistry.switchOn(meter);
        BloodSugarActivity bs = Robolectric.buildActivity(BloodSugarActivity.class).setup().get();

        PrepareConnectBSDeviceActivity prepare = askMeter(bs, R.id.tvAllDatas);
        BSGetDatasActivity all = follow(prepare, BSGetDatasActivity.class);
        ListView list = all.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each row view is built fresh through getView to read its value. Only the row showing
            // 8.0 (from 144 mg/dL) is tapped.
            if (text(list.getAdapter().getView(i, null, list), R.id.tvBSVaule).contains("8.0")) {
                tapItem(list, i);
            }
        }
        AddBSDataActivity add = follow(all, AddBSDataActivity.class);
        click(add, R.id.lay_right_text);
        List<BloodSugar> saved = BSDBManager.getInstance().queryAllNotSyncData(me.getPersonIdNo());
        assertEquals(1, saved.size());
        assertEquals(8.0f, saved.get(0).getBloodGlucose(), 0.01f);
        // The condition 2 of the 144 reading is carried through to the saved row along with the
        // converted value.
        assertEquals(2, saved.get(0).getMeasureCondition());
    }

    /** The analysis screen (from the first tab's data button) lists the local readings. */
    @Test
    public void analysisListsReadings() throws Exception {
        Person me = login("13800001233");
        BloodSugar reading = new BloodSugar();
        reading.setUuid("bs-local");
        reading.setPersonIdNo(me.getPersonIdNo());
        reading.setBloodGlucose(5.6f);
        reading.setMeasureDatetime(System.currentTimeMillis() - 60_000L);
        reading.setModifyDatetime(System.currentTimeMillis() - 60_000L);
        // The reading is only inserted locally with no sync, so the analysis list must come from
        // the local database.
        BSDBManager.getInstance().insert(reading, me.getPersonIdNo());
        BloodSugarActivity bs = Robolectric.buildActivity(BloodSugarActivity.class).setup().get();
        settle(200);
        BSDataChartsActivity charts = follow(bs, R.id.layout_data, BSDataChartsActivity.class);
        ListView rows = ((PullToRefreshListView) charts.findViewById(R.id.lv_listView)).getRefreshableView();
        // Header views sit before the data in the adapter, so the first reading is at index
        // getHeaderViewsCount and the count has to exceed it.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()));
        BloodSugar shown = (BloodSugar) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals(5.6f, shown.getBloodGlucose(), 0.01f);
        // a reminder added from a log row is a blood-sugar reminder (type 2)
        shownRow(rows, 0).findViewById(R.id.tv_remind).performClick();
        // The remind button on the first shown row must open RemindManageActivity with type 2, the
        // blood-sugar type.
        assertEquals(2, next(charts, RemindManageActivity.class).getIntExtra("type", 0));

        click(charts, R.id.tv_line);
        settle(200);
        LineChart curve = charts.findViewById(R.id.bsAnalysisCurve);
        // The line tab draws the curve; the first entry of the first data set must be the single
        // 5.6 reading.
        assertEquals(5.6f, curve.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        click(charts, R.id.tv_report);
        settle(200);
        String report = pageOf(charts, com.hk1949.gdp.device.report.ReportFragment.class);
        // The report tab loads a page whose address carries reportType=2 and the logged-in
        // person's id.
        assertTrue(report, report.contains("detail/dataReport.html?reportType=2") && report.contains("userId=" + me.getPersonIdNo()));
        click(charts, R.id.tv_badge);
        settle(200);
        String badge = pageOf(charts, com.hk1949.gdp.device.badge.BadgeFragment.class);
        // The badge tab uses the same reportType=2 on its own page.
        assertTrue(badge, badge.contains("detail/badgeInfo.html") && badge.contains("reportType=2"));
    }

    /** The first tab shows the average of the week's readings. */
    @Test
    public void dashboardShowsWeekAverage() throws Exception {
        Person me = login("13800001236");
        for (float value : new float[]{5.0f, 7.0f}) {
            BloodSugar reading = new BloodSugar();
            reading.setUuid("bs-" + value);
            reading.setPersonIdNo(me.getPersonIdNo());
            reading.setBloodGlucose(value);
            // Both readings are one second old, inside the week, so the average is (5.0 + 7.0) / 2
            // = 6.0, shown as "6.0".
            reading.setMeasureDatetime(System.currentTimeMillis() - 1000L);
            reading.setModifyDatetime(System.currentTimeMillis() - 1000L);
            BSDBManager.getInstance().insert(reading, me.getPersonIdNo());
        }
        BloodSugarActivity bs = openFromHome(HOME_BS, BloodSugarActivity.class);
        settle(200);
        assertEquals("6.0", text(bs, R.id.tv_aver));
    }

    /** The plans of two pages, pulled down, list the first page once. */
    @Test
    public void plansPulledDownListFirstPageOnce() throws Exception {
        login("13800001237");
        // Ten plans of class "02" are stored; the first load has to show all ten rows past the
        // headers.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> plan = new HashMap<>();
            plan.put("planClass", "02");
            plan.put("title", "控糖计划" + i);
            plan.put("days", 7);
            server.store().insert("plan", "planIdNo", plan);
        }
        LowingBSchemeActivity plans = Robolectric.buildActivity(LowingBSchemeActivity.class).setup().get();
        PullToRefreshListView pull = plans.findViewById(R.id.listView);
        ListView rows = pull.getRefreshableView();
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 10));
        // drag pulls the list down from 20 to 220 to start a refresh; the wait then lasts until
        // refreshing stops.
        drag(pull, 20, 220);
        assertTrue(waitFor(() -> !pull.isRefreshing()));
        settle(200);
        // The count stays 10 after the refresh, so a reloaded first page replaces the rows instead
        // of adding to them.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
    }

    /** The goal of the fasting period is set on the scale picker and kept in the preferences. */
    @Test
    public void setsControlGoal() throws Exception {
        login("13800001234");
        BloodSugarActivity bs = Robolectric.buildActivity(BloodSugarActivity.class).setup().get();
        // Only the word 更多 may appear beside the top-right button.
        assertEquals("[更多]", Views.texts((View) bs.findViewById(R.id.iv_top_right).getParent()).toString());
        click(bs, R.id.iv_top_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutGoal).performClick();
        // The goal screen is started for a result; the test builds it from that same intent so the
        // reply can be handed back.
        Intent ask = shadowOf(bs).getNextStartedActivityForResult().intent;
        BSGoalSettingsActivity goals = Robolectric.buildActivity(BSGoalSettingsActivity.class, ask).setup().get();
        settle(100);
        ScalePickerFragment page = null;
        // The fragment whose "pos" argument is 0 is the fasting period's picker. page stays null
        // if none matches, and the next call then throws.
        for (Fragment f : goals.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScalePickerFragment && f.getArguments().getInt("pos") == 0) {
                page = (ScalePickerFragment) f;
            }
        }
        // getValue is called with 6.1 to set the picked value before the confirm button is
        // pressed.
        page.getValue(6.1f);
        assertEquals("[确定]", com.hk1949.gdp.im.Views.texts((View) page.getView().findViewById(R.id.ivYes).getParent()).toString());
        page.getView().findViewById(R.id.ivYes).performClick();
        assertEquals("目标值设置成功", toast());
        // The goal screen's result intent is passed back to the dashboard as RESULT_OK.
        shadowOf(bs).receiveResult(ask, Activity.RESULT_OK, shadowOf(goals).getResultIntent());
        // BSGoal.getGoal(0) reads the stored goal of period 0, which must now be 6.1.
        assertEquals(6.1f, BSGoal.getGoal(0), 0.01f);
    }

    /** The calibration chain, started by its intent (nothing starts it): calibrate, settings, then the meter guide; the reminder screen adds a BS reminder. */
    @Test
    public void calibrationChainAndRemindersOpen() throws Exception {
        login("13800001235");
        BSCorrectActivity correct = Robolectric.buildActivity(BSCorrectActivity.class).setup().get();
        // In both screens the header's right text leads on to the next screen of the chain.
        BSSettingActivity setting = follow(correct, R.id.tv_right_text, BSSettingActivity.class);
        follow(setting, R.id.tv_right_text, ConnectBSInstruActivity.class);

        BSRemindsActivity reminds = Robolectric.buildActivity(BSRemindsActivity.class).setup().get();
        click(reminds, R.id.tvAddRemind);
        assertEquals(2, next(reminds, RemindManageActivity.class).getIntExtra("type", 0));
        BSSettingGoalActivity goal = Robolectric.buildActivity(BSSettingGoalActivity.class).setup().get();
        // The goal-setting screen's pager must hold four pages.
        assertEquals(4, ((android.support.v4.view.ViewPager) goal.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
