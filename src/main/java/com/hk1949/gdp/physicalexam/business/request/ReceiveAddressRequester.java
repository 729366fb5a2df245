/*
 * Loads a user's receiving addresses and reports one of them as the default. The reply is checked
 * through its "result" key. The "data" array is then turned entry by entry into AddressEntity
 * objects with org.json, and the single choice from that list goes to the listener. Each path ends
 * in exactly one success or fail call.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetDefaultReceiveAddressListener;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressRequester extends BusinessRequester {
    /**
     * jianKangEr is turned into its decimal string and placed in the URL together with idNo, so
     * the body is empty.
     */
    public String getDefaultReceiveAddress(String idNo, int jianKangEr, final OnGetDefaultReceiveAddressListener onGetDefaultReceiveAddressListener) {
        return asyncBusinessRequester.postViaHttp(URL.queryAllAddress(String.valueOf(jianKangEr), idNo), "", new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                String resultCode = dataParser.getValue(response, "result", String.class);
                // Success is decided by the literal "success" in "result", not through
                // BusinessResponse; any other value goes to the else branch.
                if ("success".equals(resultCode)) {
                    List<AddressEntity> addressEntities = new ArrayList<AddressEntity>();
                    // When JsonUtil.getSuccess yields null, the list stays empty and the default
                    // search below ends with null, which is still passed to the success callback.
                    JSONObject object = JsonUtil.getSuccess(null, response);
                    if (object != null) {
                        // A JSONException ends the loop and the listener is told of the failure.
                        try {
                            addressEntities.clear();
                            JSONArray jsonArray;
                            jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                //送货的地址id
                                int idNo = jo.getInt("addressIdNo");
                                //收获人
                                String consignee = jo.getString("consignee");
                                //收货人地区
                                String province = jo.getString("province");
                                String city = jo.getString("city");
                                String county = jo.getString("county");
                                //收获地址
                                String streetAddress = jo.getString("streetAddress");
                                String zipCode = jo.getString("zipCode");
                                String mobilePhone = jo.getString("mobilePhone");
                                // Every field is read with a strict getter, so an entry that lacks
                                // any of these keys, or holds a wrong type, throws and fails the
                                // whole call.
                                Boolean defaultSign = jo.getBoolean("defaultSign");
                                AddressEntity addressEntity = new AddressEntity();
                                addressEntity.address = streetAddress;
                                addressEntity.phone = mobilePhone;
                                addressEntity.province = province;
                                addressEntity.city = city;
                                addressEntity.county = county;
                                addressEntity.zipcode = zipCode;
                                addressEntity.name = consignee;
                                addressEntity.id = String.valueOf(idNo);
                                addressEntity.defaultSign = defaultSign;
                                addressEntities.add(addressEntity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressFail(e);
                            return;
                        }
                    }
                    //默认显示框
                    AddressEntity addressEntity = null;
                    // Picks the first entry whose defaultSign is true and stops there; until then
                    // each non-default entry sets the choice to the first entry. Flags [false,
                    // true] give the second entry, [false, false] give the first, and an empty
                    // list gives null.
                    for (int i = 0; i < addressEntities.size(); i++) {
                        if (addressEntities.get(i).defaultSign) {
                            addressEntity = addressEntities.get(i);
                            break;
                        } else {
                            addressEntity = addressEntities.get(0);
                        }
                    }
                    onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressSuccess(addressEntity);
                } else {
                    // For a refused request the message comes from the "message" key.
                    String msg = dataParser.getValue(response, "message", String.class);
                    Exception e = getErrorException(msg);
                    onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressFail(e);
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetDefaultReceiveAddressListener.onGetDefaultReceiveAddressFail(e);
            }
        });
    }
}
