/*
 * Wraps the WeChat open SDK for payment: the constructor creates the IWXAPI for the activity and
 * registers WEIXIN_ID at once, so sendPayRequest can hand a filled PayReq straight to sendReq.
 */
package com.hk1949.gdp.pay.weixin;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPayUtil {
	/**
	 * Not final, so any change must happen before construction, which reads it twice.
	 */
	public static String WEIXIN_ID ="YOUR_WEIXIN_APP_ID";
		

	private IWXAPI api;
	
	Activity mActivity;
	public WeiXinPayUtil(Activity mActivity) {
		this.mActivity = mActivity;
		api = WXAPIFactory.createWXAPI(getActivity(), WEIXIN_ID);
		api.registerApp(WEIXIN_ID);
	}
	
	public Activity getActivity(){
		return mActivity;
	}
	
	public void sendPayRequest(PayReq req){
		api.sendReq(req);
	}
}
