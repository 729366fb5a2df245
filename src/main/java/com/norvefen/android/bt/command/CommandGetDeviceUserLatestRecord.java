/*
 * Sends "BT:9", waits 1200 ms, then sends "BT:" plus a zone, and gathers the reply from the fff4
 * characteristic in a 2100-byte buffer. In auto mode, when the 30th byte arrives, the header is
 * parsed, its current user is read, and the second queued command is replaced with "BT:" plus that
 * user. A reply longer than 287 bytes ending in 0xF7 0xF8 is posted with what 2026. A timeout
 * posts 2027, and a header parse failure posts 7 with the error text. getLatestRecords parses
 * every record in that buffer and returns only the last one.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.Arrays;

public class CommandGetDeviceUserLatestRecord  extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	protected int iDataLength =0;
	protected byte[] byteData = null;
	private boolean bAutoFetchDataAccrodingToDeviceCurrentUser = false;
	
	public CommandGetDeviceUserLatestRecord()
	{
		this("0");
	}
	
	public CommandGetDeviceUserLatestRecord(String zone)
	{ 
		super ();
		BTCommand aCommand = new BTCommand();
		aCommand.setCommandString("BT:9".getBytes());
		aCommand.setDelayTime(1200);
		addCommand(aCommand);
		
		aCommand = new BTCommand();
		aCommand.setCommandString(("BT:"+zone).getBytes());
		addCommand(aCommand);
		setTimeout(9000);
		
		initData();
	}

	/**
	 * Replaces the text of the second queued command; the list must hold at least two entries or
	 * get(1) throws.
	 */
	public void setUserZone(String zone)
	{
		BTCommand aCommand = getCommandList().get(1);
		
		aCommand.setCommandString(("BT:"+zone).getBytes());
	}
	
	private void initData()
	{
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2100];
		
	}
	
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
	}
	
	/**
	 * Reads the current user from a BP header and returns 0 for any other header type; a header
	 * parse failure propagates to getData.
	 */
	private int getDeviceCurrentUser (byte[] data) throws DataFormatException
	{
		Object aHeader = parseHeaderHexData(data);
		
		if (aHeader instanceof BPHeader)
		{
			return ((BPHeader) aHeader).getCurrentUser();
		}
		return 0;
	}

	public void setFectDataAccordingToDeviceCurrentUser(boolean bAutoFetchDataAccrodingToDeviceCurrentUser)
	{
		this.bAutoFetchDataAccrodingToDeviceCurrentUser = bAutoFetchDataAccrodingToDeviceCurrentUser;			
	}
	public boolean getFectDataAccordingToDeviceCurrentUser( )
	{
		return this.bAutoFetchDataAccrodingToDeviceCurrentUser ;			
	}
	 
	public void getData(int data,Object characteristic)
	{		 
		
		if  ( (characteristic != null) && (!characteristic.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) )
			return ;

		iDataLength++;
		if (iDataLength > byteData.length)
			return;

		byteData[iDataLength-1] = (byte) (data & 0xFF);
		
		// Fires once, at the 30th byte, by which point the header range bounded by 8 and 24 is in
		// the buffer.
		if (bAutoFetchDataAccrodingToDeviceCurrentUser &&  iDataLength == 30)
		{
			int iCurrentUser = 0;
			try {
				iCurrentUser = getDeviceCurrentUser (byteData);
 
				
			} catch (DataFormatException e) {
				 
				// The failure is reported as what 7 carrying the exception message as bytes, and
				// setting bFinished stops the normal completion post.
				Message msg = mCallBackHandler.obtainMessage(7,1, -1);
				Bundle bundle = new Bundle();
				bundle.putByteArray("Data",e.getMessage().getBytes());
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
				
				bFinished = true;
				
			}
			
			// Drops the zone command at index 1 and appends a new one for the device's user, so
			// user 2 gives "BT:2". iCurrentUser stays 0 when parsing failed.
			this.aCommandList.remove(1);
			BTCommand aCommand = new BTCommand();
			aCommand.setCommandString(("BT:"+iCurrentUser).getBytes());
 
			addCommand(aCommand);
		}
		
		// Uses the same end rule as the records command: more than 287 bytes and a final 0xF7 0xF8
		// pair.
		if (iDataLength  > 287 && ! bFinished)
		{
			if ( (byte)(data & 0xFF ) == (byte) 0xF8 && byteData[iDataLength -2] ==  (byte) 0xF7 )
			{						
				if (mCallBackHandler != null)
		        {
					Message msg = mCallBackHandler.obtainMessage(2026,1, -1);
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data",Arrays.copyOf(byteData, iDataLength) );
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
		        	mCallBackHandler.sendMessage(msg);
		        }	
				bFinished = true;
			}
			
			
		}
		
	}
	 
	public void  setCallBackHandler(Handler aHandler)
	{
		this.mCallBackHandler = aHandler;
	}
	
	/**
	 * Returns the last element of the parsed record list. It returns null when the header is
	 * neither BP nor BG, or when the BP values or list are null or empty. BP values get the bounds
	 * 40 and length-8.
	 */
	public static Object getLatestRecords(Object aheader,byte[] byteData) throws DataFormatException
	{		 
		Object result = null;
		Object bpData ;
		if (aheader instanceof BPHeader)
		{
			bpData = BPRawDataParser.getInstance().parseValuesHexData((BPHeader) aheader, ByteUtils.subbytes(byteData, 40,byteData.length-8));
			
			if (bpData != null && ((BPValues) bpData).getRecordList() != null && ((BPValues) bpData).getRecordList().size()>0 )
			result = ((BPValues)bpData).getRecordList().get(((BPValues) bpData).getRecordList().size()-1);
		}
		else if (aheader instanceof BGHeader)
		{
			// each BG record takes 6 bytes after the 40-byte prefix
			bpData = BGRawDataParser.getInstance().parseValuesHexData((BGHeader) aheader, ByteUtils.subbytes(byteData, 40,((BGHeader) aheader).getRecords()*6+40) );
			// With 3 parsed records, the element at index 2 is returned.
			if (((BGValues)bpData).getRecordList().size() > 0 )
			result = ((BGValues)bpData).getRecordList().get(((BGValues) bpData).getRecordList().size()-1);
			else
				result = null;
		}
		return result;
		
	}
	
	 
	public static Object parseHeaderHexData(byte[] byteData) throws DataFormatException
	{
		 
		Object aHeader  = null;
		aHeader = HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(byteData, 8,24));
		 
		return aHeader;
	}
	
	public void setBTInfo(BTInfo aInfo)
	{
		this.aBTInfo = aInfo;
	}
	public BTInfo getBTInfo( )
	{
		return aBTInfo;
	}
	
	public void sendExtraCommands(Object aCallBackHandler)
	{
		
	}
	
	public void handleTimeout()
	{
		
		if (!bFinished)
		{
			Message msg = mCallBackHandler.obtainMessage(2027,1, -1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("BTInfo", aBTInfo);
			msg.setData(bundle);
	        mCallBackHandler.sendMessage(msg);
			bFinished = true;
		}
		
	}
}
