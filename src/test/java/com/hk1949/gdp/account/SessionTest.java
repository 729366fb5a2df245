/*
 * Covers the hidden debug switch and the ways a session ends, all through the app's own screens. A
 * test logs in with login(PHONE) from AccountTestCase, builds MainActivity or another screen, and
 * then presses exit, expires the token in the store, or reports an IM disconnect. Each log-out is
 * checked through loggedIn(), AppConfig.isGuideMode(), the person id in UserManager, and the class
 * names that started() drains from the application's queue of started activities.
 */
package com.hk1949.gdp.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.integral.ui.activity.MyIntegralActivity;
import com.hk1949.gdp.mine.setting.activity.SettingActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden debug/production switch, log out (by hand, on token expiry ESYS0001, when the IM kicks the account off). */
public class SessionTest extends AccountTestCase {

    private static final String PHONE = "13500000004";

    @Test
    public void twentyTapsSwitchDebugServerAndStartUpRestoresIt() {
        // The requester reads and writes the stored debug flag. The finally block resets both the
        // flag and BaseApplication.DEBUG, so later tests do not start in debug mode.
        GlobalConfigRequester config = new GlobalConfigRequester();
        try {
            VerifyCodeLoginActivity login = open(VerifyCodeLoginActivity.class, new Intent(app, VerifyCodeLoginActivity.class));
            // the taps land anywhere on the screen: root is the screen itself
            assertSame(((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0), login.findViewById(R.id.root));
            // Nineteen taps show no dialog and the twentieth opens one, which pins the count at
            // exactly twenty.
            for (int i = 0; i < 19; i++) {
                click(login, R.id.root);
            }
            assertNull(ShadowDialog.getLatestDialog());
            click(login, R.id.root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("现在是生产模式\n点击确认切换到调试模式！", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            // Confirming both stores debug mode and sets the static flag, as the two assertions
            // below check.
            dialog.findViewById(R.id.btn_sure).performClick();
            assertTrue(config.isDebugMode(app));
            assertTrue(BaseApplication.DEBUG);

            // The static flag is cleared by hand. Setting up MainActivity afterwards shows that
            // start-up copies the stored mode back into BaseApplication.DEBUG.
            BaseApplication.DEBUG = false;
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(BaseApplication.DEBUG);
        } finally {
            config.setDebugMode(app, false);
            BaseApplication.DEBUG = false;
        }
    }

    /** Settings, reached from the Mine tab, logs out: no token, guide mode, home and log-in screens anew. */
    @Test
    public void logsOutByHand() {
        login(PHONE);
        // setup() brings the activity to resumed, so the tab click below reaches a laid-out Mine
        // fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_mine);
        // After the tab click, the fragment in mainframe is the Mine page, whose settings row
        // starts SettingActivity.
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        mine.getView().findViewById(R.id.layout_setting).performClick();
        SettingActivity setting = open(SettingActivity.class, next(main, SettingActivity.class));
        click(setting, R.id.btn_exit_system);

        assertFalse(loggedIn());
        assertTrue(AppConfig.isGuideMode());
        // A person id of 0 shows that UserManager's user was cleared, not just the token.
        assertEquals(0, com.hk1949.gdp.user.UserManager.getInstance().getPersonId());
        // containsAll ignores order and any other screens that were started.
        assertTrue(started().containsAll(Arrays.asList(MainActivity.class.getName(), VerifyCodeLoginActivity.class.getName())));
    }

    /** A stale token answers ESYS0001: a POST (messages tab) and a GET (my points) both log out. */
    @Test
    public void staleTokenLogsOut() throws Exception {
        login(PHONE);
        // The store keys tokens as "token-" plus the phone number. Expiring it makes the next
        // authenticated request answer ESYS0001.
        server.store().expireToken("token-" + PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_message);
        assertTrue(waitFor(() -> !loggedIn()));
        assertTrue(AppConfig.isGuideMode());

        // Logging in again issues a fresh token, which is expired again so the GET path on the
        // points screen is tested on its own.
        login(PHONE);
        server.store().expireToken("token-" + PHONE);
        open(MyIntegralActivity.class, new Intent(app, MyIntegralActivity.class));
        assertTrue(waitFor(() -> !loggedIn()));
        // started() drains the application's queue, so this also sees the starts left by the first
        // log-out.
        assertTrue(started().contains(VerifyCodeLoginActivity.class.getName()));
    }

    @Test
    public void imKickOffLogsOut() throws Exception {
        login(PHONE);
        // MainActivity is set up before the disconnect, so it is running when the notification is
        // delivered.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The disconnect code given here leads to the toast below and to a full log-out.
        EMClient.getInstance().notifyDisconnected(206);
        assertTrue(toasted("该账号已在另一台设备登陆！"));
        assertFalse(loggedIn());
        assertTrue(AppConfig.isGuideMode());
    }

    /** The screens started from the application context (logoutFromApp), by class name. */
    private List<String> started() {
        // getNextStartedActivity removes each Intent it returns, so the loop empties the queue,
        // and a later call sees only later starts.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An Intent with no component is recorded as an empty string, so it neither ends the
            // loop nor throws.
            names.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        return names;
    }
}
