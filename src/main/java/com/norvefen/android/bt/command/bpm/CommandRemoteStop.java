/*
 * Holds the single byte 0xA3 as a one-step command with a 1200 ms timeout. It exists to be sent,
 * for example through CommandRemoteStarting.sendExtraCommands, which writes its first command.
 * Replies are not read, and handleTimeout and sendExtraCommands do nothing here, so this class
 * never sends a callback message.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Handler;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

public class CommandRemoteStop extends BTCommands {
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth" ;
	protected int iDataLength = 0;
	protected byte[] byteData = null ;
	protected byte[] byteCmd = null ;
	
	public CommandRemoteStop(){
		
		BTCommand command = new BTCommand();
		
		byteCmd = new byte[1];
		byteCmd[0] = (byte)(0xA3) ;

		Log.i(TAG, "CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));
		
		command.setCommandString(byteCmd);
		this.addCommand(command);
		this.setTimeout(1200);
	}

	@Override
    public void setCallBackHandler(Handler cHandler) {
		mCallBackHandler = cHandler ;       	
    }	
	
	@Override
    public void getData(int data,Object uuid) {
		
		// Even on the expected characteristic the byte is discarded, and nothing here sets
		// bFinished.
		if(uuid != null && !uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")){
			return ;
		}
		
		// no response is processed for this command
		
		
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
	}
	
	@Override
	public void sendExtraCommands(Object object) {
	}
	
	 
}
