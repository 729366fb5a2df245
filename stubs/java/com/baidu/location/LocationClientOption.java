package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options: GPS on or off, coordinate system, the
 * interval between fixes in ms, and whether nearby places come with a fix.
 */
public class LocationClientOption {

    boolean openGps;
    private String coorType;
    int scanSpan;
    private boolean needLocationPoiList;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }
}
