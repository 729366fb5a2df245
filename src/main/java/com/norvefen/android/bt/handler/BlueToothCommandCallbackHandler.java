/*
 * Turns callback Messages from the device commands into calls on overridable methods, one per
 * command result, timeout or failure, so a subclass overrides only the ones it needs.
 * handleMessage switches on msg.what and reads the BTInfo and raw bytes from the Message's Bundle.
 * It parses the bytes with the matching command or parser class and then calls the result method.
 * Parse failures go to the abstract DataFormatException instead, and unmatched codes go to the
 * abstract handleOtherMessage. The three fields keep the last message's bundle, BTInfo and bytes
 * between calls, and a few cases pass on that leftover BTInfo without reading a new one.
 */
package com.norvefen.android.bt.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.CommandGetBTStandByTime;
import com.norvefen.android.bt.command.CommandGetDeviceLatestRecord;
import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.android.bt.command.CommandGetDeviceUserLatestRecord;
import com.norvefen.android.bt.command.CommandGetVersion;
import com.norvefen.android.bt.command.bpm.CommandGetReservationInfo;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.FirmwareVersion;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.bp.ReservationInfo;
import com.norvefen.tools.gatt.characteristic.bpm.Bpm;

/**
 * Because this is an android.os.Handler, handleMessage runs on the Looper thread it is bound to,
 * one message at a time, so the fields below are overwritten in the order messages arrive.
 */
public abstract class BlueToothCommandCallbackHandler extends Handler {
    /**
     * Class 的名稱常數
     */
    protected final static String TAG = "H&L-BaseLib-BlueTooth-CommandCallBackHandler";
    
    /**
     * These fields are set by each case that reads a bundle and are never cleared. Cases that skip
     * the bundle (2048, 2043, 2038, 2006, 2004) see the values of whatever message came before, or
     * null if none did.
     */
    Bundle aBundle=null;
    BTInfo aInfo=null;
    byte[] byteData=null;

