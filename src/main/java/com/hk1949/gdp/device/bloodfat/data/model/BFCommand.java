/*
 * Builds byte commands for the blood lipid meter. getDataCommand returns a fixed 9-byte frame.
 * getCurrentTimeCmd encodes the current local time as ASCII text, appends a CRC16 checksum written
 * as ASCII digits, and places 6 before and 13 after those digits.
 */
package com.hk1949.gdp.device.bloodfat.data.model;

import android.util.Log;

import com.hk1949.gdp.device.bloodfat.widget.CRC16;

import java.util.Arrays;
import java.util.Calendar;

/**
 * <h1>指令集<h1><br>
 * <p>
 * 数据采集之前发送的指令
 * <p>
 */
public class BFCommand {

    public static final String PREFIX_SERVICE_BF = "C14D2C0A-401F-B7A9-841F-E2E93B80F631";
    public static final String UUID_BF_NOTIFY = "81EB77BD-89B8-4494-8A09-7F83D986DDC7";
    public static final String UUID_BF_WRITE = "81EB77BD-89B8-4494-8A09-7F83D986DDC7";
    public static final String DEVICE_NAME = "iGate";

    /**
     * 获取血脂机基本指令集
     */
    public static byte[] getDataCommand() {
        // A new array is built on every call, so callers may change it freely.
        byte[] cmds = new byte[9];
        cmds[0] = 0x26;
        cmds[1] = 0x44;
        cmds[2] = 0x5A;
        cmds[3] = 0x20;
        cmds[4] = 0x06;
        cmds[5] = 0x33;
        cmds[6] = 0x36;
        cmds[7] = 0x38;
        cmds[8] = 0x0D;
        return cmds;
    }

    /**
     * 设置当前时间
     */
    public static byte[] getCurrentTimeCmd() {
        byte[] dataCommand = getDataCommand();
        Log.e("WR N", "dataCommand"+ Arrays.toString(dataCommand));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The year is sent as year minus 2000 without padding; the other fields are padded by
        // getString. For example, month 3, day 15, hour 9 and minute 40 give "03 15 09 40 " after
        // the year.
        byte[] yearByte = convertStringToHex("&DC " + (year - 2000) + " " + getString(month) + " " + getString(day) + " " + getString(hour) + " " + getString(minute) + " ");
        String checkCode = CRC16.calcCrc16(yearByte) + "";
        byte[] checkCodeByte = convertStringToHex(checkCode);
        // Holds 6, then the checksum digits, then 13. For example, checksum text "4711" yields {6,
        // '4', '7', '1', '1', 13}, which is seven bytes.
        byte[] etxBytes = new byte[checkCodeByte.length + 2];
        etxBytes[0] = 6;
        int k = 0;
        for (int i = 0; i < checkCodeByte.length; i++) {
            // The pre-increment fills indices 1 to n and leaves index 0 for the 6.
            etxBytes[++k] = checkCodeByte[i];
        }
        etxBytes[etxBytes.length - 1] = 13;
        byte[] dataBytes = new byte[yearByte.length + etxBytes.length];
        System.arraycopy(yearByte, 0, dataBytes, 0, yearByte.length);
        System.arraycopy(etxBytes, 0, dataBytes, yearByte.length, etxBytes.length);
        return dataBytes;
    }

    /**
     * 小于10补0
     */
    private static String getString(int time) {
        // Pads only values below 10, so 7 becomes "07" and 12 stays "12".
        if (time < 10) {
            return "0" + time;
        } else {
            return time + "";
        }
    }

    /**
     * 将字符串逐字符转成字节数组
     */
    public static byte[] convertStringToHex(String str) {

        // Each char is turned into hex text and parsed back, so the byte equals the char code: 'A'
        // gives "41", which gives 65. Chars above 0x7F make Byte.parseByte throw
        // NumberFormatException.
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = Byte.parseByte(Integer.toHexString(chars[i]), 16);
        }
        return bytes;

    }


}
