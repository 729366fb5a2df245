/*
 * Receives a login's outcome: the person and session strings, or an exception.
 */
package com.hk1949.gdp.account.business.response;

import com.hk1949.gdp.bean.Person;

public interface OnLoginListener {

    void onLoginSuccess(Person person,String token,String sessionId);
    void onLoginFail(Exception e);
}
