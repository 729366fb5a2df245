/*
 * Drives measurement reminders through their screens, checking the reminder database and the
 * shadow AlarmManager. addReminder adds one reminder at 19:15. It first checks that a save with no
 * time is refused and that picking the same time again is refused. Then it sets the week cycle and
 * a remark, saves, and clears the started screens. The tests check that a reminder is stored by
 * type, that its alarm is scheduled, and that deleting it removes both. They also check that a
 * cancelled week choice leaves the cycle as it was, and that the daily receiver shows a reminder
 * only on a day of its cycle. The snooze sets an alarm five minutes out.
 */
package com.hk1949.gdp.device;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.byl.datepicker.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.receiver.MeasureDailyReveiver;
import com.hk1949.gdp.device.receiver.MeasureRemindActivity;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.device.remind.RemindManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measurement reminders: add from the dashboard's popup, list, delete; the alarm fires and snoozes. */
public class MeasureRemindTest extends DeviceScreens {

    /**
     * The alarm shadow lists the alarms the app scheduled and lets the tests read their trigger
     * times.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Adds a 19:15 reminder for the checked weekdays through the add screen of the list (type from the dashboard). */
    private RemindManageActivity addReminder(RemindInfoListsActivity list, Boolean today, String remark) throws Exception {
        click(list, R.id.btnAddNotify);
        // The list starts the add screen for a result; its intent carries the reminder type into
        // the add screen.
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        RemindManageActivity add = Robolectric.buildActivity(RemindManageActivity.class, ask).setup().get();
        // Saving before any time is picked must be refused.
        click(add, R.id.lay_right_text);
        assertEquals("请添加测量时间", toast());

        click(add, R.id.layout_time);
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        // The hour wheel's position is its hour, so row 19 is 19:00.
        assertEquals(8, ((WheelView) picker.findViewById(R.id.hourView1)).getCurrentItem()); // opens at 08:00
        ((WheelView) picker.findViewById(R.id.hourView1)).setCurrentItem(19);
        ((WheelView) picker.findViewById(R.id.minView1)).setCurrentItem(1); // the row "15分"
        picker.findViewById(R.id.btn_yes).performClick();
        assertEquals("19:15", text(add, R.id.tv_time));
        // reopened, the picker stands at 19:15: taking it again is a duplicate
        click(add, R.id.layout_time);
        // Confirming the unchanged picker offers 19:15 again, which counts as a duplicate of the
        // chosen time.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
        assertEquals("您已添加了该时间的测量提醒", toast());
        click(add, R.id.tv_settingCycle);
        PopupWindow week = shadowOf(app).getLatestPopupWindow();
        if (today != null) {
            // only today (true) or every day but today (false); Monday is row 0, Sunday row 6
            int row = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
            android.view.ViewGroup days = week.getContentView().findViewById(R.id.layout_view);
            for (int i = 0; i < 7; i++) {
                android.widget.CheckBox box = days.getChildAt(i).findViewById(R.id.cb);
                // A box is wanted checked when its being today's row matches the flag, and a click
                // toggles it. With true, only today stays ticked; with false, every day but today.
                if (box.isChecked() != ((i == row) == today)) {
                    box.performClick();
                }
            }
        }
        // With a null flag the popup is confirmed untouched, so its starting choice is kept.
        week.getContentView().findViewById(R.id.btn_yes).performClick();
        ((EditText) add.findViewById(R.id.et_addRemarks)).setText(remark);
        click(add, R.id.lay_right_text);
        // A finishing add screen means the save passed its checks.
        assertTrue(add.isFinishing());
        // Clearing the started screens here lets the callers' getNextStartedActivity see only what
        // the receiver starts.
        shadowOf(app).clearNextStartedActivities();
        return add;
    }

