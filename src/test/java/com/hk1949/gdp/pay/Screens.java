package com.hk1949.gdp.pay;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * For the shop and pay tests: screens started by a test are closed after it, so their EventBus
 * subscriptions (pay results, cart counts) do not outlive the test and reach the next one.
 */
public final class Screens {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(c);
        return c.get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** Closes every screen the test opened, newest first. */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already finished or closed by the app itself
            }
        }
        OPEN.clear();
    }
}
