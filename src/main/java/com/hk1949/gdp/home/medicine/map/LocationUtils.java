/*
 * Holds one place as latitude, longitude and name with plain getters and setters;
 * MapHelper.BD09ToGCJ02 rewrites the coordinates of such objects in place.
 */
package com.hk1949.gdp.home.medicine.map;

/**
 * 一个地点：纬度、经度和名称（用于调起地图应用规划路线）。
 */
public class LocationUtils {

    private double latitude;
    private double longitude;
    private String name;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
