/*
 * Runs the BLE electrocardiogram flow end to end in Robolectric, with a recorder object registered
 * in MeterRegistry. The path goes from the home screen through measure settings and the hint
 * countdown to the measuring screen, then saves to EcgDBStorage. Bluetooth, location permission
 * and GPS are switched on through shadows first. Each screen is built from the intent the previous
 * one started, fetched by next. The @After hook switches every recorder off so none reaches the
 * next test.
 */
package com.hk1949.gdp.ecg;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.electrocardio.ble.BLEElectrocardioActivity;
import com.hk1949.gdp.device.electrocardio.ble.BLEMeasureHintActivity;
import com.hk1949.gdp.device.electrocardio.ble.BLEMeasureSettingActivity;
import com.hk1949.gdp.device.electrocardio.ble.BLEMeasuringActivity;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import devices.EcgRecorderStandIn;
import devices.MeterRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measure with the BLE recorder (started by its Intent), analyse (native stand-in) and save. */
public class EcgBleMeasureJobTest extends AppTestCase {

    /**
     * JUnit runs this even when a test fails, so a recorder left recording cannot feed later
     * tests.
     */
    @After
    public void recorderOff() {
        MeterRegistry.switchOffAll();
    }

    /**
     * Polls with peek so the intent stays queued, then takes it, checks it targets the expected
     * screen and returns it so that screen can be built.
     */
    private Intent next(android.app.Activity from, Class<?> expected) throws InterruptedException {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void measureWithTheBleRecorderAndSave() throws Exception {
        Person me = login("13900000111");
        // Bluetooth on, fine location granted and GPS enabled are all set before the home screen
        // is built, since Android's BLE scanning depends on location access.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EcgRecorderStandIn recorder = new EcgRecorderStandIn();
        // The recorder produces a 75 bpm signal. The shown and saved rates must be within 3 of it,
        // so anything from 72 to 78 passes.
        recorder.setHeartRate(75);
        MeterRegistry.switchOn(recorder);

        // scan, connect: measure settings, manual duration, simple mode
        BLEElectrocardioActivity home = Robolectric.buildActivity(BLEElectrocardioActivity.class).setup().get();
        home.findViewById(R.id.ivMeasure).performClick();
        BLEMeasureSettingActivity settings = Robolectric.buildActivity(BLEMeasureSettingActivity.class,
                next(home, BLEMeasureSettingActivity.class)).setup().get();
        ((RadioButton) settings.findViewById(R.id.rbManual)).setChecked(true);
        // With manual duration chosen, the simple-mode tile starts recording on the recorder and
        // moves on to the hint screen.
        settings.findViewById(R.id.layJianYiZhiTi).performClick();
        assertTrue(waitFor(recorder::isRecording));
        BLEMeasureHintActivity hint = Robolectric.buildActivity(BLEMeasureHintActivity.class,
                next(settings, BLEMeasureHintActivity.class)).setup().get();
        // btnJump skips the countdown and goes straight to the measuring screen.
        hint.findViewById(R.id.btnJump).performClick();
        BLEMeasuringActivity measuring = Robolectric.buildActivity(BLEMeasuringActivity.class,
                next(hint, BLEMeasuringActivity.class)).setup().get();

        // about 20 s of notified samples make one analysed section: the heart rate shows
        TextView heartRate = (TextView) measuring.findViewById(R.id.tvHeartRate);
        // Polls for up to 40 s until the heart-rate text is all digits. If it never is, parseInt
        // below fails the test.
        long until = System.currentTimeMillis() + 40000;
        while (!heartRate.getText().toString().matches("\\d+") && System.currentTimeMillis() < until) {
            settle(200);
        }
        int bpm = Integer.parseInt(heartRate.getText().toString());
        assertTrue("heart rate " + bpm, Math.abs(bpm - 75) <= 3);

        measuring.findViewById(R.id.ivStop).performClick();
        // Stop brings up the save dialog, and its confirm button stores the record.
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> !EcgDBStorage.queryAllMeasureRecord(app, me.getPersonIdNo()).isEmpty()));
        List<EcgMeasureRecord> saved = EcgDBStorage.queryAllMeasureRecord(app, me.getPersonIdNo());
        // Exactly one record must exist for the logged-in person, with a rate within 3 of 75 and
        // measure mode 3 for the settings chosen above.
        assertEquals(1, saved.size());
        assertTrue(Math.abs(saved.get(0).getHeartRate() - 75) <= 3);
        assertEquals(3, saved.get(0).getMeasureMode());
        // the stop command reached the recorder, and the screen closes
        assertTrue(waitFor(() -> !recorder.isRecording()));
        assertTrue(waitFor(measuring::isFinishing));
    }

    /**
     * The recorder drops while the hint screen counts down.
     */
    @Test
    public void hintScreenClosesWhenTheRecorderDrops() throws Exception {
        login("13900000112");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EcgRecorderStandIn recorder = new EcgRecorderStandIn();
        MeterRegistry.switchOn(recorder);
        BLEElectrocardioActivity home = Robolectric.buildActivity(BLEElectrocardioActivity.class).setup().get();
        home.findViewById(R.id.ivMeasure).performClick();
        BLEMeasureSettingActivity settings = Robolectric.buildActivity(BLEMeasureSettingActivity.class,
                next(home, BLEMeasureSettingActivity.class)).setup().get();
        ((RadioButton) settings.findViewById(R.id.rbManual)).setChecked(true);
        settings.findViewById(R.id.layJianYiZhiTi).performClick();
        BLEMeasureHintActivity hint = Robolectric.buildActivity(BLEMeasureHintActivity.class,
                next(settings, BLEMeasureHintActivity.class)).setup().get();

        // the link drops during the countdown: the screen closes instead of going on to measure
        MeterRegistry.switchOff(recorder);
        // Switching off only this recorder drops its link. The hint screen must finish and start
        // nothing, so no next intent is queued.
        assertTrue(waitFor(hint::isFinishing));
        assertEquals(null, shadowOf(hint).getNextStartedActivity());
    }
}
