/*
 * Reports connectivity and switches Wi-Fi or mobile data through one lazily created, process-wide
 * instance that holds the connectivity and Wi-Fi system services. The static hasNetwork fetches
 * that instance and asks getNetworkState, which first checks whether a Wi-Fi or mobile network is
 * available and only then whether either is connected, giving UnAvailable, UnConnect or Connected.
 * getInstance is synchronized and keeps the Context from its first call; later calls only check
 * their argument for null and otherwise ignore it.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * 网络状态管理器
 * 
 */
public final class NetworkUtil {
	/**
	 * 当前网络状态 NETWORK_STATE
	 */
	public enum NETWORK_STATE {
		/**
		 * Each state carries a fixed numeric id, readable through getId.
		 */
		UnAvailable(100), UnConnect(101), Connected(102);

		private int mId;

		private NETWORK_STATE(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}
	}

	/**
	 * TAG
	 */
	private static final String TAG = "NetworkManager";
	/**
	 * 网络状态管理主类实例
	 */
	private static NetworkUtil mNetworkManager = null;
	/**
	 * 连接管理器
	 */
	private ConnectivityManager mConnectivityManager = null;
	/**
	 * wifi服务管理器
	 */
	private WifiManager mWifiManager = null;
	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	private NetworkUtil(Context context) {
		// 保存传入的上下文
		mContext = context;
		// 获取连接管理器
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取WIFI服务管理器 
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns true only in the Connected state, so an available but unconnected network counts as
	 * none; a null context makes getInstance throw IllegalArgumentException.
	 */
	public static boolean hasNetwork(Context context) {
		// 获取连接管理器实例
		NetworkUtil nm = NetworkUtil.getInstance(context);
		// 检查网络连接
		if (nm.getNetworkState() == NETWORK_STATE.Connected)
			return true;
		return false;
	}

	/**
	 * 获取网络状态管理器单例
	 * 
	 * @param context
	 *            上下文
	 * @return 返回网络状态管理器实例
	 */
	public static synchronized NetworkUtil getInstance(Context context) {

		// 如果传入的上下文为null
		if (null == context) {
			// 抛出异常，传入的上下文为null
			throw new IllegalArgumentException("context is null!");

		}

		// 如果网络状态管理器未创建
		if (null == mNetworkManager) {
			// 创建网络状态管理器
			mNetworkManager = new NetworkUtil(context);
		}
		// 返回网络状态管理器实例
		return mNetworkManager;
	}

	/**
	 * 获取网络状态
	 * 
	 * @return 返回网络状态
	 */
	public NETWORK_STATE getNetworkState() {
		// 默认状态为不可用
		NETWORK_STATE state = NETWORK_STATE.UnAvailable;

		// 如果网络为可用
		if (isNetworkAvailable() == true) {
			// 如果网络为已连接
			if (isNetworkConnected() == true) {
				// 设置网络状态为已连接
				state = NETWORK_STATE.Connected;
			} else {
				// 设置网络状态为未连接
				state = NETWORK_STATE.UnConnect;
			}
		}

		// 返回网络状态
		return state;
	}

	/**
	 * 网络是否可用
	 * 
	 * @return true为可用； false为不可用
	 */
	private boolean isNetworkAvailable() {
		// 先获取WIFI网络连接信息
		NetworkInfo mWifiNetWorkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 获取移动网络连接信息
		NetworkInfo mMobileNetWorkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// 如果WIFI网络连接信息不为null并且网络为可用
		if ((mWifiNetWorkInfo != null) && (mWifiNetWorkInfo.isAvailable())) {
			// 返回网络可用
			return true;

		} else if ((mMobileNetWorkInfo != null)
				&& (mMobileNetWorkInfo.isAvailable())) {
			// 返回网络可用
			return true;
		}

		// 返回网络不可用
		return false;
	}

	/**
	 * 网络是否已连接
	 * 
	 * @return true已连接；false未连接
	 */
	private boolean isNetworkConnected() {
		// 获取WIFI网络连接信息
		NetworkInfo mWifiNetWorkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 获取移动网络连接信息
		NetworkInfo mMobileNetWorkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// 如果WIFI网络连接信息不为null并且网络为已连接
		if ((mWifiNetWorkInfo != null) && (mWifiNetWorkInfo.isConnected())) {
			// 返回网络已连接
			return true;
		} else if ((mMobileNetWorkInfo != null)
				&& (mMobileNetWorkInfo.isConnected())) {
			// 返回网络已连接
			return true;
		}

		// 返回网络未连接
		return false;
	}

	/**
	 * 使用的是setMobileDataEnabled()来开启或关闭数据流量，该方法是系统隐藏的,可以使用反射机制去做
	 * @param enable true:开启数据流量
	 *               false:不开启数据流量
	 */
	public void setMobileNetwork(boolean enable) {
		ConnectivityManager mm= mConnectivityManager;
		Class<?> cMgrClass = mm.getClass();
		// Boolean.TYPE is the primitive boolean class, so getMethod matches
		// setMobileDataEnabled(boolean) and not a Boolean-object overload.
		Class<?>[] types = { Boolean.TYPE };
		try {
			// If the method is missing or the call is refused, the exception is printed and
			// swallowed, so the caller gets no sign that nothing changed.
			Method setDataEnabled = cMgrClass.getMethod(
					"setMobileDataEnabled", types);
			setDataEnabled.invoke(mm, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setWifi(boolean enable) {
		// The boolean result of setWifiEnabled is discarded, so a refused request goes unreported.
		mWifiManager.setWifiEnabled(enable);
	}
}
