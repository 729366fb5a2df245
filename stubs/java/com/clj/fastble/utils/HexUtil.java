package com.clj.fastble.utils;

/**
 * Stand-in for FastBLE's HexUtil (com.clj.fastble 2.3.x): bytes as lower-case hex text.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case digits per byte, no separator; "" for null.
     */
    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    /**
     * With addSpace, a space after every byte.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
            if (addSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    public static String encodeHexStr(byte[] data) {
        return formatHexString(data, false);
    }

    /**
     * The value of one hex digit (either case), -1 if it is none.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
    }
}
