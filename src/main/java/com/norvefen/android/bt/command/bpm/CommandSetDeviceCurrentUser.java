/*
 * Sends 0xA5 followed by a code that selects user 0, 1 or 2, then waits up to 2 seconds for the
 * device to answer. getData stores up to two reply bytes. A byte of 0xA6 or 0x67 reports message
 * 2037 and finishes. If the session is still unfinished when handleTimeout runs, it reports 2038.
 * Both messages carry iCurrentUser as arg1.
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

public class CommandSetDeviceCurrentUser extends BTCommands {

	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth" ;
	protected int iDataLength = 0;
	protected byte[] byteData = null ;
	protected byte[] byteCmd = null ;
	protected int iCurrentUser = 0 ;
	
	/**
	 * Do not allow this class to be instantiated by application level code.
	 * @hide
	 */	
	private CommandSetDeviceCurrentUser(){
		
	}
	
	/**
	 * @param iCurrentUser
	 */	
	public CommandSetDeviceCurrentUser(int iCurrentUser){
		
		BTCommand command = new BTCommand();
		
		byteCmd = new byte[2];
		byteCmd[0] = (byte)(0xA5) ;

		this.iCurrentUser = iCurrentUser ;
		
		// 4 => User 1
		// 8 => User 2
		// 12 => User 3
		
		if(iCurrentUser == 0)
			byteCmd[1] = 0x04 ;
		else if (iCurrentUser == 1)
			byteCmd[1] = 0x08 ;
		else if (iCurrentUser == 2)
			byteCmd[1] = 0x0C ;
		Log.i(TAG, "CommandSetDeviceCurrentUser cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));
		
		command.setCommandString(byteCmd);
		this.addCommand(command);
		this.setTimeout(2000);
		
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
		
		// Bytes after the second are still counted but never stored or checked, so a late 0xA6 has
		// no effect.
		if(iDataLength > byteData.length)
			return ;
		
		byteData[iDataLength-1] = (byte) data;

		// Either byte position can end the exchange; for example a reply of A6 alone reports Data
		// = {A6}.
		if(!bFinished && ((byte) data == (byte)0xA6 || (byte) data == (byte)0x67)){

			// With no handler set, the command still finishes, just without notifying anyone.
			if(mCallBackHandler != null){


				Message msg = mCallBackHandler.obtainMessage(2037,iCurrentUser,-1);				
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
		// Runs only while no finishing byte has arrived, so a session that already reported 2037
		// never also reports 2038.
		if(!bFinished){
			Message msg = mCallBackHandler.obtainMessage(2038,iCurrentUser,-1);
        	Bundle bundle = new Bundle();
            bundle.putParcelable("BTInfo", this.aBTInfo);
            msg.setData(bundle);
            mCallBackHandler.sendMessage(msg);
            bFinished = true ;
		}
	}
	
	@Override
	public void sendExtraCommands(Object object) {
	}	
}
