/*
 * Drives the product detail screen against the test server's store: a stored product row becomes
 * the screen's extra, the favourite box and the add-to-cart button are checked against the rows
 * they write, and the self-pickup path is followed through the pickup picker and back. The
 * picker's result is handed back to the detail screen by hand, so opening, clicking, finishing and
 * receiving must happen in that order. Every screen opened through Screens is closed after each
 * test.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.pay.Screens;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.product.pickupbyself.PickUpLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail: favourite, self-pickup point, add to cart. */
public class ProductDetailTest extends AppTestCase {

    @After
    public void closeScreens() {
        // Runs after every test so screens left open by one test cannot affect the next.
        Screens.closeAll();
    }

    @Test
    public void productIsFavouritedAndAddedToTheCart() throws Exception {
        login("13800000361");
        // The first stored product row, a map, is serialised to JSON and parsed back as a
        // ProductBean, so the screen gets the same fields the server holds without the bean being
        // built by hand.
        ProductBean product = new Gson().fromJson(new Gson().toJson(server.store().rows("product").get(0)), ProductBean.class);
        Intent intent = new Intent(app, ProductDetailActivity.class);
        intent.putExtra("bean", product);
        ProductDetailActivity detail = Screens.open(ProductDetailActivity.class, intent);
        assertEquals("上臂式电子血压计", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("159", ((TextView) detail.findViewById(R.id.tv_now_price)).getText().toString());

        CheckBox favourite = (CheckBox) detail.findViewById(R.id.cb_collection);
        settle(800); // the favourite state comes from the server first
        TextView add = (TextView) detail.findViewById(R.id.btn_buy);
        assertEquals("加入购物车", add.getText().toString());
        // Checks that the button is really laid out and not only present in the view tree: it must
        // be shown and have a nonzero width and height.
        assertTrue(add.isShown() && add.getWidth() > 0 && add.getHeight() > 0);
        favourite.performClick();
        // The favourite is written asynchronously, so the test polls until exactly one favourite
        // row exists.
        assertTrue(waitFor(() -> server.store().rows("favorite").size() == 1));
        assertEquals("Product", server.store().rows("favorite").get(0).get("type"));

        // Self pickup chosen but no point picked yet: the cart refuses; the point picker opens.
        assertEquals("[自提]", com.hk1949.gdp.im.Views.texts((android.view.View) detail.findViewById(R.id.iv_ziti).getParent()).toString());
        detail.findViewById(R.id.iv_ziti).performClick();
        detail.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择自提地址！", ShadowToast.getTextOfLatestToast());
        // No cart row may be written while the pickup point is still missing.
        assertTrue(server.store().rows("cart").isEmpty());
        detail.findViewById(R.id.lay_ziti).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PickUpLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started for a result, and request code 2 is the code the result is
        // delivered under further down.
        assertEquals(2, picker.requestCode);

        // The picker: province (its first city and county follow), then a point, then done.
        PickUpLocationActivity pickUp = Screens.open(PickUpLocationActivity.class, picker.intent);
        settle(300);
        pickUp.findViewById(R.id.lay_province).performClick();
        // The province list lives in a popup window, so it is reached through the application's
        // latest popup rather than through the activity's views.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.listview);
        tapItem(provinces, 0);
        ListView results = ((PullToRefreshListView) pickUp.findViewById(R.id.ptr_listview)).getRefreshableView();
        ListAdapter shown = results.getAdapter();
        // The pull-to-refresh list may wrap its adapter in a HeaderViewListAdapter; unwrapping it
        // makes getCount count only pickup points and not header rows.
        ListAdapter points = shown instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown;
        // The province's points have arrived once the loading dialog closes (an earlier reply would be replaced).
        assertTrue(waitFor(() -> points.getCount() == 1
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                        .noneMatch(android.app.Dialog::isShowing)));
        shownRow(results, 0).performClick();
        pickUp.findViewById(R.id.lay_right_text).performClick();
        assertTrue(pickUp.isFinishing());
        // The finished picker's result code and intent are delivered to the detail screen by hand,
        // under the same intent that started the picker.
        shadowOf(detail).receiveResult(picker.intent, shadowOf(pickUp).getResultCode(), shadowOf(pickUp).getResultIntent());
        assertEquals("北京市北京市东城区东城区健康路1号", ((TextView) detail.findViewById(R.id.tv_pickup_address)).getText().toString());

        detail.findViewById(R.id.btn_buy).performClick();
        assertTrue(waitFor(() -> "商品已加入购物车！".equals(ShadowToast.getTextOfLatestToast())));
        List<Map<String, Object>> cart = server.store().rows("cart");
        assertEquals(1, cart.size());
        // String.valueOf lets the check hold whether the store keeps the product id as a string or
        // as a number.
        assertEquals("1", String.valueOf(cart.get(0).get("productIdNo")));
        assertEquals(true, cart.get(0).get("isSelfCarry"));
        assertEquals("北京市北京市东城区东城区健康路1号", cart.get(0).get("selfGetPosition"));
    }
}