    /** Add a reminder from the BP popup (type 1), see it listed, delete it: its alarm is cancelled. */
    @Test
    public void addsListsAndDeletesReminder() throws Exception {
        login("13800001220");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        click(bp, R.id.iv_top_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutRemind).performClick();
        RemindInfoListsActivity list = follow(bp, RemindInfoListsActivity.class);
        // The null flag keeps the week popup's starting choice, which the cycle check below
        // expects to be all seven days.
        String time = text(addReminder(list, null, "早上量血压"), R.id.tv_time);

        // Reminders are queried by type, and type 1 is the one the blood pressure popup passes.
        List<MeasureAlarmBean> saved = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1);
        assertEquals(1, saved.size());
        assertEquals(time, saved.get(0).getAlarmTimeStr());
        Calendar at = Calendar.getInstance();
        // The first scheduled alarm's trigger time must fall at 19:15 local time.
        at.setTimeInMillis(alarms().getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals("19:15", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // The cycle is stored as day numbers joined by "|"; all seven means every day.
        assertEquals("1|2|3|4|5|6|7", MeasureRemindDBManager.getInstance().queryRemindId(saved.get(0).getAlarmMeasureId()).getRemindCycle());
        assertEquals(1, alarms().getScheduledAlarms().size());

        // A new list screen for type 1 reads the saved reminder back from the database.
        RemindInfoListsActivity again = Robolectric.buildActivity(RemindInfoListsActivity.class,
                new Intent(app, RemindInfoListsActivity.class).putExtra("type", 1)).setup().get();
        ListView rows = ((PullToRefreshListView) again.findViewById(R.id.pv_listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // Header rows plus one reminder row.
        assertEquals(first + 1, rows.getAdapter().getCount());
        ((android.view.ViewGroup) shownRow(rows, 0)).getChildAt(2).performClick(); // 删除
        assertTrue(MeasureRemindDBManager.getInstance().queryAllAlarmByType(1).isEmpty());
        // Deleting the row also cancels its alarm, so none is left scheduled.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** Days unticked in the week popup and then cancelled stay in the cycle. */
    @Test
    public void cancelledWeekChoiceIsNotSaved() throws Exception {
        login("13800001222");
        BloodPressureActivity bp = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        click(bp, R.id.iv_top_right);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutRemind).performClick();
        RemindInfoListsActivity list = follow(bp, RemindInfoListsActivity.class);
        click(list, R.id.btnAddNotify);
        RemindManageActivity add = Robolectric.buildActivity(RemindManageActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        click(add, R.id.layout_time);
        // The time is confirmed at the picker's starting position.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
        click(add, R.id.tv_settingCycle);
        PopupWindow week = shadowOf(app).getLatestPopupWindow();
        ((android.view.ViewGroup) week.getContentView().findViewById(R.id.layout_view)).getChildAt(0).findViewById(R.id.cb).performClick();
        week.getContentView().findViewById(R.id.btn_cancel).performClick();
        click(add, R.id.tv_settingCycle);
        // Confirming the reopened popup without changes must save the full cycle, so the cancelled
        // untick was discarded.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
        click(add, R.id.lay_right_text);
        assertTrue(add.isFinishing());
        List<MeasureAlarmBean> saved = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1);
        assertEquals("1|2|3|4|5|6|7", MeasureRemindDBManager.getInstance().queryRemindId(saved.get(0).getAlarmMeasureId()).getRemindCycle());
    }

    /** The alarm shows the reminder on a day of its cycle (Sunday stored as 7), not on other days; snooze sets a one-shot alarm in 5 minutes. */
    @Test
    public void alarmShowsReminderOnCycleDayAndSnoozes() throws Exception {
        login("13800001221");
        RemindInfoListsActivity list = Robolectric.buildActivity(RemindInfoListsActivity.class,
                new Intent(app, RemindInfoListsActivity.class).putExtra("type", 2)).setup().get();
        // Ticks only today, so the receiver below fires on a day of the cycle.
        addReminder(list, true, "饭前测血糖");
        MeasureAlarmBean alarm = MeasureRemindDBManager.getInstance().queryAllAlarmByType(2).get(0);

        // Calls the receiver directly with the alarm id, standing in for the alarm going off
        // today.
        new MeasureDailyReveiver().onReceive(app, new Intent(app, MeasureDailyReveiver.class).putExtra("id", alarm.getAlarmId()));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureRemindActivity.class.getName(), shown.getComponent().getClassName());
        MeasureRemindActivity remind = Robolectric.buildActivity(MeasureRemindActivity.class, shown).setup().get();
        assertEquals("血糖测量提醒", text(remind, R.id.tv_remind_title));
        assertEquals("饭前测血糖", text(remind, R.id.tv_medic_content));

        // The time is taken before the tap, so the snooze trigger should be close to this plus
        // 300_000 ms.
        long before = System.currentTimeMillis();
        click(remind, R.id.tv_remindAgain);
        assertEquals("五分钟后再提醒", toast());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms().peekNextScheduledAlarm();
        // A 5 s tolerance covers the time between the reading above and the receiver scheduling
        // the snooze.
        assertTrue(Math.abs(snooze.getTriggerAtMs() - (before + 5 * 60_000L)) < 5_000L);

        // a reminder for every day but today: the alarm shows nothing
        RemindInfoListsActivity list2 = Robolectric.buildActivity(RemindInfoListsActivity.class,
                new Intent(app, RemindInfoListsActivity.class).putExtra("type", 3)).setup().get();
        addReminder(list2, false, "称体重");
        MeasureAlarmBean other = MeasureRemindDBManager.getInstance().queryAllAlarmByType(3).get(0);
        new MeasureDailyReveiver().onReceive(app, new Intent(app, MeasureDailyReveiver.class).putExtra("id", other.getAlarmId()));
        // Nothing started, since today is not in this reminder's cycle.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
