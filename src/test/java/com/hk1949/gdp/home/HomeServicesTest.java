/*
 * Covers the discomfort records, the message notices and the expired-doctor list reached from the
 * home tab. Each test logs in and often seeds rows in the test server's store. It then opens the
 * screen with the intent HomeStart.tap returns and checks both the UI and the store after each
 * tap. Deletions go through a confirmation dialog and are checked on the server first, then in the
 * list.
 */
package com.hk1949.gdp.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.home.discomfort.DiscomfortActivity;
import com.hk1949.gdp.home.discomfort.NewAddDiscomfortActivity;
import com.hk1949.gdp.home.message.ui.activity.MyExpireDoctorActivity;
import com.hk1949.gdp.home.message.ui.activity.UserMessageNotifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discomfort records, service notices and expired doctors. */
public class HomeServicesTest extends AppTestCase {

    @Test
    public void discomfortIsRecordedListedAndDeleted() throws Exception {
        Person me = login("13800000051");
        // HomeStart.tap clicks the home view and returns the last started intent aimed at
        // DiscomfortActivity, and it fails if no such intent was started.
        Intent open = HomeStart.tap(R.id.iv_discomfort, DiscomfortActivity.class);
        DiscomfortActivity list = Robolectric.buildActivity(DiscomfortActivity.class, open).setup().get();
        settle(300);
        list.findViewById(R.id.tv_add_discomfort).performClick();
        // The add screen is started for a result; the request is kept so its intent can be handed
        // back to the list later.
        ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
        NewAddDiscomfortActivity add = Robolectric.buildActivity(NewAddDiscomfortActivity.class, req.intent).setup().get();
        ListView parts = add.findViewById(R.id.lv_discomfort);
        // The symptom list fills from the server, and it must hold two body-part rows here.
        assertTrue(waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2));

        // nothing chosen and no remark: the user is asked, nothing is sent
        add.findViewById(R.id.btn_save_discomfort).performClick();
        // The refusal is only a toast; the screen stays open, and the single stored row checked
        // later shows this click sent nothing.
        assertEquals("请选择或补充不适症状！", ShadowToast.getTextOfLatestToast());

        // The first row holds a grid of symptoms for that body part.
        GridView head = shownRow(parts, 0).findViewById(R.id.gv_content);
        tapItem(head, 0); // 头痛
        ((TextView) add.findViewById(R.id.et_other_discomfort)).setText("夜里醒来");
        settle(50); // a later frame: the bound button takes one click per frame
        add.findViewById(R.id.btn_save_discomfort).performClick();
        // A valid save closes the add screen.
        assertTrue(waitFor(add::isFinishing));
        assertEquals(1, server.store().rows("discomfort").size());
        Map<String, Object> row = server.store().rows("discomfort").get(0);
        assertEquals("头痛", row.get("discomfort"));
        assertEquals("夜里醒来", row.get("remark"));
        // The stored person id may come back as any Number type, so it is compared as an int.
        assertEquals(me.getPersonIdNo(), ((Number) row.get("personIdNo")).intValue());

        // Hands RESULT_OK back to the list for the add request, as the system would when the add
        // screen closes, so the list reloads.
        shadowOf(list).receiveResult(req.intent, Activity.RESULT_OK, null);
        ExpandableListView records = list.findViewById(R.id.listview);
        // Group 0 is the month, and its one child is the new record.
        assertTrue(waitFor(() -> records.getExpandableListAdapter() != null
                && records.getExpandableListAdapter().getChildrenCount(0) == 1));

        // Flat position 0 is the month header, so position 1 is the first record under it.
        tapItem(records, 1); // the record under its month
        // The second choice of the confirm dialog deletes the record.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> server.store().rows("discomfort").isEmpty()));
        // With no records left, the empty layout is shown.
        assertTrue(waitFor(() -> list.findViewById(R.id.lay_no_discomfort).getVisibility() == View.VISIBLE));
    }

    @Test
    public void deletingTheOnlyRecordEmptiesTheList() throws Exception {
        Person me = login("13800000053");
        Map<String, Object> record = new HashMap<>();
        record.put("personIdNo", me.getPersonIdNo());
        record.put("discomfort", "头痛");
        record.put("discomfortDatetime", System.currentTimeMillis());
        server.store().insert("discomfort", "discomfortIdNo", record);

        DiscomfortActivity list = Robolectric.buildActivity(DiscomfortActivity.class,
                HomeStart.tap(R.id.iv_discomfort, DiscomfortActivity.class)).setup().get();
        ExpandableListView records = list.findViewById(R.id.listview);
        assertTrue(waitFor(() -> records.getCount() == 2)); // the month and its record
        tapItem(records, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> server.store().rows("discomfort").isEmpty()));
        // The month header goes away with its only record, leaving no rows at all.
        assertTrue(waitFor(() -> records.getCount() == 0));
    }

    @Test
    public void renewalNoticeIsReadOpensExpiredDoctorsAndIsDeleted() throws Exception {
        Person me = login("13800000052");
        Map<String, Object> notice = new HashMap<>();
        notice.put("receivePersonId", me.getPersonIdNo());
        notice.put("title", "您的专属医生服务即将到期");
        // readStatus "0" marks the notice as unread, and the row shows that with the iv_remark
        // mark.
        notice.put("readStatus", "0");
        notice.put("type", "4");
        notice.put("sendTime", System.currentTimeMillis());
        server.store().insert("notice", "personMessageId", notice);
        Map<String, Object> order = new HashMap<>();
        order.put("personIdNo", me.getPersonIdNo());
        order.put("serviceToPersonId", me.getPersonIdNo());
        order.put("doctorIdNo", 1);
        order.put("currentStatus", 6);
        // One order for doctor 1, so the expired-doctor screen has a single row.
        server.store().insert("privateOrder", "serviceIdNo", order);

        Intent open = HomeStart.tap(R.id.iv_message, UserMessageNotifyActivity.class);
        UserMessageNotifyActivity notices = Robolectric.buildActivity(UserMessageNotifyActivity.class, open).setup().get();
        ListView lv = notices.findViewById(R.id.lv_message_notice);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        // getView with no view to reuse builds the row afresh from current data, and the unread
        // mark must be visible.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_remark).getVisibility());

        tapItem(lv, 0);
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(MyExpireDoctorActivity.class.getName(), next.getComponent().getClassName());
        // The store may hold the status as a string or a number; String.valueOf lets both compare
        // with "1".
        assertTrue(waitFor(() -> "1".equals(String.valueOf(server.store().rows("notice").get(0).get("readStatus")))));
        assertTrue(waitFor(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_remark).getVisibility() != View.VISIBLE));

        MyExpireDoctorActivity doctors = Robolectric.buildActivity(MyExpireDoctorActivity.class, next).setup().get();
        ListView dl = doctors.findViewById(R.id.lv_my_doctor);
        assertTrue(waitFor(() -> dl.getAdapter() != null && dl.getAdapter().getCount() == 1));
        tapItem(dl, 0);
        // A tap on an expired doctor opens that doctor's detail screen.
        assertEquals(NewDoctorDetailInfoActivity.class.getName(), shadowOf(doctors).getNextStartedActivity().getComponent().getClassName());

        // Calls the long-click listener directly for position 0 with no view, which raises the
        // delete dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_choice2).performClick();
        // Both the server row and the list row must be gone.
        assertTrue(waitFor(() -> server.store().rows("notice").isEmpty() && lv.getAdapter().getCount() == 0));
        // Deleting the notice keeps the notice screen open.
        assertFalse(notices.isFinishing());
    }
}
