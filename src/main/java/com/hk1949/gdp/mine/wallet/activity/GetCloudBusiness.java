/*
 * Fetches the logged-in user's current cloud balance and passes it to a registered IGetCloudCount.
 * initDefaultRQ builds the request from the user's id and token, and the response's "data" number
 * is handed to the listener as a double. setListener has to be called before the response arrives,
 * or the value is dropped.
 */
package com.hk1949.gdp.mine.wallet.activity;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.SingleNetworkBusiness;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 赠送彩云时，保存自己当前的彩云个数
 */

public class GetCloudBusiness extends SingleNetworkBusiness {

    public interface IGetCloudCount {
        public void getCloudCount(double count);
    }

    IGetCloudCount getCountListner;

    public GetCloudBusiness(BaseActivity activity) {
        super(activity);
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy rq = new JsonRequestProxy(URL.getCloudNumb(""+ mUserManager.getPersonId(),
                mUserManager.getToken()));
        // A null response or a "data" field that is missing or not a number ends here silently,
        // because the JSONException is only printed. The listener is then never called.
        rq.setJsonResponseListener(new CommonJsonResponseListener2(mActivity){
            @Override
            public void onResponse(JSONObject response) {
                if(response==null)
                    return;

                if(getCountListner!=null){
                    try {
                        double data = response.getDouble("data");
                        getCountListner.getCloudCount(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return rq;
    }

    public void setListener(IGetCloudCount listener) {
        getCountListner = listener;
    }

    @Override
    public String getRequestParams() {
        // The balance request sends an empty JSON object; the user is identified in the URL
        // instead.
        return "{}";
    }

}
