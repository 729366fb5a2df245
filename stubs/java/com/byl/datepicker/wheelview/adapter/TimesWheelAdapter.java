package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

import java.util.Calendar;

/**
 * Stand-in for the byl date picker's TimesWheelAdapter: the times (milliseconds) min, min+step, ...
 * up to max, each shown as the local hour and minute, written with the given format (e.g. "%02d"),
 * and followed by the label.
 */
public class TimesWheelAdapter extends AbstractWheelTextAdapter {

    private final long mMinValue;
    private final long mMaxValue;
    private final long mStep;
    private final String mFormat;
    private String mLabel = "";

    public TimesWheelAdapter(Context context, long minValue, long maxValue, long step, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStep = step <= 0 ? 1 : step;
        mFormat = format == null ? "%02d" : format;
    }

    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue < mMinValue ? 0 : (int) ((mMaxValue - mMinValue) / mStep + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(mMinValue + index * mStep);
        return String.format(mFormat, time.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format(mFormat, time.get(Calendar.MINUTE)) + mLabel;
    }
}
