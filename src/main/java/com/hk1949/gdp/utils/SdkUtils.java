/*
 * Formats byte arrays as hex text through one stateless static helper and a fixed digit table.
 */
package com.hk1949.gdp.utils;

/**
 * 设备通信用的字节工具。
 */
public class SdkUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节转为小写十六进制串，无分隔，如 {0x34, 0x73} 为 "3473"；null 为空串。
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift keeps the sign, so the 0x0F mask is needed to get the high nibble of a
            // negative byte: 0xA5 gives index 10, then 5, which reads "a5".
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }
}
