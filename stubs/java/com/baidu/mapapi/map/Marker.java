package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Marker, a point placed on the map; handed to the
 * marker-click listener. This map draws nothing, so none is ever tapped.
 */
public class Marker {
}
