/*
 * Tests health plans against three stores: the test server's plan, planRegister and planComment
 * tables, the local HealthPlanDBManager, and Robolectric's alarm and notification shadows. A plan
 * is joined from a list screen through SettingRemindActivity; a day is marked done in
 * PlanExecuteActivity; a daily alarm then fires DailyEventReveiver's notification. rows() unwraps
 * the pull-to-refresh list's header adapter, and registration() finds the user's registration row.
 * Tests that keep an ActivityController destroy the list screen at the end.
 */
package com.hk1949.gdp.plan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.db.HealthPlanDBManager;
import com.hk1949.gdp.device.bmi.ui.activity.LowingFSchemeActivity;
import com.hk1949.gdp.device.plan.EvaluatePlanActivity;
import com.hk1949.gdp.device.plan.PlanExecuteActivity;
import com.hk1949.gdp.device.receiver.DailyEventReveiver;
import com.hk1949.gdp.device.remind.SettingRemindActivity;
import com.hk1949.gdp.device.temperature.LowingTSchemeActivity;
import com.hk1949.gdp.device.temperature.TemperatureActivity;
import com.hk1949.gdp.im.Views;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.byl.datepicker.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join a condition plan with its reminder, follow it, comments, the reminder notification. */
public class PlanJobsTest extends AppTestCase {

