/*
 * Runs the ECG screens end to end under Robolectric against the test server inherited from
 * AppTestCase. saveMeasured builds a one-section record with EcgDataProcessor and stores it
 * through EcgDataRequester, and each test then builds the home, history, detail or report activity
 * over that data. No sync runs by itself: runStartedSyncs drains the application's started-service
 * queue and runs the ECG and blood-pressure sync services by hand, so tests that skip it see only
 * local data. To move between screens, a test reads the intent the previous screen started and
 * builds the next activity from it. The http proxy system properties are cleared after each test.
 */
package com.hk1949.gdp.ecg;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.electrocardio.ECGDataDetailActivity;
import com.hk1949.gdp.device.electrocardio.ECGReportActivity;
import com.hk1949.gdp.device.electrocardio.ElectrocardioActivity;
import com.hk1949.gdp.device.electrocardio.HistoryActivity;
import com.hk1949.gdp.device.electrocardio.business.process.EcgLocalInflater;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnSaveMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.receiver.BluetoothConnectActivityReceiver;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ECG home, sync, history, detail, report and delete. */
public class EcgJobsTest extends AppTestCase {

    /** A record as MeasuringActivity saves it: one analysed section, its raw bytes (two seconds) zipped, unsynced. */
    private EcgMeasureRecord saveMeasured(Person person, int heartRate) throws InterruptedException {
        // With two seconds in 80000 bytes, each second takes 40000 bytes, the unit the longer
        // record in reportSurvivesSwipingBackToTheFirstStrip is built from.
        return saveMeasured(person, heartRate, 80000);
    }

    /**
     * Builds a single section with serial number 0 and a fresh random part id, so repeated calls
     * never share a part id; the raw byte array passed along is rawBytes long.
     */
    private EcgMeasureRecord saveMeasured(Person person, int heartRate, int rawBytes) throws InterruptedException {
        EcgSectionData section = new EcgSectionData();
        section.setPartId(UUID.randomUUID().toString());
        section.setSerialNo(0);
        section.setHeartRate(heartRate);
        section.setQrsWidth(90);
        section.setStHeight(0.05);
        // Heart data is three pipe-separated rates, e.g. 72|73|72 for heartRate 72, which the home
        // test counts as three heart-rate chart entries; the two ST values give the ST chart its
        // two entries.
        section.setHeartData(heartRate + "|" + (heartRate + 1) + "|" + heartRate);
        section.setStData("0.05|0.06");
        List<EcgSectionData> parts = new ArrayList<EcgSectionData>();
        parts.add(section);
        // Callers keep the returned record and use its ecgId to find the same record again in the
        // local database or among the server rows.
        EcgMeasureRecord record = EcgDataProcessor.createEcgMeasureRecord(parts, new byte[rawBytes], person, 20000, 3, null);
        // Only the success callback sets this flag; a failed save leaves it false, so the wait
        // below fails the test instead of returning an unsaved record.
        final AtomicBoolean saved = new AtomicBoolean();
        new EcgDataRequester().SaveMeasureRecord(app, record, new OnSaveMeasureRecordListener() {
            @Override
            public void onSaveMeasureRecordSuccess(String message) {
                saved.set(true);
            }

            @Override
            public void onSaveMeasureRecordFail(Exception e) {
            }
        });
        assertTrue(waitFor(saved::get));
        return record;
    }

