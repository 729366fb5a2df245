package com.hk1949.gdp.device.electrocardio.filter;

/**
 * Removes baseline wander: a first-order high-pass at 0.5 Hz, with the running baseline added back
 * as the block's first input so the trace stays around its original level.
 */
public class BaselineFilter extends WaveFilter {
    private static final double CUTOFF_HZ = 0.5;
    private final double alpha;
    private boolean started = false;
    private double lastInput;
    private double lastOutput;
    private double level;

    public BaselineFilter(int length) {
        super(length);
        double rc = 1 / (2 * Math.PI * CUTOFF_HZ);
        double dt = 1.0 / sampling;
        alpha = rc / (rc + dt);
    }

    @Override
    public short[] filter(short[] data) {
        short[] result = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            double x = data[i];
            if (!started) {
                started = true;
                lastInput = x;
                lastOutput = 0;
                level = x;
            }
            double y = alpha * (lastOutput + x - lastInput);
            lastInput = x;
            lastOutput = y;
            result[i] = toShort(level + y);
        }
        return result;
    }
}
