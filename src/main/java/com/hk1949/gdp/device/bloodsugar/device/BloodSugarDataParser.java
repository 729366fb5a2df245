/*
 * Decodes meter packets given as lowercase hex strings. It classifies packets by prefix, splits
 * the accumulated data hex into 12-char (6-byte) records using fields from the config block, and
 * unpacks the bit fields of each record into a BloodSugarData. It also supplies the two ASCII
 * commands the device class writes. Every member is static.
 */
package com.hk1949.gdp.device.bloodsugar.device;

import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugarData;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖仪设备数据解析器
 */
 class BloodSugarDataParser {

    private static final String HEX_PREFIX_FINISH = "f5a5";
    private static final String HEX_PREFIX_IGNORE = "fa5a";

    private static final String COMMAND_QUERY = "BT:0";
    private static final String COMMAND_PREPARE = "BT:9";

    
    public static boolean isFinish(String hex) {
        return hex.startsWith(HEX_PREFIX_FINISH);
    }
    
    public static boolean isIgnore(String hex) {
        return hex.startsWith(HEX_PREFIX_IGNORE);
    }
    
    /**
     * 解析单条测量数据
     * @param config 配置信息, << 16进制字符串 >>
     * @param raw 测量数据, << 16进制字符串 >>
     * @return
     */
    public static BloodSugarData parse(String config, String raw) {
        BloodSugarData data =new BloodSugarData();

        data.setYear(getYear(raw));
        data.setAmpm(getAmpm(raw));
        data.setMonth(getMonth(raw));
        data.setHour(getHour(raw));
        data.setDay(getDay(raw));
        data.setMode(getMode(raw));
        data.setMinute(getMinute(raw));
        data.setValue(getValue(raw));
        data.setUnit(getUnit(config));

        return data;
    }

    /************************ 数据解析 ***********************/

    public static int getYear(String hex) {
        // The year is the low 7 bits of byte 0, and the top bit gives getAmpm. For example, "9a"
        // is 154, which gives year 26 and ampm 1.
        return Integer.valueOf(hex.substring(0, 2), 16) & 0x7f;
    }

    public static  int getAmpm(String hex) {
        return (Integer.valueOf(hex.substring(0, 2), 16) & 0x80) >> 7;
    }
    

    /**
     * The month is the high nibble of byte 1 and the hour is the low nibble. For example, "c5"
     * gives month 12 and hour 5.
     */
    public static int getMonth(String hex) {
        return (Integer.valueOf(hex.substring(2, 4), 16) & 0xf0) >> 4;
    }

    public static int getHour(String hex) {
        return Integer.valueOf(hex.substring(2, 4), 16) & 0x0f;
    }

    public static  int getDay(String hex) {
        return Integer.valueOf(hex.substring(4, 6), 16);
    }

    /**
     * The mode is the top two bits of byte 3 and the minute is the low six. For example, "7b"
     * (123) gives mode 1 and minute 59.
     */
    public static  int getMode(String hex) {
        return (Integer.valueOf(hex.substring(6, 8), 16) & 0xc0) >> 6;
    }

    public static  int getMinute(String hex) {
        return Integer.valueOf(hex.substring(6, 8), 16) & 0x3f;
    }

    public static int getValue(String hex) {
        // Chars 8–12 form an unsigned 16-bit value. For example, "0064" gives 100.
        return Integer.valueOf(hex.substring(8, 12), 16);
    }

    /**
     * 获取数据总量
     * @param config
     * @return
     */
    public static int getDataCount(String config) {
        // The record count comes from config chars 4–8, which are bytes 2–3.
        return Integer.valueOf(config.substring(4, 8), 16);
    }

    public static  int getUnit(String config) {
        // Only the lowest bit of config byte 7 is used, so the unit is always 0 or 1.
        return Integer.valueOf(config.substring(14, 16), 16) & 0x01;
    }


    public static int getOffset(String config) {
        // Taking the value mod 120 keeps the offset a record index from 0 to 119. For example, 125
        // becomes 5.
        return Integer.valueOf(config.substring(22, 26), 16) % 120;
    }


    public static List<String> getRawDatas(String config, String buffer) {
        List<String> exBuffer =new ArrayList<String>();

        // getOffset reads up to char 26, so a shorter config, or a null input, gives an empty
        // list.
        if (config == null || buffer == null || config.length() < 26) {
            return exBuffer;
        }

        // The offset in records is converted to chars: offset 5 becomes 60. An offset past the end
        // of the buffer gives an empty list.
        int offset = getOffset(config) * 12;//偏移量
        if (offset > buffer.length()) {
            return exBuffer;
        }
        StringBuilder newBuffer =new StringBuilder(1440);

        // The buffer is rotated so the record at the offset comes first. With records R0 R1 R2 and
        // an offset of 1 record, the result is R1 R2 R0.
        newBuffer.append(buffer.substring(offset)).append(buffer.substring(0, offset));

        // The count is capped by the whole records available, and a trailing partial record is
        // dropped. For example, a count of 5 with 30 chars gives 2 records.
        int dataCount = Math.min(getDataCount(config), newBuffer.length() / 12);
        for (int i = 0; i < dataCount; i++) {
            exBuffer.add(newBuffer.substring(i * 12, i * 12 + 12));
        }

        return exBuffer;
    }

    public static  String getPrepareCommand() {
        return COMMAND_PREPARE;
    }

    public static String getQueryCommand() {
        return COMMAND_QUERY;
    }

}
