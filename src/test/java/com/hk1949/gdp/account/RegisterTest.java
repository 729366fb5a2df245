/*
 * Drives the register, password-reset and agreement screens under Robolectric against the server
 * that AccountTestCase provides. Each test opens an activity with open, fills fields with type and
 * presses views with click, then checks a toast, the Intent the screen starts next, or the rows in
 * server.store(). A code sent by SMS is read back from server.store().smsCode, so the test can
 * type the code the server issued. waitFor and waitForStart poll until an asynchronous request has
 * come back.
 */
package com.hk1949.gdp.account;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.RegisterActivity;
import com.hk1949.gdp.account.ui.activity.ResetPwdActivity;
import com.hk1949.gdp.account.ui.activity.ServiceProActivity;
import com.hk1949.gdp.account.ui.activity.VerifyCodeActivity;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.mine.setting.activity.TypeRuleDetailActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register a new account, forgot password and reset, the agreement and rule pages. */
public class RegisterTest extends AccountTestCase {

    /**
     * The account for this number is made by registering in the first test, and with account(...)
     * beforehand in the reset test.
     */
    private static final String PHONE = "13600000003";

    /** RegisterActivity is started by its Intent: its only starter, LoginFragment, has no host. */
    @Test
    public void registersAndLogsInWithNewAccount() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(register, R.id.lg_et_phone, PHONE);
        click(register, R.id.lg_btn_vertify);
        // Asking for a code is asynchronous, so the test waits until the store holds a code for
        // PHONE; otherwise the type call below could enter null.
        assertTrue(waitFor(() -> server.store().smsCode(PHONE) != null));
        assertTrue(toasted("已发送验证码"));
        type(register, R.id.lg_et_inputvertify, server.store().smsCode(PHONE));
        type(register, R.id.lg_et_pwd, "secret1");
        // The confirmation differs from the password, and the agreement box cb is ticked. The
        // mismatch is then the only check that fails, so the first press is refused before any
        // account exists.
        type(register, R.id.lg_et_confirmpwd, "secret2");
        click(register, R.id.cb);
        click(register, R.id.lg_btn_register);
        assertTrue(toasted("两次输入的密码不一致"));

        // Only the confirmation is corrected: the code, the password and the ticked box typed
        // earlier stay on the screen.
        type(register, R.id.lg_et_confirmpwd, "secret1");
        click(register, R.id.lg_btn_register);
        // waitForStart returns the Intent that the screen starts after the server accepts the
        // account; it is opened by hand below.
        Intent toLogin = waitForStart(register, VerifyCodeLoginActivity.class);
        // The person table was empty before this test, so row 0 is the account just created, and
        // its stored password equals the text typed.
        Map<String, Object> created = server.store().rows("person").get(0);
        assertEquals(PHONE, created.get("mobilephone"));
        assertEquals("secret1", created.get("password"));

