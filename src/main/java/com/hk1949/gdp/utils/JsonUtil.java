/*
 * Turns a server reply string into a JSONObject only when its "result" field is "success"; every
 * other outcome returns null. On a failure reply with error code ESYS0001 the app logs out through
 * BaseApplication unless guide mode is on. Other failures, and that code in guide mode, show the
 * reply's message as a toast, or a fixed fallback text when the message is empty. Both methods run
 * this same logic and differ only in the context type they take.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.factory.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	protected static final int REQ_CODE_LOGIN = 10001;
	
	public static JSONObject getSuccess(Context activity, String result) {
		Log.e("O_O", "JsonUtil getSuccess");
		try {
			JSONObject json = new JSONObject(result);
			// getString throws when "result" is missing, so such replies get the parse-error toast
			// just like malformed text.
			if ("success".equals(json
					.getString("result"))) {
				return json;
			} else {
				String message = json.optString("message");
				String errorcode = json.optString("errorcode");

				if ("ESYS0001".equals(errorcode)) {
					if (AppConfig.isGuideMode()) {
					} else {
						BaseApplication apllication = BaseApplication.getInstance();
						apllication.logoutFromApp();
						return null;
					}
				} 
				ToastFactory.showToast(activity, TextUtils.isEmpty(message) ? "网络异常"
						: message);
			}
		} catch (JSONException e) {
			ToastFactory.showToast(activity, "解析错误");
			return null;
		}
		return null;
	}
	
	public static JSONObject getSussessJSON(FragmentActivity activity, String result) {
		Log.e("O_O", "JsonUtil getSussessJSON");
		try {
			JSONObject json = new JSONObject(result);
			if ("success".equals(json
					.getString("result"))) {
				return json;
			} else {
				String message = json.optString("message");
				String errorcode = json.optString("errorcode");

				if ("ESYS0001".equals(errorcode)) {
					if (AppConfig.isGuideMode()) {
					} else {
						BaseApplication apllication = BaseApplication.getInstance();
						apllication.logoutFromApp();
						return null;
					}
				} 
				ToastFactory.showToast(activity, TextUtils.isEmpty(message) ? "网络异常"
						: message);
			}
		} catch (JSONException e) {
			ToastFactory.showToast(activity, "解析错误");
			return null;
		}
		return null;
	}
}
