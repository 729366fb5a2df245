/*
 * These tests drive the log-in screens the way a user does. They type into fields, click, read the
 * SMS code the test server stored, and wait for a token through loggedIn(). Each test first
 * inserts the account row it needs with account(). Robolectric does not run a screen that another
 * screen starts, so each next screen is opened from the captured Intent with open(). Results and
 * returning Intents are handed back by hand. loginFromMineTab and sendCode give the starting
 * steps, and the static firstLogInSetUp walks the new-account pages for other tests in this
 * package too.
 */
package com.hk1949.gdp.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.PasswordLoginActivity;
import com.hk1949.gdp.account.ui.activity.ResetPwdActivity;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.setting.activity.FirstLoginSetActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and SMS code (with the EDOC0024 set-a-password path), with phone and password. */
public class LoginTest extends AccountTestCase {

    /**
     * An 11-digit number starting with 1. account() names the row from its last four digits,
     * "name0001".
     */
    private static final String PHONE = "13900000001";

    /** The log-in screen as a guest reaches it: the Mine tab asks to log in first. */
    private VerifyCodeLoginActivity loginFromMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_mine);
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VerifyCodeLoginActivity login = open(VerifyCodeLoginActivity.class, next(main, VerifyCodeLoginActivity.class));
        // The code screen opens with the phone field hidden; btn_by_phone has to reveal it before
        // anything can be typed.
        assertFalse(login.findViewById(R.id.mobile_phone).isShown());
        click(login, R.id.btn_by_phone);
        assertTrue(login.findViewById(R.id.mobile_phone).isShown());
        return login;
    }

    private void sendCode(Activity login, String phone) throws InterruptedException {
        type(login, R.id.mobile_phone, phone);
        click(login, R.id.get_verify_code);
        // The code request is answered off the main thread, so this waits until the server holds a
        // code for the phone.
        assertTrue(waitFor(() -> server.store().smsCode(phone) != null));
    }

    @Test
    public void logsInWithSmsCode() throws Exception {
        Map<String, Object> person = account(PHONE, "secret1");
        VerifyCodeLoginActivity login = loginFromMineTab();
        sendCode(login, PHONE);
        type(login, R.id.verify_code, server.store().smsCode(PHONE));
        click(login, R.id.login);

        assertTrue(waitFor(this::loggedIn));
        assertFalse(AppConfig.isGuideMode());
        // The logged-in person id must match the id the server assigned to the inserted row.
        assertEquals(((Number) person.get("personIdNo")).intValue(), UserManager.getInstance().getPersonId());
        assertEquals(PHONE, app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPhone", null));
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_login_success".equals(i.getAction())));
    }

    @Test
    public void smsLogInMistakesAreRefused() throws Exception {
        account(PHONE, "secret1");
        VerifyCodeLoginActivity login = loginFromMineTab();
        // An 11-digit number that starts with 2, so the screen's phone check refuses it with a
        // toast.
        type(login, R.id.mobile_phone, "23900000001");
        type(login, R.id.verify_code, "123456");
        click(login, R.id.login);
        assertTrue(toasted("请输入正确的手机号码!"));

        sendCode(login, PHONE);
        // Picks a code that surely differs from the stored one: 111111 if the server's code is
        // 000000, otherwise 000000.
        type(login, R.id.verify_code, "000000".equals(server.store().smsCode(PHONE)) ? "111111" : "000000");
        click(login, R.id.login);
        assertTrue(toasted("验证码错误"));
        // The failed attempt must leave no token and keep the screen open for another try.
        assertFalse(loggedIn());
        assertFalse(login.isFinishing());
    }

    /** EDOC0024: an account without a password must set one; the log-in then completes. */
    @Test
    public void smsLogInWithoutPasswordSetsOneFirst() throws Exception {
        account(PHONE, null);
        VerifyCodeLoginActivity login = loginFromMineTab();
        sendCode(login, PHONE);
        type(login, R.id.verify_code, server.store().smsCode(PHONE));
        click(login, R.id.login);

        // Other started Intents, such as permission prompts, are skipped until the reset screen's
        // Intent appears.
        Intent toReset = waitForStart(login, ResetPwdActivity.class);
        assertTrue(toReset.getBooleanExtra("isLogin", false));
        assertEquals(PHONE, toReset.getStringExtra("phonenum"));
        assertFalse(loggedIn());
        ResetPwdActivity reset = open(ResetPwdActivity.class, toReset);
        type(reset, R.id.lg_et_newpwd, "newpass1");
        type(reset, R.id.lg_et_confirmpwd, "newpass1");
        click(reset, R.id.submitbtn);
        // The test inserted only one person row, so row 0 is the account whose password the reset
        // must change on the server.
        assertTrue(waitFor(() -> "newpass1".equals(server.store().rows("person").get(0).get("password"))));
        settle(200);
        // The reset screen must report RESULT_OK and start the log-in screen again.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        next(reset, VerifyCodeLoginActivity.class);

        // The singleTask log-in screen clears the reset screen off; its result comes back.
        shadowOf(login).receiveResult(toReset, Activity.RESULT_OK, null);
        assertTrue(loggedIn());
        assertTrue(login.isFinishing());
    }

    /** EPB0001: a phone with no account goes to the first-log-in set-up, which creates it. */
    @Test
    public void smsLogInWithNewPhoneGoesThroughFirstSetUp() throws Exception {
        // The screen is built directly, and no account row exists, so the phone is unknown to the
        // server.
        ActivityController<VerifyCodeLoginActivity> controller = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup();
        VerifyCodeLoginActivity login = controller.get();
        click(login, R.id.btn_by_phone);
        sendCode(login, PHONE);
        type(login, R.id.verify_code, server.store().smsCode(PHONE));
        click(login, R.id.login);

        Intent toSetUp = waitForStart(login, FirstLoginSetActivity.class);
        assertEquals(PHONE, toSetUp.getStringExtra("mobilephone"));
        Intent back = firstLogInSetUp(toSetUp, "新用户");
        // Hands the Intent that the set-up screen started to the existing log-in screen, which
        // then completes the log-in.
        controller.newIntent(back);
        assertTrue(loggedIn());
        assertEquals("新用户", UserManager.getInstance().getPersonName());
        // The set-up created the only person row, under the phone that was typed.
        assertEquals(PHONE, server.store().rows("person").get(0).get("mobilephone"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logsInWithPassword() throws Exception {
        account(PHONE, "secret1");
        VerifyCodeLoginActivity login = loginFromMineTab();
        click(login, R.id.ll_password_way);
        // Choosing the password way must show the password layout before the phone and password
        // are typed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password_code).getVisibility());
        type(login, R.id.mobile_phone, PHONE);
        type(login, R.id.password, "wrong99");
        click(login, R.id.login);
        // A wrong password is tried first; the same screen then takes the right one.
        assertTrue(toasted("手机号或密码错误"));
        assertFalse(loggedIn());

        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertTrue(waitFor(this::loggedIn));
        assertTrue(login.isFinishing());
        assertEquals(PHONE, UserManager.getInstance().getMobilePhone());
    }

    /** The stand-alone password screen (nothing starts it) logs in the same way. */
    @Test
    public void passwordScreenLogsIn() throws Exception {
        account(PHONE, "secret1");
        // Nothing in the app starts this screen, so it is opened with a plain Intent.
        PasswordLoginActivity login = open(PasswordLoginActivity.class, new Intent(app, PasswordLoginActivity.class));
        type(login, R.id.mobile_phone, PHONE);
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        assertTrue(waitFor(this::loggedIn));
        assertTrue(login.isFinishing());
    }

    /** Walks the five set-up pages (name, sex, year, height, weight); answers the Intent it sends back. */
    static Intent firstLogInSetUp(Intent toSetUp, String name) throws InterruptedException {
        FirstLoginSetActivity setUp = open(FirstLoginSetActivity.class, toSetUp);
        // only the name page shows, and its "next" waits for a name
        assertFalse(setUp.findViewById(R.id.btn_name_next).isEnabled());
        assertFalse(setUp.findViewById(R.id.lay_sex_man).isShown());
        type(setUp, R.id.et_name, name);
        assertTrue(setUp.findViewById(R.id.btn_name_next).isEnabled());
        click(setUp, R.id.btn_name_next);
        assertFalse(setUp.findViewById(R.id.et_name).isShown());
        assertTrue(setUp.findViewById(R.id.lay_sex_man).isShown());
        click(setUp, R.id.lay_sex_man);
        // The year, height and weight pages are clicked through without entering values; only sex
        // is chosen.
        click(setUp, R.id.btn_year_next);
        click(setUp, R.id.btn_height_complete);
        click(setUp, R.id.btn_weight_complete);
        // Finishing the set-up must start the log-in screen again with login_success set; the
        // caller delivers that Intent.
        Intent back = waitForStart(setUp, VerifyCodeLoginActivity.class);
        assertTrue(back.getBooleanExtra("login_success", false));
        return back;
    }
}
