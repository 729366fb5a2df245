/*
 * Reads stored readings for one user from an NfcV or NfcA tag and turns them into BPRecord lists.
 * The TagTechnology overloads pick the NfcV or NfcA path by runtime type, and the header-based
 * overloads take mem type, current user, full flag, record index and base year from a BPHeader.
 * Both paths map the mem type to a start page or block for each user, with -1 marking a user the
 * layout lacks, then read that area in chunks. The NfcA path hands the raw bytes to
 * BPRawDataParser, while the NfcV path decodes each 8-byte record itself.
 */
package com.norvefen.android.bpm.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bpm.WrongUserException;
import com.norvefen.android.nfc.NfcValue;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;

public class NfcBpmValue {
	protected static final String TAG = "H&L-BaseLib-NFC";

	private static NfcBpmValue instance;


	
	private NfcBpmValue() {

	}
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static NfcBpmValue getInstance() {
		if(NfcBpmValue.instance == null) {
			NfcBpmValue.instance = new NfcBpmValue();
		}
		
		return NfcBpmValue.instance;
	}
	/**
	 * Sends one fixed frame; the response is only printed, and any failure is printed and
	 * swallowed.
	 */
	public void writeData(NfcV nfcV) {
		byte[] communicate = { (byte)0xa, (byte)0x21, (byte)0xfe, (byte)0x01,
				(byte)0xff, (byte)0xff, (byte)0xff, (byte)0x5a };
		try {
			byte[] response = nfcV.transceive(communicate);
			System.out.println("Run writeData,response length="+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUUID(Tag tag) {
		return HexToInteger.getHexToString(tag.getId());
	}
	
	/**
	 * Returns null for a technology other than NfcV or NfcA.
	 */
	public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(TagTechnology tagTech, BPHeader header) throws WrongUserException, Exception {
		if(tagTech instanceof NfcV) {
			return getDataObjectAccrodingToDeviceDefaultUser((NfcV)tagTech, header);
		} else if (tagTech instanceof NfcA) {
			return getDataObjectAccrodingToDeviceDefaultUser((NfcA)tagTech, header);
		}
		return null;
	}
	/**
	 * Reads the current user's area, passing along the full flag and stored-record index that the
	 * header holds for that user.
	 */
	public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(NfcV nfcV, BPHeader header) throws WrongUserException, Exception {

		boolean full = header.getPersonFull(header.getCurrentUser());
		int recordNums = header.getPersonIndex(header.getCurrentUser());
		
		return NfcBpmValue.getInstance().getDataObject(nfcV, header.getMemType(), header.getCurrentUser(), recordNums, full, header.getBaseYear());
	}
	public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(NfcA nfcA, BPHeader header) throws WrongUserException, Exception {

		boolean full = header.getPersonFull(header.getCurrentUser());
		int recordNums = header.getPersonIndex(header.getCurrentUser());
		
		return NfcBpmValue.getInstance().getDataObject(nfcA, header.getMemType(), header.getCurrentUser(), recordNums, full, header.getBaseYear());
	}
	public ArrayList<BPRecord> getDataObject(TagTechnology tagTech, int memType, int user, int recordNums, boolean full, int header_year)
			throws WrongUserException, Exception {
		if(tagTech instanceof NfcV) {
			return getDataObject((NfcV)tagTech, memType, user, recordNums, full, header_year);
		} else if(tagTech instanceof NfcA) {
			return getDataObject((NfcA)tagTech, memType, user, recordNums, full, header_year);
		}
		return null;
	}
	public ArrayList<BPRecord> getDataObject(NfcA nfcA, int memType, int user, int recordNums, boolean full, int header_year)
			throws WrongUserException, Exception {
		// Starts at the parser's capacity for memType; the switch below lowers it to recordNums
		// when the area is not full, and sets it to 0 for an unknown memType.
		int maxRecord = BPRawDataParser.getMaxRecordByMemType(memType);
		byte[] communicate = { (byte)0x51, (byte)0x0 };
		int userStart[] = new int[3];
		int readPages = 0;
		// userStart holds the first page for users 0 to 2, with -1 where the layout has no such
		// user.
		switch(memType) {
			case 0x00:
				userStart[0] = 1;
				userStart[1] = -1;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x01:
				userStart[0] = 1;
				userStart[1] = 46;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x02:
				userStart[0] = 1;
				userStart[1] = -1;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x03:
				userStart[0] = 1;
				userStart[1] = 25;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x04:
				userStart[0] = 1;
				userStart[1] = 31;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x05:
				userStart[0] = 1;
				userStart[1] = 16;
				userStart[2] = 31;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x06:
				userStart[0] = 1;
				userStart[1] = 21;
				userStart[2] = 41;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x07:
				userStart[0] = 1;
				userStart[1] = 41;
				userStart[2] = 81;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			case 0x08:
				userStart[0] = 1;
				userStart[1] = 61;
				userStart[2] = -1;
				if(!full) {
					maxRecord = recordNums;
				}
				break;
			default:
				userStart[0] = 0;
				userStart[1] = 0;
				userStart[2] = 0;
				maxRecord = 0;
				break;
		}
		
		// An unknown user gets 0 here, which the check below does not reject.
		switch(user) {
			case 0x00:
				readPages = userStart[0];
				break;
			case 0x01:
				readPages = userStart[1];
				break;
			case 0x02:
				readPages = userStart[2];
				break;
			default:
				readPages = 0;
				break;
		}
		// As in the NfcV path, this throw reaches the caller.
		if(readPages == -1) {
			throw new WrongUserException("wrong blood pressure monitor user setting");
		}
		// each page has 8 records.
		ByteBuffer byteBuf = ByteBuffer.allocate(2000);
		
		Log.d(TAG, "NfcBpmValue offset = "+readPages);
		int countDataLength = 0;
		// Reads maxRecord/8 + 1 pages starting at page readPages - 1; e.g. memType 0x05, user 1
		// and recordNums 10 with the area not full read pages 15 and 16.
		for(int j = readPages - 1; j < (maxRecord/8 + readPages) ; j++) {
			communicate[1] = (byte) j;
			byte[] receive = nfcA.transceive(communicate);
			Log.d(TAG, "block bye size="+receive.length);
			countDataLength += receive.length;
			for(int i = 0; i < receive.length;i++) {
				// put advances the buffer position, so more than 2000 bytes in total throws
				// BufferOverflowException to the caller.
				byteBuf.put(receive[i]);
			}

		}
		Log.d(TAG, "NfcBpmValue data size = "+countDataLength+",string = "+NfcValue.getHexToString(NfcValue.copy(byteBuf.array(), 16, countDataLength)));
		// A new header is built from the arguments, so the parser decodes with the same mem type,
		// user, year, full flag and index that were used for the read.
		BPHeader header = new BPHeader();
		header.setMemType(memType);
		header.setCurrentUser(user);
		header.setBaseYear(header_year);
		header.setPersonFull(user, full);
		header.setPersonIndex(user, recordNums);
		Log.d(TAG, "NfcBpmValue BPHeader memtype="+header.getMemType()+",current user = "+header.getCurrentUser()+",base year ="+header.getBaseYear()+",Personal full="+header.getPersonFull(header.getCurrentUser())+",personal index="+header.getPersonIndex(header.getCurrentUser()));
		return BPRawDataParser.getInstance().parseValuesHexData(header, NfcValue.copy(byteBuf.array(), 16, countDataLength)).getRecordList();
	}
	public ArrayList<BPRecord> getDataObject(NfcV nfcV, int memType, int user, int recordNums, boolean full, int header_year) throws WrongUserException, DataFormatException {
		int offset = 0;
		// Every known memType sets all three entries and the default sets them to 0, so these
		// initial values are always replaced.
		int userStart[] = {100, 100, 100};
		byte[] communicate = { (byte)0xa, (byte)0x23, (byte)0x00, (byte)0x00, (byte)0x01};
		// Start offsets are counted in 4-byte blocks, and -1 marks a missing user; a full area
		// uses the mem type's fixed record count instead of recordNums.
		switch(memType) {
			case 0x00:
				userStart[0] = 4;
				userStart[1] = -1;
				userStart[2] = -1;
				if(full) {
					recordNums = 99;
				} 
				break;
			case 0x01:
				userStart[0] = 4;
				userStart[1] = 184;
				userStart[2] = -1;
				if(full) {
					recordNums = 90;
				} 
				break;
			case 0x02:
				userStart[0] = 4;
				userStart[1] = -1;
				userStart[2] = -1;
				if(full) {
					recordNums = 60;
				} 
				break;
			case 0x03:
				userStart[0] = 4;
				userStart[1] = 100;
				userStart[2] = -1;
				if(full) {
					recordNums = 48;
				} 
				break;
			case 0x04:
				userStart[0] = 4;
				userStart[1] = 124;
				userStart[2] = -1;
				if(full) {
					recordNums = 60;
				} 
				break;
			case 0x05:
				userStart[0] = 4;
				userStart[1] = 64;
				userStart[2] = 124;
				if(full) {
					recordNums = 30;
				} 
				break;
			case 0x06:
				userStart[0] = 4;
				userStart[1] = 84;
				userStart[2] = 164;
				if(full) {
					recordNums = 40;
				} 
				break;
			case 0x07:
				userStart[0] = 4;
				userStart[1] = 164;
				userStart[2] = 324;
				if(full) {
					recordNums = 80;
				} 
				break;
			case 0x08:
				userStart[0] = 4;
				userStart[1] = 244;
				userStart[2] = -1;
				if(full) {
					recordNums = 120;
				} 
				break;
			default:
				userStart[0] = 0;
				userStart[1] = 0;
				userStart[2] = 0;
				recordNums = 0;
				break;
		}
		
		ArrayList<BPRecord> list = new ArrayList<BPRecord>();
        BPRecord record;
		try {

			switch(user) {
				case 0x00:
					offset = userStart[0];
					break;
				case 0x01:
					offset = userStart[1];
					break;
				case 0x02:
					offset = userStart[2];
					break;
				default:
					offset = 0;
					break;
			}
			// The handler below passes this on to the caller.
			if(offset == -1) {
				throw new WrongUserException("wrong blood pressure monitor user setting");
			}
			int maxRecord;
			int maxPage;

			// Each record spans two blocks, so maxRecord counts blocks and the decode loop below
			// steps by 2.
			maxRecord = recordNums*2;
			// Reads start at the 32-block boundary at or below offset. E.g. memType 0x01, user 1,
			// full: offset 184 sits 24 blocks past boundary 160, 24 + 180 = 204 blocks, 204/32 =
			// 6, and the check below raises it to 7 requests covering blocks 160 to 383.
			maxPage = (offset - offset/32*32 + recordNums*2)/32;
			if((offset - offset/32*32 + recordNums*2 - (offset - offset/32*32 + recordNums*2)/32) > 0) {
				maxPage = maxPage + 1;
			}

			communicate[4] = (byte)0x1f;

			// Overflow here is caught below and reported as a DataFormatException.
			ByteBuffer byteBuffer = ByteBuffer.allocate(2300);
			int iloop = 0;
			for(int i = 0;i < maxPage; i++) {
					// Request i starts at block (i + offset/32)*32, sent low byte first, and the
					// first byte of each response is dropped.
					byte[] pageStep = wrap((short)((i+offset/32)*32));
					communicate[2] =  pageStep[1];
					communicate[3] =  pageStep[0];
					byte[] receive = nfcV.transceive(communicate);
					for(iloop = 1; iloop < receive.length; iloop++) {
						byteBuffer.put(receive[iloop]);
					}

			}
			int right;
			int left;
			int sysHun;
			int sysTen;
			int sysUnt;
			int diaHun;
			int diaTen;
			int diaUnt;
	    	int pulseSun;

			// Byte position of the user's first record in the buffer, since the read began at the
			// 32-block boundary; e.g. offset 184 gives 24*4 = 96.
			int start = (offset - offset/32*32)*4;
			int multiRead = 0;
			for( int i = 0; i < maxRecord; i+=2 ){
				byte[] first = new byte[9];
				// first[1..8] holds the record's 8 bytes, read by absolute index from start + i*4
				// through the next 7 bytes; first[0] stays unused.
				for(iloop = 1; iloop < 9; iloop++) {
					first[iloop] = byteBuffer.get(start - 1 + i*4 + iloop);
				}
				// Readings are one decimal digit per nibble. Byte 5's high nibble is the systolic
				// hundreds and its low nibble the diastolic hundreds; e.g. bytes 5..7 = 0x10,
				// 0x28, 0x75 give 128/75. A nibble above 9 makes parseInt throw, ending the read
				// with an error.
				left = Integer.parseInt((HexToInteger.getHexToString(first[5])).substring(0, 1));
				sysHun = left*100;
				right = Integer.parseInt((HexToInteger.getHexToString(first[5])).substring(1, 2));
				diaHun = right*100;

				left = Integer.parseInt((HexToInteger.getHexToString(first[6])).substring(0, 1));
				sysTen = left*10;
				sysUnt = Integer.parseInt((HexToInteger.getHexToString(first[6])).substring(1, 2));

				left = Integer.parseInt((HexToInteger.getHexToString(first[7])).substring(0,1));
				diaTen = left*10;
				diaUnt = Integer.parseInt((HexToInteger.getHexToString(first[7])).substring(1, 2));


				int month;
				int day;
				int year;
				int hour;
				String strMonth;
				String strDay;
				String strHour;
				String strMin;
				int minute;
				
				int DPH;
				int IHB;
				
				int Flag5;
				int Flag6;
				
				record = new BPRecord();
				month = first[ 1]&0x0F;									// use field 1 to get month
				day = first[ 2];
				if(month < 10) {
					strMonth = "0"+month;
				} else {
					strMonth = ""+month;
				}
				if(day < 10) {
					strDay = "0" + day;
				} else {
					strDay = "" + day;
				}
				// With a base year, the high nibble of byte 1 is added to 2000 + header_year; e.g.
				// header_year 10 and byte 1 = 0x35 give year 2000 + 10 + 3 and month 5.
				if(header_year != -1) {
					year = header_year + 2000 + (first[ 1] >>4 & 0x0F);
				} else {
					// Without a base year, the current year is used unless the record's month and
					// day fall later than now, in which case the previous year is used.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, month - 1);
					cal.set(Calendar.DAY_OF_MONTH, day);
					if(cal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
						year = Calendar.getInstance().get(Calendar.YEAR) - 1;
					} else {
						year = Calendar.getInstance().get(Calendar.YEAR);
					}
				}
				
				
				DPH = 0x8 & first[3]>>4&0x8;							// PM flag for the 12-hour clock
				hour = first[3] & 0x0F;
				
				record.setDate(""+year+strMonth+strDay);
				// Converts to the 24-hour clock: byte 3 = 0x83 has bit 7 set and hour 3, giving
				// 15; 0x0C is 12 without the flag, giving 0; 12 with the flag stays 12.
				if( DPH == 8) {
					if(hour != 12) {
						hour += 12;
					}
				} else if(DPH == 0 && hour == 12) {
					hour = 0;
				}
				if(hour < 10) {
					strHour = "0"+hour;
				} else {
					strHour = ""+hour;
				}
				minute = first[4];
				if(minute < 10) {
					strMin = "0"+minute;
				} else {
					strMin = "" + minute;
				}
				
				IHB = 0x1 & first[3]>>4&0x1;							// IHB - Irregular heartbeat
				Flag5 = 0x1 & first[3]>>5&0x1;							// check for multiread
				Flag6 = 0x1 & first[3]>>6&0x1;
				
				// Bits 5 and 6 of byte 3 choose multiRead; bit 5 clear with bit 6 set matches no
				// branch, so the value from the previous record (0 for the first) is kept.
				if( Flag5 == 1 && Flag6 == 1 ) {
					multiRead = 2;
				} else if( Flag5 == 1 && Flag6 == 0 ) {
					multiRead = 1;
				} else if( Flag5 == 0 && Flag6 == 0 ){
					multiRead = 0;
				}		
				
				record.setMultiRead(multiRead);
				record.setIHB(IHB);
				record.setTime(""+strHour+":"+strMin);
				record.setSystolic(sysHun+sysTen+sysUnt);
				record.setDiastolic(diaHun+diaTen+diaUnt);
		    	// Byte 8 is the pulse, masked so it reads 0 to 255.
		    	pulseSun = 0xFF & (int)first[8];
				record.setPulse(pulseSun);
				
				record.setMemo("");
		    	record.setUserID(""+user);
				
				// These checks run after the record is built. A failure ends the read with an
				// error. Day bytes of 0x80 and above read as negative and fail
				// here.
				if(month > 12 || month < 0) {
					throw new DataFormatException("month error");
				}
				if(day > 31 || day < 0) {
					throw new DataFormatException("day error");
				}
				if(hour > 24 || hour < 0) {
					throw new DataFormatException("hour error");
				} 
				if(minute > 60 || minute < 0) {
					throw new DataFormatException("min error");
				} 
				list.add(record);
			}
		} catch (Exception e) {

			// Besides buffer overflow, a transceive failure or parseInt error also lands here;
			// anything other than the two checked types is rethrown as a DataFormatException
			// carrying its toString().
			e.printStackTrace();
			if(e instanceof WrongUserException) {
				throw (WrongUserException) e;
			}
			if(e instanceof DataFormatException) {
				throw (DataFormatException) e;
			}
			throw new DataFormatException(e.toString());
		}
		return list;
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
}
