/*
 * Seeds orders of chosen statuses for the logged-in person straight into the test server's store,
 * opens the native order list and acts on each order's row buttons. Each action is checked in the
 * store, through the order's currentStatus or the row's absence, and in whatever screen, toast or
 * dialog it brings up. The helpers re-read the store and the list adapter on each call, so they
 * can be polled with waitFor while the list reloads. Every test must log in and set me before
 * order() is called.
 */
package com.hk1949.gdp.product;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.pay.Screens;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.product.ui.activity.GoodsOrderEvaluateActivity;
import com.hk1949.gdp.product.ui.activity.OrderTransportActivity;
import com.hk1949.gdp.product.ui.activity.ProductOrderRefundActivity;
import com.hk1949.gdp.widget.NormalDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native product order management: list, pay, close, delete, refund, confirm receipt, evaluate. */
public class ProductOrderManageTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * The logged-in person; order() reads its id, so each test assigns it from login before
     * creating any order.
     */
    private Person me;

    /**
     * Inserts an order with the given status, a charge and a single detail line, and returns the
     * key the store generates under orderIdNo as a string, so it can be compared with getOrderIdNo
     * and with intent extras.
     */
    private String order(int status) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("productIdNo", "1");
        detail.put("productName", "上臂式电子血压计");
        detail.put("buyNum", 1);
        List<Object> details = new ArrayList<>();
        details.add(detail);
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("currentStatus", status);
        row.put("charge", 159.0);
        row.put("productOrderDetailList", details);
        return String.valueOf(server.store().insert("productOrder", "orderIdNo", row).get("orderIdNo"));
    }

    /**
     * Scans the store on every call, so polling sees updates; it returns the order's currentStatus
     * as an int, or null once the row is gone, which is how a deletion is detected.
     */
    private Object status(String orderIdNo) {
        for (Map<String, Object> o : server.store().rows("productOrder")) {
            if (String.valueOf(o.get("orderIdNo")).equals(orderIdNo)) {
                // Going through Number and intValue makes the later Integer comparisons work
                // whatever numeric type the store holds.
                return ((Number) o.get("currentStatus")).intValue();
            }
        }
        return null;
    }

    /** The row of an order in the list, as the list shows it. */
    private View row(ProductOrderManager screen, String orderIdNo) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // The instanceof check skips adapter items that are not orders.
            if (a.getItem(i) instanceof ProductOrderBean && ((ProductOrderBean) a.getItem(i)).getOrderIdNo().equals(orderIdNo)) {
                // Adapter positions include header rows, while shownRow takes a position among the
                // data rows; for example, item 2 with one header becomes row 1.
                return shownRow(list, i - list.getHeaderViewsCount());
            }
        }
        // Null while the order is not listed yet; callers poll until a view is returned.
        return null;
    }

    /**
     * Presses the second button of the most recent NormalDialog, which confirms the action; it
     * must run right after the click that opened the dialog.
     */
    private static void confirmDialog() {
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
    }

    @Test
    public void ordersAreListedAndManagedByStatus() throws Exception {
        me = login("13800000331");
        String unpaid = order(1);
        String toClose = order(1);
        String paid = order(2);
        String shipped = order(3);
        ProductOrderManager screen = Screens.open(ProductOrderManager.class);
        // Waits until the list shows the shipped order before any row is clicked.
        assertTrue(waitFor(() -> row(screen, shipped) != null));

        row(screen, unpaid).findViewById(R.id.tv_pay).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the order id as a string extra.
        assertEquals(unpaid, pay.getStringExtra("orderIdNo"));

        row(screen, toClose).findViewById(R.id.tv_cancel).performClick();
        confirmDialog();
        // Closing the order is verified in the store, where its status becomes 9.
        assertTrue(waitFor(() -> Integer.valueOf(9).equals(status(toClose))));
        // Both the row and its delete button are polled, because the list rebuilds the row after
        // the status change.
        assertTrue(waitFor(() -> row(screen, toClose) != null && row(screen, toClose).findViewById(R.id.tv_delete) != null));
        row(screen, toClose).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        // Once the order is deleted its row leaves the store, so status returns null.
        assertTrue(waitFor(() -> status(toClose) == null));

        assertTrue(waitFor(() -> row(screen, shipped) != null));
        row(screen, shipped).findViewById(R.id.tv_confirm).performClick();
        confirmDialog();
        // Confirming receipt moves the shipped order to status 4 and shows a success toast.
        assertTrue(waitFor(() -> Integer.valueOf(4).equals(status(shipped))));
        assertTrue(waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(waitFor(() -> row(screen, paid) != null));
        row(screen, paid).findViewById(R.id.tv_refund).performClick();
        Intent refund = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductOrderRefundActivity.class.getName(), refund.getComponent().getClassName());
        ProductOrderRefundActivity refundScreen = Screens.open(ProductOrderRefundActivity.class, refund);
        // Submitting without a reason is refused with a toast, and the screen stays open.
        refundScreen.findViewById(R.id.submit).performClick();
        assertEquals("请填写申请退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refundScreen.findViewById(R.id.refund_reason)).setText("不想要了");
        refundScreen.findViewById(R.id.submit).performClick();
        assertTrue(waitFor(refundScreen::isFinishing));
        // The refund is checked only after the screen finishes; by then the paid order's status
        // must be 10.
        assertEquals(Integer.valueOf(10), status(paid));
    }

    @Test
    public void shippedOrderDeliveryIsTracked() throws Exception {
        me = login("13800000333");
        String shipped = order(3);
        Map<String, Object> transport = new HashMap<>();
        transport.put("transportCompany", "shunfeng");
        transport.put("transportInvoiceNo", "SF1001");
        // Transport details are attached to the first stored order row before the list opens, so
        // the screens read them from the server.
        server.store().rows("productOrder").get(0).put("productOrderTransport", transport);
        ProductOrderManager screen = Screens.open(ProductOrderManager.class);
        assertTrue(waitFor(() -> row(screen, shipped) != null));
        row(screen, shipped).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductOrderInfoActivity.class.getName(), info.getComponent().getClassName());
        ProductOrderInfoActivity detail = Screens.open(ProductOrderInfoActivity.class, info);
        detail.findViewById(R.id.layout_transport).performClick();
        // peekNextStartedActivity leaves the intent queued, so the tracking screen's intent can be
        // polled for and then taken.
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderTransportActivity.class.getName(), track.getComponent().getClassName());
        OrderTransportActivity delivery = Screens.open(OrderTransportActivity.class, track);
        // The condition text is compared with its leading space, exactly as the screen sets it,
        // and two tracking entries are expected.
        assertEquals(" 已签收", ((TextView) delivery.findViewById(R.id.tv_condition)).getText().toString());
        assertEquals(2, ((ListView) delivery.findViewById(R.id.lv_transport)).getAdapter().getCount());
    }

    @Test
    public void receivedOrderIsEvaluated() throws Exception {
        me = login("13800000332");
        String received = order(4);
        ProductOrderManager screen = Screens.open(ProductOrderManager.class);
        assertTrue(waitFor(() -> row(screen, received) != null));
        row(screen, received).findViewById(R.id.tv_evaluate).performClick();
        Intent evaluate = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsOrderEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        GoodsOrderEvaluateActivity rate = Screens.open(GoodsOrderEvaluateActivity.class, evaluate);
        rate.findViewById(R.id.expression_evalaute_button).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The first submission has no ratings, so confirming only brings up the rating reminder
        // toast.
        sure.findViewById(R.id.btn_sure).performClick();
        assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.goods_wrap)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.expression_speed)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.attitude)).setRating(5);
        // With all three ratings set, submitting and confirming again stores one appraisal and
        // moves the order to status 6.
        rate.findViewById(R.id.expression_evalaute_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(waitFor(() -> Integer.valueOf(6).equals(status(received))));
        assertEquals(1, server.store().rows("orderAppraise").size());
    }
}
