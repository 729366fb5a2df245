package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

/**
 * Command of get BT standby time <br>
 * Sends 0x43 and reports the answer following 0x44
 * 
 * @see BTCommands
 */
public class CommandGetBTStandByTime extends BTCommands {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	protected byte[] byteCmd = null;

	/**
	 * Sends 0x43 and sets the timeout to 800 milliseconds.
	 */
	public CommandGetBTStandByTime() {

		final int iTimeOut = 800;
		BTCommand aBTCommand = new BTCommand();
		byte A0 = (byte) 0x43;
		byteCmd = new byte[1];
		byteCmd[0] = A0;
		if (D)
			Log.i(TAG,
					"CommandGetBTStandByTime cmd = "
							+ BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(iTimeOut);
		initData();

	}

	/** The data length, transfer from data */
	protected int iDataLength = 0;
	/** The byte data, transfer from data, reallocated on initialisation */
	protected byte[] byteData = null;

	/**
	 * Initial data and some value
	 */
	private void initData() {
		iDataLength = 0;
		// Two bytes: the 0x44 marker and the value after it. Any third or later byte is counted
		// but dropped.
		byteData = new byte[2];
	}

	/**
	 * Is data transfering completed.
	 * 
	 * @return boolean the data transfering completed or not.
	 */
	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	/**
	 * @param iData
	 *            the data is from notification of BT device, it is 1 byte data
	 *            (integer use) for getData call back.
	 * @param uuid
	 *            which uuid of getting data
	 */
	@Override
	public void getData(int iData, Object uuid) {

		// Check whether the response from the UUID you want
		if (uuid != null) {
			String responseUUID = uuid.toString();
			if (!responseUUID.equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
				return;
		}

		iDataLength++;
		if (iDataLength > byteData.length) {// crash prevent, Illegal
			return;
		}

		byteData[iDataLength - 1] = (byte) iData;
		Log.i(TAG, "CommandGetVersion length=" + iDataLength + ",data=" + iData);
		// Finishes on the byte that follows a 0x44. With a 2-byte buffer this only happens when
		// 0x44 is the first byte, e.g. 0x44 0x03.
		if (!bFinished && iDataLength > 1
				&& byteData[iDataLength - 2] == (byte) 0x44) {
			
			if (mCallBackHandler != null) {
				Message mMsg = mCallBackHandler.obtainMessage(
						2033, 1, -1);
				Bundle data = new Bundle();
				byte[] bData = Arrays.copyOf(byteData, iDataLength);
				data.putByteArray("Data", bData);
				data.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(data);
				mCallBackHandler.sendMessage(mMsg);
			}
			bFinished = true;
		}
	}

	/**
	 * Sets call back handler, used to receive BTManager's event.
	 * 
	 * @param mCallBackHandler
	 *            the m call back handler
	 */
	@Override
	public void setCallBackHandler(Handler mCallBackHandler) {
		this.mCallBackHandler = mCallBackHandler;
	}


	/**Parser byte array to BT standby time
	 * 
	 * @param btStandByTime the received data
	 * @return the low 4 bits of the second byte
	 */
	public static int getBTStandByTime(byte[] btStandByTime) {
		// Needs at least 2 bytes, as delivered in "Data". The upper nibble is ignored, so the
		// result is 0..15; for example, 0x44 0x35 gives 5.
		return btStandByTime[1] & 0x0F;
	}
	/**
	 * Set BT Information from BTManager.
	 * 
	 * @param aBTInfo
	 *            the currently BlueTooth information
	 */
	@Override
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;
	}

	/**
	 * Returns currently BT Information for BTManager to manager BlueTooth.
	 * 
	 * @return BTInfo the current BlueTooth information
	 */
	@Override
	public BTInfo getBTInfo() {
		return aBTInfo;
	}

	/**
	 * Handle timeout. When timeout occurs, you can do something recovery of the
	 * timer
	 */
	@Override
	public void handleTimeout() {
		// Suppressed once the reply has finished the command, so only one of 2033 or 2034 is sent.
		if (bFinished) {
			return;
		}
		
		if (mCallBackHandler != null) {
			Message mMsg = mCallBackHandler.obtainMessage(
					2034, 1, -1);
			Bundle data = new Bundle();
			data.putParcelable("BTInfo", aBTInfo);
			mMsg.setData(data);
			mCallBackHandler.sendMessage(mMsg);
		}
		bFinished = true;
	}

	@Override
	public void sendExtraCommands(Object chat) {

	}
}
