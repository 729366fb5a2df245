/*
 * Abstract base screen that drives one Bluetooth data-transfer session and reports progress
 * through abstract status callbacks that subclasses implement. init wires the shared communication
 * singleton to a serviceHandler; discovery results arrive there as a device list, which
 * getOnlineDeviceList turns into a connection per device followed by a record-fetching command.
 * Connection events flow to connectionHandler and command results to commandHandler, which parses
 * the records, checks their counts and calls statusFinish. The connection map and the current
 * connection are static, so every instance shares them, and clearConnectionHashMap stops and drops
 * them. init must run before the methods that use aBlueToothCommunication.
 */
package com.norvefen.android.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.android.bt.interfaces.IBlueToothCommunication;
import com.norvefen.android.wt.hl620.bt.command.CommandGetWTRecord;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

//-----------------------------------------------------------------------------
public abstract class BlueToothActivity extends Activity {
//-----------------------------------------------------------------------------
protected static final String TAG = "H&L-BaseLib-BlueTooth";

// Debugging
//----------
protected static final boolean D = true;

// Member Object For H&L BlueTooth Communication
//----------------------------------------------
protected static Activity  aActivity               = null;
/**
 * Keyed by device address, so a second device with the same address replaces the earlier entry;
 * static, so shared by all instances.
 */
private static HashMap<String, BlueToothDeviceConnection> aHashMapBTConnection = new HashMap<String, BlueToothDeviceConnection>();  
private static BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
protected boolean bRun = false;
/**
 * Set once a transfer finishes; connectionHandler checks it so a link dropping after success is
 * not reported as failure or loss. init resets it.
 */
protected boolean bFinish = false;
protected String mConnectedDeviceName = null;
protected String mConnectedDeviceAddress = null;
protected IBlueToothCommunication aBlueToothCommunication = null;
private Vector<String> aFilter = null;
/**
 * Sent with the generic records command and used to select the per-person fields of a BPHeader;
 * defaults to 0.
 */
private int iUserZone = 0;
/**
 * Holds the raw payload; commandHandler replaces the array with the bytes from the message Bundle.
 */
protected byte byteData[] = new byte[4096];

//Define status code
//------------------
public static int STATUS_FINISH_OK                 = 8888;
public static int STATUS_FINISH_OK_BUT_NO_DATA     = 6666;
public static int STATUS_FINISH_TIMEOUT            = 5555;
public static int STATUS_FINISH_DATA_FORMAT_ERROR  = 9999;
public static int STATUS_TRANSFERING_DATA          = 7777;

//-------------------------------------------------------------------
protected abstract void statusDetectingBTDevice();
protected abstract void statusDeviceFound(String name);
protected abstract void statusDeviceConnected();
protected abstract void statusGetConnectedBTDeviceMacAddress(String macAddress);
protected abstract void statusDeviceNotFound();
protected abstract void statusConnecting();
protected abstract void statusTimeOut();
protected abstract void statusTransferingData();
protected abstract void statusDataFormatError();
protected abstract void statusFinish(int code);
protected abstract void statusNoData();
protected abstract void statusConnectionFail();
public abstract void statusConnectionLost();
//-------------------------------------------------------------------
protected void init(){
	// Any running communication is stopped before the context and a new serviceHandler are
	// attached, so later service messages reach this instance.
	aActivity = this;
	aBlueToothCommunication = BlueToothCommunication.getInstance();
	aBlueToothCommunication.stopCommunication();
	aBlueToothCommunication.setContext(getApplicationContext());
	aBlueToothCommunication.setHandler(new serviceHandler());
	aBlueToothCommunication.setDiscoveryMode(1001);
	bFinish = false;
}
//-----------------------------------------------------------------------------
public void startBlueToothCommunication(final Vector<String> filter){
	// If communication is not running, the filter is applied and communication started; if it is
	// running, only a new discovery is triggered, so a changed filter is kept in aFilter but not
	// passed on. A start failure is printed and swallowed, and statusDetectingBTDevice is then not
	// called.
	this.aFilter = filter;
	if(!aBlueToothCommunication.isRunning()){
		aBlueToothCommunication.setBlueToothDeviceNameFilter(filter);
		try {
			aBlueToothCommunication.startCommunication();
			statusDetectingBTDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else{
		aBlueToothCommunication.doDiscovery();
	}
}
//-----------------------------------------------------------------------------
public void stopBlueToothCommunication(){
	// Uses the singleton directly, so it does not depend on init having run.
	if(BlueToothCommunication.getInstance().isRunning())
		BlueToothCommunication.getInstance().stopCommunication();
}
//-----------------------------------------------------------------------------
protected boolean isBTCommunicationRunning(){
	return aBlueToothCommunication.isRunning();
}
//-----------------------------------------------------------------------------
protected void forResume(){
	
}
//-----------------------------------------------------------------------------
protected void stopBTCommunication(){
	aBlueToothCommunication.stopCommunication();
}
//-----------------------------------------------------------------------------
protected void startBTCommunication(final BTInfo info){
	// Skips discovery: any scan is cancelled and the given device is connected as a one-element
	// list.
	aBlueToothCommunication.cancelDiscovery();
	statusDetectingBTDevice();
	getOnlineDeviceList(info);
}
//-----------------------------------------------------------------------------
private void getOnlineDeviceList(final BTInfo btInfo){
	ArrayList<BTInfo> deviceList = new ArrayList<BTInfo>();
	deviceList.add(btInfo);
	getOnlineDeviceList(deviceList);
}
//------------------------------------------------------------------------------
private void getOnlineDeviceList(final ArrayList<BTInfo> deviceList){
	//clear data
	//------------
	clearConnectionHashMap();
	
	// The map was just cleared, so after the loop it holds only connections made from this list;
	// an empty list goes straight to statusDeviceNotFound.
	if(deviceList.size() > 0){
		//connect to bt device
		//---------------------
		for(BTInfo info:deviceList){
			statusConnecting();
			try{
				Log.i(TAG, "connect to device = " + info.getDeviceName() + ",address=" + info.getDeviceAddress());
				aHashMapBTConnection.put(info.getDeviceAddress() , new BlueToothDeviceConnection(info , getApplicationContext()));
				// The new connection becomes the current one, and its handler is set before
				// connect() so no connection event is missed.
				aCurrentBlueToothDeviceConnection = aHashMapBTConnection.get(info.getDeviceAddress());
				aCurrentBlueToothDeviceConnection.setHandler(new connectionHandler());
				aCurrentBlueToothDeviceConnection.setForceSyncDeviceTime(false);
				mConnectedDeviceName = info.getDeviceName();
				mConnectedDeviceAddress = info.getDeviceAddress();
				statusDeviceFound(info.getDeviceName());
				aCurrentBlueToothDeviceConnection.connect();
				// A null device name throws here and is handled below as a connection failure. The
				// special-cased name gets its own record command; every other device gets the
				// generic records command for iUserZone, and both reply to a commandHandler.
				if(info.getDeviceName().equalsIgnoreCase("HL620")){
					statusTransferingData();
					CommandGetWTRecord command = new CommandGetWTRecord();
					command.setCallBackHandler(new commandHandler()); //Set Handler
					aCurrentBlueToothDeviceConnection.sendBTCommand(command);
				}else{
					statusTransferingData();
					CommandGetDeviceRecords command = new CommandGetDeviceRecords();
					command.setUserZone(""+iUserZone);
					command.setCallBackHandler(new commandHandler()); //Set Handler
					command.setFectDataAccordingToDeviceCurrentUser(false);					
					aCurrentBlueToothDeviceConnection.sendBTCommand(command);
				}
			}catch(Exception e){
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				// A failure removes and stops only this device's connection and reports it; the
				// loop then moves on to the next device.
				BlueToothDeviceConnection failed = aHashMapBTConnection.remove(info.getDeviceAddress());
				if(failed != null)
					failed.stop();
				statusConnectionFail();
			}
		}
	}else{
		statusDeviceNotFound();
	}
}
//------------------------------------------------------------------------------
@Override
public synchronized void onPause() {
	super.onPause();
	Log.e(TAG, "- ON PAUSE -");
}
//-----------------------------------------------------------------------------
@Override
public void onStop() {
	super.onStop();
	Log.e(TAG, "-- ON STOP --");
}
//-----------------------------------------------------------------------------
@Override
public void onDestroy() {
	super.onDestroy();
	Log.e(TAG, "--- ON DESTROY ---");
	this.finish();
}
//-----------------------------------------------------------------------------
public void onBackPressed(){
	super.onBackPressed();
	this.finish();	
}
//-----------------------------------------------------------------------------
private void clearData(){
	bRun = false;
	byteData = null;
	bFinish = false;
	byteData = new byte[3500]; 
}
//-----------------------------------------------------------------------------
protected void setUserZone(int iUserZone){
	this.iUserZone = iUserZone;
}
//-----------------------------------------------------------------------------
private static void clearConnectionHashMap(){
	if(aHashMapBTConnection != null){
		// The entry scan repeats once per entry; only entries reporting isConnected get stop(),
		// and clear() then drops every entry, connected or not.
		for(int i=0;i<aHashMapBTConnection.size();i++){
			for(Map.Entry<String, BlueToothDeviceConnection> con:aHashMapBTConnection.entrySet()){
				if(con.getValue().isConnected())
					con.getValue().stop();
			}
		}
		aHashMapBTConnection.clear();
	}
}

//The Handler that gets information back from Service Thread
//-----------------------------------------------------------------------------
public final class serviceHandler extends Handler{
	/**
	 * Latest discovered list; replaced on each 1004 message.
	 */
	public ArrayList<BTInfo> aOnlineDeviceList = null;
	private Bundle aBundle = null;
	//-------------------------------------------------------------------------
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		// Codes not listed are ignored; the first three are only logged.
		case 10001:
			if(D) Log.i(TAG, "START_COMMUNICATION...");
			break;		
		case 10002:
			if(D) Log.i(TAG, "STOP_COMMUNICATION...");
			break;
		case 1006:
			if(D) Log.i(TAG, "BLUETOOTH_NOT_ENABLE!");
			break;
		case 1004:
			// The list arrives under "ONLINE_DEVICE_LIST"; the previous list is emptied first,
			// then every device in the new one is connected through getOnlineDeviceList.
			aBundle = msg.getData();
			if(aOnlineDeviceList!=null)
			{
				aOnlineDeviceList.clear();
				aOnlineDeviceList = null;
			}
			aOnlineDeviceList = (ArrayList<BTInfo>)aBundle.get("ONLINE_DEVICE_LIST");
			if(D) Log.i(TAG, "online device list size="+aOnlineDeviceList.size());
			getOnlineDeviceList(aOnlineDeviceList);
			break;
		case 1007:
			// Drops all connections and reports that no device was found.
			clearConnectionHashMap();
			statusDeviceNotFound();
			break;
		}
	}
//-----------------------------------------------------------------------------		
}
//-----------------------------------------------------------------------------

public class connectionHandler extends Handler{
	Bundle aBundle = null;
	BTInfo aInfo = null;
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		case 12:
			if(D) Log.i(TAG, "device Connected!");
			// On connect the address comes from the BTInfo in the message and is reported before
			// statusDeviceConnected.
			BTInfo info = (BTInfo) msg.getData().getParcelable("BTInfo");
			statusGetConnectedBTDeviceMacAddress(info.getDeviceAddress());
			statusDeviceConnected();
			break;
		case 10:
			info = (BTInfo) msg.getData().getParcelable("BTInfo");
			if(D) Log.i(TAG,"HashMap connection = " + aHashMapBTConnection.get(info.getDeviceAddress()));
			// Both failure (10) and loss (9) drop every connection, not just the named one; the
			// callback is skipped once bFinish is set, so the drop after a finished transfer stays
			// silent.
			clearConnectionHashMap();
			if(!bFinish)
				statusConnectionFail();
			break;
		case 9:
			info = (BTInfo) msg.getData().getParcelable("BTInfo");
			if(D) Log.i(TAG,"HashMap connection = " + aHashMapBTConnection.get(info.getDeviceAddress()));
			clearConnectionHashMap();
			if(!bFinish)
				statusConnectionLost();
			break;
		}
	}
}

