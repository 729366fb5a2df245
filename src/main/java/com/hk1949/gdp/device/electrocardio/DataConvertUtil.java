/*
 * Converts between big-endian byte pairs and 16-bit values, and renders bytes as hex text. The
 * array methods fill a caller-supplied result array from consecutive two-byte groups.
 */
package com.hk1949.gdp.device.electrocardio;

public class DataConvertUtil {
    /**
     * Reads result.length pairs, high byte first, so bytes needs at least twice that many entries.
     * An odd bytes length throws even when result is shorter.
     */
    public static void bytesToShorts(byte[] bytes, short[] result) {
        if (bytes.length % 2 != 0) {
            throw new IllegalStateException("传入的bytes数组长度不能被2整除");
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = DataConvertUtil.byteArrayToShort(bytes[2 * i], bytes[2 * i + 1]);
        }
    }

    /**
     * Uses the same pairing, but each short is sign-extended into an int, e.g. 0xFF,0x38 gives
     * -200.
     */
    public static void bytesToInts(byte[] bytes, int[] result) {
        if (bytes.length % 2 != 0) {
            throw new IllegalStateException("传入的bytes数组长度不能被2整除");
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = byteArrayToShort(bytes[2 * i], bytes[2 * i + 1]);
        }
    }

    /**
     * 字节转换为Short（取前2个字节，高位在前）
     *
     * @param b 字节（至少2个字节）
     * @return 返回short 16 bit
     */
    public static short byteArrayToShort(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    /**
     * 字节转换为Short
     *
     * @param b1 高位字节
     * @param b2 低位字节
     * @return 返回short 16 bit
     */
    public static short byteArrayToShort(byte b1, byte b2) {
        return (short) (((b1 & 0xff) << 8) | (b2 & 0xff));
    }

    /**
     * Each byte becomes two lowercase hex digits, with a 0 padded in front of values under 16,
     * e.g. {0x0A, 0xFF} gives "0aff".
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * Inverse of byteArrayToShort: the high byte goes first.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        targets[0] = (byte) ((s & 0xff00) >> 8);
        targets[1] = (byte) (s & 0xff);
        return targets;
    }
}