    @Override
    public void handleMessage(Message msg) {
        
        switch (msg.what) {
            
            // CommandGetBTStandByTime Message
            case 2033:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                // The raw bytes are turned into a standby time by CommandGetBTStandByTime before
                // the hook sees them.
                int standbyTime=CommandGetBTStandByTime.getBTStandByTime(this.byteData);
                CommandGetBTStandByTime(aInfo,standbyTime);
                break;
            case 2034:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandGetBTStandByTimeTimeout(aInfo);;
                break;
            
            // CommandSetBTStandByTime Message
            case 2035:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                // The bytes are stored in byteData, but the hook receives only the BTInfo.
                this.byteData=aBundle.getByteArray("Data");
                CommandSetBTStandByTime(aInfo);
                break;
            case 2036:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandSetBTStandByTimeTimeout(aInfo);
                break;
            
            // CommandGetVersion Message
            case 2004:
                // This timeout reads no bundle, and its hook takes no BTInfo; the log line is its
                // only other trace.
                CommandGetVersionTimeout();
                Log.e(TAG, "Firmware no version information");
                break;
            case 2003:
                FirmwareVersion nBTFirmwareVersion=null;
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                // The version bytes are parsed into a FirmwareVersion, and the log line below
                // calls getVersionInfo on that result.
                nBTFirmwareVersion=CommandGetVersion.parseValuesHexData(this.byteData);
                CommandGetVersion(nBTFirmwareVersion);
                Log.i(TAG, "Firmware Version : " + nBTFirmwareVersion.getVersionInfo());
                break;
                
            // CommandBPService Message
            case 5003:
            	// Bpm BLE BP Service Blood Pressure Measurement
            	aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                
                // These bytes come from CommandBPService, already trimmed to the record length
                // given by their flags byte; Bpm.decodeBpm turns them into a Bpm.
                Bpm aBpm = Bpm.decodeBpm(this.byteData);
                
                CommandBPServiceBloodPressureMeasurement(aInfo, aBpm);

                break;
                
            case 5000:
            	// Imcp BLE BP Service Intermediate Cuff Pressure
            	aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                
                // aBpm is the local declared in case 5003: all cases of a Java switch share one
                // scope, so here it is only assigned.
                aBpm = Bpm.decodeBpm(this.byteData);
                
                CommandBPServiceIntermediateCuffPressure(aInfo, aBpm);

                break;
            	
            // CommandDeleteRecords Message
            case 2007:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                // msg.arg1 is passed through unchanged as the delete index; the bundle supplies
                // only the BTInfo.
                CommandDeleteRecords(aInfo, msg.arg1);
                break;
            case 2008:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandDeleteRecordsTimeout(aInfo, msg.arg1);
                break;
            
            // CommandDetectDevice Message
            case 2011:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                // The detected type travels as a second Parcelable under the key "DeviceType",
                // next to the BTInfo.
                DeviceType aDeviceType=aBundle.getParcelable("DeviceType");
                CommandDetectDevice(aInfo, aDeviceType);
                break;
            case 2012:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandDetectDeviceTimeout(aInfo);
                break;
            
            // CommandGetDeviceAllRecords Message
            case 2044:
                aBundle = msg.getData();
                aInfo = aBundle.getParcelable("BTInfo");
                this.byteData = aBundle.getByteArray("Data");
                Object aHeader;
                
                try {
                    // The header comes from the bytes that ByteUtils.subbytes selects with 8 and
                    // 24. If parsing fails, the error goes to DataFormatException and
                    // handleMessage returns without calling the records hook.
                    aHeader = HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
                } catch(DataFormatException e) {
                	DataFormatException(e.getMessage());
                    return;
                }
                // Collects the records of every user into one list before the single callback
                // below.
                BPValues aBPValues = new BPValues();
                if (aHeader instanceof BPHeader) {
                    try {
                        int userNum = ((BPHeader) aHeader).getTotalUsers();
                        int maxRecordsPerUser = ((BPHeader) aHeader).getMaxRecordsPerUser();
                        
                        // 由最後一位使用者往前，逐一解析各使用者的記錄區段
                        for (int i = userNum - 1; i >= 0; i--) {
                            Log.i(TAG, HexToInteger.getHexToString(byteData));
                            ((BPHeader) aHeader).setCurrentUser(i);
                            // Each user's slice between st and ed spans 8*maxRecordsPerUser+8
                            // bytes, and consecutive slices are 8 bytes apart. For example, with
                            // maxRecordsPerUser 2, user 0 gets st 40 and ed 64, and user 1 gets st
                            // 72 and ed 96.
                            int st = 8 + 24 + i*8*maxRecordsPerUser + 8*(i+1) + 8*i;
                            int ed = 8 + 24 + (i+1)*8*maxRecordsPerUser + 8*(i+1) + 8*(i+1);
                            BPValues tempBPValues = BPRawDataParser.getInstance().parseValuesHexData((BPHeader) aHeader,
                                    ByteUtils.subbytes(byteData, st, ed ));
                            
                            // Users are parsed from last to first and appended, so the combined
                            // list holds the highest-numbered user's records first. When
                            // getTotalUsers is 0 the loop does not run, and the hook receives an
                            // empty list.
                            aBPValues.getRecordList().addAll(tempBPValues.getRecordList());
                        }
                        // Called once, only after every user's slice has parsed without an
                        // exception.
                        CommandGetDeviceAllRecords(aInfo, (BPHeader) aHeader, aBPValues);

                    } catch (DataFormatException e) {
                        DataFormatException(e.getMessage());
                    } catch (Exception e) {
                        // Any other exception from the header getters or the parser is reported
                        // with this fixed text, and the records hook is not called.
                        DataFormatException("integer convert error!");
                    }
                } else {
                    // Only a BPHeader is accepted for this message; any other header type is
                    // reported as an error.
                    DataFormatException("not BPM data");
                }
                break;
                
            case 2045:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandGetDeviceAllRecordsTimeout(aInfo);
                break;
                

            // CommandGetDeviceLatestRecord Message
            case 2048:
                // No bundle is read here, so the hook gets the BTInfo left in aInfo by an earlier
                // message.
                CommandGetDeviceLatestRecordNoData(aInfo);
                break;
                
            case 2043:
                CommandGetDeviceLatestRecordTimeout(aInfo);
                break;
                
            case 2042:
            	try {
	            	aBundle = msg.getData();
	                aInfo = aBundle.getParcelable("BTInfo");
	                this.byteData = aBundle.getByteArray("Data");
	                Log.i(TAG, "CommandGetDeviceLatestRecord msg.arg1(DeviceType)="+msg.arg1);
	                // msg.arg1 picks the parser: 1 uses getBPRecords and 2 uses getBGRecord. Any
	                // other value calls neither hook and reports no error.
	                int iDeviceType = msg.arg1;
	                if (iDeviceType == 1) { //血壓量測裝置
	                    BPValues blPValue = CommandGetDeviceLatestRecord.getBPRecords(this.byteData);
		                CommandGetDeviceLatestRecord(aInfo, blPValue);
	                } else if (iDeviceType == 2) { //血糖量測裝置
	                    BGRecord bgRecord = CommandGetDeviceLatestRecord.getBGRecord(this.byteData);
	                    CommandGetDeviceLatestRecord(aInfo, bgRecord);
	                }
            	} catch (DataFormatException e) {
            		DataFormatException(e.getMessage());
                    // On a parse error the message ends here, and no latest-record hook is called.
                    return;            		
            	}
                
                
                break;
            
            // CommandRemoteStarting Message
            case 2017:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandRemoteStartingPhysicalStop(aInfo);
                break;
            case 2014:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandRemoteStartingTimeout(aInfo);
                break;
            case 2015:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                // Unlike the other cases, "Data" holds an int here, the real-time pressure value,
                // not a byte array.
                int iPrs=aBundle.getInt("Data");
                CommandRemoteStartingRealtimeMeasurementData(aInfo, iPrs);
                break;
            case 2016:
            	try {
	                aBundle=msg.getData();
	                aInfo=aBundle.getParcelable("BTInfo");
	                this.byteData=aBundle.getByteArray("Data");
	                // The final measurement is decoded by CommandRemoteStarting; a
	                // DataFormatException skips the final-data hook.
	                BPRecord aRecord = CommandRemoteStarting.getBPRecord(this.byteData);
	                CommandRemoteStartingFinalData(aInfo, aRecord);
            	} catch (DataFormatException e) {
            		DataFormatException(e.getMessage());
                    return;
            	}
                break;
            case 2019:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                // msg.arg1 carries the stop reason and is passed on as the notice type.
                CommandRemoteStartingFail(aInfo, msg.arg1);
                break;
            case 2018:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandRemoteStartingAppStop(aInfo);
                break;
            case 2020:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandRemoteStartingLowBattery(aInfo);
                break;
            
            // CommandSetDeviceCurrentUser Message
            case 2037:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                // Only msg.arg1 reaches the hook; the stored bytes are not used in this case.
                CommandSetDeviceCurrentUser(aInfo,msg.arg1);
                break;
            case 2038:
                // No bundle is read, so the hook gets the BTInfo left over from an earlier
                // message.
                CommandSetDeviceCurrentUserTimeout(aInfo,msg.arg1);
                break;

            // CommandTimeReservation Message
            case 2009:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandTimeReservation(aInfo, msg.arg1);
                break;
            case 2010:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandTimeReservationTimeout(aInfo, msg.arg1);
                break;
            
            // CommandDeleteReservation Message
            case 2021:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandDeleteReservation(aInfo, msg.arg1);
                break;
            case 2022:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandDeleteReservationTimeout(aInfo, msg.arg1);
                break;

            // CommandGetReservationInfo Message
            case 2031:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData=aBundle.getByteArray("Data");
                // The reservation bytes are parsed by CommandGetReservationInfo into a
                // ReservationInfo before the hook is called.
                ReservationInfo aReservationInfo=CommandGetReservationInfo.parseValuesHexData(this.byteData);
                CommandGetReservationInfo(aInfo, aReservationInfo);
                break;
            case 2032:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandGetReservationInfoTimeout(aInfo);
                break;

            // CommandUpdateDeviceTimestamp Message
            case 2005:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandUpdateDeviceTimestamp(aInfo);
                break;
            case 2006:
                // Like the other bundle-free cases, this reuses the previous message's BTInfo.
                CommandUpdateDeviceTimestampTimeout(aInfo);
                break;

            // CommandGetDeviceUserLatestRecord Message
            case 2026:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                this.byteData = aBundle.getByteArray("Data");
                Object returnValue;
                try {
                    // The header type decides both which parser result is expected and which hook
                    // overload is called. A header parse error returns without calling any hook.
                    returnValue = CommandGetDeviceUserLatestRecord.parseHeaderHexData(this.byteData);
                }
                catch(DataFormatException e) {
                    DataFormatException(e.getMessage());
                    return;
                }

                if (returnValue instanceof BPHeader) {
                    try {
                        // getLatestRecords receives the parsed header together with the same full
                        // byte array, and its result is cast to BPRecord for the BP overload.
                        Object returnValue2=CommandGetDeviceUserLatestRecord.getLatestRecords(returnValue, this.byteData);
                        CommandGetDeviceUserLatestRecord(aInfo, (BPHeader) returnValue, (BPRecord) returnValue2);
                    }
                    catch(DataFormatException e) {
                        DataFormatException(e.getMessage());
                    }
                } else if (returnValue instanceof BGHeader) {
                    try {
                        // For a BGHeader the same method is called, and its result is cast to
                        // BGRecord for the BG overload.
                        Object returnValue2=CommandGetDeviceUserLatestRecord.getLatestRecords(returnValue, this.byteData);
                        CommandGetDeviceUserLatestRecord(aInfo, (BGHeader) returnValue, (BGRecord) returnValue2);
                    }
                    catch(DataFormatException e) {
                        DataFormatException(e.getMessage());
                    }
                } else {
                    // Headers of any other type are reported with this fixed text instead of
                    // calling a hook.
                    DataFormatException("Not BPM or BGM");
                }
                break;
            case 2027:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandGetDeviceUserLatestRecordTimeout(aInfo);
                break;

            // CommandGetDeviceRecords Message
            case 2001:
            	// Only messages with arg1 1001 are handled; any other arg1 falls through to break,
            	// calling no hook and reporting no error.
            	if (msg.arg1==1001) {
                    aBundle=msg.getData();
                    aInfo=aBundle.getParcelable("BTInfo");
                    this.byteData=aBundle.getByteArray("Data");
                    
                    Object aObject=null;
                    try {
                        // The header is parsed first, and its type picks the records overload. A
                        // failure is both sent to DataFormatException and printed as a stack trace
                        // before returning.
                        aObject=CommandGetDeviceRecords.parseHeaderHexData(this.byteData);
                    } catch(DataFormatException e) {
                    	DataFormatException(e.getMessage());
                    	e.printStackTrace();
                        return;
                    }
                    if (aObject instanceof BPHeader) {
                        try {
                            // parseValuesHexData gets the header object plus the full bytes, and
                            // its result is cast to BPValues.
                            Object bpValue=CommandGetDeviceRecords.parseValuesHexData(aObject, this.byteData);
                            CommandGetDeviceRecords(aInfo, (BPHeader) aObject, (BPValues) bpValue);
                        } catch(DataFormatException e) {
                        	DataFormatException(e.getMessage());
                        } 
                    } else if (aObject instanceof BGHeader) {
                        try {
                            // The same parser is used for a BGHeader, and its result is cast to
                            // BGValues.
                            Object bgValue=CommandGetDeviceRecords.parseValuesHexData(aObject, this.byteData);
                            CommandGetDeviceRecords(aInfo, (BGHeader) aObject, (BGValues) bgValue);
                        } catch(DataFormatException e) {
                        	DataFormatException(e.getMessage());
                        } 
                    }
                    else {
                    	DataFormatException("Not BPM or BGM");
                    }

            	}
                break;
            // what 6 is the timeout code for the device-records command.
            case 6:
                aBundle=msg.getData();
                aInfo=aBundle.getParcelable("BTInfo");
                CommandGetDeviceRecordsTimeout(aInfo);
                break;
            default:
                // Process OtherMessage
                handleOtherMessage(msg);
                break;
        } // CommandStatus
    }

