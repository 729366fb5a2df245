/*
 * Fetches the number of items in the user's shopping cart and broadcasts it. initDefaultRQ builds
 * the request for the current person id and token, and getRequestParams supplies its body. On a
 * response, the integer in data is posted to EventBus as UpdateHomeShoppingCart and also passed to
 * an IProductCount listener when one is set.
 */
package com.hk1949.gdp.product;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.SingleNetworkBusiness;
import com.hk1949.gdp.event.UpdateHomeShoppingCart;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：商品数量的网络请求
 **/
public class ProductCount extends SingleNetworkBusiness {

    public ProductCount(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        // Concatenating with "" passes the person id to the URL builder as a String.
        JsonRequestProxy mRQProxy = new JsonRequestProxy(URL.getProductCartCount("" + mUserManager.getPersonId(), mUserManager.getToken()));
        mRQProxy.setJsonResponseListener(new CommonJsonResponseListener2(mActivity,false) {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // If data is missing or not an integer, the exception is printed and neither
                    // the event nor the listener fires.
                    int result = jsonObject.getInt("data");
                    UpdateHomeShoppingCart homeShoppingCart=new UpdateHomeShoppingCart();
                    homeShoppingCart.setCount(result);
                    EventBus.getDefault().post(homeShoppingCart);
                    // The EventBus post happens regardless; the listener is an optional extra for
                    // a caller that wants the count directly.
                    if(productCountListener!=null){
                        productCountListener.getCount(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

        });
        return mRQProxy;
    }

    IProductCount productCountListener;
    public void setProductCountListener(IProductCount productCountListener){
        this.productCountListener=productCountListener;
    }


    /**
     *
     * 返回请求参数
     */
    @Override
    public String getRequestParams() {
        // No filters are sent; the person id and token travel in the URL instead.
        return "{}";
    }

    /**
     * Callback for a caller that wants the cart count directly rather than through the EventBus
     * event.
     */
    public interface IProductCount{
        void getCount(int count);
    }


}
