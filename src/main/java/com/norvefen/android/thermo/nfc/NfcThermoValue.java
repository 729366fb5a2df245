/*
 * Reads thermometer memory from an ISO 15693 (NfcV) tag and hands the raw bytes to the shared IR
 * parser. It also offers hex-formatting and byte-slicing helpers. getDataObject sends two Read
 * Multiple Blocks requests and drops each response's leading flags byte. It joins the payloads in
 * one buffer and passes that buffer to parseValuesHexData. The single instance keeps no state.
 */
package com.norvefen.android.thermo.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.thermo.IrHeader;
import com.norvefen.tools.thermo.IrRawDataParser;
import com.norvefen.tools.thermo.IrValues;

import java.nio.ByteBuffer;

public class NfcThermoValue {
	static private NfcThermoValue instance = null;
	static final String HEXES = "0123456789ABCDEF";

	private NfcThermoValue() {
	}
	
	static public NfcThermoValue getInstance() {
		if(instance==null) {
			instance = new NfcThermoValue();
		}
		return instance;
	}

	
	public String getUUID(Tag tag) {
		return HexToInteger.getHexToString(tag.getId());
	}
	
	public IrValues getDataObject(NfcV nfcTag, IrHeader irHeader) throws Exception {
		// Byte 1 is the ISO 15693 Read Multiple Blocks command (0x23). Bytes 2-3 take the block
		// address and byte 4 takes the block count minus one.
		byte[] cmd = { 0x0A, 0x23, 0x00, 0x00 , 0x01};
		byte[] readData = null;
		IrValues values = new IrValues();
		try  {
			// 31 asks for 32 blocks per request, which matches the 32-block step of the address
			// below.
			cmd[4]=(byte)(32-1);
			int maxPage=2;
			// Fixed 4000-byte buffer; the unused tail stays zero and is still passed to the
			// parser.
			byte[] temp = new byte[4000];
			int pointer=0;
			for(int i=0;i<maxPage;i++) {
				// block address, low byte first
				byte[] twoBytes = wrap((short)(0+i*32));
				// wrap returns big-endian bytes, so for i=1 the address 32 gives {0x00,0x20},
				// which sets cmd[2]=0x20 and cmd[3]=0x00.
				cmd[3] = twoBytes[0];
				cmd[2] = twoBytes[1];
				readData = nfcTag.transceive(cmd);

				System.out.println("block bye size="+readData.length);
				// skip the response flags byte
				for(int j=1;j<readData.length;j++) {
					temp[pointer] = readData[j];
					pointer++;
				}
			}
			values = parseValuesHexData(irHeader, temp);
			
			
		}catch(Exception e) {
			e.printStackTrace();
			// The exception is logged and rethrown, so a caller never receives partly filled
			// values.
			throw e;
		}
		return values;
	}
		
	private byte[] wrap(short value)
	{
	  return ByteBuffer.allocate(2).putShort(value).array();
	}	
	
	public IrValues parseValuesHexData(IrHeader irHeader, byte[] dataBytes) throws DataFormatException {
		return IrRawDataParser.getInstance().parseValuesHexData(irHeader, dataBytes);
	}
	
	public static String getHex(byte raw) {
		// The high nibble, then the low nibble, index into HEXES; masking avoids sign extension,
		// so (byte)0xA5 gives "A5".
		return new StringBuilder(2).append(HEXES.charAt((raw & 0xF0) >> 4))
				.append(HEXES.charAt((raw & 0x0F))).toString();
	}	
	/**
	 * length must not exceed raw.length; a null array gives null.
	 */
	public static String getHex(byte[] raw, int length) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * length);
		for (int i = 0; i < length; i++) {
			final byte b = raw[i];
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
	
	public static byte[] subbytes(byte[] source, int begin)
	{
		return subbytes(source, begin, source.length);
	}	
	
	/**
	 * end is exclusive: copies source[begin..end-1] into a new array of end-begin bytes.
	 */
	public static byte[] subbytes(byte[] source, int begin, int end)
	{
		byte[] bytes = new byte[end-begin];
		NfcThermoValue.getBytes(source, begin, end, bytes, 0);
		return bytes;
	} 
	public static void getBytes(byte[] data, int begin, int end, byte[] target, int offset)
	{	 
		System.arraycopy(data, begin, target, offset, end - begin);
	}
}
