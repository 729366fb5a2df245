/*
 * Sends "BT:9", waits 1400 ms, then sends "BT:" followed by a user zone. It collects the reply
 * byte by byte through getData into a 2048-byte buffer. When the 25th byte arrives, the zone byte
 * at offset 8 is either read to choose the zone or overwritten with the requested zone. Once more
 * than 287 bytes have arrived and the last two are 0xF7 0xF8, the received part of the buffer is
 * posted to the callback handler with what 2001 and arg1 1001, and the command is marked finished.
 * The static parsers later split that buffer into a header from bytes 8 to 24 and values from byte
 * 40. handleTimeout posts what 6 if no complete reply was seen.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandGetDeviceRecords  extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	protected int iDataLength =0;
	protected byte[] byteData = null;
	/**
	 * When true, getData takes the zone from byte 8 of the reply instead of forcing the requested
	 * zone into it.
	 */
	private boolean bAutoFetchDataAccrodingToDeviceCurrentUser = false;

	protected int iCurrentUser = 0; // user zone 0, 1 or 2
	
	public CommandGetDeviceRecords()
	{
		// Delegates with zone "0", so the second queued command is "BT:0".
		this("0");
	}
	
	public CommandGetDeviceRecords(String zone)
	{ 
		super ();
		BTCommand aCommand = new BTCommand();
		aCommand.setCommandString("BT:9".getBytes());
		aCommand.setDelayTime(1400);
		addCommand(aCommand);
		
		// A non-numeric zone makes Integer.parseInt throw here, so construction fails; the zone
		// text itself goes unchanged into the second command.
		iCurrentUser = Integer.parseInt(zone);
		aCommand = new BTCommand();
		aCommand.setCommandString(("BT:"+zone).getBytes());
		addCommand(aCommand);
		setTimeout(9000);
		
		initData();
	}

	/**
	 * Rewrites the second queued command in place to "BT:"+zone and is called from getData in auto
	 * mode. A parse failure is only printed and leaves iCurrentUser as it was. If the list holds
	 * fewer than two commands, get(1) throws and only a warning is logged.
	 */
	private void setInternalUserZone(String zone)
	{
		try {
			iCurrentUser = Integer.parseInt(zone);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		try {
			BTCommand aCommand = getCommandList().get(1);			
			aCommand.setCommandString(("BT:"+zone).getBytes());
		}
		catch (Exception e)
		{
			Log.w(TAG, "this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setInternalUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
		
	}
	
	/**
	 * Unlike setInternalUserZone, this clears and rebuilds the whole command list and resets the
	 * receive buffer. It has to run before the command is sent.
	 */
	public void setUserZone(String zone)
	{
		try {
			iCurrentUser = Integer.parseInt(zone);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			getCommandList().clear();
			BTCommand aCommand = new BTCommand();
			aCommand.setCommandString("BT:9".getBytes());
			aCommand.setDelayTime(1400);
			addCommand(aCommand);
			
			aCommand = new BTCommand();
			aCommand.setCommandString(("BT:"+zone).getBytes());
			addCommand(aCommand);
			setTimeout(9000);
			
			initData();
		}
		catch (Exception e)
		{
			Log.w(TAG, "this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
	}
	
	public void setFectDataAccordingToDeviceCurrentUser(boolean bAutoFetchDataAccrodingToDeviceCurrentUser)
	{
		this.bAutoFetchDataAccrodingToDeviceCurrentUser = bAutoFetchDataAccrodingToDeviceCurrentUser;			
	}
	public boolean getFectDataAccordingToDeviceCurrentUser( )
	{
		return this.bAutoFetchDataAccrodingToDeviceCurrentUser ;			
	}
	
	private void initData()
	{
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2048];
		
	}
	
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
	}

	/**
	 * Maps the zone byte at offset 8 to an index: 0 gives 0, 16 gives 1, 32 gives 2, and any other
	 * value falls back to 0. For example, 0x10 gives zone 1.
	 */
	private  int getDeviceCurrentUser (byte[] data)
	{
		if ((data[8] & 0xFF) == 0 )
		{
			return 0;
		}			
		else if ((data[8] & 0xFF) == 16)
		{
			return 1;
		}
		else if ((data[8] & 0xFF) == 32)
		{
			return 2;
		}
		else 
		{
			return 0;
		}
	}
	
	public void getData(int data,Object characteristic)
	{		 
		
		// Bytes from any characteristic other than the fff4 UUID are dropped, while a null
		// characteristic is accepted.
		if  ( (characteristic != null) && (!characteristic.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) )
			return ;

		// The count keeps growing past the buffer size, so bytes after the 2048th are dropped and
		// no index beyond the array is written.
		iDataLength++;
		if (iDataLength > byteData.length)
			return;

		byteData[iDataLength-1] = (byte) (data & 0xFF);
		
		// Runs once, when the 25th byte (index 24) arrives, and acts only on the three known zone
		// values at offset 8.
		if ( iDataLength == 25)
		{
			if ( (byteData[8] & 0xFF) == 0 || (byteData[8] & 0xFF) == 16 || (byteData[8] & 0xFF) == 32   )
			{
				if (bAutoFetchDataAccrodingToDeviceCurrentUser ) 
				{
					iCurrentUser = getDeviceCurrentUser (byteData);
					setInternalUserZone (""+iCurrentUser);					
				}
				else
				{
					//zone 同時也要替代 
					if (iCurrentUser  == 0 )
						byteData[8] = 0;
					else if (iCurrentUser  == 1 )
						byteData[8] = 16;
					else if (iCurrentUser  == 2 )
						byteData[8] = 32;
					
				}
			}
			
		}
		
		
		// More than 287 bytes are required before an 0xF7 0xF8 pair counts as the end, so an
		// earlier pair inside the data is ignored. bFinished stops a second post.
		if (iDataLength  > 287 && ! bFinished)
		{
			if ( (byte)(data & 0xFF ) == (byte) 0xF8 && byteData[iDataLength -2] ==  (byte) 0xF7 )
			{						
				if (mCallBackHandler != null)
		        {
					Message msg = mCallBackHandler.obtainMessage(2001,1, -1);
			    	msg.arg1 = 1001; 
					Bundle bundle = new Bundle();
					// Posts a copy trimmed to the received length, for example 300 bytes rather
					// than all 2048.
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
	 * Dispatches on the header type. BP values get bounds 40 and length-8, and BG values get
	 * bounds 40 and records*6+40, so 5 records give 40 and 70. Any other header type returns null.
	 */
	public static Object parseValuesHexData(Object aheader,byte[] byteData) throws DataFormatException
	{		 
		Object result = null;		
		if (aheader instanceof BPHeader)
			result = BPRawDataParser.getInstance().parseValuesHexData((BPHeader) aheader, ByteUtils.subbytes(byteData, 40,byteData.length-8));
		else if (aheader instanceof BGHeader)
		{
			// each BG record takes 6 bytes after the 40-byte prefix
			result = BGRawDataParser.getInstance().parseValuesHexData((BGHeader) aheader, ByteUtils.subbytes(byteData, 40,((BGHeader) aheader).getRecords()*6+40) );
		}
		return result;
	}
	 
	public static Object parseHeaderHexData(byte[] byteData) throws DataFormatException
	{
		 
		Object aHeader  = null;
		// Hands the bytes bounded by 8 and 24 to the shared header parser, whose result the
		// callers test as BPHeader or BGHeader.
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
	
	/**
	 * Posts what 6 with the BTInfo only if no terminator was seen, then marks the command finished
	 * so a late terminator posts nothing.
	 */
	public void handleTimeout()
	{
		
		if (!bFinished)
		{
			Message msg = mCallBackHandler.obtainMessage(6,1, -1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("BTInfo", aBTInfo);
			msg.setData(bundle);
	        mCallBackHandler.sendMessage(msg);
			bFinished = true; 
		}
		
	}
}
