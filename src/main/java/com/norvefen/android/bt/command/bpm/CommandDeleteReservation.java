/*
 * Builds a five-byte frame that deletes the reservation for one user zone and queues it as a
 * single BTCommand with a 3000 ms timeout. getData then collects reply bytes. If a 'Z' byte
 * arrives before the command finishes, message 2021 is posted with the bytes received so far. If
 * the timeout comes first, handleTimeout posts 2022 instead. Both paths check and set the
 * inherited bFinished flag, so only the first of the two posts a message.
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

import java.util.Arrays;

public class CommandDeleteReservation extends BTCommands {
	
	public final static int		RESERVATION_1_DELETE 			= 0x01;
	public final static int     RESERVATION_2_DELETE			= 0x02;
	public final static int		RESERVATION_3_DELETE			= 0x03; 
	/**
	 * reservation times are all deleted.
	 */
	public final static int		ALL_DELETED						= 0x00;
	
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	
	protected byte[] byteCmd = null;
	protected int iUserZone = 0;
	@SuppressWarnings("unused")
	private CommandDeleteReservation() {
		
	}
	/**
	 * 
	 * @param iUserZone 1 ~ 3, or 0x0f(0x00 -> 0x0f).
	 */
	public CommandDeleteReservation(int iUserZone) {
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[5];
		byteCmd[0] = (byte) 0xaa;
		byteCmd[1] = (byte) 0xff;		
		this.iUserZone = iUserZone;
		// Zone 0 is sent as 0x0f. Any other value is masked with 0x03, so 1 to 3 pass unchanged, 4
		// becomes 0 and 5 becomes 1.
		if(iUserZone==0)
			byteCmd[2] = (byte)0x0f;
		else
			byteCmd[2] = (byte)((byte)iUserZone&0x03);
		byteCmd[3] = 0x00;
		byteCmd[4] = 0x00;
		
		Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		
		
		
		aBTCommand.setCommandString(byteCmd);
		this.addCommand(aBTCommand);
		this.setTimeout(3000);
		
		// The reply buffer holds only two bytes, which bounds what getData can store and report.
		initData();
	}
	
	private void initData() {
		iDataLength = 0;
		byteData = new byte[2];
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
		
		// The counter keeps rising after the buffer is full, but the early return means a byte
		// arriving third or later is neither stored nor checked for 'Z'.
		iDataLength++;
		if(iDataLength>byteData.length) return;
		byteData[iDataLength - 1] = (byte) data;
		
		if(bFinished==false) {
			// 'Z' can therefore complete the command only as the first or second byte. The Data
			// array then holds one or two bytes, ending with the 'Z'.
			if(((byte)data) == (byte)'Z' && iDataLength>0) {
				// Acknowledged immediately here
				if(mCallBackHandler!=null) {
					// arg1 carries the zone as passed to the constructor, not the masked byte that
					// was sent.
					Message msg = mCallBackHandler.obtainMessage(2021,iUserZone,-1);
					Bundle bt = new Bundle();
				    bt.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));				// read data
				    bt.putParcelable("BTInfo", aBTInfo); 										// read BT device
				    msg.setData(bt);
				    mCallBackHandler.sendMessage(msg);
				}
				bFinished = true;
			}
		}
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
			// There is no null check here, so a handler must have been set through
			// setCallBackHandler before the timeout can fire.
			Message msg = mCallBackHandler.obtainMessage(2022,iUserZone,-1);
			Bundle bt = new Bundle();
		    bt.putParcelable("BTInfo", aBTInfo); 										// read BT device
		    msg.setData(bt);
		    mCallBackHandler.sendMessage(msg);
			bFinished = true;
		}
		
	}
	
	
	
}
