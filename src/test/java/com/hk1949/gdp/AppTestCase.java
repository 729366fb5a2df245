package com.hk1949.gdp;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.bean.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.HealthServer;
import host.AppStart;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the host set up per test as the start sets it up (AppStart.setUpHost), a way to wait for
 * replies, and a tap refused on a view its user can't see or tap (not shown, no width or height, or outside the
 * window where no scroll or swipe reaches it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HealthServer server;
    protected Application app;

    /**
     * Fails a test's performClick on a view that stays hidden, of no size, or outside its window where nothing
     * scrolls to it while the screen settles (as a user waits for it to show): no user could tap it. The app's own
     * performClick calls (a screen selecting its first tab) are not taps.
     */
    private static final View.OnClickListener ONLY_VISIBLE_TAPS = v -> {
        try {
            if (!tappedByTest()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertSeen(v);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    };

    /** Fails unless a user sees the view (a label or list a test reads): shown, sized, and in its window or scrolled to. */
    protected static void assertSeen(View v) throws InterruptedException {
        if (!waitFor(() -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && reachable(v))) {
            throw new AssertionError(v + " a user can't see: shown " + v.isShown() + ", " + v.getWidth() + "x"
                    + v.getHeight() + ", in the window " + v.getGlobalVisibleRect(new Rect()));
        }
    }

    /** In its window, or inside something a user scrolls or swipes that is itself reachable. */
    private static boolean reachable(View v) {
        return v.getGlobalVisibleRect(new Rect()) || scrolls(v);
    }

    /** Inside something a user scrolls or swipes, lying in the window or in another such, so the view is reachable. */
    private static boolean scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            String n = p.getClass().getName();
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || n.contains("ViewPager") || n.contains("RecyclerView") || n.contains("NestedScrollView")
                    || n.contains("PullToRefresh") || n.contains("WheelView")) {
                return reachable((View) p);
            }
        }
        return false;
    }

    /** Whether the code that called performClick is a test's (compiled to test-classes), not the app's. */
    private static boolean tappedByTest() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int caller = 0;
        while (!stack[caller].getMethodName().endsWith("performClick")) {
            caller++;
        }
        while (stack[caller].getMethodName().endsWith("performClick")) {
            caller++;
        }
        String file = stack[caller].getClassName().replaceAll("\\$.*", "").replace('.', '/') + ".class";
        java.net.URL at = AppTestCase.class.getClassLoader().getResource(file);
        return at != null && at.getPath().contains("/test-classes/");
    }

    @Before
    public void startServer() throws Exception {
        server = AppStart.setUpHost();
        app = RuntimeEnvironment.getApplication();
        ShadowView.addGlobalPerformClickListener(ONLY_VISIBLE_TAPS);
    }

    @After
    public void stopServer() {
        ShadowView.removeGlobalPerformClickListener(ONLY_VISIBLE_TAPS);
        LogoutLoginProcessor.logout(app);
        server.stop();
    }

    /** Idles the main looper until the condition holds (network replies arrive on worker threads). */
    /** A family member of the account, stored as family/addFamilyMember stores one. */
    protected Map<String, Object> member(Person owner, String name) {
        Map<String, Object> row = new HashMap<>();
        row.put("ownerIdNo", owner.getPersonIdNo());
        row.put("personName", name);
        row.put("sex", "女");
        Map<String, Object> saved = server.store().insert("person", "personIdNo", row);
        saved.put("familyIdNo", saved.get("personIdNo"));
        saved.put("memberIdNo", saved.get("personIdNo"));
        return saved;
    }

    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Idles the main looper for a while, for replies a test cannot name a condition for. */
    protected static void settle(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger drags down or up the view from y0 to y1: a pull-down when y1 > y0, a pull-up when y1 < y0. */
    protected static void drag(View view, int y0, int y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** A default delivery address of the account, stored as the address screens store one. */
    protected void defaultAddress(Person me) {
        Map<String, Object> a = new HashMap<>();
        a.put("personIdNo", me.getPersonIdNo());
        a.put("consignee", "李四");
        a.put("province", "北京市");
        a.put("city", "北京市");
        a.put("county", "东城区");
        a.put("streetAddress", "健康路2号");
        a.put("zipCode", "100010");
        a.put("mobilePhone", "13800000000");
        a.put("defaultSign", true);
        server.store().insert("address", "addressIdNo", a);
    }

    /** Row i of a list as the list shows it (scrolled to when out of sight): the row a user taps. */
    protected static View shownRow(ListView list, int i) {
        return shownItem(list, i + list.getHeaderViewsCount());
    }

    /**
     * The item at a position of a list or grid (headers counted) as laid out, scrolled to when out of sight; refused
     * when it lies where a user can't reach it.
     */
    public static View shownItem(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        if (item != null && !reachable(item)) {
            throw new AssertionError("item " + position + " of " + list + " lies where a user can't reach it");
        }
        return item;
    }

    /**
     * A user's tap on the item at a position of a list or grid (headers counted), as laid out. An item click is no
     * performClick, so it is refused here when the item stays hidden, of no size or out of reach.
     */
    public static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        shownItem(list, position);
        Supplier<View> item = () -> list.getChildAt(position - list.getFirstVisiblePosition());
        if (!waitFor(() -> item.get() != null && item.get().isShown() && item.get().getWidth() > 0 && item.get().getHeight() > 0
                && reachable(item.get()))) {
            throw new AssertionError("tap on item " + position + " of " + list + " that a user can't see or tap");
        }
        list.performItemClick(item.get(), position, list.getItemIdAtPosition(position));
    }

    /**
     * What a page's URL answers when fetched through the JVM's HTTP, routed as the start routes it
     * (Robolectric's WebView loads nothing itself).
     */
    protected static String fetch(String url) throws java.io.IOException {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** An account on the server, logged in the way the app's log-in screens finish (loginFromNetwork). */
    protected Person login(String phone) {
        Map<String, Object> row = new HashMap<>();
        row.put("mobilephone", phone);
        row.put("password", "123456");
        row.put("personName", phone);
        row.put("familyIdNo", 0);
        Map<String, Object> saved = server.store().insert("person", "personIdNo", row);
        int id = ((Number) saved.get("personIdNo")).intValue();
        String token = "token-" + phone;
        server.store().setToken(token, id);
        Person person = new Person();
        person.setPersonIdNo(id);
        person.setMobilephone(phone);
        person.setPersonName(phone);
        LogoutLoginProcessor.loginFromNetwork(app, token, person);
        return person;
    }
}
