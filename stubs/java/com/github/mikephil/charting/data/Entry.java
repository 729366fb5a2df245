package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's Entry (v2.2.5 API): one value at an x index. */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + mXIndex + " val: " + mVal;
    }
}
