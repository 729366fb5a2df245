/*
 * Checks the step counter screen, the exercise record and track screens, and the sleep screen's
 * wristband scan under Robolectric. Step counts come from TodayStepService's static setter, and
 * the screen reaches the service because the test registers its binder for bindService. Saved
 * counts are read from the server's movement rows.
 */
package com.hk1949.gdp.exercise;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.sleep.SleepPeroidActivity;
import com.hk1949.gdp.home.exercise.ui.activity.StepNumActivity;
import com.hk1949.gdp.sports.activity.ExerciseRecordActivity;
import com.hk1949.gdp.sports.activity.TrackInfoActivity;
import com.today.step.lib.TodayStepService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Map;

import devices.RobolectricBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's steps, trend page and share; exercise record and track screens; wristband pairing. */
public class StepsAndSleepJobsTest extends AppTestCase {

    @Test
    public void stepsAreShownSavedAndTheTrendPageLoadsAndFollowsNewSteps() throws Exception {
        Person me = login("13900000701");
        TodayStepService stepService = Robolectric.buildService(TodayStepService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class),
                stepService.onBind(new Intent(app, TodayStepService.class)));
        TodayStepService.setCurrentTimeSportStep(3200);

        StepNumActivity steps = Robolectric.buildActivity(StepNumActivity.class).setup().get();
        TextView count = (TextView) steps.findViewById(R.id.tv_step_num);
        // The text is the count followed by the 步 unit, and a single movement row holds the saved
        // count.
        assertTrue(waitFor(() -> "3200步".equals(count.getText().toString())));
        assertTrue(waitFor(() -> server.store().rows("movement").size() == 1));
        Map<String, Object> saved = server.store().rows("movement").get(0);
        assertEquals(3200, ((Number) saved.get("stepNumbers")).intValue());
        WebView trend = (WebView) steps.findViewById(R.id.web_exercise);
        // The trend page URL carries the logged-in person's id.
        assertTrue(waitFor(() -> shadowOf(trend).getLastLoadedUrl() != null));
        assertTrue(shadowOf(trend).getLastLoadedUrl().contains("ghp/sports/sportsTrend?personId=" + me.getPersonIdNo()));

        // the sensor counts on: the screen polls and saves the new count
        TodayStepService.setCurrentTimeSportStep(3350);
        // Advancing the main looper by 600 ms lets the screen's next poll read 3350, which then
        // shows and is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(waitFor(() -> "3350步".equals(count.getText().toString())));
        assertTrue(waitFor(() -> ((Number) server.store().rows("movement").get(0).get("stepNumbers")).intValue() == 3350));

        // share: the share board opens (the share stand-in reports cancel) and the screen stays
        steps.findViewById(R.id.ct_title).findViewById(R.id.fl_right).performClick();
        settle(100);
        assertFalse(steps.isFinishing());
    }

    @Test
    public void exerciseRecordAndTrackScreensOpen() {
        assertFalse(Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(TrackInfoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void sleepScreenFindsTheWristbandAndConnects() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(SleepPeroidActivity.class).setup();
        // Opening the screen registers exactly one LE scan callback.
        assertEquals(1, RobolectricBluetooth.getLeScanCallbacks().size());

        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(band).setName("Smart Wristlet");
        // A scan result for a device named Smart Wristlet makes the screen open one GATT
        // connection to it and stop scanning, leaving no callbacks.
        RobolectricBluetooth.getLeScanCallbacks().get(0).onLeScan(band, -50, new byte[0]);
        settle(100);
        assertEquals(1, shadowOf(band).getBluetoothGatts().size());
        assertTrue(RobolectricBluetooth.getLeScanCallbacks().isEmpty());
    }
}
