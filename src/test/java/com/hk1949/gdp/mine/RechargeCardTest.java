/*
 * Walks a recharge card redemption from the wallet through the app's screens and checks the server
 * store. The card query screen enables its sure button only when both fields are filled. A wrong
 * password gives a toast, and the right one starts the card info screen, built from the Intent
 * found by awaitStarted. Binding the card starts the result screen; the store's first rechargeCard
 * row must then name the user, and the wallet must show the new balance. Binding the same card a
 * second time is refused.
 */
package com.hk1949.gdp.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.wallet.activity.MyWalletActivity;
import com.hk1949.gdp.recharge.activity.RechargeActivity;
import com.hk1949.gdp.recharge.activity.RechargeCardInfoActivity;
import com.hk1949.gdp.recharge.activity.RechargeResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Redeem a recharge card from the wallet: query the card, bind it, see the result, back to the wallet. */
public class RechargeCardTest extends MineScreens {

    @Test
    public void redeemsCardFromWallet() throws Exception {
        Person me = login("13800000041");
        MainActivity main = openMineTab();
        MyWalletActivity wallet = follow(main, R.id.layout_qianbao, MyWalletActivity.class);
        RechargeActivity recharge = follow(wallet, R.id.btn_recharge, RechargeActivity.class);
        EditText no = (EditText) recharge.findViewById(R.id.et_card_no);
        EditText pwd = (EditText) recharge.findViewById(R.id.et_card_pwd);
        no.setText("8800001");
        // With only the card number typed, sure stays disabled; filling the password enables it.
        assertFalse(recharge.findViewById(R.id.tv_sure).isEnabled());
        pwd.setText("654321");
        assertTrue(recharge.findViewById(R.id.tv_sure).isEnabled());
        click(recharge, R.id.tv_sure);
        // A wrong password is checked by the server, so the toast is waited for.
        assertTrue(waitFor(() -> "卡号或密码错误".equals(toast())));

        pwd.setText("123456");
        click(recharge, R.id.tv_sure);
        // The card info screen starts only after the server answers, so awaitStarted keeps looking
        // for it instead of checking once.
        Intent details = awaitStarted(recharge);
        RechargeCardInfoActivity info = Robolectric.buildActivity(RechargeCardInfoActivity.class, details).setup().get();
        assertEquals("NO.8800001", ((TextView) info.findViewById(R.id.tv_card_number)).getText().toString());
        assertEquals("100", ((TextView) info.findViewById(R.id.tv_value)).getText().toString());
        click(info, R.id.tv_recharge);
        RechargeResultActivity result = Robolectric.buildActivity(RechargeResultActivity.class, awaitStarted(info)).setup().get();
        assertEquals("恭喜！充值成功", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        Map<String, Object> card = server.store().rows("rechargeCard").get(0);
        // Both sides are compared as strings, so the stored id matches whatever numeric type it
        // was saved as.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(card.get("boundPersonIdNo")));
        MyWalletActivity after = follow(result, R.id.btn_sure, MyWalletActivity.class);
        TextView count = (TextView) after.findViewById(R.id.tv_count);
        // The wallet balance is 100, the card's value, shown with the 共 prefix and the 朵 suffix.
        assertTrue(waitFor(() -> "共100朵".equals(count.getText().toString())));

        // Binding again from the same info screen is refused because the card is already bound,
        // and the result screen gives the reason.
        click(info, R.id.tv_recharge);
        RechargeResultActivity again = Robolectric.buildActivity(RechargeResultActivity.class, awaitStarted(info)).setup().get();
        assertEquals("抱歉！充值失败", ((TextView) again.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("该卡已被使用", ((TextView) again.findViewById(R.id.tv_result_detail)).getText().toString());
    }
}
