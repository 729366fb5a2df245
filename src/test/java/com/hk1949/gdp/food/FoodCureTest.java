/*
 * Drives the diet-therapy screens end to end under Robolectric against the fake server, with each
 * screen built from the Intent the previous one started. The recipe group grid opens a group
 * screen whose three-tab pager lists recipes. A recipe opens the shared web viewer, whose
 * top-right icon stores a favourite row. The same group screen then opens the class list, which is
 * filtered by name and leads to a food list.
 */
package com.hk1949.gdp.food;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.food.activity.FoodClassActivity;
import com.hk1949.gdp.food.activity.FoodCureActivity;
import com.hk1949.gdp.food.activity.FoodGroupActivity;
import com.hk1949.gdp.food.activity.FoodListActivity;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.im.Views;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Diet therapy: recipe groups and classes, a recipe read and favourited. */
public class FoodCureTest extends AppTestCase {

    /**
     * Counts only data rows. A ListView with header or footer views reports them in its adapter
     * count, so an adapter count of 4 with one header and one footer gives 4 - 1 - 1 = 2.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void recipeGroupsLeadToARecipeThatIsFavourited() throws Exception {
        // The returned Person's id is compared with the personIdNo stored on the favourite row
        // below.
        Person me = login("13800000091");
        FoodCureActivity cure = Robolectric.buildActivity(FoodCureActivity.class).setup().get();
        GridView groups = cure.findViewById(R.id.gridView);
        // The grid's adapter can still be null before the groups load, so the null check comes
        // before the count; exactly one group is expected.
        assertTrue(waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1));
        tapItem(groups, 0);
        // The shadow hands back the Intent the tap started, and it is passed to buildActivity so
        // the next screen receives the same extras.
        Intent open = shadowOf(cure).getNextStartedActivity();
        assertEquals(FoodGroupActivity.class.getName(), open.getComponent().getClassName());

        FoodGroupActivity group = Robolectric.buildActivity(FoodGroupActivity.class, open).setup().get();
        ViewPager tabs = group.findViewById(R.id.foodListPager);
        assertTrue(waitFor(() -> tabs.getAdapter().getCount() == 3));
        assertEquals("降压", tabs.getAdapter().getPageTitle(0).toString());
        // instantiateItem returns page 0's Fragment; its view holds the pull-to-refresh list,
        // whose inner ListView is taken with getRefreshableView.
        View first = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
        ListView recipes = ((PullToRefreshListView) first.findViewById(R.id.ptrListView)).getRefreshableView();
        assertTrue(waitFor(() -> rows(recipes) == 2));
        shownRow(recipes, 0).performClick();
        Intent read = shadowOf(group).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), read.getComponent().getClassName());
        // The recipe id 1 in the URL must match the recipeIdNo checked on the stored favourite.
        assertTrue(read.getStringExtra("URL").endsWith("nutritionRecipe.html?id=1"));

        SharedWebViewer viewer = Robolectric.buildActivity(SharedWebViewer.class, read).setup().get();
        settle(500);
        // Expects the icon's parent layout to hold the single text 收藏 (favourite), in the string
        // form Views.texts produces.
        assertEquals("[收藏]", Views.texts((View) viewer.findViewById(R.id.iv_top_right2).getParent()).toString());
        viewer.findViewById(R.id.iv_top_right2).performClick();
        assertTrue(waitFor(() -> server.store().rows("favorite").size() == 1));
        Map<String, Object> fav = server.store().rows("favorite").get(0);
        // Ids are read as Number and compared with intValue, so the check holds whatever boxed
        // numeric type the store returns.
        assertEquals(1, ((Number) fav.get("recipeIdNo")).intValue());
        assertEquals(me.getPersonIdNo(), ((Number) fav.get("personIdNo")).intValue());

        // the class button lists the finer classes, searchable by name
        group.findViewById(R.id.iv_top_right).performClick();
        // The class button is clicked on the group screen built earlier, which is still alive
        // after the viewer was built.
        Intent classes = shadowOf(group).getNextStartedActivity();
        assertEquals(FoodClassActivity.class.getName(), classes.getComponent().getClassName());
        FoodClassActivity byClass = Robolectric.buildActivity(FoodClassActivity.class, classes).setup().get();
        ListView classList = ((PullToRefreshListView) byClass.findViewById(R.id.ptrListView)).getRefreshableView();
        // One class is listed before any search.
        assertEquals(1, rows(classList));
        ((TextView) byClass.findViewById(R.id.editText)).setText("鱼");
        assertEquals("[搜索]", Views.texts((View) byClass.findViewById(R.id.ivSearch).getParent()).toString());
        byClass.findViewById(R.id.ivSearch).performClick();
        // Searching 鱼 leaves no class, while 汤 below leaves one, so the list is filtered by name.
        assertEquals(0, rows(classList));
        ((TextView) byClass.findViewById(R.id.editText)).setText("汤");
        byClass.findViewById(R.id.ivSearch).performClick();
        assertEquals(1, rows(classList));
        shownRow(classList, 0).performClick();
        Intent list = shadowOf(byClass).getNextStartedActivity();
        assertEquals(FoodListActivity.class.getName(), list.getComponent().getClassName());
        // Building FoodListActivity with setup shows it starts from the class row's extras without
        // throwing.
        Robolectric.buildActivity(FoodListActivity.class, list).setup();
    }
}
