/*
 * Covers the older pay screens for a product order and for a private-doctor order, each tried with
 * account balance, WeChat and Alipay, with no payment going through. Orders and seed data come
 * from the server store. Beans are rebuilt from stored rows with Gson and passed in the Intent, as
 * the app would pass them. The private-doctor test reaches its pay screen from the buy screen, so
 * the order it pays is the one that screen created.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.DoctorServicePrivates;
import com.hk1949.gdp.doctor.BuyPrivateDoctorActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.bean.ProductBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay a product order with address and account balance; pay a private-doctor order (legacy pay screens). */
public class LegacyPayTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void productOrderPayScreenShowsAddressAndStaysUnpaid() throws Exception {
        Person me = login("13800000341");
        // A default address is stored for the user so the pay screen has one to load.
        defaultAddress(me);
        Map<String, Object> o = new HashMap<>();
        o.put("personIdNo", me.getPersonIdNo());
        o.put("currentStatus", 1);
        String orderIdNo = String.valueOf(server.store().insert("productOrder", "orderIdNo", o).get("orderIdNo"));
        // The product bean is rebuilt from the first seeded product row by a Gson round trip.
        ProductBean product = new Gson().fromJson(new Gson().toJson(server.store().rows("product").get(0)), ProductBean.class);

        Intent intent = new Intent(app, PayProduct.class);
        intent.putExtra("bean", product);
        intent.putExtra("count", 2);
        intent.putExtra("orderIdNo", orderIdNo);
        PayProduct pay = Screens.open(PayProduct.class, intent);
        assertEquals("2件", ((TextView) pay.findViewById(R.id.tv_good_count)).getText().toString());
        // The total is the count of 2 times the product's price, giving 318.0.
        assertEquals("¥318.0", ((TextView) pay.findViewById(R.id.tv_total_price)).getText().toString());
        TextView address = (TextView) pay.findViewById(R.id.tv_address);
        // The address loads in the background and is shown as province, city, district and street
        // joined with no separator.
        assertTrue(waitFor(() -> address.getText().toString().equals("北京市北京市东城区健康路2号")));

        // Account balance: the billing stand-in answers unpaid, so the order is not updated.
        pay.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> "账户余额不足，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast())));
        // The balance attempt leaves the order unpaid in the store, with status 1.
        assertEquals(1, ((Number) server.store().rows("productOrder").get(0).get("currentStatus")).intValue());

        // WeChat: cancelled in WeChat.
        pay.findViewById(R.id.rb_weixin).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        settle(500);
        WeChatPayReply.send(pay, -2);
        settle(200);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        // A WeChat cancel keeps the screen open, so another method can be tried.
        assertFalse(pay.isFinishing());

        // Alipay: the real SDK does not pay here; the screen closes as cancelled.
        pay.findViewById(R.id.rb_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(pay::isFinishing));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After the failed Alipay attempt, the screen finishes with RESULT_CANCELED for whichever
        // screen started it.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void privateDoctorOrderFromBuyScreenStaysUnpaidWithEachWay() throws Exception {
        login("13800000342");
        Gson gson = new Gson();
        Map<String, Object> seed = server.store().rows("doctor").get(0);
        DoctorBean doctor = gson.fromJson(gson.toJson(seed), DoctorBean.class);
        // The second entry in the doctor's private service list is the plan bought here.
        DoctorServicePrivates month = gson.fromJson(gson.toJson(((List<?>) seed.get("doctorServicePrivateList")).get(1)),
                DoctorServicePrivates.class);
        BuyPrivateDoctorActivity buy = Screens.open(BuyPrivateDoctorActivity.class,
                new Intent(app, BuyPrivateDoctorActivity.class).putExtra("bean", doctor).putExtra("service", month));
        // the buy screen's own popup (nothing in the screen attaches its opener): two months of 299
        Method popup = BuyPrivateDoctorActivity.class.getDeclaredMethod("showDetailPopupWindow");
        // The popup method is private, so it is opened through reflection.
        popup.setAccessible(true);
        popup.invoke(buy);
        // The popup is found as the latest one shown for the app.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        // btn_add raises the number of periods before buying.
        sheet.findViewById(R.id.btn_add).performClick();
        sheet.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the order is sent 300 ms after the tap
        // The pay screen starts only after the order reply comes back, hence the wait.
        assertTrue(waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
        Intent intent = shadowOf(buy).getNextStartedActivity();
        assertEquals(PayPrivateDoctor.class.getName(), intent.getComponent().getClassName());
        // The pay Intent carries the serviceIdNo of the private order that the buy tap stored.
        assertEquals(String.valueOf(server.store().rows("privateOrder").get(0).get("serviceIdNo")), intent.getStringExtra("serviceIdNo"));
        PayPrivateDoctor pay = Screens.open(PayPrivateDoctor.class, intent);
        assertTrue(((TextView) pay.findViewById(R.id.tv_good_name)).getText().toString().startsWith("王建国的私人医生服务"));
        // Two periods at 299 give the total of 598.0.
        assertEquals("¥598.0", ((TextView) pay.findViewById(R.id.tv_total_price)).getText().toString());

        pay.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> "账户余额不足，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast())));
        // The screen stays open after the balance is refused, so the other methods can be tried on
        // it.
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.rb_weixin).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        settle(500);
        WeChatPayReply.send(pay, -1);
        settle(200);
        // A WeChat code of -1 gives this screen its own failure toast, different from the cancel
        // toast.
        assertEquals("支付失败，请升级我们最新的APP版本", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.rb_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(pay::isFinishing));
        // Alipay also ends this screen, with the same failure toast as the product screen.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
