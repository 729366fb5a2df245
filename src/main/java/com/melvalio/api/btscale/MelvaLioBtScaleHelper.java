/*
 * Turns a Bluetooth LE scale's advertisement packets into weight and body-composition readings
 * without connecting to the scale. init gets the adapter, asks the user to enable Bluetooth if it
 * is off, and registers a receiver that tracks the on/off state; start then launches a continuous
 * LE scan, and stop ends it and drops the receiver. Each matching scan record is decoded into
 * weight, impedance and status bits, combined with the stored sex, age and height by the native
 * getHealth call, and posted through a Handler. The listener then receives realtimeData for each
 * reading and stableData once per stable reading, on the Handler's thread. Call
 * setOnYoWeightListener before init so that init errors reach it.
 */
package com.melvalio.api.btscale;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.example.hellojni.HelloJni;

public class MelvaLioBtScaleHelper {
	/**
	 * Request code passed to startActivityForResult for the enable-Bluetooth prompt, so the host
	 * activity can match it in onActivityResult.
	 */
	public static final int requestCode = 10005;
	private Context mContext;
	// 是否锁定实时数据
	boolean isLockData = false;
	// 蓝牙设备
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning; // 扫描状态
	/**
	 * Kept in step by the state receiver; start only scans while it is true.
	 */
	private boolean isOpenBle = false;
	// 蓝牙状态广播接收器
	private BroadcastReceiver mReceiver;
	/**
	 * Tracks whether mReceiver is registered, so init, start and stop pair each register with a
	 * single unregister.
	 */
	private boolean mReceiverRegistered = false;
	// 厂商版本信息
	private String factory = "01,V1.1";
	/**
	 * Profile values passed to the native calculation with every reading; sex takes Male or
	 * Female.
	 */
	int height = 0;
	int age = 0;
	int sex = 0;
	HelloJni sohelper;
	OnYoWeightListener onYoWeightListener;
	private static final long SCAN_PERIOD = 10 * 1000;
	// 性别分为 男、女
	public static final int Male = 0;
	public static final int Female = 1;

	public MelvaLioBtScaleHelper(Context mContext, int height, int age, int sex) {
		this.mContext = mContext;
		this.height = height;
		this.age = age;
		this.sex = sex;
	}

	// 获取厂家信息
	private String getFactory() {
		return factory;
	}

	public void setOnYoWeightListener(OnYoWeightListener onYoWeightListener) {
		this.onYoWeightListener = onYoWeightListener;
	}

