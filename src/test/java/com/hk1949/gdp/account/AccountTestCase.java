package com.hk1949.gdp.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account and tab tests share: screens opened by Intent, typing, clicking, following. */
public abstract class AccountTestCase extends AppTestCase {

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap, then the main looper runs (debounced listeners take the next tap only after that). */
    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started (permission prompts skipped), which must be of the given class. */
    protected static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the activity started a screen of this class (skipping others); answers its Intent. */
    protected static Intent waitForStart(Activity a, Class<?> cls) throws InterruptedException {
        final Intent[] found = new Intent[1];
        assertTrue("never started " + cls.getSimpleName(), waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Waits until a toast with this text was shown. */
    protected static boolean toasted(final String text) throws InterruptedException {
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    /** An account on the server only (not logged in), with the given password (null = none set). */
    protected Map<String, Object> account(String phone, String password) {
        Map<String, Object> row = new HashMap<>();
        row.put("mobilephone", phone);
        if (password != null) {
            row.put("password", password);
        }
        row.put("personName", "name" + phone.substring(7));
        row.put("familyIdNo", 0);
        return server.store().insert("person", "personIdNo", row);
    }

    protected boolean loggedIn() {
        return new GlobalConfigRequester().getToken(app) != null;
    }
}
