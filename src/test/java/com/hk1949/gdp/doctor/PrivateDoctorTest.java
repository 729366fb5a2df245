/*
 * Covers NewDoctorDetailInfoActivity and the private-doctor orders placed from it, against the
 * server store from ImTestCase. openDoctorFromSearch reaches the doctor page through the chooser's
 * first row. buy taps the first service in a given list, opens the order screen, presses pay and
 * returns the service id of the newest privateOrder row. status reads an order's state straight
 * from the store by that id. PrivateDoctorOrderManagerActivity rows show different buttons for
 * each state, and rowWith finds the first row showing a given button.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.Billing;
import com.hk1949.gdp.R;
import com.hk1949.gdp.im.ImTestCase;
import com.hk1949.gdp.im.Views;
import com.hk1949.gdp.im.easemob.HKEaseMobChatActivity;
import com.hk1949.gdp.pay.CommonPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View a doctor and buy a private-doctor service; manage the orders (cancel, start, chat, refund, delete). */
public class PrivateDoctorTest extends ImTestCase {

    /**
     * Follows the same path as the chooser tests: wait for both doctors, tap row 0, then build the
     * detail activity from the very intent the tap started.
     */
    private NewDoctorDetailInfoActivity openDoctorFromSearch() throws Exception {
        ChooseDoctorActivity chooser = Robolectric.buildActivity(ChooseDoctorActivity.class,
                new Intent(app, ChooseDoctorActivity.class).putExtra("provinceCode", "110000")
                        .putExtra("cityCode", "110100")).setup().get();
        ListView doctors = FindDoctorTest.list(chooser);
        assertTrue(waitFor(() -> FindDoctorTest.names(doctors).size() == 2));
        shownRow(doctors, 0).performClick();
        return Robolectric.buildActivity(NewDoctorDetailInfoActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the last privateOrder row as the order just placed; it throws if the table is empty.
     */
    private Map<String, Object> order() {
        return server.store().rows("privateOrder").get(server.store().rows("privateOrder").size() - 1);
    }

    /**
     * list is a view id, not a position, and only row 0 of that list is bought. The order screen
     * must start with clouds off, and paying hands over to CommonPayActivity with type 3. The
     * returned serviceIdNo is what status later matches orders by.
     */
    private Object buy(NewDoctorDetailInfoActivity doctor, int list) throws Exception {
        ListView services = (ListView) doctor.findViewById(list);
        tapItem(services, 0);
        NewPrivateDoctorOrderDetailActivity buy = Robolectric.buildActivity(NewPrivateDoctorOrderDetailActivity.class,
                shadowOf(doctor).getNextStartedActivity()).setup().get();
        // settle lets the order screen load before the text of its cloud toggle is read.
        settle(200);
        assertEquals("使用彩云：关", ((TextView) buy.findViewById(R.id.tb_colorcloud_checked)).getText().toString());
        buy.findViewById(R.id.btn_pay).performClick();
        // The pay screen starts after an async step. peek leaves the intent queued, so the get on
        // the next line still receives it.
        assertTrue(waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("type", 0));
        return order().get("serviceIdNo");
    }

    @Test
    public void doctorIsViewedAndServiceOrderedUnpaid() throws Exception {
        login("13900000041");
        NewDoctorDetailInfoActivity doctor = openDoctorFromSearch();
        assertEquals("王建国", ((TextView) doctor.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.lay_pic).getVisibility());
        ListView pic = (ListView) doctor.findViewById(R.id.lv_pic_service);
        assertTrue(Views.texts(pic.getAdapter().getView(0, null, pic)).toString(),
                Views.texts(pic.getAdapter().getView(0, null, pic)).contains("图文咨询"));

        // An order placed but not paid stays at status 1, priced 99.0 within 0.001, for doctor id
        // 1.
        buy(doctor, R.id.lv_pic_service);
        Map<String, Object> order = order();
        assertEquals(1, ((Number) order.get("currentStatus")).intValue());
        assertEquals(99.0, ((Number) order.get("finalTotalPrice")).doubleValue(), 0.001);
        assertEquals("1", String.valueOf(order.get("doctorIdNo")));
    }

    @Test
    public void ordersAreCancelledStartedAndChattedFrom() throws Exception {
        login("13900000042");
        NewDoctorDetailInfoActivity doctor = openDoctorFromSearch();
        // Two orders come from two different service lists. Only the second is marked paid,
        // directly on the store, so the manager lists one unpaid and one paid order.
        Object unpaid = buy(doctor, R.id.lv_pic_service);
        Object paid = buy(doctor, R.id.lv_family_service);
        assertTrue(Billing.markPaid(server.store(), paid));

        PrivateDoctorOrderManagerActivity manager = Robolectric.buildActivity(PrivateDoctorOrderManagerActivity.class).setup().get();
        ListView orders = Views.find(manager.findViewById(R.id.ptrlv_order_list), ListView.class);
        // Counts data rows only, without headers and footers, until both orders are listed.
        assertTrue(waitFor(() -> orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount() == 2));
        assertTrue(waitFor(() -> rowWith(orders, R.id.tv_deparment) != null
                && "心内科".equals(((TextView) rowWith(orders, R.id.tv_deparment).findViewById(R.id.tv_deparment)).getText().toString())));

        // The cancel button belongs to the unpaid order. Cancelling sets it to status 7 and shows
        // the cancelled toast.
        rowWith(orders, R.id.tv_cancel).findViewById(R.id.tv_cancel).performClick();
        assertTrue(waitFor(() -> status(unpaid) == 7));
        assertTrue(waitFor(() -> ShadowToast.showedToast("已取消订单")));

        // Starting the paid order's service moves it to status 4, and its row then gains a chat
        // button. The chat opens with the doctor's chat key, "doctor_1".
        rowWith(orders, R.id.tv_start_service).findViewById(R.id.tv_start_service).performClick();
        assertTrue(waitFor(() -> status(paid) == 4));
        assertTrue(waitFor(() -> rowWith(orders, R.id.tv_chat) != null));
        rowWith(orders, R.id.tv_chat).findViewById(R.id.tv_chat).performClick();
        // The chat screen is started through the application, so its intent is read from the app's
        // shadow rather than the activity's.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doctor_1", chat.getStringExtra("key_chat_with"));

        // Refund sits in the same row as chat, and confirming it moves the paid order to status 9.
        rowWith(orders, R.id.tv_chat).findViewById(R.id.tv_refund).performClick();
        Views.clickInDialog("确认");
        assertTrue(waitFor(() -> status(paid) == 9));
        // Deleting the cancelled order removes its store row, so status finds no match and returns
        // -1.
        assertTrue(waitFor(() -> rowWith(orders, R.id.tv_delete) != null));
        rowWith(orders, R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        Views.clickInDialog("确定");
        assertTrue(waitFor(() -> status(unpaid) == -1));
    }

    /**
     * The older order screen is reached by re-targeting the new doctor page's intent to
     * DoctorDetailInfoActivity, so it gets the same extras.
     */
    @Test
    public void olderOrderScreenOrdersOneUnitWhenTheCountIsCleared() throws Exception {
        login("13900000044");
        NewDoctorDetailInfoActivity found = openDoctorFromSearch();
        DoctorDetailInfoActivity page = Robolectric.buildActivity(DoctorDetailInfoActivity.class,
                new Intent(found.getIntent()).setClass(app, DoctorDetailInfoActivity.class)).setup().get();
        ListView services = (ListView) page.findViewById(R.id.lv_service);
        assertTrue(waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() > 1));
        shownRow(services, 1).findViewById(R.id.tv_buy).performClick();
        PrivateDoctorOrderDetailActivity buy = Robolectric.buildActivity(PrivateDoctorOrderDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        settle(200);
        ((EditText) buy.findViewById(R.id.et_value_time)).setText("");
        // With the count field cleared, paying must still go to the pay screen and record
        // serviceNum 1 on the order.
        buy.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
        assertEquals(CommonPayActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((Number) order().get("serviceNum")).intValue());
    }

    /**
     * Orders must still list when the department data loses its parent codes.
     */
    @Test
    public void ordersShowWhenTheDepartmentsCannotBeRead() throws Exception {
        login("13900000045");
        // Removing parentCode from every stored dept row changes what the server sends for all
        // later department loads in this test.
        for (Map<String, Object> dept : server.store().rows("dept")) {
            dept.remove("parentCode"); // top-level departments sent without a parent
        }
        buy(openDoctorFromSearch(), R.id.lv_pic_service);
        PrivateDoctorOrderManagerActivity manager = Robolectric.buildActivity(PrivateDoctorOrderManagerActivity.class).setup().get();
        ListView orders = Views.find(manager.findViewById(R.id.ptrlv_order_list), ListView.class);
        assertTrue(waitFor(() -> rowWith(orders, R.id.tv_cancel) != null));
    }

    @Test
    public void moreCommentsAreAddedBelowTheFirstPage() throws Exception {
        login("13900000043");
        // Stores 25 comments for doctor 1 at hospital 1. The first page shows 20; load more adds
        // the other 5, and then the button hides because none remain.
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> c = new HashMap<>();
            c.put("doctorIdNo", 1);
            c.put("hospitalIdNo", 1);
            c.put("personName", "患者" + i);
            c.put("appraiseContent", "很好" + i);
            c.put("satisfactionDegree", 5);
            server.store().insert("privateAppraise", "appraiseIdNo", c);
        }
        NewDoctorDetailInfoActivity doctor = openDoctorFromSearch();
        ListView comments = (ListView) doctor.findViewById(R.id.lv_comment);
        assertTrue(waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 20));
        doctor.findViewById(R.id.tv_load_more).performClick();
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 25));
        assertEquals(View.GONE, doctor.findViewById(R.id.tv_load_more).getVisibility());
    }

    /**
     * Ids are compared as strings because the stored value and the value returned by buy may be
     * different numeric types. -1 means no order with that id remains, which the delete check
     * relies on.
     */
    private int status(Object serviceIdNo) {
        for (Map<String, Object> o : server.store().rows("privateOrder")) {
            if (String.valueOf(o.get("serviceIdNo")).equals(String.valueOf(serviceIdNo))) {
                return ((Number) o.get("currentStatus")).intValue();
            }
        }
        return -1;
    }

    /** The shown row with this button (each order state has its own buttons), or null. */
    private static View rowWith(ListView orders, int button) {
        // Walks data positions from 0 and returns the first row whose view holds the button id. It
        // returns null when none does, which the waitFor conditions test for.
        for (int i = 0; i < orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount(); i++) {
            View v = shownRow(orders, i);
            if (v != null && v.findViewById(button) != null) {
                return v;
            }
        }
        return null;
    }
}
