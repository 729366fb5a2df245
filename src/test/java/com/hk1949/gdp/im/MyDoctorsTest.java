/*
 * Seeds private orders for the logged-in person, opens the main screen and drives its doctor list
 * as a user would. It waits for the list, taps rows to see which chat each one starts, then swipes
 * a row to hide its doctor. Rows go through order() straight into the test server's store, and
 * swipeLeft() feeds raw touch events to the ListView so the row's menu appears. A second
 * MainActivity built at the end checks that the hidden doctor stays hidden.
 */
package com.hk1949.gdp.im;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.im.easemob.HKEaseMobChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My doctors on the home tab: the list, a chat from it, and hiding a doctor. */
public class MyDoctorsTest extends ImTestCase {

    /**
     * Each call inserts one "privateOrder" row that is bought for and served to the same person,
     * with a service window 2,592,000,000 ms (30 days) long. A non-null group adds a group id and
     * an empty team list.
     */
    private void order(Person me, int doctorId, int status, String group) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("serviceToPersonId", me.getPersonIdNo());
        row.put("doctorIdNo", doctorId);
        row.put("currentStatus", status);
        row.put("serviceEndSign", 1);
        row.put("serviceStartDate", 1700000000000L);
        row.put("serviceEndDate", 1702592000000L);
        if (group != null) {
            row.put("huanxinGroupid", group);
            row.put("teamDoctors", new java.util.ArrayList<>());
        }
        server.store().insert("privateOrder", "serviceIdNo", row);
    }

    /** A leftward swipe across the row, as a user shows its menu. */
    private static void swipeLeft(ListView list, View row) {
        // The three events share the down time t and step 50 ms apart. x falls from 80% of the
        // list width to 40% and then 20% (a 480 px list gives 384, 192 and 96), while y stays at
        // the row's middle.
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from / 4, y, 0));
    }

    @Test
    public void doctorsInServiceAreListedChattedWithAndHidden() throws Exception {
        Person me = login("13900000021");
        // Of the three orders only two are expected as rows: doctor 1 heads the list and doctor 2
        // follows, so the order with status 1 is the one left out.
        order(me, 1, 4, null);
        order(me, 2, 2, "group7");
        order(me, 3, 1, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView doctors = (ListView) main.findViewById(R.id.listview_doctor);
        assertTrue(waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2));
        assertTrue(Views.texts(doctors.getAdapter().getView(0, null, doctors)).contains("王建国"));

        // Row 0 (doctor 1, no group) chats with the converted doctor id. Row 1 chats with its
        // order's group id instead.
        tapItem(doctors, 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doctor_1", chat.getStringExtra("key_chat_with"));
        tapItem(doctors, 1);
        assertEquals("group7", shadowOf(app).getNextStartedActivity().getStringExtra("key_chat_with"));

        View first = shownRow(doctors, 0);
        swipeLeft(doctors, first);
        Views.click(first, "删除");
        Views.clickInDialog("确认");
        // Hiding removes the row at once. The text check below is given the row's texts as its
        // message, so a failure shows what is left.
        assertEquals(1, doctors.getAdapter().getCount());
        assertTrue(Views.texts(doctors.getAdapter().getView(0, null, doctors)).toString(),
                !Views.texts(doctors.getAdapter().getView(0, null, doctors)).contains("王建国"));

        // A fresh MainActivity reloads the list, so a count of 1 here shows the hide outlasts the
        // screen that made it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView reloaded = (ListView) again.findViewById(R.id.listview_doctor);
        assertTrue(waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 1));
    }
}
