package com.norvefen.tools;

import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.thermo.IrRawDataParser;

public class HeadDataParser {
	static private HeadDataParser instance = null;
	public static final int BPM = 1;
	public static final int BGM = 2;
	public static final int WS = 3;
	public static final int BPM_OR_BGM = 4;
	public static final int THERMO = 5;
	
	public static final int NONE = 99;


	private HeadDataParser() {
	}

	static public HeadDataParser getInstance() {
		if(instance==null) {
			instance = new HeadDataParser();
		}
		return instance;
	}

	/**
	 * Needs at least 16 bytes. Thermo needs 32, and shorter thermo data falls through to "no such
	 * device type".
	 */
	public Object parseHeaderHexData(byte[] dataBytes) throws DataFormatException  {
		if(dataBytes.length<16) {
			throw new DataFormatException("header data length less then 16 bytes or unexpected error!");
		}
		// Byte 0 selects the type: 0, 16 or 32 for BP (also choosing user 0, 1 or 2), 1 for BG, 2
		// for thermo.
		if ( ( checkDeviceTypeByFirstByte(dataBytes[0] & 0xFF)) == BPM )  {
			BPHeader header = new BPHeader();
			//validate base year is between 11 and 50
			int baseYear = dataBytes[1] & 0xFF;
			// Bounds are inclusive: 11 and 50 are accepted.
			if( baseYear >= 11 && baseYear <= 50 ) {
				header.setBaseYear( baseYear );
			}
			else {
				throw new DataFormatException("base year is not reasonable!");
			}			
			
			if ( (dataBytes[0] & 0xFF) == 0)   {		// AU2-1
				header.setCurrentUser( 0 );						// 0 is for first person in android program  
			} 
			else if ( (dataBytes[0] & 0xFF) == 16) {	// AU2-2
				header.setCurrentUser( 1 );						// 1 is for second person in android program
			} 
			else if ( (dataBytes[0] & 0xFF) == 32) {	// AU2-3
				header.setCurrentUser( 2 );						// 2 is for third person in android program
			} 

			// The index bytes are out of order: person 1 is byte 7, person 2 byte 4, person 3 byte
			// 5.
			header.setPersonIndex(0, dataBytes[7] & 0xFF);		//Person1 latest index
			header.setPersonIndex(1, dataBytes[4] & 0xFF);	//Person2 latest index
			header.setPersonIndex(2, dataBytes[5] & 0xFF);		//Person3 latest index
			// Bits 0, 1 and 2 of byte 6 are the full flags for persons 1, 2 and 3.
			if ( (dataBytes[6] & 0x01) == 1  ) {
				header.setPersonFull(0, true);						//First person memory full 
			} else {
				header.setPersonFull(0, false);
			}
		
			if ( (dataBytes[6] & 0x02) == 2  ) {						//Second person memory full
				header.setPersonFull(1, true);
			} else {
				header.setPersonFull(1, false);
			}
			if ( (dataBytes[6] & 0x04) == 4  ) {						//Third person memory full 
				header.setPersonFull(2, true);
			} else {
				header.setPersonFull(2, false);
			}	

			// Bit 7 of byte 14 is the multi-read flag.
			if ( (dataBytes[14] & 0x80) == 128 ) {
				header.setMultiReadFunction(true);
			} else {
				header.setMultiReadFunction(false);
			}
			
			//Memory type check
			if( BPRawDataParser.getMaxRecordByMemType( dataBytes[14] & 0x1F ) == 0 )   {
				throw new DataFormatException("memory type error!");
			}
			
			header.setMemType(dataBytes[14] & 0x0F);
			
			header.setRawData(dataBytes);
	        return header;
		}  
		else if ( ( checkDeviceTypeByFirstByte(dataBytes[0] & 0xFF)) == BGM )  {
			BGHeader header = new BGHeader();
			// 12-bit counts: the low nibble of the first byte times 256, plus the second byte. For
			// example, 0x01, 0x2C gives 300.
			int iRecords = ( ( dataBytes[2] & 0x0F )* 256 ) + ( dataBytes[3] & 0xFF );
			int iOffsets = ( ( dataBytes[11] & 0x0F )* 256 ) + ( dataBytes[12] & 0xFF );
			// Bit 1 of byte 7 set gives unit 1, otherwise unit 0.
			int bitIsMMOL = (dataBytes[7] & 0xFF)  & 0x02;
			
			
			header.setOffsets(iOffsets);
			header.setRecords(iRecords);
			
			if(bitIsMMOL == 2) {
				header.setUnit(1);
			} else {
				header.setUnit(0);
			}
			
			return header;
		} else if (dataBytes.length>=32 && checkDeviceTypeByFirstByte(dataBytes[0] & 0xFF)==THERMO) {//for thermo device
			return IrRawDataParser.getInstance().parseHeaderHexData(dataBytes);
			
		} else {
			throw new DataFormatException("no such device type = " + (dataBytes[0] & 0xFF));
		}
		
		 
	}	
	
	public static int checkDeviceTypeByFirstByte(int firstByte) {
		
		if( firstByte == 0 || 
				firstByte == 16 ||
				firstByte == 32 
				) {// check is it Bpm device
			return BPM;
			
		} else if( firstByte == 1  ) {// check is it BGM device
			return BGM;
		} else if( firstByte == 2  ) {// check is it thermo device
			return THERMO;
		} else {
			return NONE;
		}
		
	}
}
