/*
 * Lenient converters that return 0 or an empty string instead of throwing, plus a reader for
 * two-hex-digit fields of scan records.
 */
package com.melvalio.api.btscale;

/**
 * 基础方法
 
 */
public class ObjectHelper {
	public static int Convert2Int(Object obj){
	int result = 0;
	try {
		result = Integer.valueOf(obj.toString().trim());
	} catch (Exception e) {}
	return result;
}

public static float Convert2Float(Object obj) {
	float result = 0;
	try {
		result = Float.valueOf(obj.toString());
	} catch (Exception e) {}
	return result;
}
public static String GetBluetoothValIndex(String val,int index){
	// Byte index 4 maps to characters 8 to 10; an out-of-range index or a null value gives "".
	int endIndex = (index+1)*2;
	index *= 2;
	String resultVal = "";
	try {
		resultVal = val.substring(index, endIndex);
	} catch (Exception e) {}
	
	return resultVal;
}
}
