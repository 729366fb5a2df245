/*
 * Runs a remote-start session with a blood pressure device over Bluetooth. It sends the single
 * byte 0xA0, then reads the reply byte by byte through getData. The first reply byte must be 0x50
 * for any later bytes to be processed. After that, the bytes are grouped into frames whose first
 * byte picks the frame kind. Results, progress and failures go to mCallBackHandler as messages
 * carrying the "BTInfo" parcel. When no reply has arrived by handleTimeout, a failure is reported;
 * otherwise mRemoteStartingHandler polls every 20 seconds until a frame ends the session.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;
import java.util.Calendar;

public class CommandRemoteStarting extends BTCommands {
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth" ;
	/**
	 * Counts every byte accepted after the uuid check, including the first; byteData keeps only
	 * that first byte.
	 */
	protected int iDataLength = 0;
	protected byte[] byteData = null ;
	
	/**
	 * 1-based position inside the current frame; byteRealTimeData has 10 slots because the longest
	 * frame, the 0x55 kind, is 10 bytes.
	 */
	protected int iRealTimeDataLength = 0;
	protected byte[] byteRealTimeData = null ;
	protected int iRealTimeValue = 0;		
	
	protected byte[] byteCmd = null ;
	protected int iUserZone = 0;
	
	/**
	 * iCommandStatus is the kind of the current frame, set from its first byte; iStatus becomes
	 * STATUS_SKIP when the current 0x54 frame's value must not be reported.
	 */
	protected int iCommandStatus = 0 ;
	protected int iStatus = 0 ;
	
	public static final int STATUS_NORMAL = 0 ;
	public static final int STATUS_SKIP = 1 ;
	
	
	public static final int COMMAND_STATUS_ZERO = 0;
	public static final int COMMAND_STATUS_52 = 52 ;
	public static final int COMMAND_STATUS_53 = 53 ;
	public static final int COMMAND_STATUS_54 = 54 ;
	public static final int COMMAND_STATUS_55 = 55 ;
	public static final int COMMAND_STATUS_56 = 56 ;
	public static final int COMMAND_STATUS_57 = 57 ;
	public static final int COMMAND_STATUS_67 = 67 ;
	
	
	public CommandRemoteStarting(){

		BTCommand command = new BTCommand();
		
		byteCmd = new byte[1];
		byteCmd[0] = (byte)(0xA0) ;

		Log.i(TAG, "CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));
		
		command.setCommandString(byteCmd);
		this.addCommand(command);
		// Once the 12 seconds have passed, handleTimeout decides between failing at once and
		// starting the 20-second watchdog.
		this.setTimeout(12000);
		
		initData();
	}

	private void initData(){
		iDataLength = 0;
		iRealTimeDataLength = 0 ;
		byteData = new byte[1] ;
		byteRealTimeData = new byte[10];		
		iRealTimeValue = 0 ;
	}
	
	@Override
    public void setCallBackHandler(Handler cHandler) {
		mCallBackHandler = cHandler ;       	
    }	
	
	@Override
    public void getData(int data,Object uuid) {
		
		// Notifications from other characteristics are dropped, but a null uuid is accepted.
		if(uuid != null && !uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")){
			return ;
		}
		
		if(bFinished)
			return ;
		
		iDataLength ++ ;
		// If the first byte was not 0x50, every later byte is only counted and then ignored.
		if(iDataLength > 1 && byteData[0] != 0x50)
		{
			return ;
		}
		else if(iDataLength > 1)
		{
			iRealTimeDataLength ++ ;
		 	//如果狀態非收縮壓分壓命令，且長度超過 3，則表示不是即時量測資料
			if(iCommandStatus != COMMAND_STATUS_55 && iRealTimeDataLength > 3){ 
				iRealTimeDataLength = 1 ;
				iRealTimeValue = 0;
				iCommandStatus = COMMAND_STATUS_ZERO;
				
				iStatus = STATUS_NORMAL;
			}
			else if(iCommandStatus == COMMAND_STATUS_55 && iRealTimeDataLength > 10){  //如果狀態為收縮壓分壓命令，且長度超過 10，則表示不是即時量測資料
				iRealTimeDataLength = 1 ;
				iRealTimeValue = 0;
				iCommandStatus = COMMAND_STATUS_ZERO;
				iStatus = STATUS_NORMAL;
			}
			
			// The resets above keep the position at 10 or below, so the write stays inside the
			// array.
			byteRealTimeData[iRealTimeDataLength-1] = (byte) data;
			
			int iReturnValue = 0;
			
			if(iCommandStatus == COMMAND_STATUS_54){
				// A raw second byte above 3 stops the value from being reported, because it only
				// supplies the hundreds.
				if(iRealTimeDataLength ==  2 && (byteRealTimeData[iRealTimeDataLength-1] & 0x0ff) > 3){
					iStatus = STATUS_SKIP;
				}
				else if(iRealTimeDataLength ==  2){
					
					try{

						// The text HexToInteger gives for the byte is parsed as a decimal number;
						// text "1" then "25" gives 1*100+25 = 125. Text that is not numeric marks
						// the frame as skipped.
						iReturnValue = Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1]));
						iRealTimeValue = iReturnValue * 100 ;
					}
					catch(NumberFormatException e){
						Log.e(TAG,"not integer",e) ;
						iStatus = STATUS_SKIP;
					}
				}
				
				if(iRealTimeDataLength == 3)
				{
					try{
						
						iReturnValue = Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1]));
						iRealTimeValue += iReturnValue ;
					}
					catch(NumberFormatException e){
						Log.e(TAG,"not integer",e) ;
						iStatus = STATUS_SKIP;
					}
					
				}
				
				// The value is reported only once all three bytes are in, neither byte was
				// rejected, and reporting was not turned off through
				// setReturnRealTimeMeasurementData.
				if(iRealTimeDataLength == 3 && iStatus == STATUS_NORMAL && bReturnRealTimeMeasurementData){

					Message msg = mCallBackHandler.obtainMessage(2015,1,-1);
					Bundle bundle = new Bundle();
					bundle.putInt("Data", iRealTimeValue);
					bundle.putParcelable("BTInfo", this.aBTInfo);
					msg.setData(bundle);
					mCallBackHandler.sendMessage(msg);
				}					
			}
			
			if(iCommandStatus == COMMAND_STATUS_55 && iRealTimeDataLength == 10){

				Message msg = mCallBackHandler.obtainMessage(2016,1,-1);

				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				bundle.putParcelable("BTInfo", this.aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);


				// state 3 = connected
				if(this.aBTChat != null && this.aBTChat.getState() == 3){
			       	byte[] stopCmd = new byte[1];
			       	stopCmd[0] = (byte)0xAB;
					try {
						this.aBTChat.write(stopCmd);
					} catch (NoBTWriterException e) {
						e.printStackTrace();
					}					
				}

                // Removing what=1 cancels any pending watchdog check, so a 2014 failure cannot
                // follow this result.
                mRemoteStartingHandler.removeMessages(1);

				bFinished = true ;
			}
			
			if(iCommandStatus == COMMAND_STATUS_56 && iRealTimeDataLength ==  2){
				
				// arg1 carries the frame's second byte, the only byte after the header.
				Message msg = mCallBackHandler.obtainMessage(2019,byteRealTimeData[1],-1);

				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				bundle.putParcelable("BTInfo", this.aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);				
				
				
				if(this.aBTChat != null && this.aBTChat.getState() == 3){
			       	byte[] stopCmd = new byte[1];
			       	stopCmd[0] = (byte)0xAB;
					try {
						this.aBTChat.write(stopCmd);
					} catch (NoBTWriterException e) {
						e.printStackTrace();
					}					
				}				
				mRemoteStartingHandler.removeMessages(1);				
				bFinished = true ;				
			}
			
			// The header is classified last, so the checks above act only on later bytes of a
			// frame and never on the header itself.
			if(iRealTimeDataLength == 1){
				// Headers 0x53, 0x57 and 0x67 end the session at once, with 2017, 2018 and 2020;
				// 0x56, 0x54 and 0x55 only set the state for the bytes that follow.
				if((byte) data == (byte)0x53){

					Message msg = mCallBackHandler.obtainMessage(2017,1,-1);
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
					bundle.putParcelable("BTInfo", this.aBTInfo);
					msg.setData(bundle);
					mCallBackHandler.sendMessage(msg);
					
					iCommandStatus = COMMAND_STATUS_53 ;
	                mRemoteStartingHandler.removeMessages(1);
					bFinished = true ;					
				}
				else if((byte) data == (byte)0x57){
					
					iCommandStatus = COMMAND_STATUS_57 ;

					Message msg = mCallBackHandler.obtainMessage(2018,1,-1);	
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));			
					bundle.putParcelable("BTInfo", this.aBTInfo);
					msg.setData(bundle);				
					mCallBackHandler.sendMessage(msg);

				   	
	                mRemoteStartingHandler.removeMessages(1);
					bFinished = true ;					
				}
				else if((byte) data == (byte)0x67){
					
					iCommandStatus = COMMAND_STATUS_67;
					Message msg = mCallBackHandler.obtainMessage(2020,1,-1);					
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));			
					bundle.putParcelable("BTInfo", this.aBTInfo);
					msg.setData(bundle);				
					mCallBackHandler.sendMessage(msg);

					
	                mRemoteStartingHandler.removeMessages(1);
					bFinished = true ;					
				}
				else if((byte) data == (byte)0x56){
					iCommandStatus = COMMAND_STATUS_56 ;
				}
				else if((byte) data == (byte)0x54){
					iCommandStatus = COMMAND_STATUS_54 ;
				}
				else if((byte) data == (byte)0x55){
					iCommandStatus = COMMAND_STATUS_55 ;
				}
				else{
					// An unknown header still takes up a 3-byte frame, because the reset above
					// happens only on the 4th byte.
					iCommandStatus = COMMAND_STATUS_ZERO ;
				}	
			}
			
			
			Log.i(TAG,"iStatus = "+iStatus+",iCommandStatus ="+iCommandStatus+",iRealTimeDataLength="+iRealTimeDataLength);
		}
		
		// Only the first reply byte reaches this block; 0x50 is announced with iUserZone as arg1.
		if(iDataLength == 1)
		{
			byteData[iDataLength-1] = (byte) data;
			
			Log.i(TAG,"CommandRemoteStarting length="+iDataLength+",data="+data);
			if(!bFinished && (byte) data == (byte)0x50){
				
				Message msg = mCallBackHandler.obtainMessage(2013,iUserZone,-1);					
				Bundle bundle = new Bundle();
				bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));			
				bundle.putParcelable("BTInfo", this.aBTInfo);
				msg.setData(bundle);				
				mCallBackHandler.sendMessage(msg);
			}
			
		}
	}
	
    /**
     * Parsing is handed to the BPRawDataParser singleton, and any DataFormatException it throws
     * reaches the caller.
     */
    public static BPRecord getBPRecord(byte[] data) throws DataFormatException{
    	return BPRawDataParser.getInstance().convertToRemoteStartingFinalRecord(data);
    }

	@Override
    public boolean isDataTransferingCompleted() {
	
		return bFinished ;
	}

	
	/**
	 * Checks every 20 seconds whether data is still arriving; reports a failure
	 * once no data has been transferred for 20 seconds or more.
	 */		
    protected Handler mRemoteStartingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        	switch (msg.what) {
        	case 1:
        		
        		int iDataSecond = 20 ;
        		
        		try{
        			
        			Calendar now = Calendar.getInstance();
        			// Seconds since the last data transfer, rounded down. If this throws,
        			// iDataSecond stays at 20 and the failure branch runs.
        			iDataSecond = (int)((now.getTimeInMillis() - getLastDataTransferTimeStamp())/1000);
        		}
        		catch(Exception e){
        			
        		}
        		
        			
        		Log.i(TAG,"Date Time Period = "+ iDataSecond);
        		
        		// A gap of 20 seconds or more ends the session with the same 2014 failure as a
        		// timeout with no data.
        		if(iDataSecond >= 20){

    				Message send_msg = mCallBackHandler.obtainMessage(2014,1,-1);                                	
    				Bundle bundle = new Bundle();
                    bundle.putParcelable("BTInfo", aBTInfo);
    				send_msg.setData(bundle);
    				mCallBackHandler.sendMessage(send_msg);
                    mRemoteStartingHandler.removeMessages(1);
                    bFinished = true ;
        		}
        		else{
        			
        			Message send_msg = mRemoteStartingHandler.obtainMessage(1,1,-1);
                	Bundle bundle = new Bundle();
                    bundle.putParcelable("BTInfo", aBTInfo);
                    send_msg.setData(bundle);
                    // While data keeps arriving, the check schedules itself again for 20 seconds
                    // later.
                    mRemoteStartingHandler.sendMessageDelayed(send_msg, 20 * 1000);      
        		}
        		
        		break;
        	}
        }
    };    
	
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
		if(D) Log.d(TAG, "handleTimeout() ,bFinished="+bFinished+",data length="+this.iDataLength);
		
		// With no byte received by the timeout, the failure is immediate. Any byte at all starts
		// the watchdog instead.
		if(!bFinished && this.iDataLength == 0){
			
			Message msg = mCallBackHandler.obtainMessage(2014,1,-1);                                	            
			Bundle bundle = new Bundle();
            bundle.putParcelable("BTInfo", this.aBTInfo);
			msg.setData(bundle);
			mCallBackHandler.sendMessage(msg);
            mRemoteStartingHandler.removeMessages(1);
            bFinished = true ;
		}
		else{
			
			Message msg = mRemoteStartingHandler.obtainMessage(1,1,-1);
        	Bundle bundle = new Bundle();
            bundle.putParcelable("BTInfo", this.aBTInfo);
            msg.setData(bundle);
            mRemoteStartingHandler.sendMessageDelayed(msg, 20 * 1000);
		}
	}
	
	@Override
	public void sendExtraCommands(Object object) {
		// Any other object is ignored. The stop command's first byte sequence is written only
		// while the chat is connected.
		if(object instanceof CommandRemoteStop){
			
			if(this.aBTChat != null && this.aBTChat.getState() == 3){
				
		       	byte[] stopCmd = ((CommandRemoteStop)object).getCommandList().get(0).getCommandString();

				try {
					this.aBTChat.write(stopCmd);
				} catch (NoBTWriterException e) {
					e.printStackTrace();
				}   	
			}			
		}
	}
	
	@Override
	public void handleException(Object object) {
       // An exception is handled like an extra command, so passing a CommandRemoteStop writes its
       // stop bytes.
       sendExtraCommands(object);
	}
	 
	public void setReturnRealTimeMeasurementData(boolean bReturnRealTimeMeasurementData){

	
		this.bReturnRealTimeMeasurementData = bReturnRealTimeMeasurementData ;
	}
	
	/**
	 * Defaults to true, so 0x54 values are reported unless a caller turns this off.
	 */
	private boolean bReturnRealTimeMeasurementData = true ;
}
