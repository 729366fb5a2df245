/*
 * Covers the exam order list and the screens it leads to, seeding orders straight into the
 * server's "physicalOrder" table with a chosen status. The list screen is built after the seeding.
 * Actions are found by locating the row that shows a person's name and clicking a button inside
 * it. Results are read back from the server rows: a status change, a reason field, a deleted row
 * or a new appraisal row. These tests use status 1 for unpaid, 2 for paid, 5 for finished and 6
 * for closed, and expect 7 after a cancel and 3 after a refund request.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.pay.PayFailedActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ApplyRefundActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ExamAppointPayActivity;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityNormal;
import com.hk1949.gdp.physicalexam.ui.activity.OrderCancelActivity;
import com.hk1949.gdp.physicalexam.ui.activity.OrderServiceEvaluateActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalHospitalDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalOrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.locate;
import static com.hk1949.gdp.physicalexam.ExamScreens.root;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.started;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My exam orders per status; cancelling with a reason; a refund; evaluating the service. */
public class ExamOrdersTest extends ExamTestCase {

    /** An exam order of mine on the server, in a status, for a person. */
    private Map<String, Object> order(Person me, int status, String personName) {
        // Every seeded order is based on the first package row, so its name, hospital and service
        // id match a real package.
        Map<String, Object> pack = server.store().rows("physicalPackage").get(0);
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("serviceIdNo", pack.get("serviceIdNo"));
        row.put("currentStatus", status);
        row.put("factCharge", 299.0);
        row.put("personName", personName);
        row.put("packageName", pack.get("packageName"));
        row.put("hospitalName", pack.get("hospitalName"));
        row.put("hospitalIdNo", pack.get("hospitalIdNo"));
        row.put("orderDateTime", System.currentTimeMillis());
        // The appointment is one day ahead: 86_400_000 ms is 24 × 60 × 60 × 1000.
        row.put("appointPhysicalDate", System.currentTimeMillis() + 86_400_000L);
        // Uses a copy of the package row, so the order's embedded package is not the same map as
        // the row in the package table.
        row.put("physicalInfo", new HashMap<>(pack));
        row.put("physicalOrderDetailList", new ArrayList<>());
        // The tests keep the returned row and read its currentStatus and reason fields later to
        // see what the server changed.
        return server.store().insert("physicalOrder", "orderIdNo", row);
    }

    /**
     * Waits until the given text shows, so callers know the orders have loaded.
     */
    private PhysicalExamOrderManagerActivity orders(String shows) throws Exception {
        PhysicalExamOrderManagerActivity orders = Robolectric.buildActivity(PhysicalExamOrderManagerActivity.class).setup().get();
        see(orders, shows);
        return orders;
    }

    private static void clickInRow(PhysicalExamOrderManagerActivity a, String person, String button) throws InterruptedException {
        // Every row has the same button labels, so the button is searched only inside the row that
        // shows this person's name.
        ExamScreens.Hit row = locate(a.findViewById(R.id.physical_orders), person);
        click(row.row, button);
    }

