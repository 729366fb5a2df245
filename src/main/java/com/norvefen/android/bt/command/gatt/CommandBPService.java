/*
 * Reassembles blood pressure service notifications that arrive one byte at a time into whole
 * records, and forwards each record to a callback Handler. getData buffers the bytes and reads the
 * record length from the first (flags) byte. Once that many bytes have arrived, it posts a Message
 * tagged 5003 or 5000 by characteristic, carrying a copy of the bytes and the BTInfo, and then
 * starts a new record. handleTimeout posts one timeout message and marks the command finished.
 * Call setCallBackHandler first: getData drops records when no handler is set, and handleTimeout
 * calls the handler directly.
 */
package com.norvefen.android.bt.command.gatt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.gatt.characteristic.bpm.Bpm;
import com.norvefen.tools.gatt.characteristic.bpm.BpmFlagInfo;

import java.util.Arrays;

public class CommandBPService extends BTCommands {
    protected static final String TAG = "HL-Lib-BLE-BPService";
	
    /**
     * Serves both as the value passed to setTimeout and as the what code of the timeout message.
     * BlueToothCommandCallbackHandler has no case for it, so there it reaches handleOtherMessage.
     */
    public static final int MESSAGE_STATUS_DEVICE_BP_SERVICE_TIMEOUT = 300000;
    
    /**
     * Number of bytes of the current record received so far; 0 means the next byte is read as a
     * flags byte.
     */
    protected int iDataLength = 0;
    
    protected byte[] byteData = null;
    protected byte[] byteCmd = null;
    
    protected Bpm aBpm = null;
    /**
     * Expected byte count of the record being assembled, decoded from its flags byte.
     */
    protected int  iTotalLength = 0;
    
    public CommandBPService() {

        setTimeout(MESSAGE_STATUS_DEVICE_BP_SERVICE_TIMEOUT);
        initData();
        
    }
    
    private void initData() {
        iDataLength = 0;
        // Twenty bytes is enough: a record is only accepted when its length is 2 to 19, so the
        // write index never passes 18.
        byteData = new byte[20];
    }
    
    /**
     * 設定Callback Handler
     * 
     * @param mCallBackHandler
     *            Callback Handler
     */
    @Override
    public void setCallBackHandler(Handler mCallBackHandler) {
        this.mCallBackHandler=mCallBackHandler;
    }
    
    /**
     * 處理接收到的資料
     * 
     * @param data
     *            藍芽裝置傳回的資料
     * @param characteristic_uuid
     *            資料所屬的Characteristic UUID
     */
    @Override
    public void getData(int data, Object characteristic_uuid) {
        
        iDataLength ++;
        byteData[iDataLength-1] = (byte) data;
    	
        if (iDataLength == 1) {
        	
            // The first byte of each record is the flags byte, and its decoded info gives the full
            // record length, flags included.
            BpmFlagInfo aFlgaInfo = BpmFlagInfo.decodeBpmFlagInfo(byteData[0]);
            
            iTotalLength = aFlgaInfo.getBpmRecordLength();
            
            // Out-of-range lengths reset the count, so the next byte starts over as a new flags
            // byte. Requiring at least 2 lets the else-if below be reached, and capping at 19
            // keeps every write inside the buffer.
            if (iTotalLength < 2 || iTotalLength > 19) {
            	iDataLength = 0;
            }
        } else if (iDataLength == iTotalLength) {
            // With no handler the record is dropped, but the count is still reset below so the
            // next record starts cleanly.
            if (mCallBackHandler != null) {
                
                // characteristic_uuid is compared by its toString text. A record from any other
                // characteristic sends no message.
                if (characteristic_uuid.toString().equalsIgnoreCase("00002a35-0000-1000-8000-00805f9b34fb")) {
                    // Bpm : Blood pressure measurement
                    Message aMsg = mCallBackHandler.obtainMessage(5003, 1, -1);
                    Bundle aBundle = new Bundle();
                    // The copy is trimmed to the record length, and later reuse of byteData cannot
                    // change what was sent.
                    aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                    aBundle.putParcelable("BTInfo", aBTInfo);
                    aMsg.setData(aBundle);
                    mCallBackHandler.sendMessage(aMsg);
                } else if (characteristic_uuid.toString().equalsIgnoreCase("00002a36-0000-1000-8000-00805f9b34fb")) {
                	// Imcp : Intermediate cuff pressure
                    Message aMsg = mCallBackHandler.obtainMessage(5000, 1, -1);
                    Bundle aBundle = new Bundle();
                    aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                    aBundle.putParcelable("BTInfo", aBTInfo);
                    aMsg.setData(aBundle);
                    mCallBackHandler.sendMessage(aMsg);
                }
            }
            
            iDataLength = 0;
            
        }        
    }
    
    /**
     * 結束資料傳輸
     * 
     * @return 是否結束資料傳輸
     */
    @Override
    public boolean isDataTransferingCompleted() {
        return bFinished;
    }
    
    /**
     * 設定要執行指令的藍芽物件資訊
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    @Override
    public void setBTInfo(BTInfo aBTInfo) {
        this.aBTInfo = aBTInfo;
    }
    
    /**
     * 取得藍芽物件資訊
     * 
     * @return 藍芽物件資訊
     */
    @Override
    public BTInfo getBTInfo() {
        return aBTInfo;
    }
    
    /**
     * 處理指令執行逾時
     */
    @Override
    public void handleTimeout() {
        // Keeps a repeated timeout from posting a second message; within this class, only this
        // method sets bFinished.
        if (bFinished) {
            return;
        }
        // arg1 is 0 here, while the data messages use 1.
        Message aMsg = mCallBackHandler.obtainMessage(MESSAGE_STATUS_DEVICE_BP_SERVICE_TIMEOUT, 0, -1);
        Bundle aBundle = new Bundle();
        aBundle.putParcelable("BTInfo", aBTInfo);
        aMsg.setData(aBundle);
        mCallBackHandler.sendMessage(aMsg);
        bFinished=true;
    }
    
    @Override
	public void sendExtraCommands(Object params) {

	}
}