    /**
     * 處理除了內建以外的Message, 可以由Class來繼承
     * 
     * @param msg
     *            開發者自訂Handler Message
     */
    public abstract void handleOtherMessage(Message msg);
    
    /**
     * Receives either the parser's exception message or a fixed text ("not BPM data", "Not BPM or
     * BGM", "integer convert error!"). When it is called, the result hook for that message is not.
     */
    public abstract void DataFormatException(String errorString);
    
    
    /**
     * 獲取裝置血壓最新記錄超時
     */
    public void CommandGetDeviceLatestRecordTimeout(BTInfo aBTinfo) {
    }
    
    /**
     * 獲取裝置血壓最新記錄但沒資料
     */
    public void CommandGetDeviceLatestRecordNoData(BTInfo aBTinfo) {
    }
    
    /**
     * 獲取裝置血壓最新記錄
     * @param aInfo
     *            藍芽物件資訊
     * @param aBPValue
     *            BP value資訊
     */    
    public void CommandGetDeviceLatestRecord(BTInfo aInfo, BPValues aBPValue) {
    }

    /**
     * 獲取裝置血糖最新記錄
     * @param aInfo
     *            藍芽物件資訊
     * @param aBGRecord
     *            BG Record資訊
     */      
    public void CommandGetDeviceLatestRecord(BTInfo aInfo, BGRecord aBGRecord) {
    }
    
