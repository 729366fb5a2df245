package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's BarEntry (v2.2.5 API): the value of one bar at an x index. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
