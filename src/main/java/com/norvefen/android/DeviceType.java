/*
 * Holds a device kind code plus user and record limits, and passes them between Android components
 * as a Parcelable. The CREATOR builds an empty instance and fills it through readFromParcel, which
 * reads the four ints in the same order writeToParcel writes them.
 */
package com.norvefen.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceType implements Parcelable{
    public static int NONE = 99;
   
    public static final  int BPM = 1;
    public static final  int BGM = 2;
    public static final  int WS = 3;
    public static final  int BPM_OR_BGM = 4 ;//Blood pressure device or blood glucose device
    
    public static final  int THERMO = 5 ;//Thermo meter

    public static final Parcelable.Creator<DeviceType> CREATOR = new Parcelable.Creator<DeviceType>() {
        public DeviceType createFromParcel(Parcel in) {
            DeviceType temp = new DeviceType();
            temp.readFromParcel(in);
            return temp;
        }

        public DeviceType[] newArray(int size) {
            return new DeviceType[size];
        }
    };

    /**
     * Starts at 0, which none of the kind constants above use, until setDeviceType is called.
     */
    private  int iDeviceType;
    public int iTotalUsers = 1;
    /**
     * Defaults are one user and current user 0; the -1 record limit is carried through the parcel
     * like any other value.
     */
    public int iMaxRecords = -1;
    public int iCurrentUser = 0;

    public int getDeviceType(){
        return this.iDeviceType;
    }

    public void setDeviceType(int i){
        iDeviceType = i;
    }
    
    public void setCurrentUser(int iCurrentUser) {
        this.iCurrentUser = iCurrentUser;
    }

    public int getCurrentUser() {
        return iCurrentUser;
    }

    
    public void setTotalUsers(int iTotalUsers) {
        this.iTotalUsers = iTotalUsers;
    }

    public int getTotalUsers() {
        return iTotalUsers;
    }

    public void setMaxRecordsPerUser(int iMaxRecords) {
        this.iMaxRecords = iMaxRecords;
    }

    public int getMaxRecordsPerUser() {
        return iMaxRecords;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout: kind, current user, total users, max records. Any
     * change here must be made the same way in readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iDeviceType);
        dest.writeInt(this.iCurrentUser);
        dest.writeInt(this.iTotalUsers);
        dest.writeInt(this.iMaxRecords);
    }

    public void readFromParcel(Parcel in) {
        this.iDeviceType = in.readInt();
        this.iCurrentUser = in.readInt();
        this.iTotalUsers = in.readInt();
        this.iMaxRecords = in.readInt();

    }
}
