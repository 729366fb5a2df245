/*
 * Requests the three reservation times with the byte 0x30 under a 1200 ms timeout and buffers up
 * to 20 reply bytes. From the tenth byte on, if the first byte is ASCII '1' and a handler is set,
 * it posts message 2031 with the bytes so far and finishes. A timeout posts 2032 instead.
 * parseValuesHexData turns such a reply into a ReservationInfo. For each of three slots it reads
 * an enable flag followed by hour and minute bytes, and builds either an "HHMM" string or "FFFF".
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.ReservationInfo;

import java.util.Arrays;

/**
 * Read reservation info from BPM.
 *
 */
public class CommandGetReservationInfo extends BTCommands {
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth";

	protected int iDataLength = 0;
	protected byte[] byteData = new byte[20];
	

	public CommandGetReservationInfo() {
		BTCommand aBTCommand = new BTCommand();
		byte[] byteCmd = new byte[1];															// 0x30
		byteCmd[0] = 0x30;
		
		aBTCommand.setCommandString(byteCmd);
		this.addCommand(aBTCommand);
		
		Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		
		
		this.setTimeout(1200);

		initData();
	}
	
	private void initData() {
		 iDataLength = 0;
		 byteData = new byte[20];
	}
	
	@Override
	public void setCallBackHandler(Handler mHandler) {
		this.mCallBackHandler = mHandler;
	}
	
	@Override
	public void sendExtraCommands(Object characteristic) {
		
	}
	
	@Override
	public void getData(int data, Object characteristic) {
		if(characteristic!=null) {
			if(!characteristic.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
		}
		
		iDataLength++;
		if(iDataLength>byteData.length) return;
		byte d = (byte) data;
		byteData[iDataLength - 1] = d;
		if(iDataLength >= 10) {												// Problem : parsing data, still transfering data might happen.
			if(bFinished == false) {
				// bFinished is set only inside the handler check. Without a handler, every byte
				// from the tenth onward repeats this test and nothing is posted.
				if(byteData[0] == '1') {									// check the ack '1' first
					if(mCallBackHandler!=null) {								// then callback
						Message msg = mCallBackHandler.obtainMessage(2031,1,-1);
						Bundle bt = new Bundle();
					    bt.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));			// read data
					    bt.putParcelable("BTInfo", aBTInfo); 								// read BT device
					    msg.setData(bt);
					    mCallBackHandler.sendMessage(msg);
						bFinished = true;
					}
				}
			}
		}
	}
	
	/**
	 * Decode the hex data to the reservation data
	 * @param hex
	 * @return ReservationInfo
	 */
	public static ReservationInfo parseValuesHexData(byte[] hex) {		
		ReservationInfo aReservationInfo = new ReservationInfo();
		
		
		// The input must hold at least ten bytes, since offsets 1 through 9 are read. The flags
		// sit at offsets 1, 4 and 7, each followed by its hour byte and minute byte.
		Log.i(TAG,"CommandGetReservationInfo parseValuesHexData byte 1 = "+hex[1]);
		
		
		// Only a flag of exactly 0x01 enables the slot. For example, hour 7 and minute 5 give
		// "0705", and hour 18 and minute 30 give "1830". Any other flag value stores "FFFF".
		if(hex[1]==0x01) { 																	// check if enabled
		 	String strHH1 = ""; 
		 	if(hex[2]<10) { 
		 		strHH1 = "0"+ (int)hex[2];
		 	} else {
		 		strHH1 = ""+(int)hex[2];
		 	}
		 	String strMM1 = "";
		 	if(hex[3]<10) {
		 		strMM1 = "0"+(int)hex[3];
		 	} else {
		 		strMM1 = ""+(int)hex[3];
		 	}			
		 	aReservationInfo.setReservationTime(1,strHH1 + strMM1);
		} else {
			aReservationInfo.setReservationTime(1,"FFFF");
		}
		
		 // Slot 2 follows the same rule using offsets 4, 5 and 6.
		 if(hex[4]==0x01) { // check if enabled
		 	String strHH2 = ""; 
		 	if(hex[5]<10) { 
		 		strHH2 = "0"+ (int)hex[5];
		 	} else {
		 		strHH2 = ""+(int)hex[5];
		 	}
		 	String strMM2 = "";
		 	if(hex[6]<10) {
		 		strMM2 = "0"+(int)hex[6];
		 	} else {
		 		strMM2 = ""+(int)hex[6];
		 	}			
		 	aReservationInfo.setReservationTime(2,strHH2 + strMM2);
		 } else {
			 aReservationInfo.setReservationTime(2,"FFFF");
		 }

		 // Slot 3 follows the same rule using offsets 7, 8 and 9.
		 if(hex[7]==0x01) { // check if enabled
		 	String strHH3 = ""; 
		 	if(hex[8]<10) { 
		 		strHH3 = "0"+ (int)hex[8];
		 	} else {
		 		strHH3 = ""+(int)hex[8];
		 	}
		 	String strMM3 = "";
		 	if(hex[9]<10) {
		 		strMM3 = "0"+(int)hex[9];
		 	} else {
		 		strMM3 = ""+(int)hex[9];
		 	}			
		 		aReservationInfo.setReservationTime(3,strHH3 + strMM3);
		 }  else {
			 aReservationInfo.setReservationTime(3,"FFFF");
		 } 
		
		return aReservationInfo;
	}
	
	
	
	@Override
	public boolean isDataTransferingCompleted() {							
		return bFinished;
	}
	
	
	
	@Override
	public void setBTInfo(BTInfo aBTinfo) {
		this.aBTInfo = aBTinfo;
	}
	
	@Override
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	
	
	@Override
	public void handleTimeout() {
		if(bFinished == false) {
			// Without a null check, this requires setCallBackHandler to have been called before
			// the timeout fires.
			Message msg = mCallBackHandler.obtainMessage(2032,1,-1);
			Bundle bt = new Bundle();
		    bt.putParcelable("BTInfo", aBTInfo); 							// read BT device
		    msg.setData(bt);
		    mCallBackHandler.sendMessage(msg);
			bFinished = true;
		}
	}
	
	
	
}
