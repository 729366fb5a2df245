/*
 * Dispatches incoming Message objects by their what code to callbacks: subclasses must implement
 * device-found, device-not-found and discovery-finished handling, while the pairing, communication
 * and Bluetooth-state hooks default to logging only. Codes missing from the switch are ignored
 * without any callback.
 */
package com.norvefen.android.bt.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;

import java.util.ArrayList;

public abstract class BlueToothCommunicationCallbackHandler extends Handler {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	/**
	 * Static, so every instance shares it; it holds the last list received with code 1004, even
	 * when that value was null.
	 */
	public static ArrayList<BTInfo> aOnlineDeviceList;
	public abstract void getOnlineDevice(BTInfo info);
	/**
	 * Default does nothing; it runs before getOnlineDevice, which receives only the first entry of
	 * the same list.
	 */
	public void getOnlineDeviceList(ArrayList<BTInfo> onlineDeviceList){

	};
	public abstract void OnlineDeviceNotFound();
	public abstract void discoveryFinished();
	
	
	@Override
	public void handleMessage(Message msg) {
		int state = msg.what;
		switch (state){
		case 1003:
			TryToPairing();
			break;
		case 10001:
			StartCommunication();
			break;
		case 10002:
			StopCommunication();
			break;
		
		case 1004:
			Log.i(TAG, "Online Device found!");
			boolean listDelivered = false;
			try{
				// A missing key makes the size call below throw a NullPointerException, which
				// reaches the catch and reports no device. A non-ArrayList value throws in the
				// cast and takes the same path. An empty list takes the empty branch and raises no
				// callback at all.
				aOnlineDeviceList = (ArrayList<BTInfo>)(msg.getData().get("ONLINE_DEVICE_LIST"));
				Log.i(TAG,"online deviceList size="+aOnlineDeviceList.size());
				if(aOnlineDeviceList==null||aOnlineDeviceList.size()<=0){
				}else{
					listDelivered = true;
					getOnlineDeviceList(aOnlineDeviceList);
					getOnlineDevice(aOnlineDeviceList.get(0));
				}
			}catch(Exception e){
				if(listDelivered && e instanceof RuntimeException){
					throw (RuntimeException) e;
				}
				e.printStackTrace();
				// Any exception in this case before the list is delivered is reported as no
				// device found; a runtime exception thrown from either callback is passed on.
				this.OnlineDeviceNotFound();
			}
			break;
		case 1007:
			Log.i(TAG, "Device not found!");
			OnlineDeviceNotFound();
			break;
			
		case 1009:
			BlueToothDisabled();
		break;
		case 1006:
			BlueToothInNotEnable();;
		break;
		case 1011:
			discoveryFinished();
			break;
		
		}
	}
	
	public void BlueToothDisabled(){
		Log.i(TAG, "bluetooth disabled!");
	}
	
	public void BlueToothInNotEnable(){
		Log.i(TAG,"BLUETOOTH_NOT_ENABLE!");
		
	}
	public void TryToPairing(){
		Log.i(TAG, "TRY_PAIRING...");
	}
	public void StartCommunication(){
		Log.i(TAG, "START_COMMUNICATION...!");
	}

	public void StopCommunication(){
		Log.i(TAG, "STOP_COMMUNICATION...!");
	}

	
}
