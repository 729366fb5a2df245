package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

/**
 * Command of delete Records by user zone <br>
 * Sends 0xA9 with the user zone and reports completion when the unit answers
 * "Y" (0x59).
 * 
 * @see BTCommands
 */
public class CommandDeleteRecords extends BTCommands {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	public static final int ALL_DELETED = 0;
	public static final int USER_1_DELETE = 1;
	public static final int USER_2_DELETE = 2;
	public static final int USER_3_DELETE = 3;

	protected byte[] byteCmd = null;
	protected int iUserZone = 0;

	private CommandDeleteRecords() {
	}

	/**
	 * 
	 * @param iUserZone 
	 * 			  the command of delete records per user zone. USER_1_DELETE(1), USER_2_DELETE(2), USER_3_DELETE(3)
	 */
	public CommandDeleteRecords(int iUserZone) {
		this.iUserZone = iUserZone;
		final int iTimeOut = 3000;
		BTCommand aBTCommand = new BTCommand();
		// write delete cmd
		final byte A9 = (byte) 0xA9;
		byteCmd = new byte[2];
		byteCmd[0] = A9;
		// The cast keeps only the low 8 bits of the zone. For example, zone 2 sends 0xA9 0x02, and
		// ALL_DELETED sends 0xA9 0x00.
		byteCmd[1] = (byte) iUserZone;
		if (D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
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
		byteData = new byte[5];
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

	/**
	 * Method to receive notification data.
	 * 
	 * @param iData
	 *            the data is from notification of BT device, it is 1 byte data
	 *            (integer use) for getData call back.
	 * @param obj
	 *            the uuid of reading data
	 */
	@Override
	public void getData(int iData, Object obj) {
		// Check whether the response from the UUID you want
		if (obj != null) {
			String responseUUID = obj.toString();
			// A null source skips this filter, so the byte is accepted. Bytes from any other
			// characteristic are dropped before they are counted.
			if (!responseUUID.equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
				return;
		}
		iDataLength++;
		// The counter keeps rising past the 5-byte buffer. Later bytes are neither stored nor able
		// to complete the command.
		if (iDataLength > byteData.length) {// crash prevent, Illegal
			return;
		}
		byte b = (byte) iData;
		byteData[iDataLength - 1] = b;
		// Bytes that arrive after completion are still stored, but no second callback is sent.
		if (bFinished) {
			return;
		}

		// Any 0x59 within the first five bytes completes the command, and the bytes before it go
		// along in "Data".
		if (b == (byte) 0x59)// unit answered "Y"
		{
			if (mCallBackHandler != null) {
				// arg1 carries the user zone back, so the receiver can tell which delete finished.
				Message m = mCallBackHandler.obtainMessage(
						2007,
						iUserZone, -1);
				Bundle bun = new Bundle();
				byte[] data = Arrays.copyOf(byteData, iDataLength);
				bun.putByteArray("Data", data);
				bun.putParcelable("BTInfo", aBTInfo);
				m.setData(bun);
				mCallBackHandler.sendMessage(m);
			}
			bFinished = true;
		}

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
		// Once the reply has finished the command, the timeout message is suppressed, so only one
		// of the two messages is sent.
		if (bFinished) {
			return;
		}
		Message m = mCallBackHandler.obtainMessage(
				2008, iUserZone, -1);
		Bundle bun = new Bundle();
		bun.putParcelable("BTInfo", aBTInfo);
		m.setData(bun);
		mCallBackHandler.sendMessage(m);
		bFinished = true;
	}

	@Override
	public void sendExtraCommands(Object chat) {
	}
}
