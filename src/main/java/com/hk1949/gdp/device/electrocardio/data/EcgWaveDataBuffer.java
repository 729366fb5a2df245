/*
 * Growable short array for wave samples; every method is synchronized on the instance, so appends
 * and reads from different threads don't interleave.
 */
package com.hk1949.gdp.device.electrocardio.data;

public class EcgWaveDataBuffer {

    public static final int EXPANSION_LENGTH = 1024 * 240;

    private short[] buffer;
    private int size;

    public EcgWaveDataBuffer(int capacity) {
        buffer = new short[capacity];
    }

    public synchronized int put(short[] dst) {
        if (size + dst.length > buffer.length) {
            // Uses the same growth rule as the byte buffer.
            short[] temp = new short[Math.max(buffer.length + EXPANSION_LENGTH, size + dst.length)];
            System.arraycopy(buffer, 0, temp, 0, size);
            buffer = temp;
        }
        System.arraycopy(dst, 0, buffer, size, dst.length);
        size += dst.length;
        return size;
    }

    /**
     * Returns the live backing array, including unused slots past size, so callers must bound
     * their reads by size().
     */
    public synchronized short[] get() {
        return buffer;
    }

    public synchronized short[] get(int start, int end) {
        if (start < 0 || end >= buffer.length) {
            throw new IllegalArgumentException("错误的索引：" + start + "," + end);
        }
        if (start == 0 && end == buffer.length - 1) {
            return buffer;
        }
        short[] dst = new short[end - start + 1];
        System.arraycopy(buffer, start, dst, 0, dst.length);
        return dst;
    }

    public synchronized int size() {
        return size;
    }

    /**
     * Only resets the length; old samples stay in the array until they are overwritten.
     */
    public synchronized void clear() {
        size = 0;
    }
}
