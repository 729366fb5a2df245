/*
 * Sends "BT:V" and collects up to 20 reply bytes from the fff4 characteristic. Once at least 10
 * bytes are in and the last two are 0x42 0x54, the received bytes are posted with what 2003 and
 * the command is marked finished. If that does not happen within 1500 ms, handleTimeout posts
 * 2004. parseValuesHexData wraps the posted bytes as text in a FirmwareVersion.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.FirmwareVersion;

import java.util.Arrays;

public class CommandGetVersion extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength =0;
	/**
	 * Holds 20 bytes, and initData replaces it with a fresh array of the same size.
	 */
	protected byte[] byteData = new byte[10*2];

	
	public CommandGetVersion()
	{
		super ();
		BTCommand aCommand = new BTCommand();
		aCommand.setCommandString("BT:V".getBytes());
		addCommand(aCommand);
		setTimeout(1500);
		
		initData();
	}

	private void initData()
	{
		 
		iDataLength = 0;
		byteData = new byte[10*2];
		
	}
	
	 
	public void  setCallBackHandler(Handler aHandler)
	{
		this.mCallBackHandler = aHandler;
	}
	
	public void getData(int data,Object characteristic)
	{		 
		
		
		if  ( (characteristic != null) && (!characteristic.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) )
			return ;

		iDataLength++;
		// Bytes past the 20th are counted but neither stored nor checked, so a reply whose
		// terminator falls later can only end by timeout.
		if (iDataLength > byteData.length)
			return;

		byteData[iDataLength-1] = (byte) (data & 0xFF);
		
		if (iDataLength  >= 10 && ! bFinished)
		{
			if ( (byte)(data & 0xFF ) == (byte) 0x54 && byteData[iDataLength -2] ==  (byte) 0x42 ) // "BT" terminator
			{						
				if (mCallBackHandler != null)
		        {
					Message msg = mCallBackHandler.obtainMessage(2003,1, -1);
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
	
	 
	
	public static FirmwareVersion parseValuesHexData(byte[] byteData)
	{ 
		FirmwareVersion aVersion = new FirmwareVersion();
		// Decodes with the platform default charset, and the two terminator bytes stay in the
		// text.
		aVersion.setVersionInfo(new String(byteData));
		return aVersion;
	}
	
	
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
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
	 * Posts what 2004 only if the terminator never arrived, then marks the command finished.
	 */
	public void handleTimeout()
	{
		if (!bFinished)
		{
		
		Message msg = mCallBackHandler.obtainMessage(2004,1, -1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", aBTInfo);
		msg.setData(bundle);
    	mCallBackHandler.sendMessage(msg);
		
		bFinished = true;
		}
	}
}
