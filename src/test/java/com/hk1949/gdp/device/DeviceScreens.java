package com.hk1949.gdp.device;

import android.app.Activity;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import devices.MeterRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the device tests: the monitor grid of the home tab, following started screens,
 * running the sync services the screens start, and the Bluetooth adapter on. The app's static
 * singletons (database managers, the one-sync-at-a-time flags, the BLE scan flag, ButterKnife's
 * click guard) outlive a test in Robolectric's sandbox, so they are reset before each test.
 */
public abstract class DeviceScreens extends AppTestCase {

    /** Grid positions of the home tab's monitor group (seed appGroup.json). */
    protected static final int HOME_BP = 0, HOME_BS = 1, HOME_BMI = 2, HOME_BF = 4, HOME_UA = 5;

    private static final String[] SINGLETONS = {
            "com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager",
            "com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager",
            "com.hk1949.gdp.device.bmi.data.db.BmiDBManager",
            "com.hk1949.gdp.device.db.BPGoalDBManager",
            "com.hk1949.gdp.db.MeasureRemindDBManager",
    };

    @Before
    public void resetDeviceState() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field syncs = Class.forName("com.hk1949.gdp.device.business.process.LocalNetSynchronizer").getDeclaredField("IN_SYNC");
        syncs.setAccessible(true);
        ((java.util.Map<?, ?>) syncs.get(null)).clear();
        clearFlag("com.hk1949.gdp.device.bloodpressure.device.BloodPressureBLEDevice", "scaning");
        // ButterKnife re-enables clicks by a post to the main looper, which a test's end may drop
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void switchOffMeters() {
        MeterRegistry.switchOffAll();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void clearFlag(String cls, String name) throws Exception {
        Field field = Class.forName(cls).getDeclaredField(name);
        field.setAccessible(true);
        AtomicBoolean flag = (AtomicBoolean) field.get(null);
        if (flag != null) {
            flag.set(false);
        }
    }

    /**
     * Idles the main looper until the condition holds, letting the looper's clock run with the
     * wall clock, so the delayed steps of the device protocols (1 s waits, scan timeouts) come due.
     */
    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }

    protected static void settle(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** Opens the main screen and taps the monitor grid entry of the home tab. */
    protected <T extends Activity> T openFromHome(int position, Class<T> expected) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final android.widget.AbsListView grid = main.findViewById(R.id.gv_main_layout);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        tapItem(grid, position);
        return follow(main, expected);
    }

    /** Clicks a view of the screen and starts, set up, the screen it asked for. */
    protected static <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return follow(from, expected);
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
    }

    /** The next screen the activity started, checked to be of the expected class. */
    protected static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " started, got " + next);
        }
        return next;
    }

    /** Runs the next service the app started, as Android would on the service's worker thread. */
    protected <S extends IntentService> void runService(Class<S> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        if (intent == null) {
            throw new AssertionError(cls.getSimpleName() + " not started");
        }
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
    }

    /** A tap; the main looper runs what is due first, as between two taps of a user. */
    protected static void click(Activity a, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The words shown over the dashboard's buttons, then how many placeholder colours they take. */
    protected static String buttons(Activity a, int... ids) {
        StringBuilder shown = new StringBuilder();
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int id : ids) {
            android.widget.ImageView button = a.findViewById(id);
            shown.append(com.hk1949.gdp.im.Views.texts((View) button.getParent())).append(' ');
            colours.add(((android.graphics.drawable.GradientDrawable) button.getDrawable()).getColor().getDefaultColor());
        }
        return shown + "" + colours.size();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page last loaded by the web view of the screen's fragment of that class (report, badge tabs). */
    protected static String pageOf(android.support.v4.app.FragmentActivity a, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl();
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** On the open date picker: turns the year on by one, confirms, which is refused, then cancels. */
    protected void pickNextYearRefusedThenCancel() {
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        com.byl.datepicker.wheelview.WheelView year = (com.byl.datepicker.wheelview.WheelView)
                com.hk1949.gdp.im.Views.find(picker, com.hk1949.gdp.widget.DateWheels.class).getChildAt(0);
        year.setCurrentItem(year.getCurrentItem() + 1);
        com.hk1949.gdp.im.Views.click(picker, "确定");
        org.junit.Assert.assertEquals("请选择正确的测量时间", toast());
        com.hk1949.gdp.im.Views.click(picker, "取消");
    }
}
