package com.norvefen.tools.gatt.characteristic.bpm;

/**
 * A decoded Blood Pressure Measurement (or Intermediate Cuff Pressure) record: systolic, diastolic
 * and mean arterial pressure (SFLOAT, in the unit the flags give), then the optional time stamp,
 * pulse rate, user id and measurement status.
 */
public class Bpm {
	private float fSystolic;
	private float fDiastolic;
	private float fMeanArterialPressure;
	private boolean bUnitKpa;
	private String sTimeStamp;
	private float fPulseRate = Float.NaN;
	private int iUserId = -1;
	private int iMeasurementStatus;

	public static Bpm decodeBpm(byte[] data) {
		BpmFlagInfo flags = BpmFlagInfo.decodeBpmFlagInfo(data[0]);
		Bpm bpm = new Bpm();
		bpm.bUnitKpa = flags.bUnitKpa;
		bpm.fSystolic = sfloat(data, 1);
		bpm.fDiastolic = sfloat(data, 3);
		bpm.fMeanArterialPressure = sfloat(data, 5);
		int offset = 7;
		if (flags.bTimeStamp) {
			int year = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
			bpm.sTimeStamp = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, data[offset + 2] & 0xFF,
					data[offset + 3] & 0xFF, data[offset + 4] & 0xFF, data[offset + 5] & 0xFF, data[offset + 6] & 0xFF);
			offset += 7;
		}
		if (flags.bPulseRate) {
			bpm.fPulseRate = sfloat(data, offset);
			offset += 2;
		}
		if (flags.bUserId) {
			bpm.iUserId = data[offset] & 0xFF;
			offset += 1;
		}
		if (flags.bMeasurementStatus) {
			bpm.iMeasurementStatus = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
		}
		return bpm;
	}

	/**
	 * IEEE-11073 16-bit SFLOAT, little-endian: 4-bit signed exponent, 12-bit signed mantissa.
	 */
	private static float sfloat(byte[] data, int offset) {
		int raw = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
		int mantissa = raw & 0x0FFF;
		int exponent = raw >> 12;
		if (mantissa >= 0x0800) {
			mantissa -= 0x1000;
		}
		if (exponent >= 0x08) {
			exponent -= 0x10;
		}
		return (float) (mantissa * Math.pow(10, exponent));
	}

	public float getSystolic() {
		return fSystolic;
	}

	public float getDiastolic() {
		return fDiastolic;
	}

	public float getPulseRate() {
		return fPulseRate;
	}
}
