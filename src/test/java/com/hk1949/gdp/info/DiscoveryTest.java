/*
 * Drives the Discovery tab and the article viewer against the test server. discovery() builds
 * MainActivity, switches to the tab and drains whatever start-up launched, so next() afterwards
 * reports only the activity each tap opens. Both share the main field, so discovery() must run
 * first. The favourite tests build SharedWebViewer directly from an intent carrying the article's
 * type, id and URL. They read the server's "favorite" rows to see what a tap saved or removed.
 */
package com.hk1949.gdp.info;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.food.activity.FoodCureActivity;
import com.hk1949.gdp.food.activity.FoodGroupActivity;
import com.hk1949.gdp.fragment.DiscoveryFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.widget.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discovery tab, the shared article viewer with its favourite button. */
public class DiscoveryTest extends AppTestCase {

    /**
     * Set by discovery() and read by next(); it is null until discovery() has run.
     */
    private MainActivity main;

    /** The Discovery tab, tapped in the main screen's bottom bar. */
    private View discovery() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discovery).performClick();
        // Runs the tab switch now so the fragment can be found in the main frame on the next line.
        main.getSupportFragmentManager().executePendingTransactions();
        DiscoveryFragment tab = (DiscoveryFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        // Empties the started-activity queue, so a later next() is not answered by something
        // launched during setup.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return tab.getView();
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started.
     */
    private String next() {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void discoveryShowsAdsFoodColumnsAndArticlesThatOpen() throws Exception {
        View root = discovery();
        // The Banner's first child is its ViewPager, whose adapter holds the ads.
        ViewPager ads = (ViewPager) ((Banner) root.findViewById(R.id.banner)).getChildAt(0);
        GridView foods = root.findViewById(R.id.food_types);
        ListView infos = root.findViewById(R.id.health_infos);
        // Waits until all three sections have loaded: 3 ads, 1 food column and 3 listed articles.
        assertTrue(waitFor(() -> ads.getAdapter().getCount() == 3 && foods.getAdapter().getCount() == 1
                && infos.getAdapter().getCount() == 3));
        // the first article heads the page, the next three are listed
        assertEquals("降压小知识1", ((TextView) root.findViewById(R.id.first_info_title)).getText().toString());

        root.findViewById(R.id.more_food).performClick();
        assertEquals(FoodCureActivity.class.getName(), next());
        tapItem(foods, 0);
        assertEquals(FoodGroupActivity.class.getName(), next());
        root.findViewById(R.id.more_info).performClick();
        assertEquals(InfoAndHealthLessonActivity.class.getName(), next());
        root.findViewById(R.id.first_info_layout).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), article.getComponent().getClassName());
        // The article id is passed both as the int extra and as the id query of the URL.
        assertEquals(11, article.getIntExtra("id", -1));
        assertTrue(article.getStringExtra("URL").endsWith("detail/infoDetail.html?id=11"));
        shownRow(infos, 0).performClick();
        assertEquals(SharedWebViewer.class.getName(), next());
    }

    @Test
    public void articleIsFavouritedAndUnfavourited() throws Exception {
        com.hk1949.gdp.bean.Person me = login("13800000041");
        Intent intent = new Intent(app, SharedWebViewer.class).putExtra("type", "Info").putExtra("id", 12)
                .putExtra("title", "降压小知识2").putExtra("URL", server.baseUrl() + "/detail/infoDetail.html?id=12");
        SharedWebViewer viewer = Robolectric.buildActivity(SharedWebViewer.class, intent).setup().get();
        View star = viewer.findViewById(R.id.iv_top_right2);
        // Gives the viewer time to learn whether this article is already a favourite before the
        // star is read.
        settle(500);
        assertEquals("[收藏]", com.hk1949.gdp.im.Views.texts((View) star.getParent()).toString());
        star.performClick();
        // One tap saves one row, tied to article 12 and to the logged-in person.
        assertTrue(waitFor(() -> server.store().rows("favorite").size() == 1));
        Map<String, Object> fav = server.store().rows("favorite").get(0);
        assertEquals(12, ((Number) fav.get("infoIdNo")).intValue());
        assertEquals(me.getPersonIdNo(), ((Number) fav.get("personIdNo")).intValue());

        // sharing offers the platforms; none is installed here, so the viewer stays as it was
        viewer.findViewById(R.id.iv_top_right).performClick();
        settle(100);
        assertTrue(!viewer.isFinishing());

        // a second viewer of the same article sees it favourited, and a tap removes it
        SharedWebViewer again = Robolectric.buildActivity(SharedWebViewer.class, intent).setup().get();
        // The second viewer starts from the same intent. After it loads, its star tap removes the
        // saved row rather than adding another.
        settle(500);
        again.findViewById(R.id.iv_top_right2).performClick();
        assertTrue(waitFor(() -> server.store().rows("favorite").isEmpty()));
    }

    @Test
    public void viewerWithoutLoginAsksToLogInInsteadOfFavouriting() throws Exception {
        Intent intent = new Intent(app, SharedWebViewer.class).putExtra("type", "Info").putExtra("id", 12)
                .putExtra("URL", server.baseUrl() + "/detail/infoDetail.html?id=12");
        SharedWebViewer viewer = Robolectric.buildActivity(SharedWebViewer.class, intent).setup().get();
        // Without a login the tap stores nothing, and the checks below expect a dialog to be shown
        // in its place.
        viewer.findViewById(R.id.iv_top_right2).performClick();
        settle(200);
        assertTrue(server.store().rows("favorite").isEmpty());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