    /** The screen's own adapter (the pull-to-refresh list puts its indicator in front). */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Once unwrapped, position 0 is the first plan and not the refresh indicator.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Returns the first planRegister row whose personIdNo matches, compared as strings so that
     * numeric and text ids both match, or null when none does.
     */
    private Map<String, Object> registration(int personIdNo) {
        for (Map<String, Object> r : server.store().rows("planRegister")) {
            if (String.valueOf(personIdNo).equals(String.valueOf(r.get("personIdNo")))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void joinTemperaturePlanWithReminderFollowItAndGetNotified() throws Exception {
        Person me = login("13900000201");
        TemperatureActivity home = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        // layout_fat on this screen starts the temperature plan list, LowingTSchemeActivity.
        home.findViewById(R.id.layout_fat).performClick();
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        LowingTSchemeActivity list = Robolectric.buildActivity(LowingTSchemeActivity.class, listIntent).setup().get();
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The plans load asynchronously; the wait ends once the unwrapped adapter has a row.
        assertTrue(waitFor(() -> rows(plans) != null && rows(plans).getCount() > 0));
        android.view.View row = shownRow(plans, 0);
        assertEquals("七天体温调理计划", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // add the plan, pick 07:30 and finish
        row.findViewById(R.id.btn_event).performClick();
        Intent remindIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingRemindActivity.class.getName(), remindIntent.getComponent().getClassName());
        SettingRemindActivity remind = Robolectric.buildActivity(SettingRemindActivity.class, remindIntent).setup().get();
        // Notifications are on by default for a new reminder.
        assertEquals("消息通知：开", ((TextView) remind.findViewById(R.id.ib_messagenotice)).getText().toString());
        remind.findViewById(R.id.layout_time).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ((WheelView) picker.getContentView().findViewById(R.id.hourView1)).setCurrentItem(7);
        ((WheelView) picker.getContentView().findViewById(R.id.minView1)).setCurrentItem(2); // the row "30分"
        picker.getContentView().findViewById(R.id.btn_yes).performClick();
        assertEquals("07:30", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
        // The right-hand action registers the plan and finishes the screen.
        remind.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(remind::isFinishing));
        Map<String, Object> reg = registration(me.getPersonIdNo());
        assertNotNull(reg);
        // The registration is for plan 4, and the local plan database holds the picked 07:30 as
        // hour 7 and minute 30.
        assertEquals(4, Integer.parseInt(String.valueOf(reg.get("planIdNo"))));
        assertEquals(7, HealthPlanDBManager.getInstance(app).queryPlanId(4).getHour());
        assertEquals(30, HealthPlanDBManager.getInstance(app).queryPlanId(4).getMinus());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // the list now shows the plan as added; open it and mark day 1 done
        assertTrue(waitFor(() -> "已添加".equals(((Button) rows(plans).getView(0, null, plans)
                .findViewById(R.id.btn_event)).getText().toString())));
        // The whole row, as opposed to its button, opens the plan's day screen.
        shownRow(plans, 0).performClick();
        Intent dayIntent = shadowOf(list).getNextStartedActivity();
        PlanExecuteActivity days = Robolectric.buildActivity(PlanExecuteActivity.class, dayIntent).setup().get();
        TextView dayTitle = (TextView) days.findViewById(R.id.tv_title);
        assertTrue(waitFor(() -> "第1天".equals(dayTitle.getText().toString())));
        days.findViewById(R.id.layout_complete).performClick();
        // Marking the day done sets complete to 1 on the server.
        assertTrue(waitFor(() -> "1".equals(String.valueOf(registration(me.getPersonIdNo()).get("complete")))));
        assertEquals("[已完成]", Views.texts(days.findViewById(R.id.layout_complete)).toString()); // what the button reads

        // the daily alarm fires: a notification with the plan's reminder text
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new DailyEventReveiver().onReceive(app, fired);
        // The notification id is the plan id 4 plus 10000.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4 + 10000);
        assertNotNull(n);
        assertEquals("该执行七天体温调理计划了", String.valueOf(n.tickerText));
        // Android 8 and later show a notification without a channel only to apps targeting below 26
        assertTrue(n.getChannelId() != null || app.getApplicationInfo().targetSdkVersion < 26);
    }

    @Test
    public void joinedFatPlanShowsAsJoinedAndLoadsAfterADayDone() throws Exception {
        Person me = login("13900000203");
        // This list holds one plan, which the user joins here.
        LowingFSchemeActivity list = Robolectric.buildActivity(LowingFSchemeActivity.class).setup().get();
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(waitFor(() -> rows(plans) != null && rows(plans).getCount() == 1));
        shownRow(plans, 0).findViewById(R.id.btn_event).performClick();
        SettingRemindActivity remind = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // done before any time is picked: the time shown, 08:00
        assertEquals("08:00", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
        // Finishing with nothing picked registers the plan at the default time.
        remind.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(remind::isFinishing));

        // the list answers the registration: shown as added (not offered again), counted
        assertTrue(waitFor(() -> "已添加".equals(((Button) rows(plans).getView(0, null, plans)
                .findViewById(R.id.btn_event)).getText().toString())));
        // After registering, the row counts 1 person and 0 comments.
        assertEquals("已有1人添加计划，共0条评论", ((TextView) rows(plans).getView(0, null, plans)
                .findViewById(R.id.tv_comment)).getText().toString());
        shownRow(plans, 0).findViewById(R.id.btn_event).performClick();
        // The button on a joined plan starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());

        // a day done, the plans and my plans load again
        shownRow(plans, 0).performClick();
        PlanExecuteActivity days = Robolectric.buildActivity(PlanExecuteActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> "第1天".equals(((TextView) days.findViewById(R.id.tv_title)).getText().toString())));
        days.findViewById(R.id.layout_complete).performClick();
        assertTrue(waitFor(() -> "1".equals(String.valueOf(registration(me.getPersonIdNo()).get("complete")))));
        // A fresh list screen loads the plans again and must still show the plan as joined.
        LowingFSchemeActivity again = Robolectric.buildActivity(LowingFSchemeActivity.class).setup().get();
        ListView reloaded = ((PullToRefreshListView) again.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(waitFor(() -> rows(reloaded).getCount() == 1 && "已添加".equals(((Button) rows(reloaded)
                .getView(0, null, reloaded).findViewById(R.id.btn_event)).getText().toString())));
        settle(300);
        // Loading again must not add a second registration.
        assertEquals(1, server.store().rows("planRegister").size());
    }

    @Test
    public void reminderSwitchedOffStaysOff() throws Exception {
        login("13900000204");
        org.robolectric.android.controller.ActivityController<LowingFSchemeActivity> screen =
                Robolectric.buildActivity(LowingFSchemeActivity.class).setup();
        LowingFSchemeActivity list = screen.get();
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(waitFor(() -> rows(plans) != null && rows(plans).getCount() == 1));
        shownRow(plans, 0).findViewById(R.id.btn_event).performClick();
        SettingRemindActivity join = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        join.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(join::isFinishing));
        assertTrue(waitFor(() -> "已添加".equals(((Button) rows(plans).getView(0, null, plans)
                .findViewById(R.id.btn_event)).getText().toString())));
        shownRow(plans, 0).performClick();
        PlanExecuteActivity days = Robolectric.buildActivity(PlanExecuteActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the reminder is switched off and done
        days.findViewById(R.id.iv_top_right1).performClick();
        SettingRemindActivity off = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        off.findViewById(R.id.ib_messagenotice).performClick();
        off.findViewById(R.id.lay_right_text).performClick();
        assertNull(alarms.getNextScheduledAlarm());

        // opened again it reads off, and done keeps it off
        days.findViewById(R.id.iv_top_right1).performClick();
        SettingRemindActivity again = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        // Opened again, the setting reads off, and finishing leaves no alarm.
        assertEquals("消息通知：关", ((TextView) again.findViewById(R.id.ib_messagenotice)).getText().toString());
        again.findViewById(R.id.lay_right_text).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        screen.destroy(); // off the event bus before the next test
    }

    @Test
    public void planWithoutDaysOpens() throws Exception {
        login("13900000205");
        // A new fat plan (planClass 03) with days 7 but no day entries in the store.
        Map<String, Object> plan = new java.util.HashMap<>();
        plan.put("planClass", "03");
        plan.put("title", "新减脂计划");
        plan.put("days", 7);
        server.store().insert("plan", "planIdNo", plan);
        org.robolectric.android.controller.ActivityController<LowingFSchemeActivity> screen =
                Robolectric.buildActivity(LowingFSchemeActivity.class).setup();
        LowingFSchemeActivity list = screen.get();
        ListView plans = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Two plans are listed and their order is not fixed, so the row is picked by its title.
        assertTrue(waitFor(() -> rows(plans) != null && rows(plans).getCount() == 2));
        int row = "新减脂计划".equals(((TextView) shownRow(plans, 0).findViewById(R.id.tv_title)).getText().toString()) ? 0 : 1;
        shownRow(plans, row).performClick();
        PlanExecuteActivity days = Robolectric.buildActivity(PlanExecuteActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) days.findViewById(R.id.vPager);
        assertTrue(waitFor(() -> pages.getAdapter() != null));
        // With no day entries the pager has no pages, and the button offers to join the plan.
        assertEquals(0, pages.getAdapter().getCount());
        assertEquals("[添加计划]", Views.texts(days.findViewById(R.id.layout_complete)).toString());
        screen.destroy(); // off the event bus before the next test
    }

    @Test
    public void commentOnAPlanAndEmptyCommentIsRefused() throws Exception {
        Person me = login("13900000202");
        // Comments go on plan 4.
        Intent intent = new Intent(app, EvaluatePlanActivity.class).putExtra("planIdNo", 4);
        EvaluatePlanActivity evaluate = Robolectric.buildActivity(EvaluatePlanActivity.class, intent).setup().get();
        settle(300);
        EditText box = (EditText) evaluate.findViewById(R.id.et_comments);
        // An empty comment is sent first; after the wait, nothing may have been saved.
        evaluate.findViewById(R.id.btn_send).performClick();
        settle(300);
        assertEquals(0, server.store().rows("planComment").size());

        box.setText("坚持测体温");
        evaluate.findViewById(R.id.btn_send).performClick();
        // The typed comment is saved once, under the user's personIdNo.
        assertTrue(waitFor(() -> server.store().rows("planComment").size() == 1));
        Map<String, Object> saved = server.store().rows("planComment").get(0);
        assertEquals("坚持测体温", saved.get("comment"));
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(saved.get("personIdNo")));
        ListView comments = ((PullToRefreshListView) evaluate.findViewById(R.id.listView)).getRefreshableView();
        // The comment list reloads and shows the new comment.
        assertTrue(waitFor(() -> rows(comments) != null && rows(comments).getCount() == 1));
    }
}