    /**
     * 獲取裝置全部血壓記錄超時
     */
    public void CommandGetDeviceAllRecordsTimeout(BTInfo aBTinfo) {
    }
    
    /**
     * 獲取裝置全部血壓記錄 
     * @param aInfo
     *            藍芽物件資訊
     * @param aHeader
     *            裝置資訊
     * @param aBPValue
     *            BP value資訊
     */    
    public void CommandGetDeviceAllRecords(BTInfo aInfo, BPHeader aHeader, BPValues aBPValue) {
    }

    /**
     * 執行Get Device Records指令超時
     */
    public void CommandGetDeviceRecordsTimeout(BTInfo aBTinfo) {
    }

    /**
     * 執行Get Device Records{Blood sugar}指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param aBGHeader
     *            裝置資訊
     * @param aBGValues
     *            Records資訊
     */
    public void CommandGetDeviceRecords(BTInfo aInfo, BGHeader aBGHeader, BGValues aBGValues) {
    }

    /**
     * 執行Get Device Records{Blood pressure}指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param aHeader
     *            裝置資訊
     * @param aBPValue
     *            Records資訊
     */
    public void CommandGetDeviceRecords(BTInfo aInfo, BPHeader aHeader, BPValues aBPValue) {
    }
    
    
    
    /**
     * 執行Get Device UserLatestRecords{Blood sugar}指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param aBGHeader
     *            裝置資訊
     * @param aBGRecord
     *            Records資訊
     */
    public void CommandGetDeviceUserLatestRecord(BTInfo aInfo, BGHeader aBGHeader, BGRecord aBGRecord) {
    }

