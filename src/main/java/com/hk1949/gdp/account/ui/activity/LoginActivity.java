/*
 * Base class for login screens, holding the broadcast action strings that subclasses send to
 * announce a login's outcome.
 */
package com.hk1949.gdp.account.ui.activity;

import com.hk1949.gdp.base.NewBaseActivity;

public abstract class LoginActivity extends NewBaseActivity {
    public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
    public static final String ACTION_LOGIN_FAIL = "action_login_fail";
}
