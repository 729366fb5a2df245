/*
 * Robolectric tests that drive the older medication screens against the server store that
 * AppTestCase provides. Each test seeds rows with server.store().insert, builds activities, and
 * waits for the asynchronous loads with waitFor before it asserts. A reminder seeded with today's
 * weekday code makes the reminder screen schedule a repeating alarm aimed at MedicEventReveiver.
 * The tests find that alarm through the shadow AlarmManager and hand its saved intent to the
 * receiver by hand, then check whether AlarmActivity was started. Other tests follow the
 * record-a-dose form through its chained activities, carrying results back through the shadows,
 * and also cover the records tabs and the drug dictionary search.
 */
package com.hk1949.gdp.medic;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.drug.DrugDictionaryActivity;
import com.hk1949.gdp.im.Views;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.medic.receiver.MedicEventReveiver;

import com.byl.datepicker.wheelview.WheelView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Medication reminders and their alarms, record a dose, records tabs, drug dictionary. */
public class MedicJobsTest extends AppTestCase {

    /**
     * Unwraps a HeaderViewListAdapter so that counts and items leave out header and footer rows,
     * such as a pull-to-refresh header. It returns null while the list has no adapter yet, which
     * is why the waitFor lambdas check for null before counting.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Weekdays as the reminder form codes them: Monday 1 ... Sunday 7. */
    private static String todayCode() {
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting one therefore gives
        // Monday 1, and Sunday is mapped to 7 separately: Wednesday (4) becomes "3", and Sunday
        // (1) becomes "7".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }

    /**
     * Inserts one drugUse row with reminding switched on and a single drug detail. The cycle is a
     * weekday code as produced by todayCode, and the time is an "HH:mm" string. It returns the
     * stored row, which carries the generated useIdNo key.
     */
    private Map<String, Object> seedReminder(Person me, String cycle, String time) {
        Map<String, Object> drug = new HashMap<String, Object>();
        drug.put("drugName", "阿司匹林");
        drug.put("drugUseAmount", 1);
        drug.put("drugUseUnit", "片");
        List<Object> details = new ArrayList<Object>();
        details.add(drug);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("remindSign", true);
        row.put("executeFrequency", cycle);
        row.put("remindTime", time);
        row.put("remark", "饭后");
        row.put("detailList", details);
        return server.store().insert("drugUse", "useIdNo", row);
    }

    /**
     * Collects only alarms whose PendingIntent targets MedicEventReveiver and has not been
     * cancelled. Other alarms the app schedules are ignored, and a cancelled alarm drops out,
     * which is how the deletion step sees its alarm disappear.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> medicAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // The component is checked for null first because an implicit intent has none.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MedicEventReveiver.class.getName())
                    && !shadowOf(a.operation).isCanceled()) {
                found.add(a);
            }
        }
        return found;
    }

    @Test
    public void remindersFromServerSetAlarmsThatOpenTheDoseDialogAndAreCancelledWhenGone() throws Exception {
        Person me = login("13900000401");
        // Polls every 200 ms until the clock is in the first 45 seconds of a minute. The "HH:mm"
        // time captured next and the receiver call below then fall within that same minute,
        // leaving 15 seconds for setup and the waits.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            Thread.sleep(200); // the alarm goes off below within the minute it is set for, as a real one does
        }
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        Map<String, Object> reminder = seedReminder(me, todayCode(), now);
        // The alarm's "id" extra is expected to be this key times ten, so a reminder stored as
        // useIdNo 3 fires with id 30.
        int useIdNo = ((Number) reminder.get("useIdNo")).intValue();
        Map<String, Object> dose = new HashMap<String, Object>();
        dose.put("personIdNo", me.getPersonIdNo());
        dose.put("drugName", "阿司匹林");
        dose.put("eatTime", System.currentTimeMillis());
        // A dose taken now is seeded so that the record list below shows exactly one row.
        server.store().insert("drugUseRecord", "recordIdNo", dose);

        MedicateRemindActivity screen = Robolectric.buildActivity(MedicateRemindActivity.class).setup().get();
        // waitFor polls until the condition holds and returns false on giving up, so each wait is
        // asserted.
        assertTrue(waitFor(() -> medicAlarms().size() == 1));
        ListView records = ((PullToRefreshListView) screen.findViewById(R.id.pv_listview)).getRefreshableView();
        assertTrue(waitFor(() -> rows(records) != null && rows(records).getCount() == 1));
        assertSeen(screen.findViewById(R.id.pv_listview)); // the dose list beside the saved reminder's pager, and its row
        assertSeen(shownRow(records, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = medicAlarms().get(0);
        // The alarm repeats every INTERVAL_DAY milliseconds; whether the weekday matches is
        // decided when it fires, as the next test shows.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(useIdNo * 10, fired.getIntExtra("id", -1));

        // the alarm goes off today (Sunday too, coded 7) at the reminder's time: the dose dialog opens
        new MedicEventReveiver().onReceive(app, fired);
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(AlarmActivity.class.getName(), dialog.getComponent().getClassName());

        // the reminder is deleted on the server (from another phone): the next visit cancels its alarm
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                + "/HealthManagerAPI/drugUse/delete/" + useIdNo + "?token=token-13900000401").openConnection();
        // The POST goes straight to the server's delete endpoint with the login's token, without
        // the app, so the app learns of the deletion only on its next load.
        delete.setRequestMethod("POST");
        assertEquals(200, delete.getResponseCode());
        assertTrue(server.store().rows("drugUse").isEmpty());
        // A fresh screen reloads the reminders; the alarm for the missing reminder must then be
        // cancelled, which removes it from medicAlarms.
        Robolectric.buildActivity(MedicateRemindActivity.class).setup();
        assertTrue(waitFor(() -> medicAlarms().isEmpty()));
    }

    @Test
    public void reminderOnAnotherWeekdayDoesNotOpenTheDialog() throws Exception {
        Person me = login("13900000402");
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Picks a weekday code other than today's: "1" when today is Sunday (7), otherwise "7".
        String other = "7".equals(todayCode()) ? "1" : "7";
        seedReminder(me, other, now);
        Robolectric.buildActivity(MedicateRemindActivity.class).setup();
        assertTrue(waitFor(() -> medicAlarms().size() == 1));
        new MedicEventReveiver().onReceive(app, shadowOf(medicAlarms().get(0).operation).getSavedIntent());
        // Null means the receiver started no activity, because today's code is not the reminder's
        // cycle.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reminderAlarmDeliveredLateStillOpensTheDialog() throws Exception {
        Person me = login("13900000407");
        // "00:00" is at or before the moment the test runs, so delivering the alarm now stands for
        // a late delivery on the same day.
        seedReminder(me, todayCode(), "00:00");
        Robolectric.buildActivity(MedicateRemindActivity.class).setup();
        assertTrue(waitFor(() -> medicAlarms().size() == 1));
        // the daily alarm is inexact: it may go off minutes after the reminder's time
        new MedicEventReveiver().onReceive(app, shadowOf(medicAlarms().get(0).operation).getSavedIntent());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(AlarmActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eatingAReminderSavesTheDoseInTheReminderUnit() throws Exception {
        Person me = login("13900000406");
        // The unit of the returned row's only detail is changed to "mg" after the insert; the
        // saved dose must carry that unit.
        Map<String, Object> reminder = seedReminder(me, todayCode(), "07:00");
        ((Map<String, Object>) ((List<Object>) reminder.get("detailList")).get(0)).put("drugUseUnit", "mg");
        MedicateRemindActivity screen = Robolectric.buildActivity(MedicateRemindActivity.class).setup().get();
        // The reminder shows as the single item of a GridView inside the pager; the wait polls
        // until it is laid out.
        View pager = screen.findViewById(R.id.vp_pager);
        assertTrue(waitFor(() -> Views.find(pager, GridView.class) != null
                && Views.find(pager, GridView.class).getChildCount() == 1));
        GridView grid = Views.find(pager, GridView.class);
        // The item is tapped before its eat button is pressed.
        shownItem(grid, 0).performClick();
        shownItem(grid, 0).findViewById(R.id.tv_eat).performClick();
        assertTrue(waitFor(() -> server.store().rows("drugUseRecord").size() == 1));
        assertEquals("mg", server.store().rows("drugUseRecord").get(0).get("drugUseUnit"));
    }

    @Test
    public void recordADoseByHandAndMissingDrugIsRefused() throws Exception {
        Person me = login("13900000403");
        MedicateRemindActivity reminders = Robolectric.buildActivity(MedicateRemindActivity.class).setup().get();
        reminders.findViewById(R.id.layout_medic_record).performClick();
        Intent recordIntent = shadowOf(reminders).getNextStartedActivity();
        AddMedicRecordActivity record = Robolectric.buildActivity(AddMedicRecordActivity.class, recordIntent).setup().get();
        // Saving with no drug added is refused with a toast and nothing is stored.
        record.findViewById(R.id.lay_right_text).performClick();
        assertEquals("请添加药品", ShadowToast.getTextOfLatestToast());

        record.findViewById(R.id.layout_AddMedic).performClick();
        // The drug form is started for a result. The test builds that activity itself and forwards
        // its result intent with receiveResult below.
        Intent medicineIntent = shadowOf(record).getNextStartedActivityForResult().intent;
        AddMedicineActivity medicine = Robolectric.buildActivity(AddMedicineActivity.class, medicineIntent).setup().get();
        ((EditText) medicine.findViewById(R.id.et_medicName)).setText("二甲双胍");
        ((EditText) medicine.findViewById(R.id.et_medicCount)).setText("2");
        medicine.findViewById(R.id.lay_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(medicine).getResultCode());
        shadowOf(record).receiveResult(medicineIntent, Activity.RESULT_OK, shadowOf(medicine).getResultIntent());

        record.findViewById(R.id.layout_time).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        // The hour wheel opens at item 8; item 21 and minute item 3 give 21:45.
        assertEquals(8, ((WheelView) picker.getContentView().findViewById(R.id.hourView1)).getCurrentItem()); // opens at 08:00
        ((WheelView) picker.getContentView().findViewById(R.id.hourView1)).setCurrentItem(21);
        ((WheelView) picker.getContentView().findViewById(R.id.minView1)).setCurrentItem(3); // the row "45分"
        picker.getContentView().findViewById(R.id.btn_yes).performClick();
        record.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(() -> server.store().rows("drugUseRecord").size() == 1));
        Map<String, Object> saved = server.store().rows("drugUseRecord").get(0);
        assertEquals("二甲双胍", saved.get("drugName"));
        // eatTime is stored as epoch milliseconds; formatting it back with "HH:mm" must give the
        // chosen 21:45.
        assertEquals("21:45", new SimpleDateFormat("HH:mm").format(Long.parseLong(String.valueOf(saved.get("eatTime")))));
        // Both sides are compared as strings, so a stored Integer, Long or String id matches
        // alike.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(saved.get("personIdNo")));
        // A successful save finishes the form.
        assertTrue(waitFor(record::isFinishing));
    }

    @Test
    public void recordsTabsShowTheDosesTaken() throws Exception {
        Person me = login("13900000404");
        Map<String, Object> dose = new HashMap<String, Object>();
        dose.put("personIdNo", me.getPersonIdNo());
        dose.put("drugName", "阿司匹林");
        dose.put("drugUseAmount", "1");
        dose.put("drugUseUnit", "片");
        dose.put("eatTime", System.currentTimeMillis());
        server.store().insert("drugUseRecord", "recordIdNo", dose);

        MedicRecordActivity records = Robolectric.buildActivity(MedicRecordActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) records.findViewById(R.id.vPager);
        // The records pager has three tabs, and index 2 is the medication tab.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("饮食", pager.getAdapter().getPageTitle(0));
        assertEquals("用药", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        settle(100);
        // The fragment for tab 2 is taken from the pager's adapter; its view stays null until it
        // is attached, which the wait below allows for.
        android.support.v4.app.Fragment medicine =
                ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(waitFor(() -> {
            ListView list = medicine.getView() == null ? null : findList(medicine.getView());
            return list != null && list.getAdapter().getCount() == 1
                    && list.getAdapter().getItem(0).toString().endsWith("阿司匹林 1片");
        }));
    }

    /**
     * Searches depth-first in child order, checking the root itself first. It returns the first
     * ListView found, or null when there is none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void drugDictionarySearchesAndOpensADrugPage() throws Exception {
        login("13900000405");
        DrugDictionaryActivity dictionary = Robolectric.buildActivity(DrugDictionaryActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) dictionary.findViewById(R.id.listview)).getRefreshableView();
        // The unfiltered dictionary loads two drugs.
        assertTrue(waitFor(() -> rows(list) != null && rows(list).getCount() == 2));

        EditText search = (EditText) dictionary.findViewById(R.id.filter_edit);
        search.setText("硝苯");
        // The IME search action on the filter box runs the search, narrowing the list to one drug.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> rows(list).getCount() == 1));
        View row = shownRow(list, 0);
        assertEquals("硝苯地平缓释片", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent page = shadowOf(dictionary).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), page.getComponent().getClassName());
        // The drug page opens in the shared web viewer with the drug's id in the URL.
        assertTrue(page.getStringExtra("URL").endsWith("drugDetail.html?id=1"));
    }
}