    /**
     * 執行Get Device UserLatestRecords{Blood pressure}指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param aHeader
     *            裝置資訊
     * @param aRecord
     *            Records資訊
     */
    public void CommandGetDeviceUserLatestRecord(BTInfo aInfo, BPHeader aHeader,BPRecord aRecord) {
    }
    
    /**
     * 執行Get Device UserLatestRecords指令超時
     */
    public void CommandGetDeviceUserLatestRecordTimeout(BTInfo aBTinfo) {
    }
    
    /**
     * 執行Get Reservation Information指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param aReservation
     *            預約資訊
     */
    public void CommandGetReservationInfo(BTInfo aInfo, ReservationInfo aReservation) {
    	
    }
    
    /**
     * 執行Get Reservation Information指令超時
     */
    public void CommandGetReservationInfoTimeout(BTInfo aBTinfo) {
    	
    }
    
    /**
     * 執行Get BT Standby Time指令
     * 
     * @param aInfo
     *            藍芽物件資訊
     * @param iBTStandByTime
     *            藍芽設備待機秒數
     */
    public void CommandGetBTStandByTime(BTInfo aInfo, int iBTStandByTime) {
    }
    
    /**
     * 執行Get BT Standby Time指令超時
     */
    public void CommandGetBTStandByTimeTimeout(BTInfo aBTinfo) {
    }
    
    /**
     * 執行Set BT Standby Time
     * 
     * @param aInfo
     *            藍芽物件資訊
     */
    public void CommandSetBTStandByTime(BTInfo aInfo) {
    }
    
    /**
     * 執行Set BT Standby Time指令超時
     */
    public void CommandSetBTStandByTimeTimeout(BTInfo aBTinfo) {
    }

    /**
     * 執行Get Version指令
     * 
     * @param aVersion
     *            版本資訊
     */
    public void CommandGetVersion(FirmwareVersion aVersion) {
    	
    }
    
