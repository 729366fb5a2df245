package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.Arrays;

/**
 * Command of get device latest record<br>
 * 1. Send "BT:9", then 0xAE (0xAD for some BP monitors)<br>
 * 2. Detect the device type from the header data<br>
 * 3. Send the complete data to UI (callback)<br>
 * 4. Write 0xA8 to erase the last measurement data<br>
 * 
 * @see BTCommands
 */
public class CommandGetDeviceLatestRecord extends BTCommands {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;

	/**
	 * Sends "BT:9" and the read command, and sets the timeout to 6 seconds.
	 */
	public CommandGetDeviceLatestRecord() {
		// Queues "BT:9" with a 1200 ms delay, then a single 0xAE byte. The expected length of 41
		// may be changed to 40, 42 or 65 while bytes arrive.
		final int iTimeOut = 6000;
		String cmd = "BT:9";
		byte A0 = (byte) 0xAE;
		BTCommand aBTCommand = new BTCommand();
		aBTCommand.setCommandString(cmd.getBytes());
		aBTCommand.setDelayTime(1200);
		addCommand(aBTCommand);
		aBTCommand = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = A0;
		if (D) Log.i(TAG, "CommandGetDeviceLatestRecord get lastest (include avg record) cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(iTimeOut);
		initData();
		iTotalDataLength = 41;
	}

	/** The data length, transfer from data */
	protected int iDataLength = 0;
	/** The byte data, transfer from data, reallocated on initialisation */
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	/** The expected total data length */
	protected int iTotalDataLength = 0;

	protected int iDeviceType = 99;

	/**
	 * Initial data and some value
	 */
	private void initData() {
		iDataLength = 0;
		byteData = new byte[65];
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
			// An overflowing reply ends the command through the timeout path. It sends 2043 only
			// if the command has not already finished.
			handleTimeout();
			bFinished = true;
		    return;
		}
		
		byte b = (byte) iData;
		// Once this byte is stored, index 8 (the ninth byte) sets the device type, and indices 32
		// to 34 may carry the no-record marker.
		byteData[iDataLength - 1] = b;

		// the ninth byte identifies the device type
		if (iDataLength == 9) {
			//get device type
			iDeviceType = HeadDataParser.checkDeviceTypeByFirstByte(byteData[8] & 0xFF);
			if (D) Log.i(TAG, "device type=" +iDeviceType);
			
			// For type 2, the second queued command becomes 0xAE and the expected length drops to
			// 40.
			if (iDeviceType == 2) {
				final byte A0 = (byte) 0xAE;
				byteCmd = new byte[1];
				byteCmd[0] = A0;
				BTCommand aBTCommand = getCommandList().get(1);
				aBTCommand.setCommandString(byteCmd);
				iTotalDataLength = 40;
				if (D) Log.i(TAG, "BGM , command changed to 0xAE");
			}
		} else if (iDataLength == 33 || iDataLength == 34 || iDataLength == 35) {

			// For type 1, 0xAE as the 33rd byte extends the expected length to 42.
			if (iDataLength == 33 && b == (byte) 0xAE && iDeviceType == 1) {
				iTotalDataLength =42;
			}
			// 0xFF as byte 33, 34 or 35 ends the command with 2048 before any longer expected
			// length is reached. No 0xA8 erase is written in this case.
			if ((b & 0xFF) == 0xFF) {// 0xFF: no record found
				Message mMsg = mCallBackHandler.obtainMessage(
						2048, iDeviceType, -1);
				Bundle data = new Bundle();
				byte[] bData = Arrays.copyOf(byteData, iDataLength);
				data.putByteArray("Data", bData);
				data.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(data);
				mCallBackHandler.sendMessage(mMsg);
				bFinished = true;
				return;
			}
		}

		// For type 1, when the low 5 bits of byte 23 equal 8 (0x08 or 0x28 both match), the second
		// command becomes 0xAD and the expected length becomes 65, the full buffer.
		if (iDataLength == 23 && (byteData[22]&0x1F) == 8 && iDeviceType == 1) {
			final byte A0 = (byte) 0xAD;
			byteCmd = new byte[1];
			byteCmd[0] = A0;
			BTCommand aBTCommand = getCommandList().get(1);
			aBTCommand.setCommandString(byteCmd);
			iTotalDataLength = 65;

			if (D) Log.i(TAG, "BPM , command changed to 0xAD");
		}

		// The exact equality fires only once, because bytes after it push the count past the
		// target.
		if (iDataLength == iTotalDataLength) {// all data finished
			if (mCallBackHandler != null) {
				Message mMsg = mCallBackHandler.obtainMessage(
						2042, iDeviceType, -1);
				Bundle data = new Bundle();
				byte[] bData = Arrays.copyOf(byteData, iDataLength);
				data.putByteArray("Data", bData);
				data.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(data);
				mCallBackHandler.sendMessage(mMsg);

				// The erase byte 0xA8 is written only after the record has been handed to the
				// handler, and after a 900 ms wait on the receiving thread. A write failure is
				// only logged, and the command still finishes.
				byte[] eraseCmd = new byte[1];
				eraseCmd[0] = (byte) 0xA8;
				try {
					try {
						Thread.sleep(900);// wait a while before writing
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					aBTChat.write(eraseCmd);
				} catch (NoBTWriterException e) {
					e.printStackTrace();
				}
				Log.d(TAG,
						"get latest record command finished!write 0xA8 to erase last measurement data");
			}
			bFinished = true;
		}
	}

	/**
	 * Parses the latest BP record.
	 * 
	 * @throws DataFormatException 
	 */
	public static BPValues getBPRecords(byte[] data) throws DataFormatException  {

		return BPRawDataParser.getInstance().convertToDeviceLatestRecord(data);
	}

	/**
	 * Parses the latest BG record from the "Data" bytes of a completed reply. Parser errors
	 * propagate as DataFormatException.
	 */
	public static BGRecord getBGRecord(byte[] data) throws DataFormatException {
		return BGRawDataParser.getInstance().convertToDeviceLatestRecord(data);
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
		if (bFinished) {
			return;
		}
		if (mCallBackHandler != null) {
			Message mMsg = mCallBackHandler.obtainMessage(
					2043, 1, -1);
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
