/*
 * Looks up the price of one cloud and reports it through IGetCloudPrice. initDefaultRQ targets the
 * same queryCloudInfo(1, token) endpoint that DoctorCloudFragment queries directly. The listener
 * gets the numeric virtualCurrencyValue from "data", or failed() when "data" cannot be read. A
 * null response reaches neither callback. With no listener registered through
 * setGetCloudPriceListener, the result is discarded.
 */
package com.hk1949.gdp.mine.wallet.activity;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.SingleNetworkBusiness;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;

import org.json.JSONObject;

public class GetCloudPriceBusiness extends SingleNetworkBusiness {

    public interface IGetCloudPrice {
        void getPrice(double perPrice);
        void failed();
    }

    private IGetCloudPrice getCloudPrice;

    public GetCloudPriceBusiness(BaseActivity activity) {
        super(activity);
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy proxy = new JsonRequestProxy(URL.queryCloudInfo(1, mUserManager.getToken()));
        // The false passed to CommonJsonResponseListener2 sets a base-class behaviour of that
        // listener that is not visible here.
        proxy.setJsonResponseListener(new CommonJsonResponseListener2(getActivity(),false) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject jObject = response.getJSONObject("data");
                        if (jObject != null) {
                            // optDouble returns NaN when the field is missing or not numeric, and
                            // that NaN is still passed to getPrice rather than triggering
                            // failed().
                            double virtualCurrencyValue = jObject.optDouble("virtualCurrencyValue");
                            BigDecimal bd = new BigDecimal(virtualCurrencyValue);
                            if (getCloudPrice != null) {
                                getCloudPrice.getPrice(virtualCurrencyValue);
                            }
                        } else {
                            if (getCloudPrice != null) {
                                getCloudPrice.failed();
                            }
                        }
                    } catch (Exception e) {
                        if (getCloudPrice != null) {
                            getCloudPrice.failed();
                        }
                        e.printStackTrace();
                    }
                }
            }

        });
        return proxy;
    }

    public void setGetCloudPriceListener(IGetCloudPrice getCloudPrice){
        this.getCloudPrice = getCloudPrice;
    }


    @Override
    public String getRequestParams() {
        return null;
    }
}
