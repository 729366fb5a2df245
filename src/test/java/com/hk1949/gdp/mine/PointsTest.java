/*
 * Checks the My points screen against points held by the test server. The first test earns one
 * point through the daily punch-card requester, then opens MyIntegralActivity from the Mine tab
 * and waits for the balance and a single record row. The second inserts 21 records straight into
 * the store and builds the screen directly. It then checks that the list loads 20 records first
 * and reaches 21 after a pull-up drag.
 */
package com.hk1949.gdp.mine;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.business.request.ReturnMoneyRequester;
import com.hk1949.gdp.mine.integral.ui.activity.MyIntegralActivity;
import com.hk1949.gdp.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My points: the balance and the records of points earned (here by the daily punch card). */
public class PointsTest extends MineScreens {

    @Test
    public void showsPointsAndRecords() throws Exception {
        login("13800000039");
        int[] got = new int[1];
        // The callback writes the awarded amount into got, so the test can wait for it to be 1
        // before any screen asks for the balance.
        new ReturnMoneyRequester().addReturnMoney(UserManager.getInstance(app).getToken(),
                ReturnMoneyRequester.TYPE_DAY_PUNCH_CARD, money -> got[0] = money);
        assertTrue(waitFor(() -> got[0] == 1));

        MainActivity main = openMineTab();
        MyIntegralActivity screen = follow(main, R.id.layout_integral, MyIntegralActivity.class);
        TextView point = (TextView) screen.findViewById(R.id.tv_point);
        assertTrue(waitFor(() -> "1".equals(point.getText().toString())));
        // The pull-to-refresh widget wraps an inner ListView, and rows are read from that inner
        // view.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(waitFor(() -> items(list).getCount() == 1));
        String row = texts(row(list, 0));
        // texts ends every label with |, so these checks match the description and +1 as whole
        // labels; the full row string becomes the failure message.
        assertTrue(row, row.contains("每日奖励|") && row.contains("+1|"));
    }

    /** 21 records: the first page lists 20, a pull-up at the end adds the 21st. */
    @Test
    public void recordsComePageByPage() throws Exception {
        Person me = login("13800000040");
        // Each record is one minute older than the one before it: i=0 is the newest and i=20 is
        // the oldest, which belongs on page two.
        for (int i = 0; i < 21; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("personIdNo", me.getPersonIdNo());
            r.put("recordTypeDesc", "每日奖励");
            r.put("recordValue", 1);
            r.put("recordDatetime", System.currentTimeMillis() - i * 60000L);
            server.store().insert("pointRecord", "recordId", r);
        }
        // Built directly instead of through the Mine tab, since only the record list is under
        // test.
        MyIntegralActivity screen = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        assertTrue(waitFor(() -> items(list).getCount() > 0));
        // Waiting longer after the first rows appear means any further load would change the count
        // from 20.
        settle(200);
        assertEquals(20, items(list).getCount());
        // Asks for row 19, the last of the first page as shown, before the pull-up.
        row(list, 19);
        // Drags the pull-to-refresh view from 220 to 20 so that it loads the next page.
        drag(pull, 220, 20);
        assertTrue(waitFor(() -> items(list).getCount() == 21));
    }
}
