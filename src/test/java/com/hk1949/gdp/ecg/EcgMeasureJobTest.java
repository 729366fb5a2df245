/*
 * Runs one ECG measurement end to end with a Bluetooth recorder from the devices package. The
 * recorder is switched on in MeterRegistry and bonded, and the home screen's measure button plus
 * an advertise call lead the app to start ECGConnectionService. The test then builds that service,
 * binds it into the application, waits for its socket and attaches the recorder to it. Screens
 * follow one another through next, which checks each started activity's class, until the measuring
 * screen shows a heart rate and the record is saved. Every recorder switched on in a test is
 * switched off after it.
 */
package com.hk1949.gdp.ecg;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.electrocardio.ElectrocardioActivity;
import com.hk1949.gdp.device.electrocardio.MeasureHintActivity;
import com.hk1949.gdp.device.electrocardio.MeasureSettingActivity;
import com.hk1949.gdp.device.electrocardio.MeasuringActivity;
import com.hk1949.gdp.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.service.ECGConnectionService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import devices.EcgRecorderStandIn;
import devices.Meter;
import devices.MeterRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measure with the classic-Bluetooth recorder, analyse (native stand-in) and save. */
public class EcgMeasureJobTest extends AppTestCase {

    @After
    public void recorderOff() {
        MeterRegistry.switchOffAll();
    }

    /**
     * Waits until from has started some activity, then takes that intent off the queue and asserts
     * that it targets expected; the one-slot array lets the lambda hold what it peeked.
     */
    private Intent next(android.app.Activity from, Class<?> expected) throws InterruptedException {
        final Intent[] found = new Intent[1];
        assertTrue(waitFor(() -> (found[0] = shadowOf(from).peekNextStartedActivity()) != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void measureTwentySecondsWithTheRecorderAndSave() throws Exception {
        Person me = login("13900000111");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EcgRecorderStandIn recorder = new EcgRecorderStandIn();
        recorder.setHeartRate(75);
        MeterRegistry.switchOn(recorder);
        BluetoothDevice device = MeterRegistry.deviceOf(recorder);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED); // paired before

        ElectrocardioActivity home = Robolectric.buildActivity(ElectrocardioActivity.class).setup().get();
        home.findViewById(R.id.ivMeasure).performClick();
        assertFalse(home.isFinishing()); // the phone has BLE: the screen stays
        MeterRegistry.advertise();
        settle(100);

        // the screen starts the connection service with the recorder it found
        Intent serviceIntent = connectionServiceStarted();
        assertNotNull(serviceIntent);
        // The service intent carries the recorder under the "device" extra; only its address is
        // compared.
        assertEquals(device.getAddress(), ((BluetoothDevice) serviceIntent.getParcelableExtra("device")).getAddress());
        // The service is built by hand; registering its binder makes bindService calls for
        // ECGConnectionService receive it.
        ECGConnectionService service = Robolectric.buildService(ECGConnectionService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ECGConnectionService.class),
                service.onBind(serviceIntent));
        service.onStartCommand(serviceIntent, 0, 1);
        // The recorder is attached only once both private fields, _socket and os, on the service's
        // connection object are non-null, and it is attached to that same socket.
        Object connection = ReflectionHelpers.getField(service, "mECGBluetoothConnection");
        assertTrue(waitFor(() -> ReflectionHelpers.getField(connection, "_socket") != null
                && ReflectionHelpers.getField(connection, "os") != null));
        recorder.attach((BluetoothSocket) ReflectionHelpers.getField(connection, "_socket"));

        // connected: measure settings, manual duration, simple mode
        MeasureSettingActivity settings = Robolectric.buildActivity(MeasureSettingActivity.class,
                next(home, MeasureSettingActivity.class)).setup().get();
        settle(100);
        ((RadioButton) settings.findViewById(R.id.rbManual)).setChecked(true);
        settings.findViewById(R.id.layJianYiZhiTi).performClick();
        // Choosing the simple-mode entry must make the recorder start recording; the wait fails
        // the test if it never does.
        assertTrue(waitFor(recorder::isRecording));
        // Both real time and main-looper time are advanced before the hint screen is expected to
        // have been started.
        settle(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MeasureHintActivity hint = Robolectric.buildActivity(MeasureHintActivity.class,
                next(settings, MeasureHintActivity.class)).setup().get();
        hint.findViewById(R.id.btnJump).performClick();
        MeasuringActivity measuring = Robolectric.buildActivity(MeasuringActivity.class,
                next(hint, MeasuringActivity.class)).setup().get();

        // about 20 s of samples make one analysed section: the heart rate shows
        TextView heartRate = (TextView) measuring.findViewById(R.id.tvHeartRate);
        // Polls for up to 40 s until the readout is digits only; if it never is, parseInt below
        // throws and fails the test.
        long until = System.currentTimeMillis() + 40000;
        while (!heartRate.getText().toString().matches("\\d+") && System.currentTimeMillis() < until) {
            settle(200);
        }
        int bpm = Integer.parseInt(heartRate.getText().toString());
        // Accepts 72 to 78 bpm against the recorder's set rate of 75.
        assertTrue("heart rate " + bpm, Math.abs(bpm - 75) <= 3);

        assertEquals("[结束]", com.hk1949.gdp.im.Views.texts((android.view.View) measuring.findViewById(R.id.ivStop).getParent()).toString());
        measuring.findViewById(R.id.ivStop).performClick();
        // Stopping opens a save dialog; confirming it stores the record locally.
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> !EcgDBStorage.queryAllMeasureRecord(app, me.getPersonIdNo()).isEmpty()));
        List<EcgMeasureRecord> saved = EcgDBStorage.queryAllMeasureRecord(app, me.getPersonIdNo());
        assertEquals(1, saved.size());
        assertTrue(Math.abs(saved.get(0).getHeartRate() - 75) <= 3);
        assertEquals(3, saved.get(0).getMeasureMode());
        // the recorder got the stop command; the record waits for the sync the screen starts
        assertTrue(waitFor(() -> !recorder.isRecording()));
        assertEquals(0, saved.get(0).getSync());
        assertTrue(waitFor(measuring::isFinishing)); // the save's reply closes the screen after the row is stored
    }

    @Test
    public void anotherEcgDeviceNearbyDoesNotHideTheRecorder() throws Exception {
        login("13900000113");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // an older recorder of the family is on nearby and is heard first
        MeterRegistry.switchOn(new Meter("Dual-SPP-BT12", "00:11:22:33:44:16") {
            @Override
            public void onWrite(UUID characteristic, byte[] value) {
            }
        });
        EcgRecorderStandIn recorder = new EcgRecorderStandIn();
        MeterRegistry.switchOn(recorder);
        BluetoothDevice device = MeterRegistry.deviceOf(recorder);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);

        ElectrocardioActivity home = Robolectric.buildActivity(ElectrocardioActivity.class).setup().get();
        home.findViewById(R.id.ivMeasure).performClick();
        MeterRegistry.advertise();
        settle(100);
        Intent serviceIntent = connectionServiceStarted();
        assertNotNull(serviceIntent);
        assertEquals(device.getAddress(), ((BluetoothDevice) serviceIntent.getParcelableExtra("device")).getAddress());
    }

    /** The last start of the ECG connection service, or null. */
    private Intent connectionServiceStarted() {
        // Drains every started-service intent and keeps the last one for ECGConnectionService;
        // other intents are discarded, so a later call sees only services started after this one.
        Intent serviceIntent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ECGConnectionService.class.getName())) {
                serviceIntent = i;
            }
        }
        return serviceIntent;
    }
}
