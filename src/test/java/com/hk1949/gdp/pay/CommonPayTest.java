/*
 * Exercises the common pay screen for product orders with each provider, and the success and
 * failed screens it leads to. Orders are rows inserted into the server store. The screen is opened
 * with the same extras the app passes. Provider replies are simulated with WeChatPayReply, or by
 * feeding a result back from the UnionPay activity. The paid state on the server is set through
 * Billing.markPaid before a WeChat reply, so the success path meets a paid order.
 */
package com.hk1949.gdp.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.hk1949.gdp.Billing;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.product.NewProductOrderManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay an order on the common pay screen with Alipay, WeChat or UnionPay, and the result screens. */
public class CommonPayTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Inserts an unpaid product order (status 1, total 159.0) for the user and returns the id the
     * store assigned to it.
     */
    private String unpaidOrder(Person me) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("currentStatus", 1);
        row.put("finalTotalPrice", 159.0);
        return String.valueOf(server.store().insert("productOrder", "orderIdNo", row).get("orderIdNo"));
    }

    /**
     * Opens the pay screen as a product payment of type 1, with the same total as the stored row;
     * passing null for the id exercises the screen's parameter check.
     */
    private CommonPayActivity open(String orderIdNo) {
        Intent intent = new Intent(app, CommonPayActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("orderIdNo", orderIdNo);
        intent.putExtra("finalTotalPrice", 159.0);
        intent.putExtra("orderName", "上臂式电子血压计");
        return Screens.open(CommonPayActivity.class, intent);
    }

    @Test
    public void weChatPaymentOfAPaidOrderShowsSuccessThenOrders() throws Exception {
        String order = unpaidOrder(login("13800000201"));
        CommonPayActivity pay = open(order);
        pay.findViewById(R.id.lay_weixinpay).performClick();
        Dialog paying = ShadowDialog.getLatestDialog();
        // The WeChat path shows a dialog while the payment is being prepared.
        assertTrue(waitFor(() -> paying != null && paying.isShowing()));

        // The order is marked paid before the reply arrives, so the success reply below meets a
        // paid order on the server.
        assertTrue(Billing.markPaid(server.store(), order));
        WeChatPayReply.send(pay, 0);
        settle(300);
        assertEquals("支付成功，请到订单列表查看。", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        // The success screen receives type 1, the same type the pay screen was opened with.
        assertEquals(1, result.getIntExtra("type", 0));

        PaySuccessActivity success = Screens.open(PaySuccessActivity.class, result);
        success.findViewById(R.id.btnOrder).performClick();
        // The orders button on the success screen leads to the product order list.
        assertEquals(NewProductOrderManager.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidOrderEndsOnFailedOrCancelledWithEachProvider() throws Exception {
        String order = unpaidOrder(login("13800000202"));

        // Alipay: the server signs, the real SDK's PayTask answers (no Alipay here: not 9000), the failed screen shows.
        CommonPayActivity pay = open(order);
        pay.findViewById(R.id.lay_alipay).performClick();
        assertTrue(waitFor(pay::isFinishing));
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), failed.getComponent().getClassName());
        PayFailedActivity failedScreen = Screens.open(PayFailedActivity.class, failed);
        failedScreen.findViewById(R.id.btnOrder).performClick();
        // The failed screen's orders button leads to the same product order list.
        assertEquals(NewProductOrderManager.class.getName(), shadowOf(failedScreen).getNextStartedActivity().getComponent().getClassName());

        // WeChat: cancelled keeps the pay screen, failed opens the failed screen.
        pay = open(order);
        pay.findViewById(R.id.lay_weixinpay).performClick();
        settle(500);
        // Code -2 counts as cancelled: only a toast appears, the screen stays open and nothing new
        // is started.
        WeChatPayReply.send(pay, -2);
        settle(200);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        // Code -1 counts as failed and opens the failed screen from the same pay screen.
        WeChatPayReply.send(pay, -1);
        settle(200);
        assertEquals(PayFailedActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // UnionPay: the plugin's pay screen opens for a result and the user backs out.
        while (shadowOf(pay).getNextStartedActivityForResult() != null) {
            // what this screen started before
        }
        // Intents started for a result were drained just above, so the next one comes from this
        // tap.
        pay.findViewById(R.id.lay_yinlianpay).performClick();
        // pay is reassigned earlier in the test, so the lambda below needs this effectively final
        // copy.
        Activity payScreen = pay;
        assertTrue(waitFor(() -> shadowOf(payScreen).peekNextStartedActivityForResult() != null));
        org.robolectric.shadows.ShadowActivity.IntentForResult plugin = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(com.unionpay.uppay.PayActivity.class.getName(), plugin.intent.getComponent().getClassName());
        // The plugin Intent must carry a tn extra before the UnionPay screen is launched.
        assertNotNull(plugin.intent.getStringExtra("tn"));
        com.unionpay.uppay.PayActivity sdk = Screens.open(com.unionpay.uppay.PayActivity.class, plugin.intent);
        // The UnionPay activity is opened, and its result, with no payment made, is handed back to
        // the pay screen by hand.
        shadowOf(pay).receiveResult(plugin.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        // After all three providers, the stored order is still unpaid, with status 1.
        assertEquals(1, ((Number) server.store().rows("productOrder").get(0).get("currentStatus")).intValue());
    }

    @Test
    public void examPaySuccessGoesBackToThePackageItCameFrom() throws Exception {
        login("13800000204");
        Intent intent = new Intent(app, PaySuccessActivity.class);
        intent.putExtra("type", 2);
        // Type 2 opens the success screen as an exam payment with no order extras.
        PaySuccessActivity success = Screens.open(PaySuccessActivity.class, intent);
        success.onBackPressed();
        // Back on an exam success screen starts the package detail screen instead of only closing.
        Intent back = shadowOf(success).getNextStartedActivity();
        assertEquals(com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity.class.getName(), back.getComponent().getClassName());
        // The open package screen is reused (its package stays), not restarted without a package id.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void missingOrderClosesThePayScreen() throws Exception {
        login("13800000203");
        CommonPayActivity pay = open(null);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // A null order id is rejected at startup with a toast, and the screen finishes straight
        // away.
        assertTrue(pay.isFinishing());
    }
}
