package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Stand-in for the byl date picker's NumericWheelAdapter: the numbers min, min+step, ... up to max,
 * each written with the given format (e.g. "%02d") and followed by the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final int mStep;
    private final String mFormat;
    private String mLabel = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step) {
        this(context, minValue, maxValue, step, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStep = step <= 0 ? 1 : step;
        mFormat = format;
    }

    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue < mMinValue ? 0 : (mMaxValue - mMinValue) / mStep + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = mMinValue + index * mStep;
        String text = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
        return text + mLabel;
    }
}
