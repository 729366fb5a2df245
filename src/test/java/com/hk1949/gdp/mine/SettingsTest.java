/*
 * Covers settings reached from the Mine tab. The first test changes the bound phone. It requests
 * an SMS code, reads the code the store issued, submits a wrong code and then the right one. It
 * then checks the stored number and that the login token is cleared. The second test checks the
 * phone and version labels, the URL of the function introduction page, and clearing a cache file
 * through the confirmation dialog. It ends with logging out, which must start both MainActivity
 * and the verify-code login screen.
 */
package com.hk1949.gdp.mine;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.setting.activity.AccoutSettingActivity;
import com.hk1949.gdp.mine.setting.activity.BindPhoneActivity;
import com.hk1949.gdp.mine.setting.activity.SettingActivity;
import com.hk1949.gdp.mine.setting.activity.SystemSettingActivity;
import com.hk1949.gdp.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: change the bound phone (SMS code), clear the cache, function intro, version, exit. */
public class SettingsTest extends MineScreens {

    @Test
    public void changesBoundPhone() throws Exception {
        login("13800000043");
        MainActivity main = openMineTab();
        SettingActivity settings = follow(main, R.id.layout_setting, SettingActivity.class);
        AccoutSettingActivity account = follow(settings, R.id.layout_account_setting, AccoutSettingActivity.class);
        BindPhoneActivity bind = follow(account, R.id.layout_bind_phone, BindPhoneActivity.class);
        EditText phone = (EditText) bind.findViewById(R.id.et_mobile_phone);
        EditText code = (EditText) bind.findViewById(R.id.et_verify_code);

        phone.setText("13900000043");
        click(bind, R.id.tv_get_verify_code);
        assertTrue(waitFor(() -> "验证码已发送".equals(toast())));
        // Reads the code the server issued for the new number.
        String sms = server.store().smsCode("13900000043");
        // Picks a wrong code that surely differs from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        code.setText("000000".equals(sms) ? "111111" : "000000");
        click(bind, R.id.btn_bind_phone);
        assertTrue(waitFor(() -> "验证码错误".equals(toast())));
        // A rejected code leaves the stored phone unchanged.
        assertEquals("13800000043", server.store().rows("person").get(0).get("mobilephone"));

        code.setText(sms);
        click(bind, R.id.btn_bind_phone);
        assertTrue(waitFor(() -> "修改手机绑定成功，请使用新手机号码登录".equals(toast())));
        assertEquals("13900000043", server.store().rows("person").get(0).get("mobilephone"));
        // A successful rebind logs the user out, so the token becomes null.
        assertNull(UserManager.getInstance(app).getToken(app));
    }

    @Test
    public void showsVersionIntroClearsCacheAndExits() throws Exception {
        login("13800000044");
        MainActivity main = openMineTab();
        SettingActivity settings = follow(main, R.id.layout_setting, SettingActivity.class);
        assertEquals("13800000044", ((TextView) settings.findViewById(R.id.tv_doctor_phone)).getText().toString());
        // The version label must equal the name returned by SettingActivity's own version helper.
        assertEquals(SettingActivity.getAppVersionName(app), ((TextView) settings.findViewById(R.id.tv_name_version)).getText().toString());

        TypeRuleDetailActivity intro = follow(settings, R.id.layout_introduce_function, TypeRuleDetailActivity.class);
        WebView page = (WebView) intro.findViewById(R.id.webview);
        // The intro WebView loads a page whose file name is the function-introduce key followed by
        // .html.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/" + TypeRuleDetailActivity.KEY_FUNCTION_INTRODUCE + ".html"));

        // Creates an empty file in the files directory of CacheUtil's context; clearing the cache
        // must delete it.
        File cached = new File(CacheUtil.getInstance(app).getContext().getFilesDir(), "cache_family_member_x");
        assertTrue(cached.createNewFile());
        SystemSettingActivity system = follow(settings, R.id.layout_system_setting, SystemSettingActivity.class);
        click(system, R.id.layout_clear_cache);
        // Presses the dialog's first choice to confirm the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice1).performClick();
        assertEquals("缓存已清除", toast());
        assertFalse(cached.exists());

        // Exit clears the token and starts screens from the application, which are collected
        // below.
        click(settings, R.id.btn_exit_system);
        assertNull(UserManager.getInstance(app).getToken(app));
        StringBuilder screens = new StringBuilder();
        // Drains every activity the application started, adding each short class name followed by
        // a space and skipping Intents without a component.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            screens.append(i.getComponent() == null ? "" : i.getComponent().getShortClassName() + " ");
        }
        // Both the main screen and the verify-code login screen must be among those started.
        assertTrue(screens.toString(), screens.toString().contains(".global.ui.activity.MainActivity ")
                && screens.toString().contains(".account.ui.activity.VerifyCodeLoginActivity "));
    }
}