	public void init() {
		// BLE scanning calls such as startLeScan need API 18, so older systems only get an error
		// callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				sohelper = new HelloJni();
				mBluetoothAdapter = ((BluetoothManager) mContext
						.getSystemService(Context.BLUETOOTH_SERVICE))
						.getAdapter();

				if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					// The cast requires mContext to be an Activity whenever Bluetooth is off; the
					// result is not handled here, so isOpenBle only becomes true later through the
					// receiver.
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					((Activity)mContext).startActivityForResult(enableBtIntent,requestCode);
				} else {
					isOpenBle = true;
				}
				//打开关闭监听蓝牙状态广播
        		if (mReceiverRegistered) {
        			// Calling init again drops the previous receiver first so it is not leaked.
        			mContext.unregisterReceiver(mReceiver);
        			mReceiverRegistered = false;
        		}
        		mReceiver = new BroadcastReceiver() {
        			@Override
        			public void onReceive(Context context, Intent intent) {
        				// Yields -1 when the extra is missing, which falls to default and leaves
        				// isOpenBle unchanged.
        				int state= intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);	
        				switch (state) {
        					case BluetoothAdapter.STATE_ON:
        						isOpenBle=true;
        						break;
         					case BluetoothAdapter.STATE_TURNING_ON:			   
        						break;
        					case BluetoothAdapter.STATE_OFF:
        						isOpenBle=false;								   
        						break;
        					case BluetoothAdapter.STATE_TURNING_OFF:				
        						break;
        					default:		
        				}
        			}
       		 }; 
       		 mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
       		 mReceiverRegistered = true;
			} catch (Exception e) {
				// Any failure, such as a missing Bluetooth service or a non-Activity context, is
				// reported through the listener instead of being thrown.
				sendError("Initial exception");
			}
		}else{
			sendError("The Android system is too low，it can't support BLE4.0");
		}
	}
	//-------------扫描蓝牙设备回调方法-------------------------
	private void scanLeDevice(final boolean enable) {
		// No timeout is applied; scanning runs until stop calls this with false.
		if (enable) {
			mScanning = true;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Decoding errors from a malformed record, such as a missing "02" marker or a
			// too-short payload, are caught below and that packet is ignored.
			try {
				// 只处理广播数据中带有 MelvaLio 的设备
				if (!new String(scanRecord).contains("MelvaLio")) {
					return;
				}

				// Hex-encode the raw record, then keep 28 hex characters (14 bytes) starting at
				// the first "02"; the byte indexes below count from that point.
				String scanRecordHexCode = bytesToHex(scanRecord);
				scanRecordHexCode = scanRecordHexCode.substring(
						scanRecordHexCode.indexOf("02"),
						scanRecordHexCode.indexOf("02") + 28);

				// Bytes 4 and 5 form a big-endian value in tenths of a kilogram, e.g. "02" + "9A"
				// = 0x029A = 666, giving 66.6 kg.
				float weight = Integer.parseInt(ObjectHelper
						.GetBluetoothValIndex(scanRecordHexCode, 4)
						+ ObjectHelper.GetBluetoothValIndex(scanRecordHexCode,
								5), 16) / 10f;
				// Bytes 6 and 7 form the impedance the same way, e.g. "02" + "58" = 600 ohms.
				int impedance = Integer.parseInt(ObjectHelper
						.GetBluetoothValIndex(scanRecordHexCode, 6)
						+ ObjectHelper.GetBluetoothValIndex(scanRecordHexCode,
								7), 16);

				String jsonresult = sohelper.getHealth(
						MelvaLioBtScaleHelper.this.sex, // 性别0男性，1女性
						MelvaLioBtScaleHelper.this.age, // 年龄
						MelvaLioBtScaleHelper.this.height, // 身高
						weight, // 体重KG，如果要使用别的重量单位先转换成kg
						impedance); // 阻抗，单位是欧姆

				// The native result is a comma list read by position: index 0 is the health score
				// and indexes 1 to 7 fill the stable-data fields below.
				String[] temp = jsonresult.split(",");

				float healthmark = ObjectHelper.Convert2Float(temp[0]);

				// A zero weight is dropped after the native call, so no realtime or stable
				// callback is sent for it.
				if (weight == 0) {
					return;
				}
				// 秤的设备状态
				int infor = Integer.parseInt(
						ObjectHelper.GetBluetoothValIndex(scanRecordHexCode, 8),
						16);

				// 电池电量状态
				int powerStatus = ObjectHelper.Convert2Int(ObjectHelper
						.GetBluetoothValIndex(scanRecordHexCode, 11));

				int manufacturer = OnYoWeightListener.FatDevice; // 秤商看参数
				// Byte 11 is parsed as decimal text, not hex: "15" gives 15 and marks a
				// NoFatDevice, while "1A" fails to parse, becomes 0 and leaves FatDevice.
				if (powerStatus > 10 && powerStatus < 20) {
					manufacturer = OnYoWeightListener.NoFatDevice;
				}

				// Bit 1 (value 2) of byte 8 marks a stable reading; isLockData lets only the first
				// stable packet through until a non-stable packet clears it.
				if ((infor & (int) Math.pow(2, 1)) > 0) {
					// 是否稳定数据
					if (isLockData)
						return;
					isLockData = true;
					// Fractions from the native string are scaled by 100, and the skeleton value
					// is divided by 10, before reporting.
					float bodyfat = ObjectHelper.Convert2Float(temp[1]) * 100f;
					float bodyWater = ObjectHelper.Convert2Float(temp[2]) * 100f;
					float cleave = ObjectHelper.Convert2Float(temp[3]) * 100f;
					float skeleton = ObjectHelper.Convert2Float(temp[4]) / 10;
					float heat = ObjectHelper.Convert2Float(temp[5]) * 100;
					int visFat = ObjectHelper.Convert2Int(temp[6]);
					int metabolicAge = ObjectHelper.Convert2Int(temp[7]);

					// isLockData is already set even without a listener, so a listener attached
					// mid-reading misses that reading's stable data; bit 0 (value 1) of byte 8
					// selects State_OverWeight.
					if (onYoWeightListener != null) {

						// 过重
						int status = (infor & (int) Math.pow(2, 0)) > 0
								? OnYoWeightListener.State_OverWeight
								: OnYoWeightListener.State_Normal;

						// Impedance outside 500 to 700 ohms zeroes every body-composition value
						// except metabolic age, and a fat scale reports State_WearOutShoe instead
						// of the overweight state.
						if (impedance < 500 || impedance > 700) {
							if (manufacturer == OnYoWeightListener.FatDevice)
                                status = OnYoWeightListener.State_WearOutShoe;
							
							
							 metabolicAge = ObjectHelper.Convert2Int(temp[7]);
							
							 skeleton = 0;
							 bodyfat = 0;
						     heat = 0;
							 bodyWater = 0;
							 cleave = 0;
							 visFat = 0;
						}
						
						// The array order must match the indexes read in mHandler for what == 2.
						Object[] stableData = new Object[] { manufacturer, 
								status, // 状态
								weight,
								healthmark, // 健康评分
								bodyfat, cleave, bodyWater, skeleton, heat,
								visFat, metabolicAge };
						Message msg = new Message();
						// The data is handed to mHandler's thread; what 1 carries realtime data
						// and what 2 carries stable data.
						msg.what = 2;
						msg.obj = stableData;
						mHandler.sendMessage(msg);
					}
				} else {
					isLockData = false;
				}
				// 回调实时数据
				if (onYoWeightListener != null) {
					// Sent after any stable message, so the handler delivers stableData before the
					// realtimeData of the same packet.
					Object[] realdata = new Object[] { manufacturer, weight };
					Message msg = new Message();
					msg.what = 1;
					msg.obj = realdata;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
   //数据转换
	Handler mHandler = new Handler() {
		// The Handler binds to the Looper of the thread that constructs this helper, so build the
		// helper on a thread with a Looper, usually the main thread; listener callbacks then run
		// there.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Object[] rtobj = (Object[]) msg.obj;
				onYoWeightListener.realtimeData(ObjectHelper
						.Convert2Int(rtobj[0]), ObjectHelper
						.Convert2Float(rtobj[1]));
			} else if (msg.what == 2) {
				Object[] obj = (Object[]) msg.obj;
				onYoWeightListener.stableData(ObjectHelper.Convert2Int(obj[0]),
						ObjectHelper.Convert2Int(obj[1]), ObjectHelper
								.Convert2Float(obj[2]), ObjectHelper
								.Convert2Float(obj[3]), ObjectHelper
								.Convert2Float(obj[4]), ObjectHelper
								.Convert2Float(obj[5]), ObjectHelper
								.Convert2Float(obj[6]), ObjectHelper
								.Convert2Float(obj[7]), ObjectHelper
								.Convert2Float(obj[8]), ObjectHelper
								.Convert2Int(obj[9]), ObjectHelper
								.Convert2Int(obj[10]));
				// Each stable reading is followed by the fixed factory string.
				onYoWeightListener.getFactory(getFactory());
			}
			super.handleMessage(msg);
		};

	};
    //判断蓝牙是否开启
	public boolean start() {
		// While unregistered the receiver missed state changes, so re-register it and reread the
		// adapter state.
		if (mReceiver != null && !mReceiverRegistered) {
			mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			mReceiverRegistered = true;
			isOpenBle = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
		}
		// If Bluetooth is off, this prompts the user and the method returns false; the caller must
		// call start again once it is on, because the receiver only updates the flag.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity)mContext).startActivityForResult(enableBtIntent,requestCode);
		}
		if (isOpenBle) {
			scanLeDevice(true);
			return true;
		}
		return false;
	}

	public void stop() {
		scanLeDevice(false);
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mReceiverRegistered = false;
		}
	}
    // 数据转换方法
	protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	private static String bytesToHex(byte[] bytes) {
		// Each byte becomes two uppercase hex digits; masking with 0xFF handles negative bytes,
		// e.g. (byte)0xA5 gives 165, whose high nibble 10 maps to 'A' and low nibble 5 to '5'.
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
     //错误信息提示
	private void sendError(String error) {
		// Errors are dropped while no listener is set.
		if (onYoWeightListener != null)
			onYoWeightListener.error(error);
	}

	// 实时数据回调监听
	public interface OnYoWeightListener {
		public void realtimeData(int manufacturer, float weight);

		public void stableData(int manufacturer, int status, float weight,
				float healthScore, float bodyFat, float cleave, float bodyWater,
				float skeleton, float heat, int fatLevel, int MetabolicAge);

		public void error(String error);

		// 返回厂家信息
		public void getFactory(String factory);

		// 秤的类型判断
		public final static int NoFatDevice = 0;
		// 脂肪秤
		public final static int FatDevice = 1;

		// 状态条件
		public final static int State_Normal = 0;
		// 过重
		public final static int State_OverWeight = 1;
		// 低电压
		public final static int State_LowVoltage = 2;
		// 穿鞋
		public final static int State_WearOutShoe = 3;
	}

	static {
		// Runs when the class is first initialized, before any instance exists; a missing library
		// makes loading throw UnsatisfiedLinkError.
		System.loadLibrary("melvalio");
	}
}
