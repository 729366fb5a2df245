package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result: coordinates, accuracy radius in metres,
 * and the result code (61 a GPS fix, 161 a network fix, 62 no fix could be made).
 */
public class BDLocation {

    public static final int TYPE_GPS = 61;
    public static final int TYPE_NETWORK = 161;
    public static final int TYPE_NONE = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(int locType, double latitude, double longitude, float radius) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
