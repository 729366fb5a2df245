/*
 * Covers the exam order pay screen. One test pays through WeChat and follows the success screen to
 * the order detail; the other fails with Alipay and backs out of UnionPay. An unpaid exam order is
 * built from the first seeded package, stored, and turned into the model the pay screen receives
 * in its Intent. open waits until the price label shows the order's charge, so every tap lands on
 * a loaded screen. Payment state is set and read in the server store.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.Billing;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.ui.activity.ExamOrderDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalOrderPayActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalOrderPaySuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay an exam order (Alipay, WeChat, UnionPay) and see the result screen. */
public class ExamOrderPayTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** An unpaid exam order on the server, as the order list hands it to the pay screen. */
    private NewPhysicalExamOrder unpaidExamOrder(Person me) {
        // Charge and factCharge are both 299.0, and factCharge becomes the total the pay screen
        // shows.
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("serviceIdNo", 1);
        row.put("currentStatus", 1);
        row.put("charge", 299.0);
        row.put("factCharge", 299.0);
        row.put("personName", "张三");
        // The first seeded package supplies the id, name and type, so the order refers to a
        // package the server knows.
        Map<String, Object> pack = server.store().rows("physicalPackage").get(0);
        Map<String, Object> info = new HashMap<>();
        info.put("serviceIdNo", pack.get("serviceIdNo"));
        info.put("packageName", pack.get("packageName"));
        info.put("physicalType", pack.get("physicalType"));
        row.put("physicalInfo", info);
        row.put("physicalOrderDetailList", new ArrayList<>());
        server.store().insert("physicalOrder", "orderIdNo", row);
        // Serialising the map with Gson and parsing it back fills NewPhysicalExamOrder from the
        // same keys, including the nested package info.
        return new Gson().fromJson(new Gson().toJson(row), NewPhysicalExamOrder.class);
    }

    private PhysicalOrderPayActivity open(NewPhysicalExamOrder order) throws Exception {
        Intent intent = new Intent(app, PhysicalOrderPayActivity.class);
        intent.putExtra("orderIdNo", order.getOrderIdNo());
        // Type 2 marks an exam payment; it is carried on to the failed screen, as checked later.
        intent.putExtra("type", 2);
        intent.putExtra("finalTotalPrice", order.getFactCharge());
        intent.putExtra("hint", true);
        intent.putExtra("type_order_manager", true);
        // The whole order model travels as an extra alongside its id and total.
        intent.putExtra("key_exam_order", order);
        PhysicalOrderPayActivity pay = Screens.open(PhysicalOrderPayActivity.class, intent);
        // 299.0 is shown as ¥299 with no decimals; waiting for that text means the screen has
        // bound the order.
        assertTrue(waitFor(() -> "¥299".equals(((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString())));
        return pay;
    }

    @Test
    public void weChatPaymentOfAPaidExamOrderShowsSuccessScreen() throws Exception {
        NewPhysicalExamOrder order = unpaidExamOrder(login("13800000211"));
        PhysicalOrderPayActivity pay = open(order);
        // WeChat is selected first, and the pay button then starts the payment.
        pay.findViewById(R.id.pay_weixin).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        settle(500);
        // The order is marked paid on the server before the WeChat reply code 0 arrives.
        assertTrue(Billing.markPaid(server.store(), order.getOrderIdNo()));
        WeChatPayReply.send(pay, 0);
        settle(200);
        assertTrue(pay.isFinishing());
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(PhysicalOrderPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // The success screen receives the paid order's id under its own key.
        assertEquals(order.getOrderIdNo(), done.getStringExtra("key_order_id"));

        PhysicalOrderPaySuccessActivity success = Screens.open(PhysicalOrderPaySuccessActivity.class, done);
        settle(500);
        // The result text loads after the screen opens, hence the wait before checking that it
        // starts with the paid message.
        assertTrue(((TextView) success.findViewById(R.id.pay_result)).getText().toString().startsWith("订单支付成功"));
        success.findViewById(R.id.look_order).performClick();
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(ExamOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Looking at the order opens its detail screen with the same order id.
        assertEquals(order.getOrderIdNo(), detail.getStringExtra("key_exam_order_id_no"));
    }

    @Test
    public void unpaidExamOrderEndsFailedOrCancelled() throws Exception {
        NewPhysicalExamOrder order = unpaidExamOrder(login("13800000212"));

        // Alipay is chosen first; the real SDK does not answer 9000 here.
        PhysicalOrderPayActivity pay = open(order);
        // No method is tapped, so the default, Alipay, is used.
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(pay::isFinishing));
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), failed.getComponent().getClassName());
        // The failed screen keeps type 2, and its orders button then goes to the exam order list
        // rather than the product list.
        assertEquals(2, failed.getIntExtra("type", 0));
        PayFailedActivity failedScreen = Screens.open(PayFailedActivity.class, failed);
        failedScreen.findViewById(R.id.btnOrder).performClick();
        assertEquals(PhysicalExamOrderManagerActivity.class.getName(), shadowOf(failedScreen).getNextStartedActivity().getComponent().getClassName());

        // UnionPay: the plugin's screen is started for a result; the user backs out of it.
        pay = open(order);
        // Drains the Intents started for a result before this point, so the next one comes from
        // the UnionPay tap.
        while (shadowOf(pay).getNextStartedActivityForResult() != null) {
            // what was started before
        }
        pay.findViewById(R.id.pay_yinlian).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // pay is reassigned, so the waiting lambda captures this copy.
        PhysicalOrderPayActivity paying = pay;
        assertTrue(waitFor(() -> shadowOf(paying).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(com.unionpay.uppay.PayActivity.class.getName(), plugin.intent.getComponent().getClassName());
        com.unionpay.uppay.PayActivity sdk = Screens.open(com.unionpay.uppay.PayActivity.class, plugin.intent);
        // The UnionPay activity's own result code and Intent are handed back to the pay screen, as
        // if the user had left it.
        shadowOf(pay).receiveResult(plugin.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        // After both attempts, the stored exam order is still unpaid, with status 1.
        assertEquals(1, ((Number) server.store().rows("physicalOrder").get(0).get("currentStatus")).intValue());
    }
}
