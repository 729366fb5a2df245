package com.fromtw.android.tools;

/**
 * Stand-in for the vendor tools' ByteUtils (com.fromtw.android.tools), written from its callers in
 * com.norvefen.
 */
public class ByteUtils {

	/**
	 * A copy of source[begin, end); end is exclusive.
	 */
	public static byte[] subbytes(byte[] source, int begin, int end) {
		byte[] bytes = new byte[end - begin];
		System.arraycopy(source, begin, bytes, 0, end - begin);
		return bytes;
	}
}
