package com.hk1949.gdp.im;

import android.content.Intent;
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

/** J5: my doctors on the home tab: the list, a chat from it, and hiding a doctor. */
public class MyDoctorsTest extends ImTestCase {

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

    @Test
    public void doctorsInServiceAreListedChattedWithAndHidden() throws Exception {
        Person me = login("13900000021");
        order(me, 1, 4, null);
        order(me, 2, 2, "group7");
        order(me, 3, 1, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView doctors = (ListView) main.findViewById(R.id.listview_doctor);
        assertTrue(waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2));
        assertTrue(Views.texts(doctors.getAdapter().getView(0, null, doctors)).contains("王建国"));

        doctors.performItemClick(null, 0, 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doctor_1", chat.getStringExtra("key_chat_with"));
        doctors.performItemClick(null, 1, 1);
        assertEquals("group7", shadowOf(app).getNextStartedActivity().getStringExtra("key_chat_with"));

        Views.click(doctors.getAdapter().getView(0, null, doctors), "删除");
        Views.clickInDialog("确认");
        assertEquals(1, doctors.getAdapter().getCount());
        assertTrue(Views.texts(doctors.getAdapter().getView(0, null, doctors)).toString(),
                !Views.texts(doctors.getAdapter().getView(0, null, doctors)).contains("王建国"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView reloaded = (ListView) again.findViewById(R.id.listview_doctor);
        assertTrue(waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 1));
    }
}
