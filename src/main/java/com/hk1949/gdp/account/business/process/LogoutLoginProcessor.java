/*
 * Switches the app between signed-out and signed-in states. logout clears the token, enters guide
 * mode, clears the user info and stops the IM proxy. It then cancels and empties every request in
 * the shared JsonRequestProxyHolder list. loginFromNetwork stores the token and the main person,
 * resets the current user, starts IM and leaves guide mode.
 */
package com.hk1949.gdp.account.business.process;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.JsonRequest;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.request.JsonRequestProxyHolder;

public class LogoutLoginProcessor {

    public static void logout(Context context) {
        new GlobalConfigRequester().setToken(context, null);
        AppConfig.setGuideMode(true);
        UserManager.getInstance().clearInfo();
        IMFactoryProxy.getInstance().getIMProxy(context).stop();

        Log.e("O_O", "logout, cancel request number : " + JsonRequestProxyHolder.getInstance().getAll().size());
        // The list size is read again on each pass. Null entries are skipped, and every other
        // entry is cast to Volley's JsonRequest so it can be cancelled.
        for (int i = 0; i < JsonRequestProxyHolder.getInstance().getAll().size(); i++) {
            if (JsonRequestProxyHolder.getInstance().getAll().get(i) != null) {
                ((JsonRequest) JsonRequestProxyHolder.getInstance().getAll().get(i)).cancel();
            }
        }
        // Clearing after the loop drops the cancelled requests, so the holder is empty for the
        // next session.
        JsonRequestProxyHolder.getInstance().getAll().clear();
    }

    public static void loginFromNetwork(Context context, String loginToken, Person person) {
        GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
        globalConfigRequester.setToken(context, loginToken);

        globalConfigRequester.setMainPerson(person);
        UserManager.getInstance().setCurrentUser(null);

        IMFactoryProxy.getInstance().getIMProxy(context).start();

        AppConfig.setGuideMode(false);
    }
}