    /**
     * 執行Get Version指令超時
     * 
     */
    public void CommandGetVersionTimeout() {
    	
    }
    
    /**
     * 執行Detect device指令
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param aDeviceType
     *            裝置型態資訊
     */
    public void CommandDetectDevice(BTInfo aBTInfo, DeviceType aDeviceType) {
    }
    
    /**
     * 執行Detect device指令超時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    public void CommandDetectDeviceTimeout(BTInfo aBTInfo) {
    }
    
    /**
     * 執行Update device Timestamp指令
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
    }    
    
    /**
     * 執行Update device Timestamp指令超時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
    }
    
    /**
     * 執行Delete Records指令
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iDeleteIndex
     *            刪除索引
     */
    public void CommandDeleteRecords(BTInfo aBTInfo, int iDeleteIndex) {
    }
    
    /**
     * 執行Delete Records指令超時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iDeleteIndex
     *            刪除索引
     */
    public void CommandDeleteRecordsTimeout(BTInfo aBTInfo, int iDeleteIndex) {
    	
    }
    
    /**
     * 預約時間
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iBTStandByTime
     *            預約時間秒數
     */
    public void CommandTimeReservation(BTInfo aBTInfo, int iBTStandByTime) {
    }
    
    /**
     * 預約時間逾時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iBTStandByTime
     *            預約時間秒數
     */
    public void CommandTimeReservationTimeout(BTInfo aBTInfo, int iBTStandByTime) {
    }
    
    /**
     * 刪除預約時間
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iParam
     *            刪除參數
     */
    public void CommandDeleteReservation(BTInfo aBTInfo, int iParam) {
    }
    
    /**
     * 刪除預約時間逾時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iParam
     *            刪除參數
     */
    public void CommandDeleteReservationTimeout(BTInfo aBTInfo, int iParam) {
    }
    
    /**
     * 設定目前使用者編號
     * Set Current user
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iParam
     *            使用者編號
     */
    public void CommandSetDeviceCurrentUser(BTInfo aBTInfo, int iParam) {
    }
    
    /**
     * 設定目前使用者編號逾時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param iParam
     *            使用者編號
     */
    public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo, int iParam) {
    }
    
    /**
     * 執行Remote Starting實體停止
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
    }
    
    /**
     * 執行Remote Starting指令超時
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     */
    public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {
    }
    
    /**
     * 執行Remote Starting指令即時血壓資料
     * 
     * @param aBTInfo
     *	          藍芽物件資訊
     * @param mPrs
     *            即時壓力值
     */
    public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo, int mPrs) {
    }
    
    /**
     * 執行Remote Starting指令最後血壓資料
     * 
     * @param aBTInfo
     *            藍芽物件資訊
     * @param aRecode
     *            血壓記錄
     */
    public void CommandRemoteStartingFinalData(BTInfo aBTInfo, BPRecord aRecode) {
    }
    
    /**
     * 執行Remote Starting因異常停止
     * 
     * @param aBTInfo
     *			  藍芽物件資訊
     * @param iNoticeType
     *            例外停止類型
     */
    public void CommandRemoteStartingFail(BTInfo aBTInfo, int iNoticeType) {
    }    

    /**
     * 執行Remote Starting停止，因App下達結束指令
     * 
     * @param aBTInfo
     *			  藍芽物件資訊
     */
    public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {
    }

    /**
     * 執行Remote Starting
     * 在リモート始動実行中（測定中）血圧センサー用の臨界バッテリーまで落ち込んだ場合
     * 
     * @param aBTInfo
     *			  藍芽物件資訊
     */
    public void CommandRemoteStartingLowBattery(BTInfo aBTInfo) {
    }

	/**
	 * BPN - BLE Blood pressure measurement
	 * 
	 * @param aBTInfo
	 * 			BT info
	 * @param aBpm
	 * 			BLE Blood pressure measurement
	 */
	public void CommandBPServiceBloodPressureMeasurement(BTInfo aBTInfo, Bpm aBpm) {
		
	}
	
	/**
	 * IMCP - BLE Intermediate Cuff Pressure
	 * 
	 * @param aBTInfo
	 * 			BT info
	 * @param aBpm
	 * 			BLE Blood pressure measurement
	 */
	public void CommandBPServiceIntermediateCuffPressure(BTInfo aBTInfo, Bpm aBpm) {
		
	}
}
