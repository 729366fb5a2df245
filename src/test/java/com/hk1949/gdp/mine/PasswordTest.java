/*
 * Drives the two password-change screens through the UI and checks each outcome in two places: the
 * toast, and the password stored in the test server. Each test logs in with its own phone number
 * and opens the Mine tab. It then follows clicks to the target screen, types into its fields and
 * presses confirm. The first test takes UpdatePasswordActivity through its local checks, a wrong
 * old password and a success. The other two reach ModifyPasswordActivity through Settings and
 * account settings, once with a matching confirmation and once with a mismatched one.
 */
package com.hk1949.gdp.mine;

import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.activity.UpdatePasswordActivity;
import com.hk1949.gdp.mine.setting.activity.AccoutSettingActivity;
import com.hk1949.gdp.mine.setting.activity.ModifyPasswordActivity;
import com.hk1949.gdp.mine.setting.activity.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change the password from the Mine tab, and from Settings → account. */
public class PasswordTest extends MineScreens {

    /**
     * Reads the password column of the first person row and turns it into a string, so it compares
     * directly with typed text; the checks below treat that row as the logged-in user.
     */
    private String password() {
        return String.valueOf(server.store().rows("person").get(0).get("password"));
    }

    @Test
    public void changesPasswordFromMineTab() throws Exception {
        login("13800000034");
        MainActivity main = openMineTab();
        // The row must show exactly one text, its label, before it is clicked.
        assertEquals("修改密码|", texts(main.findViewById(R.id.layout_updatepwd)));
        UpdatePasswordActivity screen = follow(main, R.id.layout_updatepwd, UpdatePasswordActivity.class);
        EditText old = (EditText) screen.findViewById(R.id.et_input_original);
        EditText neu = (EditText) screen.findViewById(R.id.et_input_new);

        old.setText("123456");
        neu.setText("123");
        click(screen, R.id.btn_confirm);
        // A three-character new password is turned down with the 6-20 length message, and the
        // toast is read right away.
        assertEquals("请输入6-20位新密码", toast());
        neu.setText("123456");
        click(screen, R.id.btn_confirm);
        // An old password equal to the new one gets its own message, also read without waiting.
        assertEquals("新密码与旧密码一致，请重新输入", toast());

        old.setText("999999");
        neu.setText("654321");
        click(screen, R.id.btn_confirm);
        // A wrong old password needs the server's answer, so the toast is waited for; afterwards
        // the screen stays open and the stored password is still 123456.
        assertTrue(waitFor(() -> "原密码错误".equals(toast())));
        assertFalse(screen.isFinishing());
        assertEquals("123456", password());

        // Only the old field is corrected; the new field still holds 654321 from the previous
        // step.
        old.setText("123456");
        click(screen, R.id.btn_confirm);
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("654321", password());
    }

    @Test
    public void changesPasswordFromAccountSettings() throws Exception {
        login("13800000035");
        MainActivity main = openMineTab();
        SettingActivity settings = follow(main, R.id.layout_setting, SettingActivity.class);
        AccoutSettingActivity account = follow(settings, R.id.layout_account_setting, AccoutSettingActivity.class);
        ModifyPasswordActivity screen = follow(account, R.id.layout_modify_password, ModifyPasswordActivity.class);
        // Confirm starts disabled while the three password fields are empty.
        assertFalse(screen.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("abcdef");
        ((EditText) screen.findViewById(R.id.et_new_password_again)).setText("abcdef");
        click(screen, R.id.btn_confirm);
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("修改密码成功", toast());
        assertEquals("abcdef", password());
    }

    @Test
    public void keepsPasswordWhenConfirmationDiffers() throws Exception {
        login("13800000036");
        MainActivity main = openMineTab();
        SettingActivity settings = follow(main, R.id.layout_setting, SettingActivity.class);
        AccoutSettingActivity account = follow(settings, R.id.layout_account_setting, AccoutSettingActivity.class);
        ModifyPasswordActivity screen = follow(account, R.id.layout_modify_password, ModifyPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("abcdef");
        ((EditText) screen.findViewById(R.id.et_new_password_again)).setText("abcdeg");
        click(screen, R.id.btn_confirm);
        // settle lets pending work run before the checks, so a wrongly sent change would show up
        // in the store below.
        settle(500);
        assertEquals("两次输入的新密码不一致", toast());
        assertFalse(screen.isFinishing());
        assertEquals("123456", password());
    }
}
