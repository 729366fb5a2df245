/*
 * Callback that receives only positive returned amounts and has no failure method.
 */
package com.hk1949.gdp.home.business.response;

public interface OnGetReturnMoneyListener {

    void onGetReturnMoneySuccess(int money);

}
