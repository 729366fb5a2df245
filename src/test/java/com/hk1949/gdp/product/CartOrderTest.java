/*
 * Walks the checkout path from cart to order confirmation to payment. Each test logs in first and
 * then seeds product "1" with ProductBrowseTest.putInCart, which needs the person's id.
 * confirmFromCart then carries the cart into ProductOrderDetailActivity through the Intent that
 * the cart's pay button records. The tests drive the confirmation screen and check the server's
 * productOrder, person, cart and bonus tables after pay is clicked. closeScreens runs after every
 * test so that screens opened through Screens do not carry over into the next one.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.pay.Screens;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.product.receipt.ReceiptActivity;
import com.hk1949.gdp.product.ui.activity.SelectBonusActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shopping cart to order confirmation (address, cloud deduction) to payment. */
@SuppressWarnings("unchecked")
public class CartOrderTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Waits for the cart total of 159 before clicking pay, so the cart has loaded first; every
     * caller must have seeded product "1" alone, or the total check fails.
     */
    private ProductOrderDetailActivity confirmFromCart() throws Exception {
        ShoppingCartActivity cart = Screens.open(ShoppingCartActivity.class);
        TextView total = (TextView) cart.findViewById(R.id.tv_total_cost);
        assertTrue(waitFor(() -> "159".equals(total.getText().toString())));
        cart.findViewById(R.id.btn_pay).performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductOrderDetailActivity.class.getName(), confirm.getComponent().getClassName());
        return Screens.open(ProductOrderDetailActivity.class, confirm);
    }

    @Test
    public void cartItemIsOrderedToTheDefaultAddressWithCloudsAndGoesToPayment() throws Exception {
        Person me = login("13800000311");
        ProductBrowseTest.putInCart(this, server, me, "1");
        defaultAddress(me);
        // Writes 9 clouds onto the first person row, which relies on the logged-in user being the
        // only row in that table.
        server.store().rows("person").get(0).put("cloudNum", 9);

        ProductOrderDetailActivity confirm = confirmFromCart();
        TextView name = (TextView) confirm.findViewById(R.id.tv_person_name);
        TextView cost = (TextView) confirm.findViewById(R.id.tv_total_cost);
        assertTrue(waitFor(() -> "收货人: 李四".equals(name.getText().toString())));
        // 159 less the 9 clouds gives 150; the toggle starts on, so all 9 are spent and cloudNum
        // drops to 0 below.
        assertTrue(waitFor(() -> "150".equals(cost.getText().toString())));
        assertEquals("使用彩云：开", ((TextView) confirm.findViewById(R.id.tb_colorcloud_checked)).getText().toString());
        confirm.findViewById(R.id.btn_pay).performClick();
        // Clicking pay creates the order, closes the confirmation screen and starts payment.
        assertTrue(waitFor(confirm::isFinishing));

        List<Map<String, Object>> orders = server.store().rows("productOrder");
        assertEquals(1, orders.size());
        assertEquals("北京市北京市东城区健康路2号", orders.get(0).get("consigneeAddress"));
        assertEquals(150.0, ((Number) orders.get(0).get("finalTotalPrice")).doubleValue(), 0.001);
        assertEquals(0.0, ((Number) server.store().rows("person").get(0).get("cloudNum")).doubleValue(), 0.001);
        // The ordered cart row is removed.
        assertTrue(server.store().rows("cart").isEmpty());
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets the order id as a string extra and the final price as a double.
        assertEquals(String.valueOf(orders.get(0).get("orderIdNo")), pay.getStringExtra("orderIdNo"));
        assertEquals(150.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
    }

    @Test
    public void chosenCouponLowersTheOrderAndIsUsedUp() throws Exception {
        Person me = login("13800000313");
        ProductBrowseTest.putInCart(this, server, me, "1");
        defaultAddress(me);
        ProductOrderDetailActivity confirm = confirmFromCart();
        TextView cost = (TextView) confirm.findViewById(R.id.tv_total_cost);
        // No clouds were seeded, so the full 159 shows.
        assertTrue(waitFor(() -> "159".equals(cost.getText().toString())));

        confirm.findViewById(R.id.lay_bonus).performClick();
        // The coupon list is started for a result; Robolectric records it, and it is built from
        // the same Intent.
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(SelectBonusActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectBonusActivity coupons = Screens.open(SelectBonusActivity.class, pick.intent);
        ListView list = (ListView) coupons.findViewById(R.id.bonus);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        tapItem(list, 0);
        // Back press sets the result, and receiveResult hands it to the confirmation screen by
        // hand, because separately built activities do not pass results to each other here.
        coupons.onBackPressed();
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("已选1个红包", ((TextView) confirm.findViewById(R.id.tv_select_bonus)).getText().toString());
        // 159 falls to 149 with the chosen coupon, and the label updates straight from the result,
        // so no wait is needed.
        assertEquals("149", cost.getText().toString());

        confirm.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(confirm::isFinishing));
        assertEquals(149.0, ((Number) server.store().rows("productOrder").get(0).get("finalTotalPrice")).doubleValue(), 0.001);
        // The used coupon's currentStatus must read "1" whether it is stored as a number or a
        // string.
        assertEquals("1", String.valueOf(server.store().rows("bonus").get(0).get("currentStatus")));
    }

    @Test
    public void electronicInvoiceGoesWithTheOrder() throws Exception {
        Person me = login("13800000314");
        ProductBrowseTest.putInCart(this, server, me, "1");
        defaultAddress(me);
        ProductOrderDetailActivity confirm = confirmFromCart();
        // Lets the confirmation screen finish loading before the invoice screen is opened.
        settle(500);
        confirm.findViewById(R.id.lay_receipt).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(ReceiptActivity.class.getName(), pick.intent.getComponent().getClassName());
        ReceiptActivity invoice = Screens.open(ReceiptActivity.class, pick.intent);
        settle(200);
        assertSeen(((android.view.ViewGroup) invoice.findViewById(R.id.lay_receipt_content)).getChildAt(2));
        ((EditText) invoice.findViewById(R.id.et_receit_person_head)).setText("李四");
        invoice.findViewById(R.id.btn_ok).performClick();
        // With a payee but no email, OK is refused with a toast and the screen stays open; it
        // finishes only once an email is filled in.
        assertEquals("请输入正确的电子邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) invoice.findViewById(R.id.et_receipt_mail)).setText("li@example.com");
        invoice.findViewById(R.id.btn_ok).performClick();
        assertTrue(invoice.isFinishing());
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());

        confirm.findViewById(R.id.btn_pay).performClick();
        assertTrue(waitFor(confirm::isFinishing));
        // Invoice details are stored as a nested map inside the order row, under the server's own
        // keys, including getInvoiceEmail.
        Map<String, Object> billing = (Map<String, Object>) server.store().rows("productOrder").get(0).get("productOrderBilling");
        assertEquals("李四", billing.get("invoicePayee"));
        assertEquals("li@example.com", billing.get("getInvoiceEmail"));
        // The content was never chosen, so the screen's default value is what gets sent.
        assertEquals("商品明细", billing.get("invoiceContent"));
    }

    @Test
    public void withoutAnAddressThePickerOpensAndNothingIsOrdered() throws Exception {
        Person me = login("13800000312");
        ProductBrowseTest.putInCart(this, server, me, "1");
        ProductOrderDetailActivity confirm = confirmFromCart();
        // No address was seeded, so pay must warn, open the address list and create no order.
        settle(500);
        confirm.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAddressActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.store().rows("productOrder").isEmpty());
    }
}
