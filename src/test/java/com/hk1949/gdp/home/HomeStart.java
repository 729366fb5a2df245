package com.hk1949.gdp.home;

import android.content.Intent;

import com.hk1949.gdp.R;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app's start, a tap on a Home tab view, and the intent of the screen it opened. */
final class HomeStart {

    private HomeStart() {
    }

    static Intent tap(int viewId, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe)).getView().findViewById(viewId).performClick();
        Intent open = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            open = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : open;
        }
        assertNotNull(screen.getSimpleName() + " not opened", open);
        return open;
    }
}
