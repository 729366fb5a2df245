/*
 * Holds a period, a value string and a request code, set once by the constructor, which also logs
 * all three through Logger.e.
 */
package com.hk1949.gdp.event;

import com.hk1949.gdp.utils.Logger;

/**
 * 描述: 选中此条血压目标，更新参数值
 */


public class UpdateBpDes {

    public int period;
    public String value;
    public int requestCode;

    public UpdateBpDes(int period,String value,int requestCode){
        Logger.e("UpdateBpDes period "+ period +" value "+ value+" requestCode "+requestCode);
        this.period = period;
        this.requestCode = requestCode;
        this.value = value;
    }
}
