package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.thermo.IrHeader;

import java.util.Arrays;

/**
 * Command of detect device type <br>
 * do some commands and callback to detect which type of device
 * 
 * @see BTCommands
 */
public class CommandDetectDevice extends BTCommands {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	protected boolean bRun = false;

	/**
	 * Sends "BT:9" and sets the timeout to 3 seconds.
	 */
	public CommandDetectDevice() {
		
		final int iTimeOut = 3000;
		BTCommand aBTCommand = new BTCommand();
		String cmd = "BT:9";
		// getBytes uses the platform default charset. For these ASCII characters the result is 4
		// bytes.
		aBTCommand.setCommandString(cmd.getBytes());
		addCommand(aBTCommand);
		if (D) Log.i(TAG, "CommandDetectDevice cmd = "+cmd);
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
		bRun = false;
		iDataLength = 0;
		// Holds up to 35 reply bytes. Further bytes are counted but dropped, so the end marker
		// must arrive within the first 35.
		byteData = new byte[35];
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
			return;
		}
		byte b = (byte) iData;
		// Completion needs more than 28 bytes, with the last two being 0xF7 0xF8. A pair that
		// arrives earlier is ignored, so the shortest completing reply is 29 bytes.
		byteData[iDataLength - 1] = b;

		// header data ends with 0xF7 0xF8
		if (iDataLength > 28 && !bFinished
				&& byteData[iDataLength - 1] == (byte) 0xF8
				&& byteData[iDataLength - 2] == (byte) 0xF7) {
			if (mCallBackHandler != null) {
				try {
					// The report is delayed by iCompleteTime (500 ms) on the thread delivering the
					// data. An interrupt only cuts the wait short.
					Thread.sleep(iCompleteTime);
				} catch (Exception e) {
				}
				
				Message mMsg = mCallBackHandler.obtainMessage(
						2011, 1, -1);
				Bundle data = new Bundle();

				DeviceType deviceType = null;

				deviceType = convertHexDataToDeviceType(Arrays.copyOf(byteData, iDataLength));
				data.putParcelable("DeviceType", deviceType);
				data.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(data);
				mCallBackHandler.sendMessage(mMsg);

			}
			// This is set even when there is no handler, so isDataTransferingCompleted still
			// reports completion.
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

	/** Delay in milliseconds before the detected device is reported */
	private int iCompleteTime = 500;

	/**
	 * Data parser, parses header hex data to DeviceType.
	 * 
	 * @param sourceBytes
	 *            the original byte data
	 * 
	 * @return The DeviceType type
	 */
	public static DeviceType parseHeaderHexData(byte[] sourceBytes) {

		return convertHexDataToDeviceType(sourceBytes);

	}
	
	/**
	 * Maps a raw header reply to a DeviceType by parsing the slice ByteUtils.subbytes(dataBytes,
	 * 8, 24), which skips the first 8 bytes. A parse failure is only logged and yields NONE with
	 * -1 counts. A header of any other class leaves the DeviceType as it was constructed.
	 */
	public static DeviceType convertHexDataToDeviceType(byte[] dataBytes) {	
		HeadDataParser parser = HeadDataParser.getInstance();
		DeviceType deviceType= new DeviceType();
		Object deviceHeader = null;
		try {
			deviceHeader = parser.parseHeaderHexData(ByteUtils.subbytes(dataBytes, 8, 24));//skip the first 8 bytes
		} catch (DataFormatException e) {
			e.printStackTrace();
		}
		
		if (deviceHeader == null) {
			deviceType.setDeviceType(DeviceType.NONE);
			deviceType.setCurrentUser(-1);
			deviceType.setTotalUsers(-1);
			deviceType.setMaxRecordsPerUser(-1);
		} else if (deviceHeader instanceof BPHeader) {
			deviceType.setDeviceType(1);
			BPHeader bpHeader = (BPHeader) deviceHeader; 
			deviceType.setCurrentUser(bpHeader.getCurrentUser());
			deviceType.setMaxRecordsPerUser(bpHeader.getMaxRecordsPerUser());
			deviceType.setTotalUsers(bpHeader.getTotalUsers());			
		} else if (deviceHeader instanceof BGHeader) {
			deviceType.setDeviceType(2);
			deviceType.setCurrentUser(0);//BGM has no user information
			deviceType.setTotalUsers(1);// BG metor only has one user
			BGHeader bgHeader = (BGHeader) deviceHeader;
			deviceType.setMaxRecordsPerUser(bgHeader.getRecords());
		} else if (deviceHeader instanceof IrHeader) {
			deviceType.setDeviceType(5);
			deviceType.setCurrentUser(0);//IR termor has no user information
			deviceType.setTotalUsers(1);// IR termor only has one user
			deviceType.setMaxRecordsPerUser(10);//IR termor has only 10 records(always)
		}
		return deviceType;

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
		// Suppressed once the reply has finished the command, so detection reports either 2011 or
		// 2012, never both.
		if (bFinished) {
			return;
		}
		Message mMsg = mCallBackHandler.obtainMessage(
				2012, 1, -1);
		Bundle data = new Bundle();
		data.putParcelable("BTInfo", aBTInfo);
		mMsg.setData(data);
		mCallBackHandler.sendMessage(mMsg);

		bFinished = true;
	}

	@Override
	public void sendExtraCommands(Object chat) {

	}
}