    /**
     * Checks that the to-pay tab hides the other orders, that paying passes the order id, that a
     * closed order leads back to its hospital, and that a finished order can be deleted by a long
     * press while an unpaid one can't.
     */
    @Test
    public void ordersPerStatusPayDeleteAndBuyAgain() throws Exception {
        Person me = login("13800000501");
        Map<String, Object> unpaid = order(me, 1, "甲");
        Map<String, Object> done = order(me, 5, "乙");
        order(me, 6, "丙");
        // Waiting for 丙 means the list has loaded, and the other two orders are then checked on
        // the same screen.
        PhysicalExamOrderManagerActivity orders = orders("丙");
        assertTrue(shows(orders, "甲") && shows(orders, "乙"));

        // the "to pay" tab: the unpaid order only; paying it opens the pay screen
        orders.findViewById(R.id.tv_nonpay).performClick();
        gone(orders, "乙");
        clickInRow(orders, "甲", "去支付");
        Intent pay = startedScreen(orders, PhysicalOrderPayActivity.class);
        // The pay screen gets the order id as a string extra, which is compared as text with the
        // stored id.
        assertEquals(String.valueOf(unpaid.get("orderIdNo")), String.valueOf(pay.getStringExtra("orderIdNo")));

        // all orders: a closed one is bought again at its hospital
        orders.findViewById(R.id.tv_all).performClick();
        see(orders, "丙");
        clickInRow(orders, "丙", "再来一单");
        Intent again = startedScreen(orders, PhysicalHospitalDetailActivity.class);
        assertTrue(again.hasExtra("key_hospital"));

        // a long press on a finished order deletes it after confirming
        ExamScreens.Hit row = locate(orders.findViewById(R.id.physical_orders), "乙");
        // The long press goes to the row's inner layout, not to the row itself.
        row.row.findViewById(R.id.lay_exam_order_pub).performLongClick();
        // The confirm dialog is the latest one shown, and its 确定 button is reached through the
        // dialog window's decor view.
        ExamScreens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The three seeded orders drop to two once the server has deleted 乙.
        assertTrue(waitFor(() -> server.store().rows("physicalOrder").size() == 2));
        assertFalse(server.store().rows("physicalOrder").stream().anyMatch(o -> o.get("orderIdNo").equals(done.get("orderIdNo"))));
        gone(orders, "乙");
        // an unpaid order is not offered for deletion
        locate(orders.findViewById(R.id.physical_orders), "甲").row.findViewById(R.id.lay_exam_order_pub).performLongClick();
        // After a short pause the count is still two, so the long press did not delete the unpaid
        // order.
        settle(300);
        assertEquals(2, server.store().rows("physicalOrder").size());
    }

