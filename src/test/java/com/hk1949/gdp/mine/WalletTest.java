/*
 * Drives the cloud wallet screens against the test server's store, and reads rows back from that
 * store to check balances and orders. Each test logs in, builds screens with Robolectric and taps
 * views, then waits or settles so that loads started in the background finish before it asserts.
 * The main test has to run in order. A purchase raises the balance only after the order is marked
 * paid and the wallet resumes. Gifting then needs that balance and a family member picked through
 * a chooser that returns a result.
 */
package com.hk1949.gdp.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.Billing;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.mine.wallet.activity.BuyCloudActivity;
import com.hk1949.gdp.mine.wallet.activity.MyCloudDetailActivity;
import com.hk1949.gdp.mine.wallet.activity.MyWalletActivity;
import com.hk1949.gdp.mine.wallet.activity.ReChargeActivity;
import com.hk1949.gdp.mine.wallet.activity.WithDrawalsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud wallet: balance, buy (paid by the test), give to a family member, history. */
public class WalletTest extends MineScreens {

    /**
     * Scans the person rows for a matching id and returns that row's cloudNum, or null when no row
     * matches; both ids go through String.valueOf, so a numeric id and a string id still compare
     * equal.
     */
    private Object cloudsOf(Object personIdNo) {
        for (Map<String, Object> p : server.store().rows("person")) {
            if (String.valueOf(p.get("personIdNo")).equals(String.valueOf(personIdNo))) {
                return p.get("cloudNum");
            }
        }
        return null;
    }

