package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Stand-in for MPAndroidChart's ViewPortHandler (v2.2.5 API): the area of the chart the data is drawn in. */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
