/*
 * Logs in a person with a birth date and sex, opens the nutrition diet screen and follows its
 * weekly plan through loading, caching, switching to the next group, the assessment dialog, adding
 * a searched dish to breakfast, and switching days. Breakfast is read from the list's adapter each
 * time, so polling sees each reload. The food search runs as a separate activity, and its result
 * is delivered back by hand.
 */
package com.hk1949.gdp.yingyangpeican;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.bean.NutritionDietItemBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal nutrition diet plan: the week's plan, the next day's group, its assessment. */
public class NutritionDietTest extends AppTestCase {

    /**
     * Name of the first breakfast dish, or null while the list has no adapter or no items; the
     * polls below treat null as not loaded yet.
     */
    private static String breakfast(NutritionDietActivity screen) {
        ListView lv = screen.findViewById(R.id.layBreakfast);
        if (lv.getAdapter() == null || lv.getAdapter().getCount() == 0) {
            return null;
        }
        return ((NutritionDietItemBean) lv.getAdapter().getItem(0)).getFoodName();
    }

    @Test
    public void weekPlanIsShownCachedRenewedAndAssessed() throws Exception {
        Person me = login("13800000101");
        // Birth date, in epoch milliseconds, and sex are set on the person, who is then logged in
        // again through the login processor with the test token before the screen opens.
        me.setDateOfBirth(315504000000L);
        me.setSex("男");
        LogoutLoginProcessor.loginFromNetwork(app, "token-13800000101", me);

        NutritionDietActivity screen = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        assertTrue(waitFor(() -> breakfast(screen) != null));
        assertSeen(screen.findViewById(R.id.layBreakfast));
        // The plan must be cached under a fixed prefix followed by the person's id.
        assertNotNull(CacheUtil.getInstance(app).readObject("cache_one_week_recipte_" + me.getPersonIdNo()));
        assertEquals("13800000101", ((TextView) screen.findViewById(R.id.tvClickMe)).getText().toString());
        assertTrue("the plan's mode label shows", screen.findViewById(R.id.tvSelfChoosen).getWidth() > 0);

        String before = breakfast(screen);
        screen.findViewById(R.id.layNextGroup).performClick();
        // The next group replaces breakfast, which shows as a different first dish; before cannot
        // be null because of the earlier wait.
        assertTrue(waitFor(() -> !before.equals(breakfast(screen))));

        screen.findViewById(R.id.layAssess).performClick();
        Dialog report = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last assessment dialog in the shown list, so a later one wins over an
            // earlier one.
            report = d instanceof com.hk1949.gdp.widget.NutritionDietAssessReportDialog ? d : report;
        }
        assertNotNull(report);
        TextView energy = report.findViewById(R.id.tvDietEnergy);
        // The assessment values arrive after the dialog shows, so energy is polled until it is
        // neither empty nor "0".
        assertTrue(waitFor(() -> energy.getText().length() > 0 && !"0".equals(energy.getText().toString())));
        assertNotEquals("", ((TextView) report.findViewById(R.id.tvDietProtein)).getText().toString());
        report.dismiss();

        // a dish searched for and added to breakfast
        assertEquals("[添加早餐]", com.hk1949.gdp.im.Views.texts((android.view.View) screen.findViewById(R.id.ibAddBreakfast).getParent()).toString());
        screen.findViewById(R.id.ibAddBreakfast).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchFoodActivity.class.getName(), req.intent.getComponent().getClassName());
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, req.intent).setup().get();
        ((TextView) search.findViewById(R.id.etSearch)).setText("鲈鱼");
        search.findViewById(R.id.btnSearch).performClick();
        ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) search.findViewById(R.id.ptrListView)).getRefreshableView();
        // The pull-to-refresh list counts its header and footer views; subtracting them must leave
        // exactly one found dish.
        assertTrue(waitFor(() -> found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1));
        shownRow(found, 0).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result is delivered to the diet screen by hand, under the intent
        // that started the search.
        shadowOf(screen).receiveResult(req.intent, android.app.Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ListView breakfast = screen.findViewById(R.id.layBreakfast);
        // The added dish follows the existing one, so the count becomes 2 and the new dish is at
        // position 1.
        assertTrue(waitFor(() -> breakfast.getAdapter().getCount() == 2));
        assertEquals("清蒸鲈鱼", ((NutritionDietItemBean) breakfast.getAdapter().getItem(1)).getFoodName());

        // another day looked at and back: the added dish stays on its own day
        ListView days = screen.findViewById(R.id.lvWeekDays);
        int day = ((FirstPageSubBottomFragment.WeekAdapter) days.getAdapter()).selectedPosition;
        // (day + 1) % 7 picks another day and wraps from 6 to 0; tapping back shows that the added
        // dish is kept for its own day.
        tapItem(days, (day + 1) % 7);
        tapItem(days, day);
        assertEquals(2, breakfast.getAdapter().getCount());
        assertEquals("清蒸鲈鱼", ((NutritionDietItemBean) breakfast.getAdapter().getItem(1)).getFoodName());
    }
}
