/*
 * Holds what is known about one discovered Bluetooth device (name, address, raw advertisement
 * bytes and a type code) and carries it across Android Parcels, so it can travel inside Bundles
 * and Message data. writeToParcel and readFromParcel must handle the fields in the same order, and
 * the static CREATOR builds a fresh instance and fills it through readFromParcel. The attached
 * chat-service object is kept only in memory and is not written to the Parcel.
 */
package com.norvefen.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvefen.android.bt.interfaces.IBlueToothChatService;

//-----------------------------------------------------------------------------
public class BTInfo implements Parcelable {
//-----------------------------------------------------------------------------
	public final static int DEVICE_TYPE_UNKNOWN = 0x00;
	/**
	 * Codes meant for iType; setType stores any int without checking it against them.
	 */
	public final static int DEVICE_TYPE_CLASSIC = 0x01; // Classic - BR/EDR devices
	public final static int DEVICE_TYPE_LE      = 0x02; // Low Energy - LE-only
	public final static int DEVICE_TYPE_DUAL    = 0x03; // Dual Mode - BR/EDR/LE	
	private String sDeviceName;
	private String sDeviceAddress;
	/**
	 * Raw advertisement bytes, stored and returned by reference with no copy; may be null.
	 */
	private byte[] scanRecord;
	private int iType;	
	/**
	 * Set only through setCustomBlueToothChatService and never parceled, so an instance rebuilt by
	 * CREATOR always has it null.
	 */
	private IBlueToothChatService mBTChat = null;

	//-----------------------------------------------------------------------------
	public BTInfo() {
		super();
	}
	//-----------------------------------------------------------------------------
	public void setType(int type) {
		this.iType = type;
	}
	//-----------------------------------------------------------------------------
	public int getType() {
		return this.iType;
	}
	//-----------------------------------------------------------------------------
	public byte[] getAdvertisementRecord() {
		return this.scanRecord;
	}
	//-----------------------------------------------------------------------------
	public void setAdvertisementRecord(byte[] pScanRecord) {
		this.scanRecord = pScanRecord;
	}	
	//-----------------------------------------------------------------------------
	public String getDeviceName() {
		return this.sDeviceName;
	}
	//-----------------------------------------------------------------------------
	public String getDeviceAddress(){
		return this.sDeviceAddress;
	}
	//-----------------------------------------------------------------------------
	public void setDeviceName(String deviceName) {
		this.sDeviceName = deviceName;
	}
	//-----------------------------------------------------------------------------
	public void setDeviceAddress(String deviceAddress) {
		this.sDeviceAddress = deviceAddress;
	}
	//-----------------------------------------------------------------------------
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	//-----------------------------------------------------------------------------
	public void writeToParcel(Parcel dest, int flags){
		// Write order is name, address, scan record, type; readFromParcel reads in exactly this
		// order, so a new field must go at the same position in both methods.
		dest.writeString(this.sDeviceName);
		dest.writeString(this.sDeviceAddress);
		// always written (null as -1) so the reader stays in step
		dest.writeByteArray(this.scanRecord);
		dest.writeInt(this.iType);
	}
	//-----------------------------------------------------------------------------
	public void readFromParcel(Parcel in){
		this.sDeviceName= in.readString();
		this.sDeviceAddress = in.readString();
		// createByteArray pairs with writeByteArray and gives back null where null was written.
		this.scanRecord = in.createByteArray();
		this.iType = in.readInt();
	}
	//-----------------------------------------------------------------------------
	public static final Parcelable.Creator<BTInfo> CREATOR
	= new Parcelable.Creator<BTInfo>() {
		public BTInfo createFromParcel(Parcel in) {
			// Built with the empty constructor and then filled, so mBTChat stays null.
			BTInfo btInfo = new BTInfo();
			btInfo.readFromParcel(in);
			return btInfo;
		}

		public BTInfo[] newArray(int size) {
			return new BTInfo[size];
		}
	};
	//-----------------------------------------------------------------------------
	public void setCustomBlueToothChatService(IBlueToothChatService chat){
		this.mBTChat = chat;
	}
	//-----------------------------------------------------------------------------
	public IBlueToothChatService getCustomBlueToothChatService(){
		return this.mBTChat;
	}
	//-----------------------------------------------------------------------------	
}
//-----------------------------------------------------------------------------
