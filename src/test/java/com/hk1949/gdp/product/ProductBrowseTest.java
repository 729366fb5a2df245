/*
 * Covers the shop tab in the main screen and the screens it leads to: class tree, sub-category
 * pages and product search. putInCart seeds a cart row straight into the server and is shared with
 * CartOrderTest. startedClass reads the Intent recorded by each click, so every click is checked
 * right after it is made. The guest test shows that a cart click made before login is resumed once
 * the login-success broadcast arrives.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.pay.Screens;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.fragment.PreselectFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.widget.Banner;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native shop tab and browsing products: class tree, sub-category, search. */
public class ProductBrowseTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Static so that other tests can reuse it; stockIdNo is the product id parsed with
     * Integer.valueOf, so a non-numeric id throws NumberFormatException, and isChosen is true so
     * the row counts as selected at checkout.
     */
    static void putInCart(AppTestCase t, backend.HealthServer server, Person me, String productIdNo) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", me.getPersonIdNo());
        row.put("productIdNo", productIdNo);
        row.put("stockIdNo", Integer.valueOf(productIdNo));
        row.put("buyNumber", 1);
        row.put("isChosen", true);
        server.store().insert("cart", "cartIdNo", row);
    }

    /**
     * Pops the next recorded Intent, or returns null if none is left; each call consumes one, so
     * it must follow each click directly.
     */
    private static String startedClass(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void shopTabShowsClassesAdsAndCartBadgeAndOpensTheShopScreens() throws Exception {
        Person me = login("13800000301");
        // One seeded cart row is why the badge below must read "1".
        putInCart(this, server, me, "1");
        MainActivity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.tab_preselect).performClick();
        // Commits the tab's fragment switch at once, so that mainframe holds PreselectFragment
        // when it is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        PreselectFragment shop = (PreselectFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        View root = shop.getView();
        ListView classes = (ListView) root.findViewById(R.id.listView);
        assertTrue(waitFor(() -> classes.getAdapter().getCount() == 1));
        View row = shownRow(classes, 0);
        assertEquals("家用医疗器械", ((TextView) row.findViewById(R.id.tvClassName)).getText().toString());
        TextView badge = (TextView) root.findViewById(R.id.tv_count);
        assertTrue(waitFor(() -> "1".equals(badge.getText().toString())));
        Banner banner = (Banner) root.findViewById(R.id.banner);
        // Waits until the banner's inner pager has loaded exactly one ad page.
        assertTrue(waitFor(() -> pagerOf(banner) != null && pagerOf(banner).getAdapter().getCount() == 1));

        row.findViewById(R.id.tvMore).performClick();
        assertEquals(ProductSubCatogeryActivity.class.getName(), startedClass(main));
        // The texts under the type button's parent, gathered into a list, must be exactly one
        // entry.
        assertEquals("[分类]", com.hk1949.gdp.im.Views.texts((View) root.findViewById(R.id.ib_type).getParent()).toString());
        root.findViewById(R.id.ib_type).performClick();
        assertEquals(ProductTypeChooserActivity.class.getName(), startedClass(main));
        root.findViewById(R.id.et_search).performClick();
        assertEquals(SearchProductActivity.class.getName(), startedClass(main));
        root.findViewById(R.id.lay_shoppingcart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), startedClass(main));
    }

    @Test
    public void guestIsSentToLogInBeforeTheCartOpens() throws Exception {
        MainActivity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.tab_preselect).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        PreselectFragment shop = (PreselectFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        settle(300);
        // A guest's cart click brings up a dialog, and its second button leads to the login
        // screen.
        shop.getView().findViewById(R.id.lay_shoppingcart).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(), startedClass(main));
        // Logging in and then sending the login-success broadcast must open the cart with no
        // further click, so the earlier cart request is kept while login is pending.
        login("13800000303");
        app.sendBroadcast(new Intent("action_login_success"));
        settle(200);
        assertEquals(ShoppingCartActivity.class.getName(), startedClass(main));
    }

    /**
     * Checks only direct children and returns the first ViewPager found, or null if there is none.
     */
    private static ViewPager pagerOf(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) g.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void classTreeLeadsToSubCategoryProductsAndSearchFindsByName() throws Exception {
        login("13800000302");
        ProductTypeChooserActivity chooser = Screens.open(ProductTypeChooserActivity.class);
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        // Relies on the grid having laid out its first cell by now.
        View child = grid.getChildAt(0);
        assertEquals("血压计", ((TextView) child.findViewById(R.id.textview)).getText().toString());
        child.performClick();
        Intent sub = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ProductSubCatogeryActivity.class.getName(), sub.getComponent().getClassName());

        ProductSubCatogeryActivity category = Screens.open(ProductSubCatogeryActivity.class, sub);
        ViewPager pager = (ViewPager) category.findViewById(R.id.pager);
        // Two pages, with the chosen class at index 1, and the pager must open on that page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("血压计", pager.getAdapter().getPageTitle(1).toString());
        assertEquals(1, pager.getCurrentItem());
        settle(300);
        // FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager id and
        // position, which is how the page 1 fragment is found.
        ProductListFragment list = (ProductListFragment) category.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListAdapter products = ((PullToRefreshGridView) list.getView().findViewById(R.id.ptrListView)).getRefreshableView().getAdapter();
        assertTrue(waitFor(() -> products.getCount() == 2));

        SearchProductActivity search = Screens.open(SearchProductActivity.class);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
        ListAdapter shown = results.getAdapter();
        // A pull-to-refresh list can wrap its adapter with header views whose count includes the
        // headers, so the inner adapter is used to count only results.
        ListAdapter found = shown instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown;
        ((EditText) search.findViewById(R.id.et_search)).setText("血糖");
        // Typing alone starts the search; no button is pressed.
        assertTrue(waitFor(() -> found.getCount() == 1));
        View item = shownRow(results, 0);
        assertEquals("血糖仪套装", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        item.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