    /**
     * Casts the view found by id, so the id must name a TextView in that activity's layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the sync service the screen started, as the system would. */
    private void runStartedSyncs() {
        Intent started;
        // Takes started-service intents off the queue until none remain; intents for any other
        // service class are dropped without running.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String cls = started.getComponent().getClassName();
            if (cls.equals(EcgSynchronizeService.class.getName())) {
                // The IntentService is created and handleIntent is called directly, so its work
                // runs with the recorded intent while the test waits.
                Robolectric.buildIntentService(EcgSynchronizeService.class, started).create().handleIntent();
            } else if (cls.equals(BloodPressureSynchronizeService.class.getName())) {
                Robolectric.buildIntentService(BloodPressureSynchronizeService.class, started).create().handleIntent();
            }
        }
    }

    /**
     * System properties are JVM-wide, so a proxy one test sets would otherwise still apply to
     * every later test's http traffic.
     */
    @After
    public void directAgain() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void homeShowsLastLocalRecordWithoutSyncAndListensForPairing() throws Exception {
        Person me = login("13900000101");
        saveMeasured(me, 72);

        // no sync runs (the started service is never handled): the local record shows anyway
        ElectrocardioActivity home = Robolectric.buildActivity(ElectrocardioActivity.class).setup().get();
        // saveMeasured used heart rate 72 and QRS width 90, so the home screen's readouts must
        // contain those numbers.
        assertTrue(waitFor(() -> text(home, R.id.tvBPM).contains("72")));
        assertTrue(text(home, R.id.tvQRS).contains("90"));
        LineChart hr = (LineChart) home.findViewById(R.id.heartRateVariationView);
        LineChart st = (LineChart) home.findViewById(R.id.mLineChartView);
        // Three entries come from the three heart-rate values in the section's heart data.
        assertEquals(3, hr.getData().getDataSetByIndex(0).getEntryCount());
        assertSeen(hr);
        // The ST chart is checked only after switching to the second tab.
        home.findViewById(R.id.tvTab2).performClick();
        assertSeen(st);
        assertEquals(2, st.getData().getDataSetByIndex(0).getEntryCount());

        // the auto-PIN receiver hears the system's pairing request
        boolean heard = false;
        // Any registered receiver of type BluetoothConnectActivityReceiver for the pairing action
        // sets heard; other receivers and their order do not matter.
        for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST))) {
            heard |= r instanceof BluetoothConnectActivityReceiver;
        }
        assertTrue(heard);
    }

    @Test
    public void syncMergesServerRecordAndUploadsLocalOneWhileBloodPressureSyncRuns() throws Exception {
        Person me = login("13900000102");
        Map<String, Object> remote = new HashMap<String, Object>();
        remote.put("ecgId", "srv-ecg-1");
        remote.put("personIdNo", me.getPersonIdNo());
        remote.put("heartRate", 66);
        // Measured and modified one day (86400000 ms) before now, and not deleted.
        remote.put("measureDatetime", System.currentTimeMillis() - 86400000L);
        remote.put("modifyDatetime", System.currentTimeMillis() - 86400000L);
        remote.put("deleteFlag", 0);
        // The returned map is the stored row; its ecgId is used at the end to find the merged copy
        // in the local database.
        Map<String, Object> seeded = server.store().insert("ecg", "ecgId", remote);
        EcgMeasureRecord local = saveMeasured(me, 80);

        // a blood-pressure sync is in flight (its reply not yet handled) when the ECG sync starts
        Intent bp = new Intent(app, BloodPressureSynchronizeService.class);
        bp.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
        // This intent is only started, not handled, so both this sync and the ECG sync the home
        // screen starts are waiting when runStartedSyncs handles them.
        app.startService(bp);
        Robolectric.buildActivity(ElectrocardioActivity.class).setup();
        runStartedSyncs();

        // Two rows: the seeded server record plus the local record the sync uploads.
        assertTrue(waitFor(() -> server.store().rows("ecg").size() == 2));
        Map<String, Object> uploaded = null;
        for (Map<String, Object> row : server.store().rows("ecg")) {
            if (local.getEcgId().equals(row.get("ecgId"))) {
                uploaded = row;
            }
        }
        assertNotNull(uploaded);
        assertEquals(80, ((Number) uploaded.get("heartRate")).intValue());
        // The upload carries the raw file, whose stored URL lies under ECGData/<personIdNo>/.
        assertTrue(String.valueOf(uploaded.get("ecgFileUrl")).contains("ECGData/" + me.getPersonIdNo() + "/"));
        // Once uploaded, the local record no longer appears among unsynced data.
        assertTrue(waitFor(() -> EcgDBStorage.queryAllNotSyncData(app, me.getPersonIdNo()).isEmpty()));
        // The merge has written the seeded server record into the local database.
        assertNotNull(EcgDBStorage.queryRecordById(app, String.valueOf(seeded.get("ecgId")), false));
    }

    @Test
    public void historyOpensDetailAndReportAndDeletesARecord() throws Exception {
        Person me = login("13900000103");
        EcgMeasureRecord record = saveMeasured(me, 75);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.lvRecords);
        // One saved record gives one row in the record list and one entry in the date list.
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 1));
        ListView dates = (ListView) history.findViewById(R.id.lvDate);
        assertEquals(1, dates.getAdapter().getCount());

        // Tapping the row starts the detail screen; the test builds it from the started intent.
        tapItem(records, 0);
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(ECGDataDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class, detailIntent).setup().get();
        // The detail screen gets time to load the record before its right-hand title action is
        // clicked to open the report.
        settle(300);
        detail.findViewById(R.id.lay_right_text).performClick();
        Intent reportIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ECGReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        ECGReportActivity report = Robolectric.buildActivity(ECGReportActivity.class, reportIntent).setup().get();
        settle(300);
        // The report must load without finishing itself and must show the logged-in person's name.
        assertFalse(report.isFinishing());
        assertTrue(text(report, R.id.tvName).contains(me.getPersonName()));
        // the strips of each second are laid out in the report's list
        android.support.v7.widget.RecyclerView strips = (android.support.v7.widget.RecyclerView) report.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> strips.getChildCount() > 0));

        // long-press delete: the row is soft-deleted locally and waits for the next sync
        history.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // The list empties, yet the record stays in the database with deleteFlag 1 among the
        // unsynced data, under the same ecgId.
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 0));
        List<EcgMeasureRecord> pending = EcgDBStorage.queryAllNotSyncData(app, me.getPersonIdNo());
        assertEquals(1, pending.size());
        assertEquals(1, pending.get(0).getDeleteFlag());
        assertEquals(record.getEcgId(), pending.get(0).getEcgId());
    }

    @Test
    public void detailArrivingAfterLeavingTheScreenShowsTheReportOnReturn() throws Exception {
        Person me = login("13900000106");
        saveMeasured(me, 75);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.lvRecords);
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 1));
        tapItem(records, 0);
        // the detail is read slowly (storage busy): the user opens it and leaves before it arrives
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor thread still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<ECGDataDetailActivity> detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup();
        // The screen is paused, saves its state and stops before the blocked work is released, so
        // the detail arrives while the screen is stopped.
        detail.pause().saveInstanceState(new android.os.Bundle()).stop();
        busy.countDown();
        settle(500);
        // Back on screen, the report must show: the mainframe container exists and has at least
        // one child view.
        detail.restart().start().resume();
        assertTrue(waitFor(() -> detail.get().findViewById(R.id.mainframe) != null
                && ((android.view.ViewGroup) detail.get().findViewById(R.id.mainframe)).getChildCount() > 0));
    }

    @Test
    public void wavePlaysAfterLeavingItsTabBeforePlaying() throws Exception {
        Person me = login("13900000104");
        saveMeasured(me, 75);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.lvRecords);
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 1));
        tapItem(records, 0);
        ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        settle(300);

        // the wave tab, another tab, the wave tab again: play runs the record
        detail.findViewById(R.id.layWave).performClick();
        settle(300);
        detail.findViewById(R.id.layHeartRate).performClick();
        settle(300);
        detail.findViewById(R.id.layWave).performClick();
        settle(300);
        detail.findViewById(R.id.ivPlayOrPause).performClick();
        assertTrue(waitFor(() -> !text(detail, R.id.tvTimer).startsWith("00:00:00/")));
    }

    @Test
    public void reportSurvivesSwipingBackToTheFirstStrip() throws Exception {
        Person me = login("13900000105");
        // Five seconds of raw data (5 × 40000 = 200000 bytes) plus 256 further bytes.
        saveMeasured(me, 75, 5 * 40000 + 256);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.lvRecords);
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 1));
        tapItem(records, 0);
        ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        settle(300);
        detail.findViewById(R.id.lay_right_text).performClick();
        ECGReportActivity report = Robolectric.buildActivity(ECGReportActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        android.support.v7.widget.RecyclerView strips = (android.support.v7.widget.RecyclerView) report.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> strips.getChildCount() > 0));
        // swipe along all five strips and back to the first, again and again: the report stays
        for (int i = 0; i < 10; i++) {
            // Scrolls 30000 px forward and back on each pass, so each pass goes as far as the
            // RecyclerView allows and returns.
            strips.scrollBy(30000, 0);
            settle(100);
            strips.scrollBy(-30000, 0);
            settle(100);
        }
        // After the last backward swipe the first laid-out child is adapter position 0, and the
        // report has not finished.
        assertEquals(0, strips.getChildAdapterPosition(strips.getChildAt(0)));
        assertFalse(report.isFinishing());
    }

    @Test
    public void leavingWhileTheRawDataDownloadsOpensNothingAfterwards() throws Exception {
        Person me = login("13900000107");
        EcgMeasureRecord record = saveMeasured(me, 75);
        Robolectric.buildActivity(ElectrocardioActivity.class).setup();
        runStartedSyncs();
        // The sync runs first so that the record is uploaded and its raw file can be fetched back
        // from the server.
        assertTrue(waitFor(() -> EcgDBStorage.queryAllNotSyncData(app, me.getPersonIdNo()).isEmpty()));
        // the phone no longer holds the raw data: the detail downloads it, and the user leaves meanwhile
        assertTrue(new java.io.File(EcgFileHelper.getEcgRawDataFilePath(record.getEcgId())).delete());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.lvRecords);
        assertTrue(waitFor(() -> records.getAdapter().getCount() == 1));
        tapItem(records, 0);
        ActivityController<ECGDataDetailActivity> detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup();
        // Reads the detail screen's private ecgLocalInflater field and waits until it reports
        // finished; the field is null until the screen sets it.
        assertTrue(waitFor(() -> {
            EcgLocalInflater inflater = ReflectionHelpers.getField(detail.get(), "ecgLocalInflater");
            return inflater != null && inflater.finished();
        }));
        settle(100);
        // Captures the newest dialog while the download is under way.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // Destroys the screen, then runs the main-looper tasks due in the next 200 ms and settles,
        // so any delayed callback from the download gets its chance to run.
        detail.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle(300);
        // No dialog was shown after the screen was destroyed: the newest dialog is still the one
        // captured before leaving.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
