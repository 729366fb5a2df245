package com.hk1949.gdp.device.bloodfat.widget;

/**
 * The lipid analyser's frame checksum: CRC-16/MODBUS (polynomial 0x8005 reflected, initial value
 * 0xFFFF, no final XOR) over the frame text before the 0x06 separator. "&DZ " gives 368.
 */
public class CRC16 {

    public static int calcCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
