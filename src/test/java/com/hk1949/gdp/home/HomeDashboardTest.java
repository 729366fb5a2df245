/*
 * Checks the logged-in Home screen under Robolectric: the module grid, its sections and lists, the
 * cashback toast with its point record, and the unread-message badge. It also checks that controls
 * sit inside the scrolling page or the head bar. Finally, each banner page is clicked and the set
 * of started screens must be exactly the three ad targets.
 */
package com.hk1949.gdp.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.product.ProductDetailActivity;
import com.hk1949.gdp.widget.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard of a logged-in user. */
public class HomeDashboardTest extends AppTestCase {

    @Test
    public void dashboardShowsModulesAdsLessonsActivitiesTasksBadgeAndCashback() throws Exception {
        com.hk1949.gdp.bean.Person me = login("13800000021");
        Map<String, Object> notice = new HashMap<>();
        // An unread notice, readStatus 0, is inserted for this person before Home starts, so the
        // message badge must appear.
        notice.put("receivePersonId", me.getPersonIdNo());
        notice.put("readStatus", 0);
        server.store().insert("notice", "personMessageId", notice);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        View root = home.getView();
        GridView grid = root.findViewById(R.id.gv_main_layout);
        // The adapter may still be null before modules load, so it is checked first; ten modules
        // are expected.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_today_task).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_micro_classroom).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_health_activity).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_my_doctor).getVisibility());

        RecyclerView lessons = root.findViewById(R.id.rv_lessons_view);
        ListView tasks = root.findViewById(R.id.lv_task_list);
        ListView activities = root.findViewById(R.id.lv_health_activity);
        // The lessons RecyclerView is counted with getItemCount, the ListViews with getCount.
        assertTrue(waitFor(() -> lessons.getAdapter().getItemCount() == 2 && tasks.getAdapter().getCount() == 2
                && activities.getAdapter().getCount() == 1));
        // every control lies in the page sv_home scrolls or in the head bar over it, and a list shows all its rows
        for (int id : new int[]{R.id.iv_bp, R.id.iv_service_report, R.id.gv_main_layout, R.id.listview_doctor, R.id.rv_lessons_view}) {
            assertTrue(within(root.findViewById(id), root.findViewById(R.id.sv_home)));
        }
        for (int id : new int[]{R.id.tvCity, R.id.layoutSearch, R.id.layScan}) {
            assertTrue(within(root.findViewById(id), root.findViewById(R.id.layout_head)));
        }
        // Child count 2 means both task rows are laid out on screen, not just held by the adapter.
        assertTrue(waitFor(() -> tasks.getChildCount() == 2));
        assertTrue(waitFor(() -> "恭喜您获得1元返现".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one point record is stored for the 1-yuan cashback shown in the toast.
        assertEquals(1, server.store().rows("pointRecord").size());
        assertTrue(waitFor(() -> root.findViewById(R.id.iv_message_remark).getVisibility() == View.VISIBLE));

        // the three ad types each open their page
        Banner banner = root.findViewById(R.id.banner);
        // The Banner's first child is the ViewPager holding the ad pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3));
        // Drains intents the start already fired, so opened collects only screens started by ad
        // clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened (the location permission request)
        }
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            settle(50);
            // Every child page the pager currently holds is clicked, and each started screen is
            // drained; the Set removes repeats from pages clicked more than once.
            for (int c = 0; c < pager.getChildCount(); c++) {
                pager.getChildAt(c).performClick();
                for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                    opened.add(next.getComponent().getClassName());
                }
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(PhysicalExamDetailActivity.class.getName(),
                ProductDetailActivity.class.getName(), WebViewerActivity.class.getName())), opened);
    }

    /**
     * Walks up the parent chain to the root, where getParent is null; a view passed as its own
     * ancestor gives false, since the walk begins at its parent.
     */
    private static boolean within(View view, View ancestor) {
        for (android.view.ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
