/*
 * Reads and writes header data on NFC tags through one shared instance. For NfcV it sends a
 * command, checks that the first response byte is 0x00, and either returns a few bytes or hands 32
 * bytes to HeadDataParser. For NfcA it sends a fixed command and parses the first 32 bytes of a
 * 64-byte reply. getHeaderObject(TagTechnology) picks the NfcV or NfcA path by type, and static
 * helpers turn bytes into upper-case hex.
 */
package com.norvefen.android.nfc;

import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.io.IOException;

public class NfcValue {
	// Debugging
	protected static final String TAG = "H&L-BaseLib-NFC";
	protected static final boolean D = true;
	
	private static NfcValue aInstance = null;
	static final byte[] ISO_4_CMD_RATS = new byte[] {
		(byte) 0xE0, (byte) 0x80, // CMD_RATS param_FSDI_CID
	};
	
	private NfcValue(){
		
	}
	
	public static NfcValue getInstance(){
		if (aInstance == null){
			aInstance = new NfcValue();
		}
		
		return aInstance;
	}
	
	public byte[] getNfcVFirstBlockData(NfcV tag){
		byte[] cmd;
		cmd = new byte[] {};
		byte[] data = null;
		try {
			data = tag.transceive(cmd);;
			if(data != null) {
				// In ISO 15693, a first response byte of 0x00 means no error flag is set, so the
				// bytes after it are the payload.
				if(data[0] == (byte) 0x00) {					
					Log.i(TAG, "detect nfc header");		
					Log.i(TAG,"fist byte = "+ getHexToString(ByteUtils.subbytes(data, 1, 5)));
					return ByteUtils.subbytes(data, 1, 5);
				}
			}
						
		} catch (Exception e) {
			 // Any failure, including an empty or short response that breaks indexing, is caught
			 // here, and null is returned.
			 e.printStackTrace();			
		}
		
		return null;

	}
	
	
	public Object getHeaderObject(NfcV tag) throws DataFormatException{
		byte[] cmd;
		cmd = new byte[] {};
		byte[] data = null;
		try {
			data = tag.transceive(cmd);;
			if(data != null) {
				if(data[0] == (byte) 0x00) {					
					Log.i(TAG, "detect nfc header");		
					Log.i(TAG,getHexToString(ByteUtils.subbytes(data, 1, 33)));
					return HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(data,1,33));
				}
			}

			
		} catch (IOException e) {
			 e.printStackTrace();			
		}
		
		return null;
	}
	
	/**
	 * uid needs at least 2 bytes and data at least 4; shorter arrays throw while the command is
	 * built, which the catch below prints and ignores.
	 */
	public void writeNfcVOneBlockData(NfcV tag,byte[] uid, byte[] data){
		try {
			// flags 0x0A (high data rate, addressed), command 0x21 (write single block)
			byte[] cmd = new byte[] {(byte) 0x0A, (byte) 0x21,
					uid[0], uid[1],
					data[0], data[1], data[2], data[3]};
			tag.transceive(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Tags that are neither NfcV nor NfcA give null.
	 */
	public Object getHeaderObject(TagTechnology tag) throws DataFormatException{
		 if(tag instanceof NfcV){
			 return getHeaderObject((NfcV)tag) ;
	        }
	        
	        if(tag instanceof NfcA){
	            return getHeaderObject((NfcA)tag) ;
	        }
	        
	        return null;
	}
	
	public Object getHeaderObject(NfcA nfca) throws DataFormatException{
		byte[] cmd;
		byte[] data = null;
		cmd = new byte[] {(byte) 0x51, (byte) 0x00 
				};
		try {
				
			data = nfca.transceive(cmd);
			data = nfca.transceive(cmd);
			
			Log.i(TAG, "Run Get Header,response size = " + data.length);
			
			if(data != null) {
				// Only a reply of exactly 64 bytes whose first byte is not 0xb2 is parsed, and
				// only its first 32 bytes are used.
				if(data.length != 64){
					return null;
				} else if(data[0] == (byte) 0xb2) {
					//get data not success
					return null;
				} else if(data.length > 0) {					
					Log.i(TAG, "detect nfc header");	
					Log.d(TAG,"NfcA header string = " + getHexToString(data));
					return HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(data,0,32));
				}
			}

			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	final static String HEXES = "0123456789ABCDEF";
	/**
	 * Masking before the shift keeps sign extension out of the result: (byte)0xA5 gives
	 * (0xFFFFFFA5 & 0xF0) >> 4 = 10, which is 'A', then 5, so "A5".
	 */
	public static String getHexToString(byte raw) {
		final StringBuilder hex = new StringBuilder(2);
		hex.append(HEXES.charAt((raw & 0xF0) >> 4)).append(
				HEXES.charAt((raw & 0x0F)));
		return hex.toString();
	}

	/**
	 * Gives two characters per byte, so {0x3C, 0x01} becomes "3C01"; a null array gives null.
	 */
	public static String getHexToString(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
	
	/**
	 * System.arraycopy throws IndexOutOfBoundsException when srcPos + size goes past the end of
	 * src.
	 */
	public final static byte[] copy(byte[] src, int srcPos, int size) {
		byte[] dest = new byte[size];
		System.arraycopy(src, srcPos, dest, 0, size);
		return dest;
	}
}
