package com.fromtw.android.tools;

/**
 * Stand-in for the vendor tools' HexToInteger (com.fromtw.android.tools), written from its callers
 * in com.norvefen: bytes as upper-case hex text, two characters per byte.
 */
public class HexToInteger {
	private static final String HEXES = "0123456789ABCDEF";

	public static String getHexToString(byte value) {
		return new StringBuilder(2).append(HEXES.charAt((value & 0xF0) >> 4))
				.append(HEXES.charAt(value & 0x0F)).toString();
	}

	/**
	 * "" for null.
	 */
	public static String getHexToString(byte[] values) {
		if (values == null) {
			return "";
		}
		StringBuilder hex = new StringBuilder(values.length * 2);
		for (byte value : values) {
			hex.append(HEXES.charAt((value & 0xF0) >> 4)).append(HEXES.charAt(value & 0x0F));
		}
		return hex.toString();
	}
}
