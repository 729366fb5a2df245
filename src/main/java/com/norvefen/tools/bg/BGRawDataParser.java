/*
 * Decodes a memory dump of 6-byte glucose records into BGValues, using a BGHeader for the record
 * count, the count of wrapped records and the display unit. parseValuesHexData first rotates the
 * buffer so the records are in order. It then passes each 6-byte slice to decodeOneRecord, which
 * unpacks the date, the 12-hour time, the mg/dL value and an ACPC value. decodeOneRecord rejects
 * out-of-range fields with null. convertToDeviceLatestRecord uses the same decoder on one record
 * that follows a header inside a larger packet.
 */
package com.norvefen.tools.bg;

import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class BGRawDataParser {
	static final String HEXES = "0123456789ABCDEF";

	private BGRawDataParser() {
	}	

	/**
	 * A new instance is returned on each call; the class has no instance fields.
	 */
	public static BGRawDataParser getInstance() {
		return new BGRawDataParser();
	}

	public BGValues parseValuesHexData(Object objHeader, byte[] dataBytes) throws DataFormatException  {
		BGValues values = new BGValues();

		// Any other header type returns an empty BGValues.
		if (objHeader instanceof BGHeader) {
			BGHeader header = (BGHeader) objHeader;
			
			//for the normal header
			int r = header.getRecords();
			//for the offset part
			int offsets = header.getOffsets();	
			int startIndex = 0;
			int endIndex = 0;

			byte[] dataHexBytesTemp = null;

			// move the records after the offset part to the front, then append the offset part
			if (offsets > 0) {
				dataHexBytesTemp = new byte[dataBytes.length];
				// The first offsets*6 bytes move to the end. For example, a 60-byte dump with
				// offsets=2 gives startIndex=48: bytes 12-59 move to 0-47 and bytes 0-11 move to
				// 48-59.
				startIndex = dataBytes.length - offsets * 6;
				
				for (int i=0; i<startIndex;i++) {
					dataHexBytesTemp[i] = dataBytes[i+offsets * 6];
				}
			} else {
				dataHexBytesTemp = dataBytes;
			}
			
			// An exception, such as r records needing more bytes than the dump holds, ends
			// decoding and returns the records added so far.
			try {
				if (offsets > 0) {
					for (int i=0; i<offsets;i++) {
						dataHexBytesTemp[startIndex + (i*6)]     = dataBytes[0 + (i*6)];
						dataHexBytesTemp[startIndex + (i*6) + 1] = dataBytes[0 + (i*6) + 1];
						dataHexBytesTemp[startIndex + (i*6) + 2] = dataBytes[0 + (i*6) + 2];
						dataHexBytesTemp[startIndex + (i*6) + 3] = dataBytes[0 + (i*6) + 3];
						dataHexBytesTemp[startIndex + (i*6) + 4] = dataBytes[0 + (i*6) + 4];
						dataHexBytesTemp[startIndex + (i*6) + 5] = dataBytes[0 + (i*6) + 5];
					}
				
					
				}

				for (int i=0; i<r;i++) {
					endIndex = i*6;
					BGRecord record = decodeOneRecord(subbytes(dataHexBytesTemp, endIndex , endIndex + 6 ));
					
					// A rejected record (null) is skipped and decoding continues.

					if (record == null) {
						record = null;
						continue;
						
					} else {
						record.setDefaultUnit(((BGHeader) objHeader).getUnit());
						values.addRecord(record);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return values;
			}
		}
		return values;
	}
	
	

	public BGRecord decodeOneRecord(byte[] dataBytes) {
		BGRecord record = new BGRecord();
		// Only exactly 6 bytes are decoded; any other length returns null.
		if(dataBytes.length != 6 ) {
			return null;
		}
		try {
			String hourString, monText, dayText, minutText, dateString, timeString;
	    	
			int ascpc = 0;
			int year=0,isPM=0,mon=0,day=0,hour=0,mins=0,mg=0;
			// The loop runs once (i=0), so only dataBytes[0..5] are read.
			for ( int i=0; i< 1;i++) {
				//BP6P record decode
				int byteArray1 = dataBytes[i+0];
				int byteArray2 = dataBytes[i+1];
				int byteArray3 = dataBytes[i+2];		
				int byteArray4 = dataBytes[i+3];		
				int byteArray5 = dataBytes[i+4];		
				int byteArray6 = dataBytes[i+5];	

				   // Byte 0: bit 7 is the PM flag and bits 0-6 are the year since 2000; for
				   // example, 0x98 gives PM and year 24, so 2024.
				   isPM = ((byteArray1>>7) & 0x01);	
				   year = byteArray1 & 0x7F;
				   // Byte 1: the high nibble is the month and the low nibble is the 12-hour clock
				   // hour.
				   mon = (byteArray2>>4) & 0x0F; 
				   
				   if(mon < 10 ) {
					   monText = "0"+mon;
				   } else {
					   monText = mon+"";
				   }
				   hour = (byteArray2 & 0x0F);
				   // The day byte stays signed, so values 0x80 and up become negative and fail the
				   // day check.
				   day = byteArray3;
				   
				   if(day < 10 ) {
					   dayText = "0"+day;
				   } else {
					   dayText = day+"";
				   }

				   // Byte 3: the top two bits are the ACPC value and the low six bits are the
				   // minutes.
				   ascpc = ((byteArray4>>6)&0x03);
				   // Builds a 12-bit value from byte 4's low nibble and byte 5 read unsigned; for
				   // example, 0x01, 0x2C gives 256+44 = 300.
				   mg = ( (byteArray5 & 0x0F)*256) + ((byteArray6 < 0 )? byteArray6 + 256: byteArray6);
				   mins = (byteArray4 & 0x3F);
				   
				   		    	
		    	if(mins < 10 ) {
		    		   minutText = "0"+mins;
				   } else {
					   minutText = mins+"";
				   }
		    	
				   
				  //hour determine
		    	if(isPM==0) {
					//0 is AM
					if(hour==12) {
						// 12 AM is midnight, hour 0.
						hour=0;
					}
		    		
		    	} else if(isPM==1) {
		    		//correct PM time
		    		if(hour!=12) {
						// PM hours 1-11 become 13-23; 12 PM stays 12.
						hour += 12;
					}
		    	}
		    	
		    	  //time format is HH:mm
		    	if(hour < 10 ) {
		    		   hourString = "0"+ hour;
				   } else {
					   hourString = hour+"";
				   }
		    	year = year+2000;
		    	// yyyyMMdd: for example, 2024, month 3, day 5 gives 20240305.
		    	dateString = year + monText + dayText;
				timeString = hourString+":"+minutText;
				
				record.setDate(dateString);
				record.setTime(timeString);
				record.setMGDL(mg);
				
				// Locale.US fixes '.' as the decimal separator, so Float.parseFloat can read the
				// formatted text.
				DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
				df.applyPattern("#.#");
				// A failed range check returns null even though the setters above have run. The
				// values 24, 60, month 0 and day 0 still pass.
				if ((hour<0)||(hour>24)) return null;
				if ((mins<0)||(mins>60)) return null;
				if ((year<2010)||(year>2050)) return null;
				if ((mon<0)||(mon>12)) return null;
				if ((day<0)||(day>31)) return null;
				
				// mmol/L is mg/dL divided by 18, kept to one decimal: 300 gives 16.666…, which
				// becomes 16.7.
				record.setMMOL(Float.parseFloat(df.format((float)mg/18)));
				
				record.setACPC(ascpc);
				
				
				return record;
				

		  	}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// Any decoding error gives null, which parseValuesHexData skips.
			return null;
		} 
		return null;
	}
	
	public BGRecord convertToDeviceLatestRecord(byte[] dataBytes) throws DataFormatException {
		// Header is bytes 8-23 and the record is bytes 34-39. A rejected record throws
		// DataFormatException.
		Object bgHeader = HeadDataParser.getInstance().parseHeaderHexData(subbytes(dataBytes,8, 24));
		
		// Only a header whose first byte is 1 yields a BGHeader. Other types end in
		// DataFormatException, thrown either by the header parser or by the else branch.
		if (bgHeader instanceof BGHeader) {
			BGRecord record = BGRawDataParser.getInstance().decodeOneRecord(subbytes(dataBytes, 34, 40));
			if (record == null) {
				throw new DataFormatException("wrong bg record");
			}
			record.setDefaultUnit(((BGHeader) bgHeader).getUnit());
			return record;
		} else {
			throw new DataFormatException("wrong bg header");
		}
	}

	public static String getHex(byte raw) {
		return new StringBuilder(2).append(HEXES.charAt((raw & 0xF0) >> 4))
				.append(HEXES.charAt((raw & 0x0F))).toString();
	}	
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

	public static byte[] getStringHexToByte(String stringHex) {
		// Two hex characters make one byte, and a trailing odd character is ignored; "FF80" gives
		// {-1, -128}.
		byte[] b = new byte[stringHex.length() / 2];
		String value;
		int iValue;
		try {
			for (int i = 0; i < b.length; i++) {
				value = stringHex.substring(0, 2);
				stringHex = stringHex.substring(2);
				iValue = Integer.parseInt(value, 16);
				// The (byte) cast maps 128 to -128 as well, so only values above it need the
				// shift.
				if (iValue > 128)
					iValue = iValue - 256;// byte min value is -128 but radix 16
											// change will over byte
				b[i] = (byte) iValue;
			}
			return b;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, such as a non-hex pair.
		return null;
	}	

	public static byte[] subbytes(byte[] source, int begin)
	{
		return subbytes(source, begin, source.length);
	}	
	
	/**
	 * end is exclusive; an end past source.length makes System.arraycopy throw.
	 */
	public static byte[] subbytes(byte[] source, int begin, int end)
	{
		byte[] bytes = new byte[end-begin];
		BGRawDataParser.getBytes(source, begin, end, bytes, 0);
		return bytes;
	} 
	public static void getBytes(byte[] data, int begin, int end, byte[] target, int offset)
	{	 
		System.arraycopy(data, begin, target, offset, end - begin);
	}

}
