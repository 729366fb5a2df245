/*
 * Answers Bluetooth pairing requests automatically, but only when this receiver's manifest entry
 * carries the metadata flag "ForHlmtAutoPairingOnly" set to YES, in any case. It reads that flag
 * from its own receiver info, then passes the requesting device and the fixed PIN field to the
 * BlueToothUtils helpers. Other actions are ignored.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fromtw.android.tools.BlueToothUtils;

//-----------------------------------------------------------------------------
public class BlueToothAutoPairingReceiver extends BroadcastReceiver {
//-----------------------------------------------------------------------------	
	//Debugging
	//---------
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	
	/**
	 * PIN supplied to every device paired through this receiver.
	 */
	String strPsw = "0000";
	//-------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context, BlueToothAutoPairingReceiver.class);
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled.
			ActivityInfo activityInfo = pm.getReceiverInfo(comp, PackageManager.GET_META_DATA);
			String value = activityInfo.metaData.getString("ForHlmtAutoPairingOnly");
			Log.i(TAG, "ForHlmtAutoPairingOnly metadata value = " + value);
			if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST"))
				if(value.equalsIgnoreCase("YES")){
					BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.i(TAG, "try to auto setting bluetooth pin code"); 
					try { 
						// Helpers run in order: PIN first, then bonding, then cancelling user
						// input; an exception is printed and the remaining helpers are skipped.
						BlueToothUtils.setPin(device.getClass(), device, strPsw); 	 
						BlueToothUtils.createBond(device.getClass(), device);
						BlueToothUtils.cancelPairingUserInput(device.getClass(), device);
					} catch (Exception e) { 
						e.printStackTrace(); 
					} 					
				}
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown when the receiver is not registered in the manifest; no pairing is attempted
			// then.
			e.printStackTrace();
		}		
	}
	//-------------------------------------------------------------------------			
}
//-----------------------------------------------------------------------------