    @Test
    public void buysGivesAndListsClouds() throws Exception {
        Person me = login("13800000040");
        // The member added here is the only family entry the chooser lists later, so the gift goes
        // to this person.
        Map<String, Object> daughter = member(me, "小红");
        MainActivity main = openMineTab();
        assertEquals("我的钱包|", texts(main.findViewById(R.id.layout_qianbao)));
        main.findViewById(R.id.layout_qianbao).performClick();
        ActivityController<MyWalletActivity> walletScreen =
                Robolectric.buildActivity(MyWalletActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MyWalletActivity wallet = walletScreen.get();
        TextView count = (TextView) wallet.findViewById(R.id.tv_count);
        // A fresh account starts with no clouds, and the refused gift just below depends on that.
        assertTrue(waitFor(() -> "共0朵".equals(count.getText().toString())));
        assertEquals("购买彩云|充值|赠送彩云|", texts(wallet.findViewById(R.id.btn_buy)) + texts(wallet.findViewById(R.id.btn_recharge)) + texts(wallet.findViewById(R.id.btn_withdrawals)));
        // With a zero balance, the gift tap is refused with a toast and no screen opens.
        click(wallet, R.id.btn_withdrawals);
        assertEquals("您的彩云个数为0，请先购买", toast());

        BuyCloudActivity buy = follow(wallet, R.id.btn_buy, BuyCloudActivity.class);
        EditText amount = (EditText) buy.findViewById(R.id.et_count);
        assertTrue(waitFor(() -> "1.00".equals(amount.getText().toString())));
        // The default of 1.00 plus one step gives 2, which leads to the total of 2.0 checked on
        // the pay Intent.
        click(buy, R.id.tv_add);
        assertEquals("2", amount.getText().toString());
        click(buy, R.id.btn_buy);
        // Tapping buy stores exactly one cloud order row before the pay screen starts.
        assertTrue(waitFor(() -> server.store().rows("cloudOrder").size() == 1));
        settle(200);
        Intent pay = started(buy);
        assertEquals("com.hk1949.gdp.pay.CommonPayActivity", pay.getComponent().getClassName());
        // The pay screen is opened with type 4 and a total of 2.0 for the 2 clouds.
        assertEquals(4, pay.getIntExtra("type", 0));
        assertEquals(2.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
        Map<String, Object> order = server.store().rows("cloudOrder").get(0);
        assertEquals(1, ((Number) order.get("currentStatus")).intValue());
        // Marking the order paid in the store is what credits the clouds; the wallet shows them
        // only after it reloads.
        assertTrue(Billing.markPaid(server.store(), pay.getStringExtra("orderIdNo")));

        // Pausing and resuming the wallet makes it fetch the balance again, which now reads 2.
        walletScreen.pause().resume();
        assertTrue(waitFor(() -> "共2朵".equals(count.getText().toString())));

        WithDrawalsActivity give = follow(wallet, R.id.btn_withdrawals, WithDrawalsActivity.class);
        click(give, R.id.btn_confirm);
        assertEquals("请选择赠送的人员", toast());
        click(give, R.id.layout_give);
        // The chooser is started for a result, so it is built from that Intent, and its result is
        // fed back by hand below.
        ShadowActivity.IntentForResult choose = shadowOf(give).getNextStartedActivityForResult();
        ChooseMemberActivity chooser = Robolectric.buildActivity(ChooseMemberActivity.class, choose.intent).setup().get();
        LinearLayout family = (LinearLayout) chooser.findViewById(R.id.layout_family);
        assertTrue(waitFor(() -> family.getChildCount() == 1));
        family.getChildAt(0).findViewById(R.id.layout_choose).performClick();
        assertTrue(chooser.isFinishing());
        // Unless the chooser's result code and Intent are passed back, the gift screen never
        // learns which member was chosen.
        shadowOf(give).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("小红", ((TextView) give.findViewById(R.id.tv_name)).getText().toString());

        assertTrue(waitFor(() -> ((TextView) give.findViewById(R.id.tv_cloud_count)).getText().toString().contains("2")));
        ((EditText) give.findViewById(R.id.et_count)).setText("5");
        click(give, R.id.btn_confirm);
        // 5 is more than the balance of 2, so the screen refuses before asking for confirmation.
        assertEquals("您的彩云个数不够，请再次购买", toast());
        ((EditText) give.findViewById(R.id.et_count)).setText("1.5");
        click(give, R.id.btn_confirm);
        // 1.5 fits within the balance, so a confirm dialog appears, and its second button sends
        // the gift.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(give::isFinishing));
        assertEquals("赠送成功", toast());
        // The store then holds 2 − 1.5 = 0.5 for the giver and 1.5 for the member, so fractional
        // amounts are kept on both sides.
        assertEquals("0.5", String.valueOf(cloudsOf(me.getPersonIdNo())));
        assertEquals("1.5", String.valueOf(cloudsOf(daughter.get("personIdNo"))));

        MyCloudDetailActivity history = follow(wallet, R.id.lay_right_text, MyCloudDetailActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        // History holds one row, the gift, shown as a negative amount; the purchase does not
        // appear as a row here.
        assertTrue(waitFor(() -> items(list).getCount() == 1));
        assertEquals("-1.5朵", ((TextView) row(list, 0).findViewById(R.id.tv_count)).getText().toString());
    }

    /** ReChargeActivity (its only starter is the unused bank-card chain) buys clouds the same way, by its Intent. */
    @Test
    public void rechargeScreenOrdersClouds() throws Exception {
        login("13800000050");
        ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class,
                new Intent(app, ReChargeActivity.class)).setup().get();
        // The per-cloud price label loads in the background; waiting for it means the screen has
        // its price before the amount is raised to 2.
        assertTrue(waitFor(() -> "¥1.0元/朵".equals(((TextView) recharge.findViewById(R.id.tv_per)).getText().toString())));
        click(recharge, R.id.tv_add);
        click(recharge, R.id.btn_pay);
        // The pay Intent carries the new order's id, so its extras are compared with the stored
        // row below.
        Intent pay = awaitStarted(recharge);
        assertEquals("com.hk1949.gdp.pay.CommonPayActivity", pay.getComponent().getClassName());
        assertEquals(2.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
        Map<String, Object> order = server.store().rows("cloudOrder").get(0);
        assertEquals(String.valueOf(order.get("orderIdNo")), pay.getStringExtra("orderIdNo"));
        // The stored order records the requested count of 2, which matches the total of 2.0 at 1.0
        // per cloud.
        assertEquals("2", String.valueOf(order.get("virtualCurrencyNum")));
        // The recharge screen closes itself once it hands off to payment.
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void buyAmountTypedThenMinusOrOnlyDot() throws Exception {
        login("13800000051");
        MainActivity main = openMineTab();
        main.findViewById(R.id.layout_qianbao).performClick();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BuyCloudActivity buy = follow(wallet, R.id.btn_buy, BuyCloudActivity.class);
        EditText amount = (EditText) buy.findViewById(R.id.et_count);
        // Waiting for the default amount means the text typed below replaces a loaded value
        // instead of racing the screen's own fill.
        assertTrue(waitFor(() -> "1.00".equals(amount.getText().toString())));
        amount.setText("5");
        click(buy, R.id.tv_reduce);
        // Minus takes one off a typed whole number, so 5 becomes 4.
        assertEquals("4", amount.getText().toString());
        amount.setText("");
        // Minus on an empty field and on a lone dot must not throw; the test simply has to get
        // past both taps.
        click(buy, R.id.tv_reduce);
        amount.setText(".");
        click(buy, R.id.tv_reduce);
        click(buy, R.id.btn_buy);
        // A lone dot is not a count, so buying is refused with a toast.
        assertEquals("请输入彩云数量", toast());
        settle(300);
        // After waiting, there is still no order row, so the refusal comes before any order is
        // stored.
        assertEquals(0, server.store().rows("cloudOrder").size());
    }
}
