/*
 * Turns connection-state messages into callbacks: each handled code reads a BTInfo parcelable
 * stored under "BTInfo" in the message bundle and passes it on, and code 2039 also decodes the
 * "Data" byte array into a WTRecord. Only the connect and connection-lost callbacks are abstract;
 * the data, error, user-change and remote-start hooks do nothing unless overridden. Unlisted codes
 * are ignored.
 */
package com.norvefen.android.bt.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.wt.hl620.WTRecord;

public abstract class BlueToothConnectionCallbackHandler extends Handler {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	
	/**
	 * Overwritten by each handled message and read only within the same call.
	 */
	Bundle aBundle = null;
	BTInfo aInfo = null;
	byte[] byteData = null;
	@Override
	public void handleMessage(Message msg) {
		int state = msg.what;
		switch (state){
		case 12:
			aBundle = msg.getData();
        	aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
			DeviceConnected(aInfo);
			break;
		case 2025:
			aBundle = msg.getData();
        	aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
			try {
				// Blocks the handler's thread for 50 ms before the callback, so every other
				// message queued on the same looper waits too.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DeviceRemotePhysicalStarting(aInfo);
			break;
		case 2039:
			aBundle = msg.getData();
			aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
			byteData = aBundle.getByteArray("Data");
            try {
                // A DataFormatException from decoding goes to the error callback with its message,
                // and the data callback is not called.
                DeviceHL620Data(aInfo,WTRecord.calculateWTRecord(byteData));
            } catch (DataFormatException e) {
                DeviceHL620DataError(aInfo,e.getMessage());
            }


			break;
        case 2040:
            aBundle = msg.getData();
            aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
            DeviceHL620DataError(aInfo,"Wrong weight scale Data Length");

            break;
		case 2046:
			aBundle = msg.getData();
			aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
			// arg1 carries the device user code, mapped to a zero-based user index
			if(msg.arg1==4){
				DeviceUserChanged(aInfo,0);
			}else if(msg.arg1==8){
				DeviceUserChanged(aInfo,1);
			}else if(msg.arg1==12){
				DeviceUserChanged(aInfo,2);
			}
			// An arg1 other than 4, 8 or 12 reaches here without any callback.
			break;
		// Both codes report a lost connection: BlueToothLeChatService posts 9 after stop closes an
		// open GATT, and 10 when connect or service setup fails.
		case 9:
		case 10:
			aBundle = msg.getData();
        	aInfo =(BTInfo) aBundle.getParcelable("BTInfo");
			DeviceConnectionLost(aInfo);
			break;
		}
	}
	public abstract void DeviceConnected(BTInfo info);
	public abstract void DeviceConnectionLost(BTInfo info);
	public void DeviceHL620Data(BTInfo info, WTRecord record){};
    public void DeviceHL620DataError(BTInfo info, String error){};

	public void DeviceUserChanged(BTInfo info, int user){}
	public void DeviceRemotePhysicalStarting(BTInfo info){}
	
	
}
