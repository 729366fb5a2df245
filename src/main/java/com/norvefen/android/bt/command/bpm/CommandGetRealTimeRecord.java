/*
 * Sends the single byte 0xAC to ask for the current measurement, with a 1000 ms timeout, and
 * buffers up to nine reply bytes. The first reply byte picks the reply kind. After 0x55, the reply
 * is complete at 7 or 9 bytes, depending on the second byte, and is posted as message 2028. After
 * 0x56, it is complete at 2 bytes and posted as 2029. If neither completes in time, handleTimeout
 * posts 2030. getBPRecord hands decoding of a reply to CommandRemoteStarting.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;

public class CommandGetRealTimeRecord extends BTCommands {
	
	public static final int COMMAND_STATUS_55 		= 55;
	public static final int COMMAND_STATUS_56 		= 56;
		
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	
	protected byte[] byteCmd = null;
	/**
	 * Starts at 0, so a first byte other than 0x55 or 0x56 leaves both branches inactive, and only
	 * the timeout ends the command.
	 */
	private int iCommandStatus;
	
	public CommandGetRealTimeRecord() {
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte) 0xAC;
		
		Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		
		
		aBTCommand.setCommandString(byteCmd);
		this.addCommand(aBTCommand);
		this.setTimeout(1000);

		initData();
	}
	
	private void initData() {
		iDataLength = 0;
		// Nine bytes is the longest 0x55 reply, so a complete reply always fits.
		byteData = new byte[9];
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
		byteData[iDataLength - 1] = (byte)data;
		
		if(bFinished==false) {
		
			// Only the first byte can set the status; a 0x55 or 0x56 later in the stream is
			// treated as data.
			if( ((byte)data) == (byte) 0x55 && iDataLength == 1) {
				iCommandStatus = COMMAND_STATUS_55;
			} else if ( ((byte)data) == (byte) 0x56 && iDataLength==1) {
				iCommandStatus = COMMAND_STATUS_56;
			}
			
			// The second byte is read unsigned. A value of 45 completes the reply at 7 bytes,
			// while 75 completes it at 9 bytes.
			if(iCommandStatus== COMMAND_STATUS_55 ) {
				// 7 bytes when byte 1 is up to 60, otherwise 9 bytes
				if((iDataLength==7 && ((byteData[1] & 0xff )<=60)) ||
				   (iDataLength==9 && ((byteData[1] & 0xff)>60))) {
					if(mCallBackHandler!=null) {
						Message msg = mCallBackHandler.obtainMessage(2028,1,-1);
						Bundle bt = new Bundle();
					    bt.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));				// read data
					    bt.putParcelable("BTInfo", aBTInfo); 										// read BT device
					    msg.setData(bt);
					    mCallBackHandler.sendMessage(msg);
					}
					bFinished = true;
				} // end of size 
			} else if(iCommandStatus== COMMAND_STATUS_56 ) {
				// A 0x56 reply is just the status byte plus one more byte.
				if(iDataLength==2 ) {
					if(mCallBackHandler!=null) {
						Message msg = mCallBackHandler.obtainMessage(2029,1,-1);
						Bundle bt = new Bundle();
					    bt.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));				// read data
					    bt.putParcelable("BTInfo", aBTInfo); 										// read BT device
					    msg.setData(bt);
					    mCallBackHandler.sendMessage(msg);
					}
					bFinished = true;
				} // end of size.
				
			}
		}
	}
	
	/**
	 * parse the value to BP record
	 * @param data
	 * @return BP record data
	 * @throws DataFormatException
	 */
	public static BPRecord getBPRecord(byte[] data) throws DataFormatException {	 
		// Parsing is shared with CommandRemoteStarting, so its data format rules apply here
		// unchanged.
		return CommandRemoteStarting.getBPRecord(data);
	}
	
	
	/**
	 * 
	 * @return false : if the data is still transferring. If it returns true, the commands can then be dispatched. 
	 */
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
			// bFinished is set even when no handler exists, so a later late byte cannot post a
			// message after the timeout.
			if(mCallBackHandler!=null) {
				Message msg = mCallBackHandler.obtainMessage(2030,1,-1);
				Bundle bt = new Bundle();
			    bt.putParcelable("BTInfo", aBTInfo); 										// read BT
			    msg.setData(bt);
			    mCallBackHandler.sendMessage(msg);
			}
			bFinished = true;
		}
	}
	
	
	
}
