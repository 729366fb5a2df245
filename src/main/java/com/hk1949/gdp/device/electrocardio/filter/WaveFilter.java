package com.hk1949.gdp.device.electrocardio.filter;

import com.hk1949.gdp.device.electrocardio.MeasuringActivity;

/**
 * A streaming filter for one ECG channel: each call filters the next block of samples and keeps
 * its state for the following block, so consecutive blocks join without a step. The sampling rate
 * is MeasuringActivity.SAMPLING at construction.
 */
public abstract class WaveFilter {
    /**
     * Samples per block the caller passes.
     */
    protected final int length;
    protected final int sampling;

    public WaveFilter(int length) {
        this.length = length;
        this.sampling = MeasuringActivity.SAMPLING > 0 ? MeasuringActivity.SAMPLING : 500;
    }

    /**
     * Returns a new array of the same length; data is not changed.
     */
    public abstract short[] filter(short[] data);

    protected static short toShort(double value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }
}
