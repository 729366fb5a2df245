/*
 * Exercises the temperature screens under Robolectric against the test server's store. Each test
 * logs in, writes readings straight into the "temperature" table with seed, builds the activity,
 * and then waits for the screen to show data it loads for itself. The analysis screen is built
 * only from the Intent that the dashboard records when layout_data is clicked, so it receives
 * whatever extras the dashboard attached. The add test drives the picker dialog and then reads the
 * stored row back from the server.
 */
package com.hk1949.gdp.plan;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.temperature.AddTemperatureActivity;
import com.hk1949.gdp.device.temperature.BTDataAnalysisActivity;
import com.hk1949.gdp.device.temperature.TemperatureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import com.byl.datepicker.wheelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Temperature dashboard, add a reading, analysis pages (the module is started by its Intent). */
public class TemperatureJobsTest extends AppTestCase {

    /**
     * Inserts one reading for the given person without going through the app, so a screen can only
     * show it after loading it from the server; measureDatetime is epoch milliseconds and
     * dataSource is stored as 0.
     */
    private void seed(Person me, double value, long at) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("temperature", value);
        row.put("dataSource", 0);
        row.put("measureDatetime", at);
        server.store().insert("temperature", "bsIdNo", row);
    }

    @Test
    public void dashboardShowsLastReadingAndAnalysisChartsThem() throws Exception {
        Person me = login("13900000301");
        // One hour old and one minute old, so 37.2 is the later reading and is the one the
        // last-reading label must show.
        seed(me, 36.6, System.currentTimeMillis() - 3600000L);
        seed(me, 37.2, System.currentTimeMillis() - 60000L);

        TemperatureActivity home = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        TextView last = (TextView) home.findViewById(R.id.tv_last_temperature);
        // startsWith leaves room for any text after the number in the label.
        assertTrue(waitFor(() -> last.getText().toString().startsWith("37.2")));
        LineChart day = (LineChart) home.findViewById(R.id.temperature);
        // The null check comes first because getData stays null until the chart has been filled;
        // the data set at index 0 must then hold exactly the two seeded readings.
        assertTrue(waitFor(() -> day.getData() != null && day.getData().getDataSetByIndex(0).getEntryCount() == 2));

        home.findViewById(R.id.layout_data).performClick();
        // The click does not launch anything real; Robolectric only records the Intent, and it is
        // used below so the analysis screen gets the same extras.
        Intent analysisIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BTDataAnalysisActivity.class.getName(), analysisIntent.getComponent().getClassName());
        BTDataAnalysisActivity analysis = Robolectric.buildActivity(BTDataAnalysisActivity.class, analysisIntent).setup().get();
        ViewPager pages = (ViewPager) analysis.findViewById(R.id.vPager);
        // The chart sits in a ViewPager page that may not exist yet, so it is looked up again on
        // every check, and a null chart counts as not ready.
        assertTrue(waitFor(() -> {
            LineChart chart = (LineChart) pages.findViewById(R.id.temperature);
            return chart != null && chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == 2;
        }));
    }

    @Test
    public void analysisMarksOnlyTheFeverReading() throws Exception {
        Person me = login("13900000304");
        // 36.5 is below 37 and 38.5 is above it, which is the split used further down to tell the
        // normal reading from the fever one.
        seed(me, 36.5, System.currentTimeMillis() - 3600000L);
        seed(me, 38.5, System.currentTimeMillis() - 60000L);

        TemperatureActivity home = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        assertTrue(waitFor(() -> ((TextView) home.findViewById(R.id.tv_last_temperature)).getText().toString().startsWith("38.5")));
        home.findViewById(R.id.layout_data).performClick();
        BTDataAnalysisActivity analysis = Robolectric.buildActivity(BTDataAnalysisActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) analysis.findViewById(R.id.vPager);
        assertTrue(waitFor(() -> {
            LineChart chart = (LineChart) pages.findViewById(R.id.temperature);
            return chart != null && chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == 2;
        }));
        LineDataSet points = (LineDataSet) ((LineChart) pages.findViewById(R.id.temperature)).getData().getDataSetByIndex(0);
        // The order of entries is not assumed; for example, if entry 0 holds 36.5, normal is 0 and
        // the fever entry is 1 - 0 = 1.
        int normal = points.getEntryForIndex(0).getVal() < 37 ? 0 : 1;
        // the normal 36.5 is not drawn in the fever reading's colour
        assertNotEquals(points.getCircleColor(1 - normal), points.getCircleColor(normal));
    }

    @Test
    public void dayChartRunsFromEarlyToLate() throws Exception {
        Person me = login("13900000303");
        // Sets today's local date at 00:00:00; set does not clear the millisecond field, which
        // does not matter for whole-hour offsets.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(midnight.get(java.util.Calendar.YEAR), midnight.get(java.util.Calendar.MONTH),
                midnight.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Readings at 01:00 and 02:00 today, inserted in time order.
        seed(me, 36.5, midnight.getTimeInMillis() + 3600000L);
        seed(me, 37.5, midnight.getTimeInMillis() + 2 * 3600000L);

        TemperatureActivity home = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        LineChart day = (LineChart) home.findViewById(R.id.temperature);
        assertTrue(waitFor(() -> day.getData() != null && day.getData().getDataSetByIndex(0).getEntryCount() == 2));
        // The assertions expect the x index to equal the hour of the reading: 01:00 gives 1 and
        // 02:00 gives 2.
        assertEquals(1, day.getData().getDataSetByIndex(0).getEntryForIndex(0).getXIndex()); // 01:00, 36.5
        assertEquals(36.5f, day.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(2, day.getData().getDataSetByIndex(0).getEntryForIndex(1).getXIndex());
    }

    @Test
    public void addReadingFromThePickerAndEmptyReadingIsRefused() throws Exception {
        Person me = login("13900000302");
        AddTemperatureActivity add = Robolectric.buildActivity(AddTemperatureActivity.class).setup().get();
        // Saving before anything is picked must raise the refusal toast; settle gives any stray
        // request time to reach the server before the table is checked for emptiness.
        add.findViewById(R.id.lay_right_text).performClick();
        assertEquals("请录入体温", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertEquals(0, server.store().rows("temperature").size());

        // Opens the picker; setting its two wheels to items 3 and 4 must, per the assertion below,
        // produce 38.4.
        add.findViewById(R.id.btn_record).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_1)).setCurrentItem(3);
        ((WheelView) picker.findViewById(R.id.wv_2)).setCurrentItem(4);
        picker.findViewById(R.id.btn_yes).performClick();
        add.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(() -> server.store().rows("temperature").size() == 1));
        Map<String, Object> saved = server.store().rows("temperature").get(0);
        // The delta of 0 demands the decimal 38.4 exactly, not a float widened to double.
        assertEquals(38.4, ((Number) saved.get("temperature")).doubleValue(), 0); // as picked, not 38.400001525878906
        // Both sides are compared as strings, so a stored number or string id both match.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(saved.get("personIdNo")));
        // A successful save closes the screen.
        assertTrue(waitFor(add::isFinishing));
    }
}
