/*
 * Calls the bridge methods of the mall tab and the order centre directly, as their web pages
 * would, and reads the web view's last loaded URL to see what the app sent back. Callbacks reach
 * the page as javascript: URLs naming the function passed in fnName, so the last URL shows both
 * whether the page was called and with what argument. The login, payment and navigation replies
 * are each checked after a short settle so asynchronous work can finish.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.webkit.WebView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.pay.Screens;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.fragment.MineFragment;
import com.hk1949.gdp.fragment.ShoppingFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.pay.WeChatPayReply;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.NormalDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web mall tab and web order centre: the pages' JavaScript bridge calls, made as the pages would. */
public class WebShopTest extends AppTestCase {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static String lastUrl(WebView web) {
        // Page callbacks are loaded as javascript: URLs, so this returns the last thing the app
        // told the page.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void mallTabLogsInFromThePagePaysAndGoesToMine() throws Exception {
        MainActivity main = Screens.open(MainActivity.class);
        // Selects tab 4, after which the main frame is expected to hold the shopping fragment.
        main.setTabSelection(4);
        settle(200);
        ShoppingFragment mall = (ShoppingFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        assertTrue(lastUrl(mall.mWebview).endsWith("#/mall/home?app=android"));

        // Guest: the page asks for log-in; the app's log-in screen opens and the page gets the token back.
        mall.gotoLogin("{\"fnName\":\"onLogin\"}");
        // The page's login request first shows a dialog, and its second button opens the app's
        // login screen.
        NormalDialog ask = (NormalDialog) ShadowDialog.getLatestDialog();
        ask.getBtn_choice2().performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login("13800000321");
        // Logging in alone does not reach the fragment; the success broadcast makes it pass the
        // token to onLogin, the function named in the request.
        app.sendBroadcast(new Intent("action_login_success"));
        settle(200);
        assertEquals("javascript:onLogin('" + UserManager.getInstance(app).getToken(app) + "')", lastUrl(mall.mWebview));

        // Alipay from the page: the real SDK does not pay here, the page is told false.
        mall.gotoPay("{\"fnName\":\"onPaid\",\"oid\":\"20001\",\"pay\":159.0,\"type\":\"ali\"}");
        assertTrue(waitFor(() -> "javascript:onPaid(false)".equals(lastUrl(mall.mWebview))));
        // WeChat: prepay from the server, then WeChat answers cancelled (page not called) or failed.
        mall.mWebview.loadUrl("about:blank");
        mall.gotoPay("{\"fnName\":\"onPaid\",\"oid\":\"20001\",\"pay\":159.0,\"type\":\"wx\"}");
        settle(500);
        WeChatPayReply.send(main, -2);
        settle(200);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", lastUrl(mall.mWebview));
        WeChatPayReply.send(main, -1);
        settle(200);
        assertEquals("javascript:onPaid(false)", lastUrl(mall.mWebview));

        mall.gotoPeopleCenter();
        settle(200);
        // Mine counts as reached if it is the frame's fragment or any visible MineFragment,
        // because tab switching may keep fragments attached and only hide them.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof MineFragment
                || visibleMine(main));
    }

    /**
     * Looks through every attached fragment for a MineFragment that is currently visible.
     */
    private static boolean visibleMine(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void orderCentrePagePaysAndGoesBack() throws Exception {
        login("13800000322");
        NewProductOrderManager orders = Screens.open(NewProductOrderManager.class);
        WebView web = (WebView) orders.findViewById(R.id.web_product_order_manager);
        // The order page's URL carries the logged-in user's token in its query.
        assertTrue(lastUrl(web).contains("#/mall/order?app=android&token=token-13800000322"));

        orders.gotoPay("{\"fnName\":\"paid\",\"oid\":\"20002\",\"pay\":99.0,\"type\":\"ali\"}");
        assertTrue(waitFor(() -> "javascript:paid(false)".equals(lastUrl(web))));
        // A different fnName tells this callback apart from the Alipay one, which already left
        // paid(false) as the last URL.
        orders.gotoPay("{\"fnName\":\"paid2\",\"oid\":\"20002\",\"pay\":99.0,\"type\":\"wx\"}");
        settle(500);
        WeChatPayReply.send(orders, -1);
        settle(200);
        assertEquals("javascript:paid2(false)", lastUrl(web));


        orders.goBack();
        // The page's goBack call finishes the order centre.
        assertTrue(orders.isFinishing());
    }
}