    @Test
    public void cancelAnOrderWithAReason() throws Exception {
        Person me = login("13800000502");
        Map<String, Object> unpaid = order(me, 1, "甲");
        PhysicalExamOrderManagerActivity orders = orders("甲");
        clickInRow(orders, "甲", "取消订单");
        ExamScreens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The status change and the opening of the reason screen are each awaited, because both
        // follow the server's answer to the cancel.
        assertTrue(waitFor(() -> "7".equals(String.valueOf(unpaid.get("currentStatus")))));
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(orders).peekNextStartedActivity() != null));
        Intent toReason = startedScreen(orders, OrderCancelActivity.class);

        OrderCancelActivity reason = Robolectric.buildActivity(OrderCancelActivity.class, toReason).setup().get();
        see(reason, "时间冲突");
        reason.findViewById(R.id.btn_commit).performClick();
        // Submitting without a reason is refused with a toast, so a reason has to be clicked
        // first.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        click(reason, "时间冲突");
        reason.findViewById(R.id.btn_commit).performClick();
        // The reason screen finishes once the cancel is accepted, and the stored row then holds
        // the chosen reason.
        assertTrue(waitFor(reason::isFinishing));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("时间冲突", unpaid.get("cancelReason"));
    }

    @Test
    public void refundAPaidOrder() throws Exception {
        Person me = login("13800000503");
        // The order to be refunded is seeded as paid. The booking below only gives the route a
        // user takes to the order list, and it adds a second, unpaid order on the way.
        Map<String, Object> paid = order(me, 2, "甲");
        // 体检预约订单 as a user reaches it: a booking from Home, its payment (unpaid here), 订单
        InputPersonInfoActivityNormal form = bookingForm();
        pickTomorrow(form);
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("乙");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.etPhoneNo)).setText("13800000503");
        form.findViewById(R.id.tv_next).performClick();
        ExamAppointPayActivity confirm = Robolectric.buildActivity(ExamAppointPayActivity.class,
                startedScreen(form, ExamAppointPayActivity.class)).setup().get();
        settle(500);
        confirm.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        PhysicalOrderPayActivity pay = Robolectric.buildActivity(PhysicalOrderPayActivity.class,
                startedScreen(confirm, PhysicalOrderPayActivity.class)).setup().get();
        see(pay, "支付宝");
        click(pay, "支付宝");
        click(pay, "去支付");
        // Paying with 支付宝 here ends on the pay-failed screen, which the pay screen starts before
        // it finishes.
        assertTrue(waitFor(pay::isFinishing));
        PayFailedActivity failed = Robolectric.buildActivity(PayFailedActivity.class,
                startedScreen(pay, PayFailedActivity.class)).setup().get();
        // The failed screen's order button opens the order list, where the seeded paid order is
        // found.
        failed.findViewById(R.id.btnOrder).performClick();
        PhysicalExamOrderManagerActivity orders = Robolectric.buildActivity(PhysicalExamOrderManagerActivity.class,
                startedScreen(failed, PhysicalExamOrderManagerActivity.class)).setup().get();
        see(orders, "甲");
        clickInRow(orders, "甲", "申请退款");
        Intent toRefund = startedScreen(orders, ApplyRefundActivity.class);
        ApplyRefundActivity refund = Robolectric.buildActivity(ApplyRefundActivity.class, toRefund).setup().get();
        see(refund, "行程有变");
        assertSeen(refund.findViewById(R.id.lv_cancel_reason));
        // The service-agency label must be visible before its icon is tapped; tapping iv_agency
        // then shows tv_service_agency.
        assertSeen(locate(root(refund), "服务机构").view);
        refund.findViewById(R.id.iv_agency).performClick();
        assertSeen(refund.findViewById(R.id.tv_service_agency));
        click(refund, "行程有变");
        refund.findViewById(R.id.tv_commit).performClick();
        // A refund request moves the stored status from 2 to 3 and records the reason.
        assertTrue(waitFor(() -> "3".equals(String.valueOf(paid.get("currentStatus")))));
        assertEquals("行程有变", paid.get("refundReason"));
    }

    @Test
    public void evaluateAFinishedOrder() throws Exception {
        Person me = login("13800000504");
        order(me, 5, "甲");
        PhysicalExamOrderManagerActivity orders = orders("甲");
        clickInRow(orders, "甲", "去评价");
        Intent toEvaluate = startedScreen(orders, OrderServiceEvaluateActivity.class);
        OrderServiceEvaluateActivity evaluate = Robolectric.buildActivity(OrderServiceEvaluateActivity.class, toEvaluate).setup().get();
        settle(200);
        evaluate.findViewById(R.id.btn_commit_evaluate).performClick();
        // Submitting before any rating is given is refused with a toast.
        assertEquals("请给我们的服务打分", ShadowToast.getTextOfLatestToast());
        ListView stars = (ListView) evaluate.findViewById(R.id.lv_evaluate_info);
        // Gives each rating row 5 minus its index: row 0 gets 5, row 1 gets 4, and so on.
        for (int i = 0; i < stars.getAdapter().getCount(); i++) {
            View row = shownItem(stars, i);
            ((RatingBar) row.findViewById(R.id.rbar_composite)).setRating(5 - i);
        }
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("服务很好");
        evaluate.findViewById(R.id.btn_commit_evaluate).performClick();
        assertTrue(waitFor(() -> !server.store().rows("physicalAppraise").isEmpty()));
        Map<String, Object> appraise = server.store().rows("physicalAppraise").get(0);
        assertEquals("服务很好", appraise.get("appraiseContent"));
        // The first two rating rows end up as satisfactionDegree and serviceQuality, hence 5 and
        // 4.
        assertEquals(5, ((Number) appraise.get("satisfactionDegree")).intValue());
        assertEquals(4, ((Number) appraise.get("serviceQuality")).intValue());
        // The success toast comes after the server answers, so it is polled for instead of read at
        // once.
        assertTrue(waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
