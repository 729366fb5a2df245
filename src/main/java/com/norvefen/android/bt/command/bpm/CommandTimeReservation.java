/*
 * Sets one of three device reservation slots to a time given as "HHmm". The constructor checks its
 * input and builds the five-byte command 0xAA 0x01 slot hour minute, with a 3-second timeout.
 * getData keeps up to two reply bytes and finishes on 0x5A with message 2009. handleTimeout
 * reports 2010 if the session is still unfinished, and both messages carry the slot as arg1.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;
import java.util.Calendar;

public class CommandTimeReservation extends BTCommands {
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth" ;
	protected int iDataLength = 0;
	protected byte[] byteData = null ;
	protected byte[] byteCmd = null ;
	private int iTimeZone = 0;
	
	public static final int RESERVATION_1 = 1 ;
	public static final int RESERVATION_2 = 2 ;
	public static final int RESERVATION_3 = 3 ;
	
	/**
	 * Do not allow this class to be instantiated by application level code.
	 * @hide
	 */	
	private CommandTimeReservation(){
		
	}
	
	/**
	 * @param iReservationSpace reservation slot, 1 to 3
	 * @param iTime time as "HHmm"
	 */	
	public CommandTimeReservation(int iReservationSpace ,String iTime)  throws ReservationFormatException{

		// Slots outside 1 to 3 and the time "0000" are rejected before any command is built. A
		// null time throws NullPointerException here instead.
		if(iTime.equals("0000") || iReservationSpace > 3 || iReservationSpace < 1){
			
			bFinished = true ;
			throw new ReservationFormatException();
		}
		
		iTimeZone = iReservationSpace ;
		
		BTCommand command = new BTCommand();
		
		byteCmd = new byte[5];
		byteCmd[0] = (byte)(0xAA) ;
		Calendar now = Calendar.getInstance();
		byteCmd[1] = (byte) 0x01 ;
		
		// For slots 1 to 3 the mask leaves the value unchanged.
		byteCmd[2] = (byte)((byte)(iReservationSpace) & 0x03) ;
		
		// Hour and minute are stored as plain binary values; "0730" becomes bytes 7 and 30. A time
		// shorter than four characters throws from substring, and non-digits throw
		// NumberFormatException.
		byteCmd[3] = (byte)(Integer.parseInt(iTime.substring(0,2)));
		byteCmd[4] = (byte)(Integer.parseInt(iTime.substring(2,4)));
		Log.i(TAG, "CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));
		
		command.setCommandString(byteCmd);
		this.addCommand(command);
		this.setTimeout(3000);
		
		initData();
	}

	private void initData(){
		iDataLength = 0;
		byteData = new byte[2];
	}

	/**
	 * @param cHandler
	 */
	@Override
    public void setCallBackHandler(Handler cHandler) {
		mCallBackHandler = cHandler ;
    }	
	
	/**
	 * @param data
	 */	
	@Override
    public void getData(int data,Object uuid) {
		
		if(uuid != null && !uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")){
			return ;
		}
		iDataLength ++ ;
		
		// Only the first two reply bytes are stored and checked; later ones just raise the
		// counter.
		if(iDataLength > byteData.length)
			return ;
		
		byteData[iDataLength-1] = (byte) data;
	
		// A 0x5A in either position confirms the reservation. With no handler set the command
		// still finishes, without reporting.
		if(!bFinished && ((byte) data == (byte)0x5A )){
			
			if( mCallBackHandler != null){
				Message msg = mCallBackHandler.obtainMessage(2009,this.iTimeZone,-1);
				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));				
				bundle.putParcelable("BTInfo", this.aBTInfo);
				msg.setData(bundle);				
				mCallBackHandler.sendMessage(msg);
			}
			bFinished = true ;					
		}
		
	}
	

	@Override
    public boolean isDataTransferingCompleted() {
	
		return bFinished ;
	}

	
	/**
	 * @param aBTInfo
	 */	    
	@Override
	public void setBTInfo(BTInfo aBTInfo){
		
		this.aBTInfo = aBTInfo;
	}
	
	@Override
	public BTInfo getBTInfo(){
		return this.aBTInfo;
	}
	
	@Override
    public void handleTimeout() {
		
		// This check stops a timeout that comes after the confirmation from reporting 2010 as
		// well.
		if(!bFinished){
			Message msg = mCallBackHandler.obtainMessage(2010,this.iTimeZone,-1);
        	Bundle bundle = new Bundle();
            bundle.putParcelable("BTInfo", this.aBTInfo);
            msg.setData(bundle);
            mCallBackHandler.sendMessage(msg);
            bFinished = true ;
		}
	}
	
	/**
	 * @param object
	 */ 
	@Override
	public void sendExtraCommands(Object object) {
	}	
	
}
