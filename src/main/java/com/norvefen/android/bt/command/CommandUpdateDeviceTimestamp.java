/*
 * Builds a seven-byte command of 0xA1 followed by the current local year, month, day, hour, minute
 * and second, sends it, and waits up to 3000 ms for a reply. getData stores up to five reply bytes
 * from the fff4 characteristic. When one of them is 0x66, it posts the bytes so far with what 2005
 * and finishes. If no such byte arrives in time, handleTimeout posts 2006 when a handler is set.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;
import java.util.Calendar;

public class CommandUpdateDeviceTimestamp  extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength =0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;

	
	
	public CommandUpdateDeviceTimestamp()
	{ 
		super ();
		BTCommand aCommand = new BTCommand();
		byteCmd = new byte[7];
		byteCmd[0] = (byte) 0xA1;
		// The clock is read once here, so the command carries the construction time, not the send
		// time.
		Calendar aC = Calendar.getInstance();
		
		// year offset from 2000, month, day, hour, minute, second
		byteCmd[1] = (byte) ((aC.get(Calendar.YEAR) - 2000) & 0xFF);
		// Calendar months count from 0, hence the +1, so March gives 3. The year byte is the year
		// minus 2000, so year 2000+n gives n.
		byteCmd[2] = (byte) (aC.get(Calendar.MONTH)+1 &0xFF);
		byteCmd[3] = (byte) (aC.get(Calendar.DAY_OF_MONTH) &0xFF);
		byteCmd[4] = (byte) (aC.get(Calendar.HOUR_OF_DAY) &0xFF);
		byteCmd[5] = (byte) (aC.get(Calendar.MINUTE) &0xFF);
		byteCmd[6] = (byte) (aC.get(Calendar.SECOND) &0xFF);
		
		Log.i(TAG,"CommandUpdateDeviceTimestamp cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aCommand.setCommandString(byteCmd);
		
		addCommand(aCommand);
		
		setTimeout(3000);
		
		initData();
	}

	private void initData()
	{
		 
		iDataLength = 0;
		byteData = new byte[5];
		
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
		// Only the first five reply bytes are stored and checked, so the acknowledge byte has to
		// be among them.
		if (iDataLength > byteData.length)
			return;

		byteData[iDataLength-1] = (byte) (data & 0xFF);
		
	 	if ( !bFinished  )
		{
			if ( (byte)(data & 0xFF ) == (byte) 0x66   ) // acknowledge byte
			{						
				if (mCallBackHandler != null)
		        {
					Message msg = mCallBackHandler.obtainMessage(2005,1, -1);
					Bundle bundle = new Bundle();
					// The posted copy holds the bytes up to and including the acknowledge byte,
					// for example 2 bytes if it came second.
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
	 * Posts what 2006 only when no acknowledge arrived and a handler is set, then marks the
	 * command finished either way.
	 */
	public void handleTimeout()
	{
		if (!bFinished)
		{
			if (mCallBackHandler != null)
			{
			
				Message msg = mCallBackHandler.obtainMessage(2006,1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		    	mCallBackHandler.sendMessage(msg);
		    }
			
			bFinished = true;
		}
	}





	 
}
