/*
 * Builds bonus-list queries and posts them asynchronously through the inherited
 * asyncBusinessRequester, returning the string postViaHttp gives back. Each reply is parsed by
 * dataParser into a BusinessResponse, then its data into a list. The caller's listener receives
 * either a non-null list or an exception, from a server-side failure message or a transport error.
 */
package com.hk1949.gdp.wealth.business.request;

import android.util.Log;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.product.business.response.OnGetBonusBeanListener;
import com.hk1949.gdp.product.data.mode.BounsShopBean;
import com.hk1949.gdp.wealth.business.response.OnGetBonusListener;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.data.net.ProductBonusUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BonusRequester extends BusinessRequester {

    /**
     * Filters server-side to one person's bonuses for one package that are both usable and unused;
     * results are parsed as Bonus.
     */
    public String queryAvailableBonusOfPhysicalPackage(String requestTag, int personIdNo,
                                                       String packageCode,
                                                       final OnGetBonusListener onGetBonusListener) {
        // The map is serialized by dataParser, so its keys become the field names in the request
        // body.
        Map<Object, Object> map = new HashMap<>();
        map.put("personIdNo", personIdNo);
        map.put("packageCode", packageCode);
        //只查询可用的
        map.put("available", Bonus.AVALIABLE_CAN_USE);
        //只查询未使用的
        map.put("currentStatus", Bonus.CURRENT_STATUS_NOT_USED);
        String requestData = dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(ProductBonusUrl.queryBonus(requestTag),
                requestData, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseData) {
                        BusinessResponse response = dataParser.parseObject(
                                responseData, BusinessResponse.class);
                        if (response.success()) {
                            List<Bonus> bonusList = dataParser.parseList(
                                    response.getData(), Bonus.class);
                            // An absent or unparseable data list becomes an empty list, so the
                            // success callback never receives null.
                            if (bonusList == null) {
                                bonusList = new ArrayList<>();
                            }
                            onGetBonusListener.onGetBonusSuccess(bonusList);
                        } else {
                            // A business-level failure is turned into an exception carrying the
                            // server's message.
                            onGetBonusListener.onGetBonusFail(getErrorException(response.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport or request failures are forwarded unchanged.
                        onGetBonusListener.onGetBonusFail(e);
                    }
                });
    }
    /**
     * Unlike the package query, the request body arrives already serialized, so the caller decides
     * the filters. Results are parsed as BounsShopBean and delivered to a listener from the
     * product package.
     */
    public String queryAvailableBonusOfShop(String requestTag,
                                            String requestData,
                                            final OnGetBonusBeanListener onGetBonusListener) {

        return asyncBusinessRequester.postViaHttp(ProductBonusUrl.queryShopBonus(requestTag), requestData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String responseData) {
                BusinessResponse response = dataParser.parseObject(
                        responseData, BusinessResponse.class);
                if (response.success()) {
                    List<BounsShopBean> bonusList = dataParser.parseList(
                            response.getData(), BounsShopBean.class);
                    // Logs the parsed list at error level on every successful reply, before the
                    // null check.
                    Log.e("WR Success bonusList", String.valueOf(bonusList));
                    if (bonusList == null) {
                        bonusList = new ArrayList<>();

                    }
                    // The list is never null here because of the replacement above.
                    onGetBonusListener.onGetBonusSuccess(bonusList);
                } else {
                    onGetBonusListener.onGetBonusFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetBonusListener.onGetBonusFail(e);
            }
        });
    }

}