//-----------------------------------------------------------------------------
public class commandHandler extends Handler{
	Bundle aBundle = null;
	BTInfo aInfo = null;
	int iData = 0;
	AlertDialog alertDialog = null;
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		case 1010:
			statusTransferingData();
			break;
		case 2001:
			// Only arg1 1001 is parsed; for any other arg1 the payload is ignored, but connections
			// are still cleared at the end.
			if(msg.arg1 == 1001)
			{
				// leaving this block early still releases the connections below
				parse: {
				aBundle = msg.getData();
				aInfo = aBundle.getParcelable("BTInfo");
				byteData = aBundle.getByteArray("Data");
				if(D) Log.d(TAG, "get records(specify user) data" + HexToInteger.getHexToString(byteData));

				Object aHeader = null;
				try {
					// The decoded header must be a BPHeader or BGHeader; any other type is
					// reported as a format error below.
					aHeader = CommandGetDeviceRecords.parseHeaderHexData(byteData);
				} catch (DataFormatException e1) {
					Log.e(TAG, e1.getMessage());
					statusDataFormatError();
					// Like the other failures, this leaves the block and releases the connections.
					break parse;
				}
				
				if(aHeader != null)
				{
					Object aValues = null;
					if(aHeader instanceof BPHeader){
						BPHeader header = (BPHeader)aHeader;
						Log.i(TAG,"mem type = " + header.getMemType());
						header.setCurrentUser(iUserZone);
						BPRawDataParser parser = BPRawDataParser.getInstance(); 
						try{
							// Values are taken from offset 40; a DataFormatException reports a
							// format error, any other exception is swallowed, and either way
							// aValues stays null and is reported as a format error further down.
							aValues = parser.parseValuesHexData(header,ByteUtils.subbytes(byteData, 40, byteData.length - 8));
						}catch(DataFormatException e){
							Log.e(TAG, e.getMessage());
							statusDataFormatError();
						}catch(Exception e){
							
						}
					}else
						if(aHeader instanceof BGHeader){
							BGHeader header = (BGHeader)aHeader;
							BGRawDataParser parser = BGRawDataParser.getInstance(); 
							try{
								// The third argument is 40 + records × 6, so 10 records give 100;
								// a parse failure is only logged and leaves aValues null.
								aValues = parser.parseValuesHexData(header,ByteUtils.subbytes(byteData, 40, 40 + header.getRecords() * 6));
							}catch(DataFormatException e){
								Log.e(TAG, e.getMessage());
							}	

						}else{
							Log.e(TAG, "header is not bp or bg");
							statusDataFormatError();
							break parse;
						}
					Log.i(TAG,"aValues = " + aValues);
					if(aValues != null)
					{
						if(aValues instanceof BPValues){
							BPHeader header = (BPHeader)aHeader;
							Log.i(TAG, "get personfull(iUserZone) = " + header.getPersonFull(iUserZone) +",person index=" + header.getPersonIndex(iUserZone) + ",mem type="+header.getMemType());
							
							if(aHeader != null){
								// A full person slot must hold exactly the maximum record count
								// for its memory type; otherwise the count must equal the person
								// index for iUserZone, so an index of 25 requires 25 records. A
								// mismatch reports a format error and leaves the block.
								if(header.getPersonFull(iUserZone)){
									
									if(((BPValues)aValues).getRecordList().size() != BPRawDataParser.getInstance().getMaxRecordByMemType(header.getMemType())){
										statusDataFormatError();
										break parse;
									}
								}else{
									if(((BPValues)aValues).getRecordList().size() != header.getPersonIndex(iUserZone)){
										statusDataFormatError();
										break parse;
									}									
								}
								
								BPValues values = (BPValues)aValues;
								Log.i(TAG,"get size = " + values.getRecordList().size());
								// bFinish is set before statusFinish so the later connection drop
								// is not reported; an empty list also gets statusNoData first. BP
								// results finish with code 1 and BG with 2.
								if(values.getRecordList().size() == 0)
								{
									if(D) Log.i(TAG, "STATUS_FINISH_OK_BUT_NO_DATA");
									statusNoData();
									bFinish = true;
									statusFinish(1);
								}else
								{
									if(D) Log.i(TAG, "STATUS_FINISH_OK");
									bFinish = true;
									statusFinish(1);
								}
							}else{
								statusDataFormatError();
								break parse;
							}
						}else
							if(aValues instanceof BGValues){
								BGValues values = (BGValues)aValues;
								// BG values must number exactly the header's record count.
								if(values.getRecordList().size() != ((BGHeader)aHeader).getRecords())
								{
									statusDataFormatError();
									break parse;
								}
								if(values.getRecordList().size() == 0)
								{
									statusNoData();
									bFinish = true;
									statusFinish(2);
								}else
								{
									bFinish = true;
									statusFinish(2);
								}
							}else
							{
								statusDataFormatError();
								break parse;
							}
					}else
						statusDataFormatError();
				}else
					statusDataFormatError();
				}
			}
			// Runs after every 2001 message, whether parsing finished, failed or was skipped.
			clearConnectionHashMap();						
			break;

		case 2039:
			aBundle = msg.getData();
			aInfo = aBundle.getParcelable("BTInfo");
			byteData = aBundle.getByteArray("Data");
			// The HL620 payload is passed on unparsed in byteData; bFinish is set so the link
			// dropping afterwards is not reported.
			bFinish = true;
			statusFinish(3);
			clearConnectionHashMap();
			break;
		case 6:
			// A timeout on 6 also drops the connections, while 2040 and 2041 only report and leave
			// them open.
			statusTimeOut();
			clearConnectionHashMap();						
			break;
		case 2040:
			statusDataFormatError();
			break;
		case 2041:
			statusTimeOut();
			break;
		}
	}
}
}
