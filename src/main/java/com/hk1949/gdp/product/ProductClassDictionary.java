/*
 * Loads the product class list from the server and hands it to a listener as ProductClassBean
 * objects. The constructor builds the single request proxy, and rqAll cancels any pending call on
 * it before posting again. onResult converts each element of the response's data array with Gson
 * and then calls the listener set through setOnGetClassListener.
 */
package com.hk1949.gdp.product;

import com.google.gson.Gson;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassDictionary {
	
	BaseActivity mContext;
	UserManager mUserManager;
	JsonRequestProxy rq_all;
	
	public ProductClassDictionary(BaseActivity context){
		this.mContext = context;
		mUserManager = UserManager.getInstance(this.mContext);
		initRQs();
	}

	/**
	 * Cancels any pending call on the same proxy before posting a new one.
	 */
	public void rqAll(){
		rq_all.cancel();
		rq_all.post();
	}
	
	/**
	 * Receives the whole converted list in one call, after the response has been parsed.
	 */
	public interface OnGetClass{
		public void get(ArrayList<ProductClassBean> userinfo);
	}
	
	OnGetClass callBack;
	
	public void setOnGetClassListener(OnGetClass callBack){
		this.callBack = callBack;
	}
	
	private void initRQs(){
		rq_all = new JsonRequestProxy(mContext, URL.getProductClass());
		rq_all.setCache(false);
		rq_all.setCacheName("cache_product_class");
		// 604800000 ms is 7 × 24 × 3600 × 1000.
		rq_all.setCacheTime(604800000);		// 一周内有效
		rq_all.setJsonResponseListener(new CommonJsonResponseListener(mContext){

			@Override
			public void onResponseError(String message) {
				super.onResponseError(message);
				mContext.hideProgressDialog();
			}

			@Override
			public void onResponseSuccess(String jsonResult) {

			}

			@Override
			public void onResponseLocal(String jsonResult) {

			}

			@Override
			public void onResult(String jsonResult) {
				super.onResult(jsonResult);
				JSONObject jsonResponse = JsonUtil.getSuccess(mContext,jsonResult);
				if(jsonResponse != null){

					try {

						JSONArray jsonArray = jsonResponse.getJSONArray("data");
						// Without a listener nothing is converted; the response is simply dropped.
						if(callBack != null){

							ArrayList<ProductClassBean> list = new ArrayList<>();
							list.clear();

							Gson gson = new Gson();

							for (int i=0;i<jsonArray.length();i++){

								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String jsonString = jsonObject.toString();
								ProductClassBean productClassBean = gson.fromJson(jsonString, ProductClassBean.class);
								list.add(productClassBean);
							}

							callBack.get(list);

						}

					} catch (JSONException e) {
						// A missing or malformed data array is only printed, and the listener is
						// not called.
						e.printStackTrace();
					}

				}
			}

		});
	}
}
