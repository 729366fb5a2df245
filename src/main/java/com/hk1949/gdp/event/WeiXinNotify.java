/*
 * Carries one int code, set by the constructor and logged with Logger.e; the -1000 initializer is
 * always overwritten.
 */
package com.hk1949.gdp.event;

import com.hk1949.gdp.utils.Logger;

public class WeiXinNotify {

    public int notify = -1000;

    public WeiXinNotify(int notify){
        this.notify = notify;
        Logger.e("WeiXinNotify notify "+ notify);
    }
}
