package com.brarero.sdk.util;

/**
 * CRC of the device frames: CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF),
 * table driven. The frame carries the returned value high byte first.
 */
public class CrcUtil {

    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    /**
     * CRC over the first len bytes of buf, in 0..0xFFFF.
     */
    public static int CRC16_Table(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc = (crc >>> 8) ^ TABLE[(crc ^ buf[i]) & 0xFF];
        }
        return crc;
    }
}
