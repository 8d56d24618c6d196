package com.brarero.upgrade.ymodem;

/**
 * CRC-16/XMODEM (polynomial 0x1021, initial value 0), chosen when the receiver asks with 'C'.
 */
class CRC16 implements CRC {

    @Override
    public int getCRCLength() {
        return 2;
    }

    @Override
    public long calcCRC(byte[] block) {
        int crc = 0;
        for (byte b : block) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
