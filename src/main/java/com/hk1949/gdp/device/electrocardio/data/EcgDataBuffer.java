/*
 * Growable byte array that appends chunks and hands back all or part of what was appended.
 */
package com.hk1949.gdp.device.electrocardio.data;

public class EcgDataBuffer {

    public static final int EXPANSION_LENGTH = 1024 * 240;

    private byte[] buffer;
    private int size;

    public EcgDataBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public int put(byte[] dst) {
        if (size + dst.length > buffer.length) {
            // The buffer grows by at least 240 KiB: with capacity 1000 and size 900, a 200-byte
            // put gives max(246760, 1100) = 246760.
            byte[] temp = new byte[Math.max(buffer.length + EXPANSION_LENGTH, size + dst.length)];
            System.arraycopy(buffer, 0, temp, 0, size);
            buffer = temp;
        }
        System.arraycopy(dst, 0, buffer, size, dst.length);
        size += dst.length;
        return size;
    }

    public byte[] get() {
        return get(0, size - 1);
    }

    public byte[] get(int start, int end) {
        if (start < 0 || end >= buffer.length) {
            throw new IllegalArgumentException("错误的索引：" + start + "," + end);
        }
        // A range that covers the whole backing array returns that array itself, not a copy, so
        // later puts can change what the caller holds.
        if (start == 0 && end == buffer.length - 1) {
            return buffer;
        }
        byte[] dst = new byte[end - start + 1];
        System.arraycopy(buffer, start, dst, 0, dst.length);
        return dst;
    }

    public int size() {
        return size;
    }
}
