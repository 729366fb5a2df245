package com.umeng.socialize.shareboard;

/**
 * Stand-in for the Umeng share SDK's share-board entry, handed to the board's click callback
 * with the platform picked. The app reads nothing from it.
 */
public class SnsPlatform {
}
