/*
 * Drives an Alipay payment for the one order held in this object's fields. pay() posts the amount,
 * a fixed attach value and the order id to a signing endpoint built from the user token. A
 * successful reply's "data" string gets the sign type appended; after checks on partner, seller,
 * product fields and a non-zero amount, it goes to PayTask.payV2 on a new thread. The SDK result
 * comes back through mHandler as an SDK_PAY_FLAG message, and its status picks success() or
 * failed(code) on the callback from setCallBack, which must be set before pay() for any outcome to
 * be reported.
 */
package com.hk1949.gdp.pay.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtil {

	/**
	 * Null-checked at every use, so when no callback is set, outcomes are only shown as toasts or
	 * dropped.
	 */
	AliPayCallBack mAliPayCallBack;

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER = "seller@merchant.example";
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB"; 

	/**
	 * Values of Message.what matched in mHandler.handleMessage; the pay thread sends SDK_PAY_FLAG
	 * with the result map as obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private Activity activity;

	String productTitle;

	String productDes;

	/**
	 * Sent as its string form in the request body and compared with zero through BigDecimal before
	 * paying.
	 */
	private double amount;

	String orderId;

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductDes() {
		return productDes;
	}

	public void setProductDes(String productDes) {
		this.productDes = productDes;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public AliPayUtil(Activity activity, String productTitle, String productDes,
			double amount, String orderId) {
		this.activity = activity;
		this.productTitle = productTitle;
		this.productDes = productDes;
		this.amount = amount;
		this.orderId = orderId;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The listener is attached before proxy.post so the reply is handled; onResponseSuccess and
	 * onResponseLocal do nothing, so successful replies are handled only in onResult and transport
	 * errors in onResponseError.
	 */
	public void pay() {
		
		getOrderInfo(getProductTitle(), getProductDes(),
				getAmount());
		// The signing URL carries the current user's token from UserManager.
		JsonRequestProxy proxy = new JsonRequestProxy(URL.getAliSign(
				UserManager.getInstance(getActivity()).getToken()));
		proxy.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String json) {

			}

			@Override
			public void onResponseError(String json) {
				if (mAliPayCallBack != null) {
					mAliPayCallBack.failed(0);
				}
			}

			@Override
			public void onResponseLocal(String json) {

			}

			@Override
			public void onResult(String json) {
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				// A null from JsonUtil.getSuccess is treated like a request failure and reported
				// as code 0.
				if (jo == null) {
					if (mAliPayCallBack != null) {
						mAliPayCallBack.failed(0);
					}
				} else {
					try {
						// 服务端返回已签名的订单信息
						String orderInfoData = jo.getString("data");
						// The server-signed string is passed to the SDK as returned, only
						// suffixed; for example "a=1&sign=x" becomes "a=1&sign=x&sign_type=RSA2".
						final String orderInfo = orderInfoData + "&"
								+ getSignType();

						// An empty partner or seller stops here with a toast and no callback.
						if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(SELLER)) {
							ToastFactory.showToast(getActivity(),
									"错误1，请选择其他支付方式");
							return;
						}
						// Missing title, description or order id shows a toast and finishes the
						// activity, again without calling the callback.
						if (TextUtils.isEmpty(String.valueOf(getAmount()))
								|| TextUtils.isEmpty(getProductTitle())
								|| TextUtils.isEmpty(getProductDes())
								|| TextUtils.isEmpty(getOutTradeNo())) {

							ToastFactory
									.showToast(getActivity(), "错误2");
							getActivity().finish();
							return;
						}
						
						// BigDecimal.compareTo ignores scale, so any amount equal to zero matches:
						// 0.0 gives m == 0 and shows the free-item toast with no payment and no
						// callback, while 0.01 gives m == 1 and continues; negative amounts also
						// continue.
						BigDecimal bi=new BigDecimal(getAmount());
						int m=bi.compareTo(new BigDecimal(0));
					 	if(m==0)
					 	{
					 		ToastFactory
							.showToast(getActivity(), "免费商品，无需支付");
					 		return;
					 	}

						final String payInfo = orderInfo;

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(getActivity());
								// 调用支付接口，获取支付结果
								Map<String, String> result = alipay.payV2(
										payInfo, true);
								Log.i("msp", result.toString());

								// The result map travels in msg.obj and is cast back to
								// Map<String, String> in handleMessage.
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (JSONException e) {

						// Reached when the reply has no "data" string; reported as code 3.
						e.printStackTrace();
						if (mAliPayCallBack != null) {
							mAliPayCallBack.failed(3);
						}
					}

				}

			}
		});

		// Body example: amount 12.5 and order "A1" give total_fee "12.5", attach "1001", orderIdNo
		// "A1"; a JSON error here is only printed and no callback fires.
		try {
			JSONObject jo = new JSONObject();
			jo.put("total_fee", amount + "");
			jo.put("attach", "1001");
			jo.put("orderIdNo", orderId);
			proxy.post(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getSDKVersion() {
		// Shows the installed SDK's version string in a short toast.
		PayTask payTask = new PayTask(getActivity());
		String version = payTask.getVersion();
		Toast.makeText(getActivity(), version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Status mapping: "9000" shows a toast and calls success(); "8000" shows a toast and calls
	 * failed(1); any other status calls failed(2) and then shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				Logger.e("支付宝返回 "+payResult.toString()+" resultStatus "+resultStatus);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
					if (mAliPayCallBack != null) {
						mAliPayCallBack.success();
					}
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();
						if (mAliPayCallBack != null) {
							mAliPayCallBack.failed(1);
						}
					} else {
						// 其他值就可以判断为支付失败
						if (mAliPayCallBack != null) {
							mAliPayCallBack.failed(2);
						}
						Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			// Shows msg.obj in a toast.
			case SDK_CHECK_FLAG: {
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, double price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + URL.getHost()
				+ "/HealthManagerAPI/aliAppPay/alinotify" + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and pairs are joined by "&"; total_fee uses
		// Double's text form, so 12.5 becomes total_fee="12.5", and notify_url is built from
		// URL.getHost().
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 返回商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The merchant order number is the order id as set, so an empty id fails the check in
		// onResult.
		return getOrderId();
	}

	// 用户支付完成的回调
	public void setCallBack(AliPayCallBack aliPayCallBack) {
		this.mAliPayCallBack = aliPayCallBack;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after "&" to the server-signed order string in onResult.
		return "sign_type=RSA2";
	}

	public interface AliPayCallBack {
		/**
		 * 
		 * @param status
		 *            0是请求失败 1是支付结果确认中 2是支付失败 3解析错误
		 */

		public void failed(int status);

		/**
		 * Called only when the SDK status is exactly "9000".
		 */
		public void success();
	}

}
