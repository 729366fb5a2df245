/*
 * Posts a record type for one person to the return-money endpoint and reports the amount the
 * server returns. Only a "success" reply with a non-null amount above zero reaches the listener.
 * Zero or negative amounts, a missing amount, non-success replies and transport failures are all
 * dropped without any callback.
 */
package com.hk1949.gdp.home.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.home.business.response.OnGetReturnMoneyListener;
import com.hk1949.gdp.url.URL;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回金额请求者
 */
public class ReturnMoneyRequester extends BusinessRequester {

    /**
     * These codes are sent as recordType. They are public, static and not final, so other code can
     * reassign them.
     */
    public static int TYPE_DAY_MEDICATION = 3;//每日服药
    public static int TYPE_DAY_PUNCH_CARD = 5;//每日打卡
    public static int TYPE_DAY_ECG_MEASURE = 10;



    public String addReturnMoney(String people_id, int type, final OnGetReturnMoneyListener onGetReturnMoneyListener) {
        Map<String, Object> para = new HashMap<>();
        para.put("recordType", type);
        String data = dataParser.toDataStr(para);

        return asyncBusinessRequester.postViaHttpPermanent(URL.getReturnMoney(people_id), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                String result = dataParser.getValue(data, "result", String.class);
                if ("success".equals(result)) {
                    // The amount is read as a boxed Integer so that an absent "data" field shows
                    // up as null instead of failing the unboxing.
                    Integer money = dataParser.getValue(data, "data", Integer.class);
                    if (money != null) {
                        // A returned 0 means nothing is reported, so listeners only ever see
                        // positive amounts.
                        if (money > 0) {
                            onGetReturnMoneyListener.onGetReturnMoneySuccess(money);
                        }
                    }
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {

            }
        });
    }
}
