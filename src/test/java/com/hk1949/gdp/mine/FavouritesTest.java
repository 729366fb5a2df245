/*
 * Robolectric test for the favourites screen. Rows are seeded straight into the favorite table.
 * The doctor tab (0) and the info tab (2) are each checked for one row, for the activity a tap
 * opens, and for removal through the row's image and a confirm dialog. Removal must empty both
 * that type's table rows and the list.
 */
package com.hk1949.gdp.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.mine.collection.activity.MyCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites by type (doctor and info tabs): list, open, remove. */
public class FavouritesTest extends MineScreens {

    /**
     * Inserts a favourite of the given type, owned by the person, that points at an item through
     * that type's id field.
     */
    private void favourite(Person me, String type, String idField, int id) {
        Map<String, Object> row = new HashMap<>();
        row.put("type", type);
        row.put("personIdNo", me.getPersonIdNo());
        row.put(idField, id);
        Map<String, Object> saved = server.store().insert("favorite", "favoriteIdNo", row);
        // The generated id is also copied onto the stored row under a second key, favroriteIdNo.
        saved.put("favroriteIdNo", saved.get("favoriteIdNo"));
    }

    /**
     * Each tab's fragment holds a pull-to-refresh list; the inner ListView is the one with the
     * adapter and rows.
     */
    private static ListView listOf(Fragment tab) {
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.ptrlv_lessons)).getRefreshableView();
    }

    private static ListAdapter adapterOf(Fragment tab) {
        return items(listOf(tab));
    }

    private static View row(Fragment tab, int i) {
        return row(listOf(tab), i);
    }

    /**
     * Finds a pager tab by the tag FragmentPagerAdapter gives its fragments: "android:switcher:"
     * plus the pager id and position. Returns null if that page has not been created yet.
     */
    private static Fragment tab(MyCollectionActivity screen, int position) {
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Counts favourite rows of one type across all people in the store.
     */
    private long favourites(String type) {
        return server.store().rows("favorite").stream().filter(r -> type.equals(r.get("type"))).count();
    }

    @Test
    public void listsOpensAndRemovesFavourites() throws Exception {
        Person me = login("13800000038");
        favourite(me, "Doctor", "doctorIdNo", 1);
        favourite(me, "Info", "infoIdNo", 11);
        MainActivity main = openMineTab();
        MyCollectionActivity screen = follow(main, R.id.layout_mycollection, MyCollectionActivity.class);

        Fragment doctors = tab(screen, 0);
        assertTrue(waitFor(() -> adapterOf(doctors).getCount() == 1));
        assertEquals("王建国", ((TextView) row(doctors, 0).findViewById(R.id.tv_child_title)).getText().toString());
        row(doctors, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewDoctorDetailInfoActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a doctor favourite opens the new doctor detail screen with a DoctorBean for
        // doctor 1 under "bean".
        assertEquals(1, ((DoctorBean) open.getSerializableExtra("bean")).getDoctorIdNo());
        // The row's image is the remove control. The dialog's second button confirms, and a toast
        // reports that the favourite was cancelled.
        row(doctors, 0).findViewById(R.id.iv_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> favourites("Doctor") == 0 && adapterOf(doctors).getCount() == 0));
        assertEquals("已取消收藏", toast());

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        // Tab 2 is created only after the pager moves to it, so the test settles before looking it
        // up.
        settle(100);
        Fragment infos = tab(screen, 2);
        assertTrue(waitFor(() -> adapterOf(infos).getCount() == 1));
        row(infos, 0).performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), open.getComponent().getClassName());
        // Info 11 opens in the shared web viewer, with its title passed as an extra.
        assertEquals("降压小知识1", open.getStringExtra("title"));
        row(infos, 0).findViewById(R.id.iv_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> favourites("Info") == 0 && adapterOf(infos).getCount() == 0));
    }
}
