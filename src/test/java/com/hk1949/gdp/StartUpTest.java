/*
 * Two tests start MainActivity against the per-test host that AppTestCase sets up, then let the
 * main looper settle for 500 ms before checking the app's state. With no log-in, the test expects
 * guide mode, the home fragment in the main frame and a visible bottom bar. The second test logs
 * in first, so a stored token exists, and expects guide mode to be off.
 */
package com.hk1949.gdp;

import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app opens into the tabbed main screen, in guide mode or logged in with the saved token. */
public class StartUpTest extends AppTestCase {

    @Test
    public void opensIntoHomeTabInGuideMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        assertTrue(app instanceof BaseApplication);
        assertTrue(AppConfig.isGuideMode());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof HomeFragment);
        View bar = main.findViewById(R.id.commonbottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void savedTokenStartsLoggedIn() throws Exception {
        // The token is stored before the activity is built, so start-up finds it.
        login("13800000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        assertFalse(AppConfig.isGuideMode());
    }
}
