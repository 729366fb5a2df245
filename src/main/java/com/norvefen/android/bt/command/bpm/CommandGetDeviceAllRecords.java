/*
 * Downloads the meter's whole record memory. It queues "BT:9" with a 1400 ms delay, then "BT:0",
 * under a 22000 ms timeout. getData appends bytes to a 2048-byte buffer. At the 25th byte it
 * derives the user count, records per user and expected total size from a memory type code. For
 * two- or three-user meters, a 0xF7 0xF8 pair inside a computed byte window makes it write "BT:1"
 * or "BT:2" through aBTChat to pull the next user's block. Once the expected size is reached and
 * the stream ends with 0xF7 0xF8, message 2044 carries every byte; otherwise the timeout posts
 * 2045.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandGetDeviceAllRecords extends BTCommands {
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected boolean bRun = false;
	
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	/**
	 * Stays 1 until the 25th byte arrives, so the multi-user branches stay idle until then.
	 */
	protected int iTotalUsers = 1;												// this users number is specified by the meter
	
	protected int iMaxRecords = 0;
	/**
	 * A default that is replaced once the 25th byte yields the real memory layout.
	 */
	protected int iTotalSize = 287;
	
	public CommandGetDeviceAllRecords() {
		BTCommand mBTCommand1 = new BTCommand();
		mBTCommand1.setCommandString("BT:9".getBytes());// BT:9 ... header
		mBTCommand1.setDelayTime(1400);
		addCommand(mBTCommand1);
		
		BTCommand mBTCommand2 = new BTCommand();
		mBTCommand2.setCommandString("BT:0".getBytes());// BT:0 ... bodies
		addCommand(mBTCommand2);
		setTimeout(22000);
		initData();
	}
	
	private void initData() {
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2048];
	}
	
	@Override
	public boolean isDataTransferingCompleted() {							
	    return bFinished;
	}
	
	
	 @Override
	 public void getData(int data, Object characteristic) {	 
		 if(characteristic!=null) {
				if(!characteristic.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
			}
		 
	  	 	iDataLength++;
	  	 	
	  	 	// Past 2048 bytes the method returns before any completion check, so only the timeout
	  	 	// can end the command.
	  	 	if(iDataLength>byteData.length) return;
	  	 	byte byteD = (byte) data;
			byteData[iDataLength - 1] = (byte) data;
			if(iDataLength == 25) { 						// memory type code is available now
				// The code sits in the low five bits of the 23rd byte. For example, 2 users with
				// 60 records each gives 32 + 32 + 960 - 8 = 1016 expected bytes.
				iTotalUsers = BPRawDataParser.getTotalUsersByMemType(byteData[22] & 0x1f);
				iMaxRecords = BPRawDataParser.getMaxRecordByMemType(byteData[22] & 0x1f);
				
				// 32 bytes header, 16 bytes per user, 8 bytes per record, less 8 bytes
				iTotalSize = 32+
        			(16*iTotalUsers)+(8*iMaxRecords*iTotalUsers)-8;
				if(D) Log.i(TAG,"iTotalUsers="+iTotalUsers+",iMaxRecords="+iMaxRecords+",totalsize="+iTotalSize);
			}
			// for a meter with more than one user: request the next user's data
			if(iTotalUsers==2 || iTotalUsers==3) {
				// With 60 records per user, this window covers byte counts 520 to 1015. The first
				// 0xF7 0xF8 pair inside it triggers the request for user 2's block. The earliest
				// position is at least 40, so the lookback one byte behind stays in range.
				if(iDataLength >= 32+8+8*iMaxRecords && 
					   iDataLength<(32+24+8*iMaxRecords*2)) {
				    if(bFinished == false) {
				    	if(byteD == (byte)0xF8 && byteData[iDataLength - 2] == (byte)0xF7) {
					    	if(D) Log.d(TAG, "BT:1");
					    	try {
		        			// A failed write is only printed. The command then keeps waiting for
		        			// more bytes or for the timeout.
		        			this.aBTChat.write("BT:1".getBytes());
		            	} catch (NoBTWriterException e) {
		            		e.printStackTrace();
		            	}
				    	} // read more bytes after this command is sent
				    } // not finished
				}// size is right.
			}// total users 3 times transferring.
			// With 3 users and 60 records, the expected size is 32 + 48 + 1440 - 8 = 1512, so this
			// window runs from 1016 to 1511.
			if(iTotalUsers==3) { 	
				// transfer once more for receiving the user 3 data.
				if(iDataLength >= (32 + 24 + 8 * iMaxRecords * 2) &&
					   iDataLength<iTotalSize) {
				    if(bFinished == false) {
				    	if(byteD == (byte)0xF8 && byteData[iDataLength - 2] == (byte)0xF7) {
					    	if(D) Log.d(TAG, "BT:2");
					    	try {
		        			this.aBTChat.write("BT:2".getBytes());
		            	} catch (NoBTWriterException e) {
		            		e.printStackTrace();
		            	}
				    	}
				    }
				}
			}
			// all records are received (1 - 3 times transferring)
			if(iDataLength >= iTotalSize) {	
				//    size is right.
				if(bFinished == false) {
					// Completion also needs the closing 0xF7 0xF8 pair. Reaching the expected size
					// alone does not end the command if the stream ends differently.
					if(byteD == (byte)0xF8 && byteData[iDataLength - 2] == (byte)0xF7) {
		            	if(mCallBackHandler!=null) { 
		            		// arg1 is fixed at 1, unlike the zone-carrying messages of the
		            		// reservation commands.
		            		Message msg = mCallBackHandler.obtainMessage(2044,1,-1);
		            		Bundle bt = new Bundle();
		            		bt.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		            	    bt.putParcelable("BTInfo", aBTInfo);
		            	    msg.setData(bt);
		            	    mCallBackHandler.sendMessage(msg);
		            	}
		            	bFinished = true;
					}
				}
			}
	 }

	@Override
	public void setCallBackHandler(Handler mHandler) {
		mCallBackHandler = mHandler;

	}

	@Override
	public void setBTInfo(BTInfo aBTinfo) {
	     aBTInfo = aBTinfo;

	}

	@Override
	public BTInfo getBTInfo() {
	     return aBTInfo;
	}

	@Override
	public void handleTimeout() {
		if(bFinished == false) {
			Message msg = mCallBackHandler.obtainMessage(2045,1,-1);
    		Bundle bt = new Bundle();
    	    bt.putParcelable("BTInfo", aBTInfo); 										// read BT
    	    msg.setData(bt);
    	    mCallBackHandler.sendMessage(msg);
			bFinished = true;
		}
	}
	
	
	@Override
	public void sendExtraCommands(Object characteristic) {
		// No need to do anything 
	}
	
}
