/*
 * Sends the two-byte command 0x40 followed by the given time value and waits up to 800 ms for a
 * reply. getData keeps only the first reply byte from the fff4 characteristic. If that byte is
 * 0x41, it is posted with what 2035 and the command finishes. Otherwise handleTimeout later posts
 * 2036 when a handler is set.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandSetBTStandByTime  extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength =0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;

	/**
	 * Private and empty, so outside code has to use the constructor that takes the time byte.
	 */
	private CommandSetBTStandByTime()
	{ 
	}
	
	public CommandSetBTStandByTime(byte iTime) 
	{ 
		super ();
		BTCommand aCommand = new BTCommand();
		byteCmd = new byte[2];
		byteCmd[0] = 0x40;
		// The time byte is sent unchanged, so 5 gives the bytes 0x40 0x05.
		byteCmd[1] = iTime;
		
		Log.i(TAG,"CommandSetBTStandByTime cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aCommand.setCommandString(byteCmd);
		
		addCommand(aCommand);
		setTimeout(800);
		
		initData();
	}

	private void initData()
	{
		 
		iDataLength = 0;
		byteData = new byte[1];
		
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
		// The buffer holds one byte, so only the first reply byte is checked; later bytes return
		// here and can never complete the command.
		if (iDataLength > byteData.length)
			return;

		byteData[iDataLength-1] = (byte) (data & 0xFF);
		
	 	if ( !bFinished  )
		{
			if ( (byte)(data & 0xFF ) == (byte) 0x41  ) // acknowledge byte
			{						
				if (mCallBackHandler != null)
		        {
					Message msg = mCallBackHandler.obtainMessage(2035,1, -1);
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
	 * Posts what 2036 only when no acknowledge arrived and a handler is set, then marks the
	 * command finished either way.
	 */
	public void handleTimeout()
	{
		if (!bFinished)
		{
			if (mCallBackHandler != null)
			{
			
				Message msg = mCallBackHandler.obtainMessage(2036,1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		    	mCallBackHandler.sendMessage(msg);
		    }
			
			bFinished = true;
		}
	}


	 
}
