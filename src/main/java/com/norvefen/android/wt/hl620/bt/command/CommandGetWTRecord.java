/*
 * Assembles a Bluetooth reply that arrives one byte at a time through getData and reports it to a
 * Handler as message 2039 (record), 2040 (failure) or 2041 (timeout). Bytes collect in an 18-byte
 * buffer. The first or sixth byte sets iCommandStatus, and reaching a set length in that mode
 * triggers a message. The message bundle carries a copy of the bytes received and aBTInfo. Without
 * a handler nothing is sent and the count is not reset. After handleTimeout sets bFinished,
 * getData still stores bytes but sends nothing.
 */
package com.norvefen.android.wt.hl620.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.wt.hl620.WTRecord;

import java.util.Arrays;

public class CommandGetWTRecord extends BTCommands {
	public static final int COMMAND_STATUS_33 = 33;
	public static final int COMMAND_STATUS_55 = 55;
	
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;

	/**
	 * Bytes received since the last reset; it keeps counting past the buffer size.
	 */
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	/**
	 * 0 until a reply shape is recognised, then COMMAND_STATUS_33 or COMMAND_STATUS_55.
	 */
	private int iCommandStatus;
	
	public CommandGetWTRecord(){
		super();
		byteCmd = null;
		if(D) Log.i(TAG,"CommandGetWTRecord cmd = "+byteCmd);
		this.setTimeout(60000);
		this.initData();
	}
	
	
	private void initData() {
		this.iDataLength = 0;
		// 18 bytes fit the longest reply handled here, the 17-byte record.
		this.byteData = new byte[18];
	}
	
	@Override
	public void setCallBackHandler(Handler handler) {
		mCallBackHandler = handler;
	}	
	
	@Override
	public void getData(int data, Object uuid) {
		// A null uuid is accepted; bytes from any characteristic other than fff4 are ignored.
		if(uuid!=null) {
			if(!uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
				return;
			}
		}
		this.iDataLength++;

		// The counter is raised before this check, so the 19th byte onward is dropped while
		// iDataLength keeps growing.
		if(this.iDataLength > byteData.length){
			return;
		}
		this.byteData[this.iDataLength - 1] = (byte)data;
		// Once finished, the byte is still stored but no status change or message follows.
		if(bFinished){return;}

		// A first byte of 0x56 is an immediate failure: message 2040 carries that single byte, and
		// the count restarts.
		if(byteData[0] == 0x56 && this.iDataLength==1){
			if(mCallBackHandler!=null) {
				Message msg=mCallBackHandler.obtainMessage(2040, 1, -1);
				if(D) Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620_FAIL, data="
						+HexToInteger.getHexToString(Arrays.copyOf(byteData, iDataLength)));

				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
				bundle.putParcelable("BTInfo", aBTInfo);

				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
				this.iDataLength=0;
			}
		}else if(byteData[0] == 0x33 && this.iDataLength==1){
			iCommandStatus = COMMAND_STATUS_33;

		}else if(byteData[this.iDataLength - 1] == 0x55 && this.iDataLength==6){
			iCommandStatus = COMMAND_STATUS_55;

		}


		// In status 33, a five-byte reply whose second byte, read unsigned, exceeds 9 is reported
		// as a failure. For example, 0x0A (10) triggers it and 0x09 does not. The count resets but
		// iCommandStatus stays 33.
		if(iCommandStatus == COMMAND_STATUS_33 && this.iDataLength==5 && (byteData[1] & 0xFF)>9){
			if(mCallBackHandler!=null) {
				Message msg=mCallBackHandler.obtainMessage(2040, 1, -1);
				if(D) Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620_FAIL, data="
						+HexToInteger.getHexToString(Arrays.copyOf(byteData, iDataLength)));

				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
				bundle.putParcelable("BTInfo", aBTInfo);

				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
				this.iDataLength=0;
			}
		}else if(iCommandStatus == COMMAND_STATUS_55 && this.iDataLength==17){
			if(mCallBackHandler!=null) {
				Message msg=mCallBackHandler.obtainMessage(2039, 1, -1);
				if(D) Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620, data="
						+HexToInteger.getHexToString(Arrays.copyOf(byteData, iDataLength)));

				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
				bundle.putParcelable("BTInfo", aBTInfo);

				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
				this.iDataLength=0;
				iCommandStatus = 0;
			}
		}

	}

	/**
	 * Decoding is left to WTRecord.calculateWTRecord; any exception it throws propagates.
	 */
	public static WTRecord getWTRecord(byte[] dataBytes) throws Exception{
		return WTRecord.calculateWTRecord(dataBytes);
	}
	
	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}	

	@Override
	public void setBTInfo(BTInfo btInfo) {
		this.aBTInfo = btInfo;
	}		
	
	@Override
	public BTInfo getBTInfo() {
		return this.aBTInfo;
	}		
	
	@Override
	public void sendExtraCommands(Object instance) {
		
	}

	@Override	
	public void handleTimeout() {
		// The bFinished guard sends the timeout message (BTInfo only, no data) at most once.
		if(!bFinished){
			if(mCallBackHandler!=null) {
				Message msg=mCallBackHandler.obtainMessage(2041, 1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
			}
			bFinished=true;
		}	
	}
}
