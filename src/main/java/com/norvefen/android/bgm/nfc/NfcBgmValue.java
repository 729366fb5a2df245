/*
 * Reads 6-byte records from an NfcV tag and decodes them into BGRecord objects. getDataObject
 * fetches tag memory in requests 32 blocks apart, drops the first 288 bytes, and passes the rest
 * to parseValuesHexData. parseValuesHexData reorders the records around curPosition and decodes
 * each one through BGRawDataParser. The class is a lazily created singleton, and the static hex
 * and sub-array helpers are used by the parsing steps.
 */
package com.norvefen.android.bgm.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NfcBgmValue {
	final static String HEXES = "0123456789ABCDEF";
	private static NfcBgmValue instance;
	private byte[] allData = new byte[1024];


	private NfcBgmValue() {
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static NfcBgmValue getInstance() {
		if(NfcBgmValue.instance == null) {
			NfcBgmValue.instance = new NfcBgmValue();
		}
		
		return NfcBgmValue.instance;
	}
	/**
	 * Returns the tag ID as the hex string built by HexToInteger.
	 */
	public String getUUID(Tag tag) {
		return HexToInteger.getHexToString(tag.getId());
	}
	
	/**
	 * A failure while reading the tag is printed and passed on to the caller.
	 */
	public ArrayList<BGRecord> getDataObject(NfcV nfcV, int maxRecord, int curPosition) throws Exception {
		// Bytes 2 and 3 carry the start block, low byte first, and byte 4 is set to 0x1f below,
		// matching the 32-block step between requests.
		byte[] communicate = { (byte)0xa, (byte)0x23, (byte)0x00, (byte)0x00, (byte)0x01};
		ArrayList<BGRecord> list = new ArrayList<BGRecord>();
		try {
			
			int maxPage;

			// Each record is 6 bytes and the count is taken in 128-byte units; e.g. maxRecord 300
			// gives 1800/128 = 14, plus 4 requests that also cover the 288 bytes dropped below.
			maxPage = (maxRecord * 6 / 128) + 4;

			communicate[4] = (byte)0x1f;

			// Receiving more than 4000 bytes in total throws, which reaches the caller.
			byte[] data = new byte[4000];
			int index = 0;
			int iloop = 0;
			for(int i = 0;i < maxPage; i++) {
	    			// wrap returns the address big-endian, so index 1 (low byte) goes into frame
	    			// byte 2 and index 0 (high byte) into byte 3; request i starts at block i*32.
	    			byte[] pageStep = wrap((short)(i * 32));
	    			communicate[2] =  pageStep[1];
	    			communicate[3] =  pageStep[0];

	    			byte[] receive = nfcV.transceive(communicate);

	    			// Byte 0 of each response is skipped, and only the bytes after it are appended
	    			// at index.
	    			for(iloop = 1; iloop < receive.length; iloop++) {
	    				data[index] = receive[iloop];
	    			    index++;
	    			}
			}
			// records start at byte 288
			byte[] allData = subbytes(data, 288);
			
			//Parse to object
	    			ArrayList<BGRecord> retval = parseValuesHexData(maxRecord, curPosition, allData);
			
			return retval;

			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	/**
	 * Encodes the short as two big-endian bytes, high byte first.
	 */
	private byte[] wrap(short i) {
        return ByteBuffer.allocate(2).putShort(i).array();
    }
	private byte convert1Byte(short i) {
        return ByteBuffer.allocate(1).putShort(i).array()[0];
    }
	/**
	 * Takes the first maxRecord*6 bytes rotated so record curPosition comes first and the records
	 * before it follow at the end, then decodes each 6-byte slice. E.g. maxRecord 4, curPosition
	 * 1: diffRead is 18, bytes 6..23 (records 1 to 3) fill copyData 0..17, then record 0 fills
	 * 18..23, giving order 1, 2, 3, 0.
	 */
	public ArrayList<BGRecord> parseValuesHexData(int maxRecord, int curPosition, byte[] data) {
		ArrayList<BGRecord> list = new ArrayList<BGRecord>();
    	BGRecord record;
    	byte[] copyData;
    	int diffRead = 0;
    	int offset2 = 0;
    	// An index error in this copy is outside the try below and reaches the caller; with
    	// curPosition 0 the slice is used unrotated.
    	if(curPosition > 0) {
        	diffRead = maxRecord * 6 - (curPosition * 6);
        	copyData = new byte[maxRecord * 6];
        	offset2 = curPosition * 6;
    		for(int i = 0;i < diffRead ;i++) {
        		copyData[i] = data[i + offset2];
    		}
        } else {
        	copyData = subbytes(data, 0, maxRecord * 6);
        	diffRead = 0;
        }
		// A failure from here on is printed, and the records decoded so far are returned.
		try {
    		for(int i = 0;i < curPosition ;i++) { // move the records before curPosition to the end
    			copyData[diffRead + i * 6] = data[i*6];
    			copyData[diffRead + i * 6 + 1] = data[i*6 + 1];
    			copyData[diffRead + i * 6 + 2] = data[i*6 + 2];
    			copyData[diffRead + i * 6 + 3] = data[i*6 + 3];
    			copyData[diffRead + i * 6 + 4] = data[i*6 + 4];
    			copyData[diffRead + i * 6 + 5] = data[i*6 + 5];
    		}
    		
    		data = copyData;
	    	int objNums = maxRecord;
			 
	    	for(int i = 0;i < objNums; i++) {
	    		int offset = i * 6;
	    		byte[] dataNode = subbytes(data, offset, offset+6);
	    		record = decodeOneRecord(dataNode);
	    		list.add(record);
	    	}
	    	return list;
			
		} catch (Exception e) {

			e.printStackTrace();
			return list;
		}
	}
	private BGRecord decodeOneRecord(byte[] data) {
		BGRawDataParser mBGRawData = BGRawDataParser.getInstance();
		return mBGRawData.decodeOneRecord(data);
	}
	/**
	 * Formats one byte as two uppercase hex digits, high nibble first; e.g. 0x3A gives "3A".
	 */
	public static String getHex( byte raw ) {
	    return new StringBuilder(2).append(HEXES.charAt((raw & 0xF0) >> 4))
				       .append(HEXES.charAt((raw & 0x0F))).toString();
	}
	/**
	 * Hex-encodes the first len bytes; a null array gives null, and a len beyond the array throws.
	 */
	public static String getHex( byte [] raw, int len ) {
		if ( raw == null ) {
			return null;
		}
	    final StringBuilder hex = new StringBuilder( 2 * len );
	    for ( int i=0; i<len; i++ ) {
		final byte b = raw[i];
		hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	    }	    	    
	    return hex.toString();
	}
	public static byte[] subbytes(byte[] source, int srcBegin) {
		return subbytes(source, srcBegin, source.length);
	}
	/**
	 * Copies source from srcBegin up to but not including srcEnd into a new array; srcEnd below
	 * srcBegin fails when the array is created, and a range past the source fails in
	 * System.arraycopy.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
        byte destination[];

        destination = new byte[srcEnd - srcBegin];
        getBytes(source, srcBegin, srcEnd, destination, 0);

        return destination;
    }
	public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination,
			int dstBegin) {
		System.arraycopy(source, srcBegin, destination, dstBegin,
				srcEnd - srcBegin);
	}
}