        // The log-in screen opens on the password tab, filled in with the new account.
        VerifyCodeLoginActivity login = open(VerifyCodeLoginActivity.class, toLogin);
        // A visible layout_password_code shows that the password way is chosen, and the prefilled
        // password lets login be pressed without typing anything.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password_code).getVisibility());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        click(login, R.id.login);
        assertTrue(waitFor(this::loggedIn));
    }

    @Test
    public void registeringAnExistingPhoneOrWithoutAgreementIsRefused() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(register, R.id.lg_et_phone, PHONE);
        type(register, R.id.lg_et_inputvertify, "123456");
        type(register, R.id.lg_et_pwd, "secret1");
        type(register, R.id.lg_et_confirmpwd, "secret1");
        // A code was typed, but none was requested, so this check fails before the agreement is
        // looked at.
        click(register, R.id.lg_btn_register);
        assertTrue(toasted("请先获取验证码"));
        click(register, R.id.lg_btn_vertify);
        assertTrue(toasted("已发送验证码"));
        // A code has now been requested, but cb was never clicked, so the agreement check refuses
        // the press.
        click(register, R.id.lg_btn_register);
        assertTrue(toasted("请同意该服务协议"));

        // account(...) writes a person row straight into the store. Asking for a code for that
        // number is refused, and the count of one row shows that PHONE was never registered
        // either.
        account("13600000004", "secret1");
        type(register, R.id.lg_et_phone, "13600000004");
        click(register, R.id.lg_btn_vertify);
        assertTrue(toasted("该手机号已注册"));
        assertEquals(1, server.store().rows("person").size());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // The store holds the old password, so the check at the end shows that the reset replaced
        // it.
        account(PHONE, "oldpass1");
        VerifyCodeLoginActivity login = open(VerifyCodeLoginActivity.class, new Intent(app, VerifyCodeLoginActivity.class));
        // These three clicks lead to the forget_password link: the phone way first, then the
        // password way.
        click(login, R.id.btn_by_phone);
        click(login, R.id.ll_password_way);
        click(login, R.id.forget_password);
        VerifyCodeActivity verify = open(VerifyCodeActivity.class, next(login, VerifyCodeActivity.class));
        // A number with no account is refused when the code is asked for, so no SMS code is stored
        // for it.
        type(verify, R.id.phone_number, "13600000009");
        click(verify, R.id.send_verifycode);
        assertTrue(toasted("该手机号未注册"));

        type(verify, R.id.phone_number, PHONE);
        click(verify, R.id.send_verifycode);
        assertTrue(waitFor(() -> server.store().smsCode(PHONE) != null));
        type(verify, R.id.verify_code, server.store().smsCode(PHONE));
        click(verify, R.id.next);
        Intent toReset = waitForStart(verify, ResetPwdActivity.class);
        // The reset screen gets the phone number only through the "phonenum" extra, which
        // identifies the account it changes.
        assertEquals(PHONE, toReset.getStringExtra("phonenum"));

        ResetPwdActivity reset = open(ResetPwdActivity.class, toReset);
        type(reset, R.id.lg_et_newpwd, "newpass1");
        type(reset, R.id.lg_et_confirmpwd, "newpass");
        click(reset, R.id.submitbtn);
        assertTrue(toasted("两次输入密码不一致"));
        type(reset, R.id.lg_et_confirmpwd, "newpass1");
        click(reset, R.id.submitbtn);
        // On success the reset screen returns to the log-in screen, and no session is opened, as
        // loggedIn() shows.
        waitForStart(reset, VerifyCodeLoginActivity.class);
        assertEquals("newpass1", server.store().rows("person").get(0).get("password"));
        assertFalse(loggedIn());
    }

    @Test
    public void agreementAndRulePagesOpen() throws Exception {
        VerifyCodeLoginActivity login = open(VerifyCodeLoginActivity.class, new Intent(app, VerifyCodeLoginActivity.class));
        click(login, R.id.usage_protocol);
        Intent toRule = next(login, TypeRuleDetailActivity.class);
        // The rule page receives type 2 under KEY_TYPE, and the URL it loads ends in the same
        // number.
        assertEquals(2, toRule.getIntExtra(TypeRuleDetailActivity.KEY_TYPE, 0));
        TypeRuleDetailActivity rule = open(TypeRuleDetailActivity.class, toRule);
        // The WebView shadow records the last URL passed to loadUrl, without loading it over the
        // network.
        assertEquals("http://res.app.example/FILE/HXDF/2.html",
                shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());
        // the fixed hosts' pages reach the stand-in as the start routes them
        assertTrue(fetch("http://res.app.example/FILE/HXDF/2.html").contains("res.app.example/FILE/HXDF/2.html"));

        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // tv_rule on the register screen opens the service agreement screen, not the rule page.
        click(register, R.id.tv_rule);
        ServiceProActivity agreement = open(ServiceProActivity.class, next(register, ServiceProActivity.class));
        assertEquals("http://www.vendor.example/privacy/service.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // The server's reply for the agreement URL contains the URL's own host and path, which
        // shows that the request reached the server the tests use.
        assertTrue(fetch("http://www.vendor.example/privacy/service.html").contains("www.vendor.example/privacy/service.html"));
    }

    /** No code goes to a malformed number, so registering still asks for one. */
    @Test
    public void codeAskedForAMalformedPhoneDoesNotCount() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // Ten digits, one short of the eleven in PHONE, so the format check refuses this number
        // before any code is requested.
        type(register, R.id.lg_et_phone, "1360000000");
        click(register, R.id.lg_btn_vertify);
        assertTrue(toasted("请输入正确的手机号码!"));
        // Every other field is valid and the agreement is ticked, so the only remaining refusal is
        // that no code was obtained.
        type(register, R.id.lg_et_inputvertify, "123456");
        type(register, R.id.lg_et_pwd, "secret1");
        type(register, R.id.lg_et_confirmpwd, "secret1");
        click(register, R.id.cb);
        click(register, R.id.lg_btn_register);
        assertTrue(toasted("请先获取验证码"));
    }
}
