/*
 * Tests the WeChat branches of VerifyCodeLoginActivity. tapWeChat builds the log-in screen through
 * a kept ActivityController and presses the WeChat button, and UMShareAPI answers with
 * TEST_OPENID. Whether a person row carries that openId decides the path: a bound account logs in
 * at once, and an unbound one goes to BindPhoneActivity. From there, a phone with no account goes
 * on to FirstLoginSetActivity. The kept controller lets each result be delivered to the same
 * log-in screen through newIntent.
 */
package com.hk1949.gdp.account;

import android.content.ComponentName;
import android.content.Intent;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.data.model.ThridInfo;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.mine.setting.activity.BindPhoneActivity;
import com.hk1949.gdp.mine.setting.activity.FirstLoginSetActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.wxapi.WXEntryActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static com.hk1949.gdp.account.LoginTest.firstLogInSetUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with WeChat (a bound account; a new one binds a phone, and sets itself up when the phone is new); WeChat's callback screen. */
public class WeChatLoginTest extends AccountTestCase {

    private static final String PHONE = "13700000002";

    /**
     * Set by tapWeChat, which every test except the callback test calls first; it is later used to
     * hand results back through newIntent.
     */
    private ActivityController<VerifyCodeLoginActivity> controller;

    /**
     * Returns the screen itself so tests can check isFinishing, while the controller stays in the
     * field.
     */
    private VerifyCodeLoginActivity tapWeChat() {
        controller = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup();
        click(controller.get(), R.id.btn_by_wx);
        return controller.get();
    }

    @Test
    public void boundWeChatLogsInAtOnce() throws Exception {
        Map<String, Object> person = account(PHONE, "secret1");
        // account returns the stored row map, so putting the openId here binds the account in the
        // store before the tap.
        person.put("openId", UMShareAPI.TEST_OPENID);
        VerifyCodeLoginActivity login = tapWeChat();
        assertTrue(waitFor(this::loggedIn));
        assertEquals(PHONE, UserManager.getInstance().getMobilePhone());
        assertTrue(login.isFinishing());
    }

    /** Not bound yet: the phone of an existing account is bound to the WeChat identity. */
    @Test
    public void newWeChatBindsPhone() throws Exception {
        Map<String, Object> person = account(PHONE, "secret1");
        VerifyCodeLoginActivity login = tapWeChat();
        // No row carries TEST_OPENID, so the log-in screen starts the bind screen with the WeChat
        // flag and the ThridInfo that holds the openId.
        Intent toBind = waitForStart(login, BindPhoneActivity.class);
        assertTrue(toBind.getBooleanExtra(BindPhoneActivity.IS_FROM_LOGIN_WX, false));
        assertEquals(UMShareAPI.TEST_OPENID, ((ThridInfo) toBind.getSerializableExtra("thridInfo")).getOpenId());

        BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
        type(bind, R.id.et_mobile_phone, PHONE);
        click(bind, R.id.tv_get_verify_code);
        assertTrue(waitFor(() -> server.store().smsCode(PHONE) != null));
        type(bind, R.id.et_verify_code, server.store().smsCode(PHONE));
        click(bind, R.id.btn_bind_phone);

        // The result comes back to the singleTask log-in screen through onNewIntent.
        controller.newIntent(waitForStart(bind, VerifyCodeLoginActivity.class));
        assertTrue(loggedIn());
        // The logged-in person id equals the existing row's id, so binding reused that account
        // instead of creating a new one.
        assertEquals(((Number) person.get("personIdNo")).intValue(), UserManager.getInstance().getPersonId());
        // Binding wrote the openId into the existing row.
        assertEquals(UMShareAPI.TEST_OPENID, person.get("openId"));
        assertTrue(login.isFinishing());
    }

    /** Not bound and the phone is new too: first-log-in set-up creates the account, bound to WeChat. */
    @Test
    public void newWeChatWithNewPhoneSetsUpAccount() throws Exception {
        // The store has no person rows, so the bound phone has no account and the flow goes on to
        // first-log-in set-up.
        VerifyCodeLoginActivity login = tapWeChat();
        BindPhoneActivity bind = open(BindPhoneActivity.class, waitForStart(login, BindPhoneActivity.class));
        type(bind, R.id.et_mobile_phone, PHONE);
        click(bind, R.id.tv_get_verify_code);
        assertTrue(waitFor(() -> server.store().smsCode(PHONE) != null));
        type(bind, R.id.et_verify_code, server.store().smsCode(PHONE));
        click(bind, R.id.btn_bind_phone);

        Intent toSetUp = waitForStart(bind, FirstLoginSetActivity.class);
        assertEquals(PHONE, toSetUp.getStringExtra("mobilephone"));
        // No session exists until set-up completes.
        assertFalse(loggedIn());
        // firstLogInSetUp from LoginTest fills in set-up with the given name and returns the
        // Intent that set-up starts back to the log-in screen.
        controller.newIntent(firstLogInSetUp(toSetUp, "微信新人"));
        assertTrue(loggedIn());
        // This is the only person row, created by set-up with the WeChat openId and the name
        // entered.
        Map<String, Object> created = server.store().rows("person").get(0);
        assertEquals(UMShareAPI.TEST_OPENID, created.get("openId"));
        assertEquals("微信新人", created.get("personName"));
        assertTrue(login.isFinishing());
    }

    /** WeChat (another app) returns through this screen; the share SDK takes the result and it closes. */
    @Test
    public void weChatCallbackScreenCloses() throws Exception {
        // The callback screen must be exported so that WeChat, a separate app, can start it.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).setup().get();
        // The screen is already finishing right after setup, with no user action.
        assertTrue(entry.isFinishing());
    }
}
