/*
 * Checks that the coupon chooser, given an exam package code, lists only unused coupons and
 * returns the one tapped. It also checks that without a package code the chooser shows its empty
 * view. A used coupon is inserted first, so the single entry listed shows that the used one was
 * filtered out.
 */
package com.hk1949.gdp.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.ui.activity.ChooseBonusActivity;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a coupon for an exam package (only unused coupons are offered). */
public class ChooseBonusTest extends AppTestCase {

    @After
    public void closeScreens() {
        // Closes every screen opened through Screens so that none carries over into the next test.
        Screens.closeAll();
    }

    @Test
    public void unusedCouponIsChosenForThePackage() throws Exception {
        login("13800000351");
        Map<String, Object> used = new HashMap<>();
        used.put("bonusName", "已用券");
        used.put("bonusMoney", 20.0);
        // Status "1" marks this coupon as used; the list below still shows a single entry, so this
        // coupon is excluded.
        used.put("currentStatus", "1");
        server.store().insert("bonus", "bonusIdNo", used);

        Intent intent = new Intent(app, ChooseBonusActivity.class);
        intent.putExtra(ChooseBonusActivity.KEY_PHYSICAL_PACKAGE_CODE, "P001");
        ChooseBonusActivity choose = Screens.open(ChooseBonusActivity.class, intent);
        ListView list = (ListView) choose.findViewById(R.id.bonus);
        // The wait gives the list time to load from the server before an item is tapped.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        tapItem(list, 0);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen coupon comes back in the result as a Serializable Bonus, and its value of
        // 10.0 shows it is not the used coupon worth 20.0.
        Bonus chosen = (Bonus) shadowOf(choose).getResultIntent().getSerializableExtra(ChooseBonusActivity.KEY_BONUS);
        assertEquals(10.0, chosen.getBonusMoney(), 0.001);
    }

    @Test
    public void withoutAPackageNoCouponIsOffered() throws Exception {
        login("13800000352");
        ChooseBonusActivity choose = Screens.open(ChooseBonusActivity.class);
        settle(300);
        ListView list = (ListView) choose.findViewById(R.id.bonus);
        // Without a package code, the list is still empty after the wait and the empty view's text
        // is shown instead.
        assertEquals(0, list.getAdapter().getCount());
        View empty = choose.findViewById(R.id.layEmpty);
        assertEquals("暂无可用红包", ((TextView) empty.findViewById(R.id.tvShowInfo)).getText().toString());
    }
}
