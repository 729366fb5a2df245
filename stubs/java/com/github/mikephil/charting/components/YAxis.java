package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's YAxis (v2.2.5 API): the value range (set by the app or taken from
 * the data), the number of labels and how they are written.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;
    private float mCustomMax = Float.NaN;
    private float mCustomMin = Float.NaN;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private YAxisValueFormatter mValueFormatter;
    private float mAxisMaximum;
    private float mAxisMinimum;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        mCustomMin = min;
        mAxisMinimum = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    /** The highest value the axis shows: the one set, or the data's (with a little room). */
    public float getAxisMaxValue() {
        return mAxisMaximum;
    }

    public float getAxisMinValue() {
        return mAxisMinimum;
    }

    /**
     * Only the lower bound of 2 is applied; the library's YAxis also caps the count at 25.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("#.#").format(value);
    }

    /** Works out the shown range from the data's range; the app's own min/max win. */
    public void calculate(float dataMin, float dataMax) {
        if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
            dataMin = 0f;
            dataMax = 0f;
        }
        if (mStartAtZero) {
            dataMin = Math.min(0f, dataMin);
            dataMax = Math.max(0f, dataMax);
        }
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = Math.max(1f, Math.abs(dataMax));
        }
        float room = range * 0.1f;
        mAxisMinimum = !Float.isNaN(mCustomMin) ? mCustomMin
                : (mStartAtZero && dataMin >= 0f ? 0f : dataMin - room);
        mAxisMaximum = !Float.isNaN(mCustomMax) ? mCustomMax : dataMax + room;
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
    }
}
